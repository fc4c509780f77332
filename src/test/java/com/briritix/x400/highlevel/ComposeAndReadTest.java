/*
 * Composes one message that uses every heading setter, sends it from alice, and checks both the
 * submitted X400Msg and bob's received copy. The @BeforeClass method binds the recipients, sends
 * once, and stores the message and its delivered copy in static fields that the first tests read.
 * The remaining tests each build their own message, among them one addressed only on the envelope
 * and one fetched over P3.
 */
package com.briritix.x400.highlevel;

import static com.briritix.x400.highlevel.X400TestSupport.PA;
import static com.briritix.x400.highlevel.X400TestSupport.address;
import static com.briritix.x400.highlevel.X400TestSupport.bindP7;
import static com.briritix.x400.highlevel.X400TestSupport.newest;
import static com.briritix.x400.highlevel.X400TestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A message composed with each heading field, sent, and read by its To recipient.
 */
public class ComposeAndReadTest {

    /**
     * Has no C= part. A bind with such an address fails, but here it is accepted as a To recipient
     * and reported back as invalid after sending.
     */
    static final String INVALID = "/CN=nocountry/O=test/";

    static String alice = address("alice");
    static String bob = address("bob");
    static String carl = address("carl");
    static String dora = address("dora");
    static String heading = address("heading");
    static X400Msg sent;
    static ReceiveMsg received;

    @BeforeClass
    public static void sendAndReceive() throws X400APIException {
        P7BindSession sender = bindP7(alice);
        P7BindSession recipient = bindP7(bob);
        bindP7(carl);
        bindP7(dora);
        sent = new X400Msg(sender);
        // setFrom and setTo return a handle for the address they added, and setFreeFormName uses
        // it to attach a display name to that one address.
        sent.setFreeFormName(sent.setFrom(alice), "Alice Example");
        // Precedence 3 is expected back from bob's recipient entry and from getMsgPrecedence.
        sent.setAllRecipPrecedence(3);
        sent.setBoolparam(224, true);
        sent.setFreeFormName(sent.setTo(bob, X400Msg.DR_Request.DR_DELIVERY_REPORT, X400Msg.IPN_RECEIPT_NOTIFICATION), "Bob");
        sent.setCc(carl, X400Msg.DR_Request.DR_NO_REPORT, 0);
        // A null report request is accepted here and for the heading recipient below.
        sent.setBcc(dora, null, X400Msg.IPN_NON_RECEIPT_NOTIFICATION);
        // This address appears in the heading's To list, but the envelope assertions show it gets
        // no envelope entry.
        sent.setIPMHeadingPrimaryRecipient(heading, null, 0);
        sent.setTo(INVALID, null, 0);
        sent.setSubject("Plans");
        sent.setMessageIPMIdentifier("ipm-plans");
        // Read back as the FLASH military priority, X.400 priority HIGH, primary precedence 4 and
        // copy precedence 1.
        sent.setPriority(X400Msg.Military_Priority.FLASH_PRIORITY_VAL, X400Msg.Military_Priority.ROUTINE_PRIORITY_VAL);
        sent.setMilitaryContentType();
        sent.setStringparam(103, "content-7");
        sent.setIntParam(307, 2);
        sent.setTextBody("The plans");
        sent.sendMsg(sender);
        received = newest(recipient);
    }

    @Test
    public void sendingSetsWhatTheMtaSetsAndListsInvalidRecipients() throws X400APIException {
        // The identifier begins with the sender's domain parts in reverse order, country first.
        assertTrue(sent.getMessageIdentifier().startsWith("/C=GB/ADMD= /PRMD=briritix/"));
        // Twelve digits then Z, the UTC time form.
        assertTrue(sent.getSubmissionTime().matches("\\d{12}Z"));
        assertEquals(Arrays.asList("Plans"), sent.getPrintableStringParam(301));
        assertEquals("content-7", sent.getContentIdentifier());
        assertTrue(sent.isMilitaryContentType());
        // Only the address without C= is listed as invalid.
        assertEquals(Arrays.asList(INVALID), sent.getInvalidRecipients());
    }

    @Test
    public void unknownParametersThrow() throws X400APIException {
        X400Msg msg = new X400Msg(bindP7(address("unknown")));
        try {
            msg.setStringparam(9999, "x");
            fail("unknown string parameter accepted");
        } catch (X400APIException e) {
            // The two setters word their failures differently: the string setter reports an
            // invalid param, the int setter an unknown param.
            assertTrue(e.getMessage().contains("Invalid param 9999"));
        }
        try {
            msg.setIntParam(9999, 1);
            fail("unknown int parameter accepted");
        } catch (X400APIException e) {
            assertTrue(e.getMessage().contains("Unknown param 9999"));
        }
    }

