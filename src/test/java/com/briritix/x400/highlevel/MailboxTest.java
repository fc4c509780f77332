/*
 * Exercises the Message Store mailbox over P7: listing stored and submitted entries, an entry's
 * status moving from NEW to LISTED to FETCHED, waiting for and counting new messages, and the
 * kinds of deletion. Index 0 of every listing is a header entry whose sequence number holds the
 * count, so message entries start at index 1.
 */
package com.briritix.x400.highlevel;

import static com.briritix.x400.highlevel.X400TestSupport.address;
import static com.briritix.x400.highlevel.X400TestSupport.bindP7;
import static com.briritix.x400.highlevel.X400TestSupport.message;
import static com.briritix.x400.highlevel.X400TestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MailboxTest {

    static final P7BindSession.Entry_Class STORED = P7BindSession.Entry_Class.MS_ENTRY_CLASS_STORED_MESSAGES;

    @Test
    public void listingDescribesStoredAndSubmittedEntries() throws X400APIException {
        String bob = address("bob");
        P7BindSession recipient = bindP7(bob);
        P7BindSession sender = bindP7(address("alice"));
        X400Msg msg = message(sender, bob, X400Msg.DR_Request.DR_NO_REPORT, 0, "Listed");
        msg.setPriority(X400Msg.X400_Priority.LOW_PRIORITY);
        msg.sendMsg(sender);

        // One message was sent, so the header entry counts 1.
        List<ListResult> list = recipient.listMailbox("", STORED, false);
        assertEquals(1, list.get(0).getSequenceNumber());
        ListResult entry = list.get(1);
        assertEquals(X400Msg.X400_Message_Type.MESSAGE_TYPE_MESSAGE, entry.getType());
        assertEquals("Listed", entry.getSubject());
        assertEquals(sender.user_oraddr, entry.getSender());
        assertEquals(msg.getMessageIdentifier(), entry.getMsgID());
        assertEquals(X400Msg.X400_Priority.LOW_PRIORITY, entry.getPriority());
        assertTrue(entry.getContLength() > 0);
        assertEquals(msg.getSubmissionTime(), entry.getSubmissionTime());
        assertEquals(ListResult.List_status.NEW, entry.getStatus());
        // These status checks must run in this order because each step changes the status. A
        // listing with true turns NEW into LISTED, and fetching the entry turns it into FETCHED.
        assertEquals(ListResult.List_status.LISTED, recipient.listMailbox("", STORED, true).get(1).getStatus());
        new ReceiveMsg(recipient, entry.getSequenceNumber());
        assertEquals(ListResult.List_status.FETCHED, recipient.listMailbox("", STORED, false).get(1).getStatus());

        // The sender's submitted-messages listing keeps its own entry with the same identifier.
        ListResult submitted = sender.listMailbox("", P7BindSession.Entry_Class.MS_ENTRY_CLASS_SUBMITTED_MESSAGES, false).get(1);
        assertEquals(X400Msg.X400_Message_Type.MESSAGE_TYPE_SUBMITTED, submitted.getType());
        assertEquals(msg.getMessageIdentifier(), submitted.getMsgID());
    }

    @Test
    public void waitingAndRefreshingCountNewMessages() throws X400APIException {
        String bob = address("bob");
        P7BindSession recipient = bindP7(bob);
        // Nothing has been sent yet, so the wait ends with 31 and the refresh count is 0. After
        // two sends, the count is 2 and the wait returns 0.
        assertEquals(31, recipient.waitForNewMessages(1));
        assertEquals(0, recipient.getRefreshNumberOfMessages());
        P7BindSession sender = bindP7(address("alice"));
        send(sender, bob, "one");
        send(sender, bob, "two");
        assertEquals(2, recipient.getRefreshNumberOfMessages());
        assertEquals(0, recipient.waitForNewMessages(1));
    }

    @Test
    public void deletingTakesTheEntryOutOrFreesTheObjectOnly() throws X400APIException {
        String bob = address("bob");
        P7BindSession recipient = bindP7(bob);
        P7BindSession sender = bindP7(address("alice"));
        for (int i = 1; i <= 4; i++) {
            send(sender, bob, "message " + i);
        }
        // Four messages hold sequence numbers 1 to 4. The expected listing [2, 3] shows that
        // deleteMessage and delete(false) remove the entry, while deleteMessageObject and
        // delete(true) only free the fetched object.
        recipient.deleteMessage(new ReceiveMsg(recipient, 1));
        ReceiveMsg freed = new ReceiveMsg(recipient, 2);
        recipient.deleteMessageObject(freed);
        // A freed object reads an empty subject.
        assertEquals("", freed.getSubject());
        new ReceiveMsg(recipient, 3).delete(true);
        new ReceiveMsg(recipient, 4).delete(false);
        assertEquals(List.of(2, 3), sequenceNumbers(recipient.listMailbox("", STORED, false)));

        X400Msg msg = new X400Msg(sender);
        // After delete(true) on an unsent message, further setters fail with native code 3.
        msg.delete(true);
        try {
            msg.setSubject("freed");
            fail("a freed message took a subject");
        } catch (X400APIException e) {
            assertEquals(3, e.getNativeErrorCode());
        }
    }

    /**
     * Drops the header entry at index 0 and keeps the message entries' sequence numbers in listing
     * order.
     */
    static List<Integer> sequenceNumbers(List<ListResult> list) {
        List<Integer> numbers = new ArrayList<>();
        for (ListResult entry : list.subList(1, list.size())) {
            numbers.add(entry.getSequenceNumber());
        }
        return numbers;
    }
}
