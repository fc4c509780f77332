package com.briritix.x400api;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native X.400 API binding: a message, report or probe with its attributes,
 * recipients, body parts and delivery history. Its content octets are its Java serialization.
 */
public class Message extends ApiObject {

    private static final String[] TYPE_NAMES = {null, "message", "report", "probe", "submitted-message"};

    int type;
    List<Recip> recips = new ArrayList<>();
    List<BodyPart> parts = new ArrayList<>();
    List<Traceinfo> trace = new ArrayList<>();
    List<InternalTraceinfo> internalTrace = new ArrayList<>();
    List<DLExpHist> dlHistory = new ArrayList<>();
    List<RediHist> rediHistory = new ArrayList<>();

    public int GetType() {
        return type;
    }

    @Override
    Object value(int id) {
        switch (id) {
            case 125:
                return type > 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : null;
            case 350:
                return octets();
            case 400:
                return parts.size();
            case 401:
                for (BodyPart part : parts) {
                    if (part.text) {
                        return part.value(801);
                    }
                }
                return null;
            default:
                return super.value(id);
        }
    }

    /** The recipients that asking for this type lists. */
    List<Recip> recipients(int asked) {
        List<Recip> found = new ArrayList<>();
        for (Recip r : recips) {
            boolean envelope = (r.type & 0x20000) != 0;
            if (asked == 0x20000 ? envelope && r.type != (0x20000 | 65540) && r.type != 196608
                    : r.type == asked || r.type == (asked | 0x20000)) {
                found.add(r);
            }
        }
        return found;
    }

    /** Makes this message hold what o holds (its type aside). */
    void takeContent(Message o) {
        take(o);
        recips = o.recips;
        parts = o.parts;
        trace = o.trace;
        internalTrace = o.internalTrace;
        dlHistory = o.dlHistory;
        rediHistory = o.rediHistory;
    }

    byte[] octets() {
        Message plain = new Message();
        plain.takeContent(this);
        plain.type = type;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ObjectOutputStream stream = new ObjectOutputStream(out)) {
            stream.writeObject(plain);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The message that content octets encode, or null when they encode none. */
    static Message fromOctets(byte[] octets) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(octets))) {
            return (Message) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException | NullPointerException e) {
            return null;
        }
    }

    /** A deep copy, type included. */
    Message copy() {
        return fromOctets(octets());
    }
}
