package com.briritix.x400api;

/**
 * Stand-in for the native X.400 API binding: a body part of a message.
 */
public class BodyPart extends ApiObject {

    int bpLen;
    /** a text body added to the message with attribute 401 */
    boolean text;
    /** the message that a forwarded-message body part holds */
    Message fwd;

    public int GetBpLen() {
        return bpLen;
    }
}
