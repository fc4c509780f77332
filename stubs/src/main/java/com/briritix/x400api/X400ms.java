/*
 * Imitates the session, composing and Message Store functions of the X.400 API on the shared
 * in-memory store MessageStore.STORE, and each function answers a status code. A session must be
 * opened with x400_ms_open before messages can be created, waited for or fetched, and listing also
 * needs a session opened with type 0. A composed message gathers its attributes, body parts and
 * recipients on its handle and is handed to the store by x400_ms_msgsend. A fetched message is
 * copied onto the caller's handle by x400_ms_msggetstart and passed to STORE.remove by
 * x400_ms_msggetfinish with status 0 or by x400_ms_msgdel with retain 0. Indexed getters count
 * from 1.
 */
package com.briritix.x400api;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;

import static com.briritix.x400api.ApiObject.bad;
import static com.briritix.x400api.ApiObject.bytes;
import static com.briritix.x400api.ApiObject.getInt;
import static com.briritix.x400api.ApiObject.getStr;
import static com.briritix.x400api.ApiObject.readInt;
import static com.briritix.x400api.ApiObject.readStr;

/**
 * Stand-in for the native X.400 API binding: the functions on sessions, messages and the
 * Message Store, working on the in-memory MTA and Message Store of {@link MessageStore}.
 * Each answers a status code: 0 for success.
 */
public class X400ms {

    private static final MessageStore STORE = MessageStore.STORE;

    /** whether the MTA may send configuration requests: kept, nothing asks for it */
    static int configRequest = 1;

    /* Sessions */

    public static int x400_ms_open(int type, String oraddr, String dn, String credentials, String pa,
            Session session) {
        if (session == null || type < 0 || type > 2 || !MessageStore.valid(oraddr) || pa == null
                || pa.isEmpty()) {
            return 3;
        }
        session.user = oraddr;
        session.dn = dn;
        session.credentials = credentials;
        session.pa = pa;
        session.p7 = type == 0;
        session.bound = true;
        int news = STORE.bind(oraddr);
        if (session.summarizeOnBind) {
            session.numMsgs = news;
        }
        return 0;
    }

    public static int x400_ms_close(Session session) {
        if (session == null || !session.bound) {
            return 3;
        }
        session.bound = false;
        return 0;
    }

    public static String x400_ms_get_string_error(Session session, int status) {
        switch (status) {
            case 0: return "No error";
            case 3: return "Bad parameter value";
            case 20: return "The body part is the message's text";
            case 24: return "No value";
            case 30: return "No such message";
            case 31: return "Timed out";
            case 32: return "No more recipients";
            case 33: return "Buffer too small";
            case 81: return "The body part is a forwarded message";
            case 99: return "No more entries";
            default: return "Unknown error " + status;
        }
    }

    public static int x400_ms_setstrdefault(Session session, int id, String value, int length) {
        return setDefault(session, id, value);
    }

    public static int x400_ms_setintdefault(Session session, int id, int value) {
        return setDefault(session, id, value);
    }

    private static int setDefault(Session session, int id, Object value) {
        if (session == null) {
            return 3;
        }
        session.add(id, value);
        return 0;
    }

    public static int x400_ms_setconfigrequest(int value) {
        configRequest = value;
        return 0;
    }

    public static int x400_ms_testsecurityenv(Session session) {
        if (session == null) {
            return 3;
        }
        Object file = session.value(190);
        Object passphrase = session.value(182);
        Object caDir = session.value(191);
        if (file == null || passphrase == null || (caDir != null && !new File(caDir.toString()).isDirectory())) {
            return 3;
        }
        try (InputStream in = new FileInputStream(file.toString())) {
            KeyStore.getInstance("PKCS12").load(in, passphrase.toString().toCharArray());
            return 0;
        } catch (Exception e) {
            return 3;
        }
    }

    public static int x400_ms_waitnew(Session session, int seconds) {
        if (session == null || !session.bound) {
            return 3;
        }
        return STORE.waitNew(session.user, seconds) > 0 ? 0 : 31;
    }

    public static int x400_ms_wait(Session session, int seconds) {
        if (session == null || !session.bound) {
            return 3;
        }
        session.numMsgs = STORE.waitNew(session.user, seconds);
        return 0;
    }

    /* Composing and sending */

    public static int x400_ms_msgnew(Session session, int type, MSMessage msg) {
        if (session == null || !session.bound || msg == null || type < 1 || type > 4) {
            return 3;
        }
        msg.type = type;
        msg.session = session;
        msg.live = true;
        return 0;
    }

    public static int x400_ms_msgsend(MSMessage msg) {
        return bad(msg) ? 3 : STORE.send(msg);
    }

