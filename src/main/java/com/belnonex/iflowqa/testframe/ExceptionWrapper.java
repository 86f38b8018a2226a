package com.belnonex.iflowqa.testframe;

import java.io.PrintStream;

/**
 *
 *  Wraps other exceptions to create a hierarchical trace of 
 *  the exception history.
 *
 */
class ExceptionWrapper extends Exception {
    
    /**
     * Chain up exceptions with this as the base class
     */
    protected Exception cause ;
    /**
     * The message which explains the wrapping
     */
    protected String msg ;
    
    /**
     * Wraps another exception and adds context to it
     * @param newMsg a message that describes what the exception is about
     * @param newCause The underlying cause of the exception
     */
    public ExceptionWrapper (String newMsg, Exception newCause)
    {
        super (newMsg) ;
        msg = newMsg ;
        cause = newCause ;
    }       
    
    /**
     * When a massage is retrieved chain up those under lying it as well
     * @return Message concatenation of this message and any underlying message
     */
    public String getMessage ()
    {
        StringBuffer result = new StringBuffer () ;
        result.append (msg) ;
        result.append (" because: {") ;
        // String.valueOf turns a null cause into "null". Example: msg "A" with IOException("x")
        // gives "A because: {java.io.IOException: x}". Nested wrappers chain through their
        // toString.
        result.append (String.valueOf (cause)) ;
        result.append ("}") ;
        return result.toString () ;
    }
    
    /**
     * Just call getMessage to give us our "toString"
     */
    public String toString () {
        return getMessage () ;
    }
    
    /**
     * When all else fails, see what is fails at the lowest level.
     * @param s the stream to print the exception to
     */
    public void printStackTrace(java.io.PrintStream s)
    {
        // When a cause exists, only its trace is printed and this wrapper's own frames are left
        // out.
        if (cause != null)
        {
            cause.printStackTrace (s) ;
        }
        else
        {
            super.printStackTrace (s) ;
        }
    }    
    
} // end class ExceptionWrapper