    @Test
    public void recipientReadsTheHeading() throws X400APIException {
        assertEquals("Plans", received.getSubject());
        assertEquals(alice, received.getFrom());
        assertEquals(alice, received.getOriginatorORAddress());
        assertEquals("Alice Example", received.getOriginatorFreeFormName());
        // The identifier and submission time that bob sees equal those the sender got back from
        // sendMsg.
        assertEquals(sent.getMessageIdentifier(), received.getMessageIdentifier());
        assertEquals(sent.getSubmissionTime(), received.getMessageSubmissionTime());
        assertNotNull(received.getMessageSubmissionTimeAsDate());
        assertTrue(received.getMessageDeliveryTime().matches("\\d{12}Z"));
        assertNotNull(received.getMessageDeliveryTimeAsDate());
        assertEquals("The plans", received.getTextContent());
        assertEquals(X400Msg.X400_Priority.HIGH_PRIORITY, received.getX400Priority());
        assertEquals(X400Msg.Military_Priority.FLASH_PRIORITY_VAL, received.getMilitaryPriority());
        assertEquals(4, received.getPrimaryPrecedence());
        assertEquals(1, received.getCopyPrecedence());
        assertEquals(2, received.getImportance());
    }

    @Test
    public void recipientsCarryTheirRoleAndRequests() throws X400APIException {
        List<Recipient> to = received.getToRecipients();
        // The addresses helper keeps list order, so To recipients must come back in the order they
        // were set.
        assertEquals(Arrays.asList(bob, heading, INVALID), addresses(to));
        assertEquals("Bob", to.get(0).getFreeFormName());
        assertEquals(X400Msg.IPN_RECEIPT_NOTIFICATION, to.get(0).getNotificationRequest());
        // Bob's entry carries the notification request passed to setTo, a reply request of 1, and
        // the all-recipient precedence.
        assertEquals(1, to.get(0).getReplyRequest());
        assertEquals(3, to.get(0).getPrecedence());
        assertEquals(3, received.getMsgPrecedence());
        assertEquals(Arrays.asList(carl), addresses(received.getCcRecipients()));
        assertEquals(X400Msg.IPN_NON_RECEIPT_NOTIFICATION, received.getBccRecipients().get(0).getNotificationRequest());
        // Heading recipients are listed as To first, then Cc, then Bcc.
        assertEquals(Arrays.asList(bob, heading, INVALID, carl, dora), addresses(received.getIPMHeaderRecipients()));
        // The envelope leaves out the heading-only address and lists the invalid one last.
        assertEquals(Arrays.asList(bob, carl, dora, INVALID), addresses(received.getEnvelopeRecipients()));
        assertEquals(bob, new Recipient(0, bob).getORAddress());
    }

    @Test
    public void replyRequestCanBeClearedBeforeRecipientsAreAdded() throws X400APIException {
        X400Msg msg = new X400Msg(bindP7(address("alice")));
        msg.setBoolparam(224, true);
        // Setting the parameter and clearing it again before setTo must leave the recipient added
        // afterwards with reply request 0.
        msg.setBoolparam(224, false);
        msg.setTo(address("bob"), null, 0);
        assertEquals(0, new RecipientTools().getRecipient(msg, 65537).get(0).getReplyRequest());
    }

    @Test
    public void envelopeOnlyRecipientGetsTheMessage() throws X400APIException {
        String eve = address("eve");
        P7BindSession recipient = bindP7(eve);
        P7BindSession sender = bindP7(address("alice"));
        X400Msg msg = new X400Msg(sender);
        // There is no heading recipient at all, so delivery rests only on this envelope entry.
        msg.setEnvelopRecipient(eve, X400Msg.DR_Request.DR_NO_REPORT, 0);
        msg.setSubject("Envelope only");
        msg.sendMsg(sender);
        ReceiveMsg delivered = newest(recipient);
        assertEquals("Envelope only", delivered.getSubject());
        assertEquals(Arrays.asList(eve), addresses(delivered.getEnvelopeRecipients()));
    }

    @Test
    public void p3UserFetchesTheNextMessageUntilFinishingTakesItOut() throws X400APIException {
        String user = address("p3");
        P3BindSession p3 = new P3BindSession(PA, user, "0,secret");
        p3.bind();
        send(bindP7(address("sender")), user, "over P3");
        ReceiveMsg first = p3.receiveNextAvailableMessage();
        assertEquals("over P3", first.getSubject());
        // finishWithMessage(1, 0) leaves the message in place, so the next receive returns the
        // same identifier. finishWithMessage(0, 0) takes it out, and a further receive fails with
        // native code 30.
        assertEquals(0, first.finishWithMessage(1, 0));
        ReceiveMsg again = p3.receiveNextAvailableMessage();
        assertEquals(first.getMessageIdentifier(), again.getMessageIdentifier());
        assertEquals(0, again.finishWithMessage(0, 0));
        try {
            p3.receiveNextAvailableMessage();
            fail("the finished message is still there");
        } catch (X400APIException e) {
            assertEquals(30, e.getNativeErrorCode());
        }
    }

    /**
     * Maps recipients to O/R addresses in list order, so that comparing lists also checks order.
     */
    static List<String> addresses(List<Recipient> recipients) {
        List<String> addresses = new ArrayList<>();
        for (Recipient r : recipients) {
            addresses.add(r.getORAddress());
        }
        return addresses;
    }
}
