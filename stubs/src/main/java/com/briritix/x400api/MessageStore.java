package com.briritix.x400api;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Stand-in for the MTA and the Message Store behind the native X.400 API: one mailbox per user,
 * in memory, and the directory (DLs and redirections) of x400-directory.properties.
 */
final class MessageStore {

    static final MessageStore STORE = new MessageStore();

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyMMddHHmmss'Z'");

    /** One entry of a mailbox. */
    static final class Entry {
        final int seq;
        final int entryClass;
        int status;
        final Message msg;

        Entry(int seq, int entryClass, int status, Message msg) {
            this.seq = seq;
            this.entryClass = entryClass;
            this.status = status;
            this.msg = msg;
        }
    }

    private static final class Mailbox {
        final List<Entry> entries = new ArrayList<>();
        int nextSeq = 1;

        void put(int entryClass, Message msg) {
            entries.add(new Entry(nextSeq++, entryClass, 1, msg));
        }
    }

    private final Map<String, Mailbox> mailboxes = new HashMap<>();
    private final Map<String, List<String>> dls = new HashMap<>();
    private final Map<String, List<String>> redirections = new HashMap<>();
    private long lastId;

    private MessageStore() {
        Properties directory = new Properties();
        try (InputStream in = MessageStore.class.getResourceAsStream("/x400-directory.properties")) {
            if (in != null) {
                directory.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String name : directory.stringPropertyNames()) {
            String[] value = directory.getProperty(name).split(">");
            List<String> targets = new ArrayList<>();
            for (String target : value[1].split(";")) {
                targets.add(target.trim());
            }
            (name.startsWith("dl.") ? dls : redirections).put(key(value[0].trim()), targets);
        }
    }

    private static Map<String, String> parse(String address) {
        Map<String, String> attributes = new TreeMap<>();
        for (String part : address == null ? new String[0] : address.split("/")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                attributes.put(part.substring(0, eq).trim().toUpperCase(), part.substring(eq + 1));
            }
        }
        return attributes;
    }

    /** The same string for the same address, whatever the attributes' order or the keys' case. */
    static String key(String address) {
        return parse(address).toString();
    }

    static boolean valid(String address) {
        Map<String, String> attributes = parse(address);
        return attributes.containsKey("C") && attributes.size() > 1;
    }

    static String gdi(String address) {
        Map<String, String> a = parse(address);
        return "/C=" + a.getOrDefault("C", "") + "/ADMD=" + a.getOrDefault("ADMD", "")
                + "/PRMD=" + a.getOrDefault("PRMD", "") + "/";
    }

    static String now() {
        return TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
    }

    static Recip recip(int type, String address) {
        Recip r = new Recip();
        r.type = type;
        r.live = true;
        r.add(1, address);
        return r;
    }

    /** Makes the user's mailbox at the first bind; answers the number of new messages. */
    synchronized int bind(String user) {
        mailboxes.computeIfAbsent(key(user), k -> new Mailbox());
        return countNew(user);
    }

    private int countNew(String user) {
        int count = 0;
        for (Entry e : mailboxes.get(key(user)).entries) {
            if (e.entryClass == 0 && e.status == 1) {
                count++;
            }
        }
        return count;
    }

