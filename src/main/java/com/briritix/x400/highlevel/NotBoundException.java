package com.briritix.x400.highlevel;

/**
 * Exception for UA not bound to a session
 */
public class NotBoundException extends X400APIException {
	private static final long serialVersionUID = 8596846051886604623L;
	
	/**
	 * bind passes the non-zero status of the failed open as diagnostic_code.
	 */
	public NotBoundException(String msg, int diagnostic_code) {
		super(msg, diagnostic_code);
	}
	
	public NotBoundException(String msg) {
		super(msg);
	}

}
