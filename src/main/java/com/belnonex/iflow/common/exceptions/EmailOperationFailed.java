package com.belnonex.iflow.common.exceptions;

/**
 * Raised for a failed e-mail adapter operation. The message is the ErrorMessage text of the error code with its parameters
 * filled in (see IflowException).
 */
public class EmailOperationFailed extends IflowException {

	public EmailOperationFailed(int code) {
		super(code);
	}

	public EmailOperationFailed(int code, Throwable e) {
		super(code, e);
	}

	/**
	 * The string becomes parameter 0 of the message.
	 */
	public EmailOperationFailed(int code, String firstParam) {
		super(code);
		setParam(0, firstParam);
	}

	public EmailOperationFailed(int code, Throwable e, String firstParam) {
		super(code, e);
		setParam(0, firstParam);
	}

	/**
	 * Wraps another exception. An IflowException passes on its code, parameters and cause, so the
	 * message stays the same; any other exception gives code 0 with it as the cause.
	 */
	public EmailOperationFailed(Throwable e) {
		super((e instanceof IflowException) ? ((IflowException) e).getErrorCode() : 0,
			(e instanceof IflowException) ? e.getCause() : e);
		if (e instanceof IflowException && ((IflowException) e).params != null) {
			params = ((IflowException) e).params.clone();
		}
	}
}
