package com.briritix.x400api;

/**
 * Stand-in for the native X.400 API binding: a recipient (or originator) of a message,
 * of the type it was made with.
 */
public class Recip extends ApiObject {

    int type;

    @Override
    void take(ApiObject o) {
        super.take(o);
        type = ((Recip) o).type;
    }
}
