/*
 * Holds one labelled trace value as a serializable key and value pair, both null until set.
 */
package com.briritix.x400.highlevel;

import java.io.Serializable;

public class TraceInfoElementItem implements Serializable{

    private static final long serialVersionUID = 1L;
    public String key = null;
    public String value = null;

    // constructor
    public TraceInfoElementItem() {
    }

    public TraceInfoElementItem(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
