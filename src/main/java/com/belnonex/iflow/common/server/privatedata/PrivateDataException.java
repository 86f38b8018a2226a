package com.belnonex.iflow.common.server.privatedata;

import com.belnonex.iflow.common.exceptions.IflowException;

/**
 * Raised when private data cannot be converted to or from its XML form. The message is the
 * ErrorMessage text of the code with its parameters.
 */
public class PrivateDataException extends IflowException {

	public PrivateDataException(int code) {
		super(code);
	}

	public PrivateDataException(int code, Throwable e) {
		super(code, e);
	}

	/**
	 * The string becomes parameter 0 of the message.
	 */
	public PrivateDataException(int code, String firstParam) {
		super(code);
		setParam(0, firstParam);
	}
}