    public static int x400_ms_msgaddstrparam(MSMessage msg, int id, String value, int length) {
        if (bad(msg)) {
            return 3;
        }
        if (id == 401) {
            BodyPart text = new BodyPart();
            X400.x400_bodypartnew(401, text);
            text.add(801, value);
            text.text = true;
            msg.parts.add(text);
        } else {
            msg.add(id, value);
        }
        return 0;
    }

    public static int x400_ms_msgaddintparam(MSMessage msg, int id, int value) {
        return add(msg, id, value);
    }

    public static int x400_ms_msgaddbyteparam(MSMessage msg, int id, byte[] value) {
        return add(msg, id, value);
    }

    static int add(ApiObject o, int id, Object value) {
        if (bad(o)) {
            return 3;
        }
        o.add(id, value);
        return 0;
    }

    public static int x400_ms_msgaddbodypart(MSMessage msg, BodyPart bodypart) {
        if (bad(msg) || bad(bodypart)) {
            return 3;
        }
        BodyPart copy = new BodyPart();
        copy.copy(bodypart);
        msg.parts.add(copy);
        return 0;
    }

    public static int x400_ms_msgaddmessagebodywtype(MSMessage msg, MSMessage fwd, int type) {
        if (bad(msg) || bad(fwd)) {
            return 3;
        }
        BodyPart forwarded = new BodyPart();
        X400.x400_bodypartnew(type, forwarded);
        forwarded.fwd = fwd.copy();
        msg.parts.add(forwarded);
        return 0;
    }

    public static int x400_ms_setcontentoctets(MSMessage msg, byte[] octets) {
        Message content = bad(msg) ? null : Message.fromOctets(octets);
        if (content == null) {
            return 3;
        }
        msg.takeContent(content);
        return 0;
    }

    public static int x400_ms_msgmakeIPN(MSMessage msg, int nonReceiptReason, MSMessage ipn) {
        if (bad(msg) || bad(ipn)) {
            return 3;
        }
        String user = ipn.session.user;
        int asked = 0;
        for (Recip r : msg.recipients(0x20000)) {
            if (MessageStore.key(user).equals(MessageStore.key((String) r.value(1))) && r.value(223) instanceof Integer) {
                asked = (Integer) r.value(223);
            }
        }
        if ((asked & (nonReceiptReason < 0 ? 1 : 2)) == 0) {
            return 24;
        }
        ipn.add(500, 1);
        if (msg.value(300) != null) {
            ipn.add(501, msg.value(300));
        }
        ipn.recips.add(MessageStore.recip(0x20000 | 65540, user));
        ipn.recips.add(MessageStore.recip(0x20000, (String) msg.value(1)));
        if (nonReceiptReason < 0) {
            ipn.add(520, MessageStore.now());
        } else {
            ipn.add(510, nonReceiptReason);
        }
        return 0;
    }

    /* Recipients */

    public static int x400_ms_recipnew(MSMessage msg, int type, Recip recip) {
        int role = type & ~0x20000;
        if (bad(msg) || recip == null
                || !(role == 0 ? type != 0 : (role >= 65537 && role <= 65540) || role == 65544 || role == 65545)) {
            return 3;
        }
        recip.type = type;
        recip.live = true;
        msg.recips.add(recip);
        return 0;
    }

    public static int x400_ms_recipaddstrparam(Recip recip, int id, String value, int length) {
        return add(recip, id, value);
    }

    public static int x400_ms_recipaddintparam(Recip recip, int id, int value) {
        return add(recip, id, value);
    }

    public static int x400_ms_recipget(Message msg, int type, int number, Recip recip) {
        if (bad(msg) || recip == null || (type == 65544 && msg.type != 2)) {
            return 3;
        }
        return nth(msg.recipients(type), number, recip, 32);
    }

    public static int x400_ms_recipgetstrparam(Recip recip, int id, StringBuffer value) {
        return getStr(recip, id, value);
    }

    public static int x400_ms_recipgetintparam(Recip recip, int id) {
        return getInt(recip, id);
    }

    /** Makes into a handle on the number-th object of the list; pastEnd when there is none. */
    static int nth(List<? extends ApiObject> list, int number, ApiObject into, int pastEnd) {
        if (into == null) {
            return 3;
        }
        if (number < 1 || number > list.size()) {
            return pastEnd;
        }
        into.take(list.get(number - 1));
        return 0;
    }

    /* Reading messages */

    public static int x400_ms_msggetstrparam(Message msg, int id, StringBuffer value) {
        return getStr(msg, id, value);
    }

    public static int x400_ms_msggetintparam(MSMessage msg, int id) {
        return getInt(msg, id);
    }

    public static int x400_ms_msggetbyteparam(MSMessage msg, int id, byte[] value) {
        if (bad(msg)) {
            return 3;
        }
        Object bytes = msg.value(id);
        return bytes instanceof byte[] ? copyOut(msg, (byte[]) bytes, value) : 24;
    }

