package com.briritix.x400api;

/**
 * Stand-in for the native X.400 API binding: one string value of a message attribute.
 */
public class PSS extends ApiObject {
}
