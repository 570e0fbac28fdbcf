/*
 * A checked exception that pairs a numeric error code with the message; the code is set once in
 * the constructor and can only be read afterwards.
 */
package com.ixroto.mobile.api.utilities.exception;

/**
 * Thrown by the service APIs. It carries an error code beside the message, and a MobileError
 * can be built from it.
 */
public class MobileException extends Exception {

	private static final long serialVersionUID = 1L;

	private int errorCode;

	public MobileException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