    /** Waits up to seconds for a new message; answers the number of new messages. */
    synchronized int waitNew(String user, int seconds) {
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        try {
            for (long left = seconds * 1000L; countNew(user) == 0 && left > 0; left = deadline - System.currentTimeMillis()) {
                wait(left);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return countNew(user);
    }

    /** The user's entries of a class, as they are now; new ones become listed. */
    synchronized List<Entry> list(String user, int entryClass) {
        List<Entry> listed = new ArrayList<>();
        for (Entry e : mailboxes.get(key(user)).entries) {
            if (e.entryClass == entryClass) {
                listed.add(new Entry(e.seq, e.entryClass, e.status, e.msg));
                e.status = e.status == 1 ? 2 : e.status;
            }
        }
        return listed;
    }

    /** The entry with that sequence number, or for 0 the oldest new message; null for none. */
    synchronized Entry fetch(Session session, int seq) {
        for (Entry e : mailboxes.get(key(session.user)).entries) {
            if (seq == 0 ? e.entryClass == 0 && e.status == 1 : e.seq == seq) {
                e.status = session.p7 ? 3 : e.status;
                return e;
            }
        }
        return null;
    }

    /** Takes a fetched message's entry out of its mailbox. */
    synchronized void remove(MSMessage msg) {
        if (msg.session != null && msg.seq > 0) {
            mailboxes.get(key(msg.session.user)).entries.removeIf(e -> e.seq == msg.seq);
        }
    }

    /** Submits a message: delivers it, reports on it and lists the recipients found invalid. */
    synchronized int send(MSMessage msg) {
        Session session = msg.session;
        List<Recip> envelope = msg.recipients(0x20000);
        if (session == null || !session.bound || envelope.isEmpty()) {
            return 3;
        }
        if (msg.value(1) == null) {
            msg.add(1, session.user);
        }
        String originator = (String) msg.value(1);
        String time = now();
        msg.add(100, gdi(originator) + ";" + time + "." + (++lastId));
        msg.add(110, time);
        Message content = msg.copy();
        content.add(102, content.octets().length);

        Message report = new Message();
        report.type = 2;
        report.live = true;
        report.add(600, msg.value(100));
        for (Recip r : envelope) {
            String address = (String) r.value(1);
            if (!valid(address)) {
                Recip listed = new Recip();
                listed.take(r);
                listed.type = 196608;
                msg.recips.add(listed);
                continue;
            }
            List<String> members = dls.get(key(address));
            List<String> alternates = redirections.get(key(address));
            String via = members == null && alternates == null ? null : address;
            for (String target : members != null ? members : alternates != null ? alternates : List.of(address)) {
                deliver(content, r, target, via, members == null && alternates != null, session, report);
            }
        }
        Mailbox originatorBox = mailboxes.get(key(originator));
        if (!report.recips.isEmpty() && originatorBox != null) {
            originatorBox.put(0, report);
        }
        if (session.p7) {
            Message submitted = content.copy();
            submitted.type = 4;
            mailboxes.get(key(session.user)).put(1, submitted);
        }
        notifyAll();
        return 0;
    }

    /**
     * Delivers a copy of content to one address, which a DL was expanded to or a redirected
     * address was redirected to when via is set, and reports on it when r asked for a report.
     */
    private void deliver(Message content, Recip r, String address, String via, boolean redirected,
            Session session, Message report) {
        String time = now();
        String gdi = gdi((String) content.value(1));
        Mailbox box = mailboxes.get(key(address));
        Recip reported = recip(65544, address);
        if (box != null && content.type != 3) {
            Message copy = content.copy();
            copy.type = 1;
            copy.add(111, time);
            Traceinfo trace = new Traceinfo();
            trace.add(129, gdi);
            trace.add(130, time);
            trace.add(131, 0);
            InternalTraceinfo internal = new InternalTraceinfo();
            internal.add(129, gdi);
            internal.add(1, session.pa.split(":")[0]);
            internal.add(2, time);
            internal.add(3, 0);
            internal.add(8, via == null ? 0 : redirected ? 1 : 2);
            if (via != null) {
                ApiObject history = redirected ? new RediHist() : new DLExpHist();
                history.add(1, via);
                history.add(20, r.value(20) == null ? "" : r.value(20));
                history.add(redirected ? 139 : 128, time);
                if (redirected) {
                    history.add(138, 0);
                    copy.rediHistory.add((RediHist) history);
                    copy.recips.add(recip(65545, via));
                } else {
                    copy.dlHistory.add((DLExpHist) history);
                }
                trace.add(redirected ? 135 : 136, 1);
            }
            copy.trace.add(trace);
            copy.internalTrace.add(internal);
            box.put(0, copy);
        }
        if (box != null) {
            reported.add(111, time);
        } else {
            reported.add(613, 1);
            reported.add(614, 0);
        }
        Object request = r.value(203);
        int asked = request instanceof Integer ? (Integer) request : 1;
        if (asked >= (box != null ? 2 : 1)) {
            report.recips.add(reported);
        }
    }
}
