package com.belnonex.iflow.model.util;

import com.belnonex.iflow.common.exceptions.IflowException;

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

    /** The code and parameters of a server's IflowException are carried over. */
    public WFServerException (Throwable exp)
    {
        super(exp instanceof IflowException ? ((IflowException) exp).getErrorCode() : 0, exp);
        if (exp instanceof IflowException)
            params = ((IflowException) exp).params;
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
