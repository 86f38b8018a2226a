package com.belnonex.iflow.model.util;

/**
 * Signals an error inside the client model. The message is built by ModelException from the
 * ErrorMessage text of the code and the parameters.
 */
public class ModelInternalException extends ModelException
{
    public ModelInternalException (int code)
    {
        super(code);
    }

    public ModelInternalException (int code, Throwable exp)
    {
        super(code, exp);
    }

    public ModelInternalException (Throwable exp)
    {
        super(exp);
    }

    /** The string becomes parameter 0 of the message. */
    public ModelInternalException (int code, String errorString)
    {
        super((long)code, errorString);
    }

    public ModelInternalException (Throwable exp, long code, String errorString)
    {
        super(exp, code, errorString);
    }
}
