package com.briritix.x400.highlevel;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Users and messages for the tests, on the stand-in MTA and Message Store of stubs/.
 */
final class X400TestSupport {

    static final String PA = "mta.example:102";
    static final String DIRECTORY = "/O=example/PRMD=briritix/ADMD= /C=GB/";

    private X400TestSupport() {
    }

    /** A new user's O/R address. */
    static String address(String name) {
        // A random UUID per call keeps users apart. Every test shares the one in-memory store, so
        // mail from earlier tests never reaches these users.
        return "/CN=" + name + "-" + UUID.randomUUID() + "/O=test/PRMD=briritix/ADMD= /C=GB/";
    }

    static P7BindSession bindP7(String address) throws X400APIException {
        P7BindSession session = new P7BindSession(PA, address, "0,secret");
        session.bind();
        return session;
    }

    /** A message from the session's user to one recipient, asking for notificationRequest. */
    static X400Msg message(P3BindSession from, String to, X400Msg.DR_Request drRequest, int notificationRequest,
            String subject) throws X400APIException {
        X400Msg msg = new X400Msg(from);
        // The originator is the session's own user, so reports and notifications come back to that
        // same session.
        msg.setFrom(from.user_oraddr);
        msg.setTo(to, drRequest, notificationRequest);
        msg.setSubject(subject);
        msg.setTextBody("Text of " + subject);
        return msg;
    }

    static X400Msg send(P3BindSession from, String to, String subject) throws X400APIException {
        X400Msg msg = message(from, to, X400Msg.DR_Request.DR_NO_REPORT, 0, subject);
        msg.sendMsg(from);
        return msg;
    }

    /** The newest stored entry of the session's mailbox, fetched. */
    static ReceiveMsg newest(P7BindSession session) throws X400APIException {
        // The last listed entry is taken as the newest. An empty mailbox makes get throw
        // IndexOutOfBoundsException.
        ArrayList<ListResult> list = session.listMailbox("", P7BindSession.Entry_Class.MS_ENTRY_CLASS_STORED_MESSAGES, false);
        return new ReceiveMsg(session, list.get(list.size() - 1).getSequenceNumber());
    }
}
