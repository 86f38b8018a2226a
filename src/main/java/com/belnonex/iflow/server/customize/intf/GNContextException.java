package com.belnonex.iflow.server.customize.intf;

/**
 * Raised by a global-notification context when a value it is asked for cannot be read.
 */
public class GNContextException extends Exception {

	public GNContextException(String message) {
		super(message);
	}
}
