package com.briritix.x400api;

/**
 * Stand-in for the native X.400 API binding: one DL expansion history entry of a message.
 */
public class DLExpHist extends ApiObject {
}
