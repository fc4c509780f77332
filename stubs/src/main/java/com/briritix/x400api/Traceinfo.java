package com.briritix.x400api;

/**
 * Stand-in for the native X.400 API binding: one trace information entry of a message.
 */
public class Traceinfo extends ApiObject {
}
