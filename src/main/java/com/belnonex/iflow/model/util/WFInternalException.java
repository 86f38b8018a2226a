package com.belnonex.iflow.model.util;

/**
 * Signals an internal error of the workflow session or its transport. The message is built by ModelException from the
 * ErrorMessage text of the code and the parameters.
 */
public class WFInternalException extends ModelException
{
    public WFInternalException (int code)
    {
        super(code);
    }

    public WFInternalException (int code, Throwable exp)
    {
        super(code, exp);
    }

    public WFInternalException (Throwable exp)
    {
        super(exp);
    }

    /** The string becomes parameter 0 of the message. */
    public WFInternalException (int code, String errorString)
    {
        super((long)code, errorString);
    }

    public WFInternalException (Throwable exp, long code, String errorString)
    {
        super(exp, code, errorString);
    }
}
