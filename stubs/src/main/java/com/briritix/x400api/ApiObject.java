package com.briritix.x400api;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native X.400 API binding: the base of its objects. An object keeps its
 * attributes by id, each id with every value added in order, and the last int value read.
 */
abstract class ApiObject implements Serializable {

    Map<Integer, List<Object>> attrs = new HashMap<>();
    int intValue;
    /** made (or filled) by an API call, and not freed */
    boolean live;

    public int GetIntValue() {
        return intValue;
    }

    void add(int id, Object value) {
        attrs.computeIfAbsent(id, k -> new ArrayList<>()).add(value);
    }

    /** The last value added under id, or null. */
    Object value(int id) {
        List<Object> values = attrs.get(id);
        return values == null ? null : values.get(values.size() - 1);
    }

    /** Makes this object a handle on what o holds. */
    void take(ApiObject o) {
        attrs = o.attrs;
        live = true;
    }

    /** Makes this object a copy of what o holds now. */
    void copy(ApiObject o) {
        attrs = new HashMap<>();
        o.attrs.forEach((id, values) -> attrs.put(id, new ArrayList<>(values)));
        live = true;
    }

    static boolean bad(ApiObject o) {
        return o == null || !o.live;
    }

    /** Puts an int value into the object read; 24 when there is none. */
    static int readInt(ApiObject into, Object value) {
        if (!(value instanceof Integer)) {
            return 24;
        }
        into.intValue = (Integer) value;
        return 0;
    }

    /** Replaces the buffer's contents with a string value; 24 when there is none. */
    static int readStr(Object value, StringBuffer buf) {
        if (value == null) {
            return 24;
        }
        buf.setLength(0);
        buf.append(value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : value.toString());
        return 0;
    }

    /** Copies bytes into the start of into; 33 when into is too small. */
    static int copyOut(byte[] bytes, byte[] into) {
        if (into.length < bytes.length) {
            return 33;
        }
        System.arraycopy(bytes, 0, into, 0, bytes.length);
        return 0;
    }

    /** Reads a string attribute of o into the buffer; 3 for a bad object. */
    static int getStr(ApiObject o, int id, StringBuffer buf) {
        return bad(o) ? 3 : readStr(o.value(id), buf);
    }

    /** Reads an int attribute of o into its GetIntValue(); 3 for a bad object. */
    static int getInt(ApiObject o, int id) {
        return bad(o) ? 3 : readInt(o, o.value(id));
    }

    static byte[] bytes(Object value) {
        if (value instanceof byte[]) {
            return (byte[]) value;
        }
        return value == null ? new byte[0] : value.toString().getBytes(StandardCharsets.UTF_8);
    }
}
