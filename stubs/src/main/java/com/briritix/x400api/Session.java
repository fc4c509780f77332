package com.briritix.x400api;

/**
 * Stand-in for the native X.400 API binding: a P3 or P7 session with the in-memory MTA and
 * Message Store. Its attributes are the session's defaults.
 */
public class Session extends ApiObject {

    String user;
    String pa;
    String dn;
    String credentials;
    boolean p7;
    boolean bound;
    boolean summarizeOnBind;
    int numMsgs;

    public int GetNumMsgs() {
        return numMsgs;
    }

    public void SetSummarizeOnBind(boolean summarize) {
        summarizeOnBind = summarize;
    }
}
