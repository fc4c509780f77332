/*
 * Imitates the body-part, message, recipient and history-entry functions of the X.400 API as
 * static methods that answer status codes. Most of them pass straight on to the getters of
 * ApiObject or to the matching functions of X400ms. Creating a body part stores its type under
 * attribute 800, storing 3 for any type outside the listed set, and marks the handle live.
 */
package com.briritix.x400api;

import java.util.List;

import static com.briritix.x400api.ApiObject.bad;
import static com.briritix.x400api.ApiObject.bytes;
import static com.briritix.x400api.ApiObject.copyOut;
import static com.briritix.x400api.ApiObject.getInt;
import static com.briritix.x400api.ApiObject.getStr;
import static com.briritix.x400api.ApiObject.readStr;

/**
 * Stand-in for the native X.400 API binding: the functions on body parts, recipients, string
 * values and history entries. Each answers a status code: 0 for success.
 */
public class X400 {

    /* Body parts */

    public static int x400_bodypartnew(int type, BodyPart bodypart) {
        if (bodypart == null) {
            return 3;
        }
        bodypart.add(800, List.of(401, 402, 403, 404, 405, 406, 407, 431, 432, 435, 438, 439, 442, 460).contains(type) ? type : 3);
        bodypart.live = true;
        return 0;
    }

    public static int x400_bodypartaddintparam(BodyPart bodypart, int id, int value) {
        return X400ms.add(bodypart, id, value);
    }

    public static int x400_bodypartaddstrparam(BodyPart bodypart, int id, String value, int length) {
        return X400ms.add(bodypart, id, value);
    }

    public static int x400_bodypartaddbyteparam(BodyPart bodypart, int id, byte[] value, int length) {
        return X400ms.add(bodypart, id, value);
    }

    public static int x400_bodypartgetintparam(BodyPart bodypart, int id) {
        return getInt(bodypart, id);
    }

    /**
     * Fills value with the attribute and data with its bytes (text as UTF-8); 33 when data is too
     * small, with GetBpLen() the length it needs.
     */
    public static int x400_bodypartgetstrparam(BodyPart bodypart, int id, StringBuffer value, byte[] data) {
        if (bad(bodypart)) {
            return 3;
        }
        Object v = bodypart.value(id);
        if (readStr(v, value) != 0) {
            return 24;
        }
        byte[] bytes = bytes(v);
        bodypart.bpLen = bytes.length;
        return copyOut(bytes, data);
    }

    /* Messages and recipients */

    public static int x400_msggetstrparam(Message msg, int id, StringBuffer value) {
        return X400ms.x400_ms_msggetstrparam(msg, id, value);
    }

    public static int x400_msggetintparam(Message msg, int id) {
        return getInt(msg, id);
    }

    public static int x400_msggetrecip(Message msg, int type, int number, Recip recip) {
        return X400ms.x400_ms_recipget(msg, type, number, recip);
    }

    public static int x400_recipgetstrparam(Recip recip, int id, StringBuffer value) {
        return X400ms.x400_ms_recipgetstrparam(recip, id, value);
    }

    public static int x400_recipgetintparam(Recip recip, int id) {
        return X400ms.x400_ms_recipgetintparam(recip, id);
    }

    public static int x400_pssgetstrparam(PSS pss, StringBuffer value) {
        return getStr(pss, 1, value);
    }

    /* History entries */

    public static int x400_traceinfogetstrparam(Traceinfo entry, int id, StringBuffer value) {
        return getStr(entry, id, value);
    }

    public static int x400_traceinfogetintparam(Traceinfo entry, int id) {
        return getInt(entry, id);
    }

    public static int x400_internaltraceinfogetstrparam(InternalTraceinfo entry, int id, StringBuffer value) {
        return getStr(entry, id, value);
    }

    public static int x400_internaltraceinfogetintparam(InternalTraceinfo entry, int id) {
        return getInt(entry, id);
    }

    public static int x400_DLgetstrparam(DLExpHist entry, int id, StringBuffer value) {
        return getStr(entry, id, value);
    }

    public static int x400_redihistgetstrparam(RediHist entry, int id, StringBuffer value) {
        return getStr(entry, id, value);
    }

    public static int x400_redihistgetintparam(RediHist entry, int id) {
        return getInt(entry, id);
    }
}
