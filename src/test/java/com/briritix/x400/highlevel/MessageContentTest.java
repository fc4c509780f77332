/*
 * Covers message content beyond plain text: security labels added in three ways and read back as
 * BER, malformed label input, a message rebuilt from its content octets, and a forwarded message
 * body part. Labels are compared with the BER that JRSecurityLabel produces from the same XML.
 * forwardedToCarl sends real messages through three bound sessions to serve the two forwarding
 * tests.
 */
package com.briritix.x400.highlevel;

import static com.briritix.x400.highlevel.X400TestSupport.address;
import static com.briritix.x400.highlevel.X400TestSupport.bindP7;
import static com.briritix.x400.highlevel.X400TestSupport.message;
import static com.briritix.x400.highlevel.X400TestSupport.newest;
import static com.briritix.x400.highlevel.X400TestSupport.send;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.briritix.rbac.swig.JRSecurityLabel;

/**
 * Security labels, content octets and forwarded messages.
 */
public class MessageContentTest {

    static final String LABEL = "<SecurityLabel><PolicyIdentifier>1.2.826.0.1.3</PolicyIdentifier>"
            + "<Classification>2</Classification><PrivacyMark>IN CONFIDENCE</PrivacyMark></SecurityLabel>";

    String alice = address("alice");
    String bob = address("bob");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void securityLabelsReachTheRecipient() throws Exception {
        // This is the reference BER. The XML file holds the same label text, and the BER file
        // holds these exact bytes.
        byte[] ber = new JRSecurityLabel(LABEL).getBER();
        File xmlFile = folder.newFile("label.xml");
        Files.writeString(xmlFile.toPath(), LABEL);
        File berFile = folder.newFile("label.ber");
        Files.write(berFile.toPath(), ber);

        String bob = address("bob");
        P7BindSession recipient = bindP7(bob);
        P7BindSession sender = bindP7(address("alice"));
        // Way 0 adds the label from the XML string, 1 from the XML file and 2 from the BER file,
        // and each must arrive as the same BER.
        for (int way = 0; way < 3; way++) {
            X400Msg msg = message(sender, bob, X400Msg.DR_Request.DR_NO_REPORT, 0, "Labelled");
            if (way == 0) {
                msg.addSecurityLabelAsXMLString(LABEL);
            } else if (way == 1) {
                msg.addSecurityLabelAsXMLFileName(xmlFile.getPath());
            } else {
                msg.addSecurityLabelAsBER(berFile.getPath());
            }
            msg.sendMsg(sender);
            ReceiveMsg received = newest(recipient);
            assertArrayEquals(ber, received.getSecurityLabelAsBER());
            assertArrayEquals(ber, received.getJRSecurityLabel().getBER());
        }
        send(sender, bob, "Unlabelled");
        // A message without a label gives null from getJRSecurityLabel.
        assertNull(newest(recipient).getJRSecurityLabel());
    }

    @Test
    public void malformedSecurityLabelsThrow() throws Exception {
        X400Msg msg = new X400Msg(bindP7(address("alice")));
        File junk = folder.newFile("junk.ber");
        Files.write(junk.toPath(), new byte[] {1, 2, 3});
        try {
            // An XML label without the SecurityLabel root and policy identifier must be rejected,
            // as must three bytes that are not a label. A missing file raises FileException.
            msg.addSecurityLabelAsXMLString("<Label><Classification>2</Classification></Label>");
            fail("malformed XML label accepted");
        } catch (X400APIException e) {
            assertTrue(e.getMessage().startsWith("Can't parse security label from string"));
        }
        try {
            msg.addSecurityLabelAsBER(junk.getPath());
            fail("malformed BER label accepted");
        } catch (X400APIException e) {
            assertTrue(e.getMessage().startsWith("Can't parse security label from file"));
        }
        try {
            msg.addSecurityLabelAsXMLFileName(new File(folder.getRoot(), "missing.xml").getPath());
            fail("missing label file accepted");
        } catch (FileException e) {
            assertTrue(e.getMessage().startsWith("Can't open file"));
        }
    }

    @Test
    public void contentOctetsReadBackAsTheSameMessage() throws X400APIException {
        P7BindSession session = bindP7(address("alice"));
        X400Msg msg = message(session, address("bob"), X400Msg.DR_Request.DR_NO_REPORT, 0, "Octets");
        // The message is never sent: its content bytes go straight into a ReceiveMsg, so subject
        // and text must survive encoding and decoding.
        ReceiveMsg read = new ReceiveMsg(session, 1, msg.getContentBytes());
        assertEquals("Octets", read.getSubject());
        assertEquals("Text of Octets", read.getTextContent());
    }

    @Test
    public void forwardedMessageIsNamedByTheRecipient() throws X400APIException {
        BodypartForwardedMessage part = forwardedToCarl();
        // The forwarded part describes the inner message by type, sender, subject and To address.
        assertEquals("Message Forwarded bodypart\nMessage type: message\nFrom: " + alice
                + "\nSubject: Original\nTo: " + bob + "\n", part.getStringRepresentation());
    }

    @Test
    public void forwardedRecipientsCarryTheirRequests() throws X400APIException {
        // The requests set on alice's original must still be on the inner message's recipient
        // after bob forwards it.
        Recipient to = new RecipientTools().getRecipient(forwardedToCarl().getFwdMessage(), 65537).get(0);
        assertEquals(X400Msg.IPN_RECEIPT_NOTIFICATION, to.getNotificationRequest());
        assertEquals(1, to.getReplyRequest());
    }

    /** alice's message to bob, asking for a receipt and a reply, forwarded by bob to carl. */
    BodypartForwardedMessage forwardedToCarl() throws X400APIException {
        String carl = address("carl");
        P7BindSession aliceSession = bindP7(alice);
        P7BindSession bobSession = bindP7(bob);
        P7BindSession carlSession = bindP7(carl);
        X400Msg original = new X400Msg(aliceSession);
        original.setFrom(alice);
        original.setBoolparam(224, true);
        original.setTo(bob, X400Msg.DR_Request.DR_NO_REPORT, X400Msg.IPN_RECEIPT_NOTIFICATION);
        original.setSubject("Original");
        original.sendMsg(aliceSession);

        X400Msg forward = message(bobSession, carl, X400Msg.DR_Request.DR_NO_REPORT, 0, "Fwd: Original");
        forward.addMessageForwardBodypart(new BodypartForwardedMessage(newest(bobSession)));
        forward.sendMsg(bobSession);
        // Body part 1 is the text body added by the message helper, so the forwarded message is
        // part 2.
        return (BodypartForwardedMessage) newest(carlSession).getBodypart(2);
    }
}
