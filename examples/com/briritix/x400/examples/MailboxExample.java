/*
 * Runs one round trip over two Message Store sessions. Alice composes a message with a text body
 * and a file attachment, requests a delivery report and a receipt notification, and submits it.
 * Bob waits for it, lists his stored messages, fetches the first one, saves its file body part and
 * answers with a generated receipt notification. Alice then lists and prints what came back to
 * her. Both sessions are bound before any message work and unbound at the end.
 */
package com.briritix.x400.examples;

import com.briritix.x400.highlevel.BodypartFTBP;
import com.briritix.x400.highlevel.ListResult;
import com.briritix.x400.highlevel.P7BindSession;
import com.briritix.x400.highlevel.ReceiveMsg;
import com.briritix.x400.highlevel.X400APIException;
import com.briritix.x400.highlevel.X400Msg;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Two users on the Message Store: alice sends bob a text and a file, asking for a delivery report
 * and a receipt notification; bob reads it, saves the file and sends the notification; alice then
 * reads her mailbox.
 */
public class MailboxExample {

    static final String PA = "localhost:102";
    static final String ALICE = "/CN=alice/O=example/PRMD=briritix/ADMD= /C=GB/";
    static final String BOB = "/CN=bob/O=example/PRMD=briritix/ADMD= /C=GB/";

    public static void main(String[] args) throws X400APIException, IOException {
        P7BindSession alice = new P7BindSession(PA, ALICE, "0,alice-secret");
        P7BindSession bob = new P7BindSession(PA, BOB, "0,bob-secret");
        alice.bind();
        bob.bind();

        // A temporary CSV file supplies the bytes of the file transfer body part added below.
        Path file = Files.createTempFile("figures", ".csv");
        Files.writeString(file, "quarter,sales\nQ1,120\nQ2,135\n");
        X400Msg msg = new X400Msg(alice);
        msg.setFrom(ALICE);
        msg.setTo(BOB, X400Msg.DR_Request.DR_DELIVERY_REPORT, X400Msg.IPN_RECEIPT_NOTIFICATION);
        msg.setSubject("Quarterly figures");
        msg.setMessageIPMIdentifier("figures-q2");
        msg.setTextBody("Hello Bob,\nthe figures are attached.");
        msg.addBodypart(new BodypartFTBP(file.toString()));
        msg.sendMsg(alice);
        System.out.println("alice sent " + msg.getMessageIdentifier());

        bob.waitForNewMessages(30); // the MTA may not have delivered it yet
        List<ListResult> inbox = bob.listMailbox("", P7BindSession.Entry_Class.MS_ENTRY_CLASS_STORED_MESSAGES, false);
        // Entry 0 of a listing is not a message: its sequence number holds the count, so message
        // entries start at index 1.
        System.out.println("\nbob's mailbox holds " + inbox.get(0).getSequenceNumber() + " message(s)");
        // Fetches the first listed message, which assumes the wait above let at least one message
        // arrive; otherwise index 1 is out of range.
        ReceiveMsg received = new ReceiveMsg(bob, inbox.get(1).getSequenceNumber());
        System.out.println("Subject: " + received.getSubject());
        System.out.println("From: " + received.getFrom());
        System.out.println("Text: " + received.getTextContent());
        // Body part 1 is the text set with setTextBody, so the attachment added after it is number
        // 2.
        BodypartFTBP attachment = (BodypartFTBP) received.getBodypart(2);
        Path dir = Files.createTempDirectory("bob");
        attachment.saveFTBPInDir(dir.toString());
        System.out.println("Attachment: " + attachment.getFileName() + ", " + attachment.getSize()
                + " bytes, saved in " + dir);
        // Builds from the received message the receipt notification that alice requested, and
        // submits it through bob's session.
        received.generateIPN(bob, -1, -1).sendMsg(bob);

        System.out.println("\nalice's mailbox:");
        List<ListResult> mailbox = alice.listMailbox("", P7BindSession.Entry_Class.MS_ENTRY_CLASS_STORED_MESSAGES, false);
        // Skips the count entry at index 0 and fetches each remaining entry in full, printing it
        // as IPN text or as report text, the two kinds that alice's requests bring back.
        for (ListResult entry : mailbox.subList(1, mailbox.size())) {
            System.out.println(entry.getSequenceNumber() + " " + entry.getType() + " from '" + entry.getSender()
                    + "' " + entry.getStatus());
            ReceiveMsg read = new ReceiveMsg(alice, entry.getSequenceNumber());
            System.out.println(read.isIPN() ? read.getIPNContentAsText() : read.getReportContentAsText());
        }
        alice.unbind();
        bob.unbind();
    }
}
