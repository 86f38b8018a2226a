package com.belnonex.iflow.model.util;

/**
 * Signals an error reported by the workflow server. The message is built by ModelException from the
 * ErrorMessage text of the code and the parameters.
 */
public class WFServerException extends ModelException
{
    public WFServerException (int code)
    {
        super(code);
    }

    public WFServerException (int code, Throwable exp)
    {
        super(code, exp);
    }

    public WFServerException (Throwable exp)
    {
        super(exp);
    }

    /** The string becomes parameter 0 of the message. */
    public WFServerException (int code, String errorString)
    {
        super((long)code, errorString);
    }

    public WFServerException (Throwable exp, long code, String errorString)
    {
        super(exp, code, errorString);
    }
}
