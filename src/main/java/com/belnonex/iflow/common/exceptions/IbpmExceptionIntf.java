package com.belnonex.iflow.common.exceptions;

/**
 * Common contract for iFlow exceptions: an integer error code, a cause, and indexed string
 * parameters that fill the message template.
 */
public interface IbpmExceptionIntf
{

	/**
	   This gives access to the internal errorCode of the exception.
	 */

	public int getErrorCode();


	/**
	   This gives access to the cause of the exception.
	 */
	public Throwable getCause();


	/**
	   This allows to set the parameters of the error.
	   @param index the index of the parameter. The first parameter has the index 0.
	   @param data to which the param must be set.
	 */
	public abstract void setParam(int index,String data);

	/**
	 * Numeric values go through the String overload. IflowException stores them as decimal text.
	 */
	public abstract void setParam(int index, long ln);

	public abstract void setParam(int index, int n);


	/**
	   This method returns the parameter corresponding to the <u>index</u>
	   specified.
	   @param index the index of the parameter. The first parameter has the
	          index 0.
	 */
	public abstract String getParam(int index);

	public abstract String getMessage();

	public abstract boolean equals(java.lang.Object obj);


	/**
	   This returns a debug string representation of the exception with
	   all its parameters.
	   @return a string containing information about the exception.
	 */

	public abstract String toString();


	public abstract String getTemplate();

	public abstract String[] getParams();

}
