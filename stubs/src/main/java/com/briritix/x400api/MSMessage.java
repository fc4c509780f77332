package com.briritix.x400api;

/**
 * Stand-in for the native X.400 API binding: a message made or fetched on a session.
 */
public class MSMessage extends Message {

    transient Session session;
    /** the Message Store entry it was fetched from, 0 for none */
    transient int seq;
    int attLen;

    public int GetAttLen() {
        return attLen;
    }
}