    private static int copyOut(MSMessage msg, byte[] bytes, byte[] into) {
        msg.attLen = bytes.length;
        return ApiObject.copyOut(bytes, into);
    }

    public static int x400_ms_pssget(MSMessage msg, int number, PSS pss, int id) {
        if (bad(msg) || pss == null) {
            return 3;
        }
        List<Object> values = msg.attrs.getOrDefault(id, List.of());
        if (number < 1 || number > values.size()) {
            return 24;
        }
        pss.attrs = new HashMap<>();
        pss.add(1, values.get(number - 1));
        pss.live = true;
        return 0;
    }

    public static int x400_ms_msggetbodypart(MSMessage msg, int number, BodyPart bodypart) {
        if (bad(msg) || bodypart == null || number < 1 || number > msg.parts.size()) {
            return 3;
        }
        BodyPart part = msg.parts.get(number - 1);
        if (part.text || part.fwd != null) {
            return part.text ? 20 : 81;
        }
        bodypart.take(part);
        bodypart.bpLen = bytes(part.value(801)).length;
        return 0;
    }

    public static int x400_ms_msggetmessagebody(MSMessage msg, int number, Message fwd) {
        if (bad(msg) || fwd == null || number < 1 || number > msg.parts.size() || msg.parts.get(number - 1).fwd == null) {
            return 3;
        }
        Message forwarded = msg.parts.get(number - 1).fwd;
        fwd.takeContent(forwarded);
        fwd.type = forwarded.type;
        return 0;
    }

    public static int x400_ms_msggetattachment(MSMessage msg, int number, StringBuffer name, byte[] data) {
        if (bad(msg) || number < 1 || number > msg.parts.size()) {
            return 3;
        }
        BodyPart part = msg.parts.get(number - 1);
        readStr(part.value(807), name);
        return copyOut(msg, bytes(part.value(801)), data);
    }

    public static int x400_ms_traceinfoget(MSMessage msg, int number, Traceinfo traceinfo, int type) {
        return bad(msg) ? 3 : nth(msg.trace, number, traceinfo, 24);
    }

    public static int x400_ms_internaltraceinfoget(MSMessage msg, int number, InternalTraceinfo traceinfo) {
        return bad(msg) ? 3 : nth(msg.internalTrace, number, traceinfo, 24);
    }

    public static int x400_ms_DLexphistget(MSMessage msg, int number, DLExpHist entry) {
        return bad(msg) ? 3 : nth(msg.dlHistory, number, entry, 24);
    }

    public static int x400_ms_redihistgetenv(MSMessage msg, int number, RediHist entry) {
        return bad(msg) ? 3 : nth(msg.rediHistory, number, entry, 24);
    }

    /* The Message Store */

    public static int x400_ms_listex(Session session, String mailbox, int entryClass, MSListResult res) {
        if (session == null || !session.bound || !session.p7 || res == null) {
            return 3;
        }
        res.entries = STORE.list(session.user, entryClass);
        res.live = true;
        return 0;
    }

    public static int x400_ms_listexaux(Session session, String mailbox, int entryClass, int s, MSListResult res) {
        return x400_ms_listex(session, mailbox, entryClass, res);
    }

    public static int x400_ms_listgetintparam(MSListResult res, int id, int number) {
        if (bad(res)) {
            return 3;
        }
        if (number < 1 || number > res.entries.size()) {
            return 99;
        }
        MessageStore.Entry e = res.entries.get(number - 1);
        return readInt(res, id == 901 ? e.seq : id == 900 ? e.status : e.msg.value(id));
    }

    public static int x400_ms_listgetstrparam(MSListResult res, int id, int number, StringBuffer value) {
        if (bad(res)) {
            return 3;
        }
        return number < 1 || number > res.entries.size() ? 99 : readStr(res.entries.get(number - 1).msg.value(id), value);
    }

    public static int x400_ms_listfree(MSListResult res) {
        if (bad(res)) {
            return 3;
        }
        res.live = false;
        return 0;
    }

    public static int x400_ms_msggetstart(Session session, int seq, MSMessage msg) {
        if (session == null || !session.bound || msg == null) {
            return 3;
        }
        MessageStore.Entry e = STORE.fetch(session, seq);
        if (e == null) {
            return 30;
        }
        msg.takeContent(e.msg);
        msg.type = e.msg.type;
        msg.session = session;
        msg.seq = e.seq;
        return 0;
    }

    public static int x400_ms_msggetfinish(MSMessage msg, int status, int seq) {
        if (bad(msg)) {
            return 3;
        }
        if (status == 0) {
            STORE.remove(msg);
        }
        return 0;
    }

    public static int x400_ms_msgdel(MSMessage msg, int retain) {
        if (bad(msg)) {
            return 3;
        }
        if (retain == 0) {
            STORE.remove(msg);
        }
        msg.live = false;
        return 0;
    }
}
