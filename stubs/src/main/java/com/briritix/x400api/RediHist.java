package com.briritix.x400api;

/**
 * Stand-in for the native X.400 API binding: one redirection history entry of a message.
 */
public class RediHist extends ApiObject {
}
