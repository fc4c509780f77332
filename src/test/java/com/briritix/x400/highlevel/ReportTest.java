/*
 * Tests that a message asking for reports or notifications brings back the expected delivery
 * report, receipt notification or non-receipt notification in the sender's mailbox. Each test
 * binds new users with random addresses, so the mailboxes of different tests never mix. It builds
 * and sends with the support helpers, then reads the newest stored entry of the mailbox with
 * newest(). Expected texts are compared whole or by prefix and suffix, so that times which change
 * on every run are masked or left out.
 */
package com.briritix.x400.highlevel;

import static com.briritix.x400.highlevel.X400TestSupport.address;
import static com.briritix.x400.highlevel.X400TestSupport.bindP7;
import static com.briritix.x400.highlevel.X400TestSupport.message;
import static com.briritix.x400.highlevel.X400TestSupport.newest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Delivery reports and receipt notifications.
 */
public class ReportTest {

    @Test
    public void reportTellsDeliveryAndNonDelivery() throws X400APIException {
        String bob = address("bob");
        String nobody = address("nobody");
        // Binding bob, with the session dropped, is all that makes his address reachable; the
        // nobody address is never bound and is expected back as not delivered.
        bindP7(bob);
        P7BindSession sender = bindP7(address("alice"));
        X400Msg msg = message(sender, bob, X400Msg.DR_Request.DR_DELIVERY_REPORT, 0, "Reported");
        msg.setTo(nobody, X400Msg.DR_Request.DR_NON_DELIVERY_REPORT, 0);
        msg.sendMsg(sender);

        ReceiveMsg report = newest(sender);
        assertEquals(X400Msg.X400_Message_Type.MESSAGE_TYPE_REPORT, report.getMessageType());
        // The report time is a 12-digit yyMMddHHmmss value ending in Z that differs on each run,
        // so it is masked before the whole text is compared.
        assertEquals("Delivery Report for your message with\nSubject Identifier: " + msg.getMessageIdentifier()
                + "\n\nIt was successfully sent to: " + bob + "\nMessage Delivery Time: TIME"
                + "\n\nIt could *NOT* be sent to: " + nobody
                + "\nNon Delivery Reason: 1 ( Unable to transfer )\nNon Delivery Diagnostic: 0 ( Unrecognized OR Name )",
                report.getReportContentAsText().replaceAll("Time: \\d{12}Z", "Time: TIME"));
        assertNull(report.getToRecipients());
    }

    @Test
    public void notificationsGoBackForAReceiptAndANonReceipt() throws X400APIException {
        String bob = address("bob");
        P7BindSession recipient = bindP7(bob);
        P7BindSession sender = bindP7(address("alice"));
        X400Msg msg = message(sender, bob, X400Msg.DR_Request.DR_NO_REPORT,
                X400Msg.IPN_RECEIPT_NOTIFICATION | X400Msg.IPN_NON_RECEIPT_NOTIFICATION, "Notify me");
        msg.setMessageIPMIdentifier("ipm-notify");
        msg.sendMsg(sender);
        ReceiveMsg received = newest(recipient);

        // With both arguments -1 a receipt notification is expected, since the message asked for
        // one; the last test covers the case where none was asked.
        received.generateIPN(recipient, -1, -1).sendMsg(recipient);
        ReceiveMsg receipt = newest(sender);
        assertTrue(receipt.isIPN());
        String text = receipt.getIPNContentAsText();
        // The originator line ends with CRLF while the rest of the text uses LF, and only the
        // prefix is checked because the read time follows it.
        assertTrue(text, text.startsWith("IPN Originator: " + bob + "\r\nReceipt Notification for your message with"
                + "\nSubject IPM: ipm-notify\n\nYour message was read at "));
        assertTrue(receipt.isAllPositiveIPN());
        assertEquals(sender.user_oraddr, receipt.getToRecipients().get(0).getORAddress());

        received.generateP22IPN(recipient, 0, 1).sendMsg(recipient);
        ReceiveMsg nonReceipt = newest(sender);
        assertTrue(nonReceipt.isIPN());
        assertTrue(nonReceipt.getIPNContentAsText().endsWith("Non Receipt Notification for your message with"
                + "\nSubject IPM: ipm-notify\n\nYour message was *NOT* read, it was discarded.\n"
                + "The discard reason was that the IPM was obsoleted\n"));
        assertFalse(nonReceipt.isAllPositiveIPN());
    }

    @Test
    public void noNotificationIsMadeWhenNoneWasAsked() throws X400APIException {
        String bob = address("bob");
        P7BindSession recipient = bindP7(bob);
        P7BindSession sender = bindP7(address("alice"));
        message(sender, bob, X400Msg.DR_Request.DR_NO_REPORT, X400Msg.IPN_NON_RECEIPT_NOTIFICATION, "No receipt")
                .sendMsg(sender);
        ReceiveMsg received = newest(recipient);
        // Only a non-receipt notification was asked for, so the -1 call gives null, while passing
        // 1 as the first argument still yields a notification.
        assertNull(received.generateIPN(recipient, -1, -1));
        assertNotNull(received.generateIPN(recipient, 1, -1));
    }
}
