package com.briritix.rbac.swig;

/**
 * Stand-in for the native security-label library: a label that can't be read.
 */
public class JRException extends Exception {

    private static final long serialVersionUID = 1L;

    public JRException(String message, Throwable cause) {
        super(message, cause);
    }
}
