package com.briritix.x400api;

/**
 * Stand-in for the native X.400 API binding: one internal trace information entry of a message.
 */
public class InternalTraceinfo extends ApiObject {
}
