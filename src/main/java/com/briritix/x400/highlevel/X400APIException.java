/*
 * Exception carrying a native message-store status code alongside its text. getLocalizedMessage
 * appends the native library's description of that code when it is nonzero.
 */
package com.briritix.x400.highlevel;

import com.briritix.x400api.Session;
import com.briritix.x400api.X400ms;

/**
 * X400APIException - Makes use of x400_ms_get_string_error.
 */
public class X400APIException extends Exception {
    /**
     * generated serialVersionUID
     */
    private static final long serialVersionUID = 6959713628260269515L;

    /**
     * DS original status before it was converted to exception.
     */
    private int nativeErrorCode = 0;

    /**
     * The status is stored as given; 0 means there is no native code, and the one-argument
     * constructor uses that value.
     */
    public X400APIException(String message, int status) {
        super(message);
        nativeErrorCode = status;
    }

    public X400APIException(String message) {
        this(message, 0);
    }

    public int getNativeErrorCode() {
        return nativeErrorCode;
    }

	/**
	 * Builds a new Session on each call only to ask the native library for the text of
	 * nativeErrorCode.
	 */
	public String getNativeErrorString() {
        return X400ms.x400_ms_get_string_error(
			new Session(), nativeErrorCode);
    }

    /**
     * A static table that does not use the native library: codes 0 to 4 have fixed texts, and any
     * other code gives, for example, "unknown DS_Status (7)".
     */
    public static String nativeErrorToString(int nativeCode) {
        switch (nativeCode)
        {
        case 0:
        	return "X400_E_NOERROR";

        case 1:
        	return "X400_E_SYSERROR: General system error";

        case 2:
        	return "X400_E_SYSERROR: Insufficient memory";

        case 3:
        	return "X400_E_SYSERROR: Bad parameter value";

        case 4:
        	return "X400_E_SYSERROR: Internal Error";

        default:
            return "unknown DS_Status (" + nativeCode + ")";
        }
    }

    @Override
    public String getLocalizedMessage() {
        // With code 0 only the message is returned. Otherwise a message "send failed" with code 3
        // gives "send failed (" + native text + ")".
        if (nativeErrorCode == 0) {
            return super.getLocalizedMessage();
        } else {
            return super.getLocalizedMessage() + " (" + getNativeErrorString() + ")";
        }
    }
}
