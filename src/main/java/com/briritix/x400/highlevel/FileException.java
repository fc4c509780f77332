/*
 * X400APIException subtype that passes a message, and optionally a diagnostic code, to its parent
 * constructor.
 */
package com.briritix.x400.highlevel;

public class FileException extends X400APIException {
	private static final long serialVersionUID = 8596846051886604623L;
	
	public FileException(String msg, int diagnostic_code) {
		super(msg, diagnostic_code);
	}
	
	public FileException(String msg) {
		super(msg);
	}
}
