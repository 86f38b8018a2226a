package com.belnonex.iflow.model.util;

/**
 * Signals an error of the directory services. The message is built by ModelException from the
 * ErrorMessage text of the code and the parameters.
 */
public class DirException extends ModelException
{
    public DirException (int code)
    {
        super(code);
    }

    public DirException (int code, Throwable exp)
    {
        super(code, exp);
    }

    public DirException (Throwable exp)
    {
        super(exp);
    }

    /** The string becomes parameter 0 of the message. */
    public DirException (int code, String errorString)
    {
        super((long)code, errorString);
    }

    public DirException (Throwable exp, long code, String errorString)
    {
        super(exp, code, errorString);
    }
}
