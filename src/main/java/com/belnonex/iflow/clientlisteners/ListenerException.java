package com.belnonex.iflow.clientlisteners;

/**
 * Raised when a client listener (file or SOAP) cannot configure itself or handle a request.
 * The text says what failed; the underlying exception, if any, is the cause.
 */
public class ListenerException extends Exception {

	public ListenerException(String message) {
		super(message);
	}

	public ListenerException(String message, Exception cause) {
		super(message, cause);
	}
}
