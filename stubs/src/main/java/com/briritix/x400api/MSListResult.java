package com.briritix.x400api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native X.400 API binding: a snapshot of a Message Store listing.
 */
public class MSListResult extends ApiObject {

    List<MessageStore.Entry> entries = new ArrayList<>();
}
