package com.belnonex.iflow.model.util;

/**
 * Signals an error of the document store (DMS). The message is built by ModelException from the
 * ErrorMessage text of the code and the parameters.
 */
public class DMSException extends ModelException
{
    public DMSException (int code)
    {
        super(code);
    }

    public DMSException (int code, Throwable exp)
    {
        super(code, exp);
    }

    public DMSException (Throwable exp)
    {
        super(exp);
    }

    /** The string becomes parameter 0 of the message. */
    public DMSException (int code, String errorString)
    {
        super((long)code, errorString);
    }

    public DMSException (Throwable exp, long code, String errorString)
    {
        super(exp, code, errorString);
    }
}
