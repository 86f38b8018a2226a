package com.belnonex.iflow.model.util;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.exceptions.IbpmExceptionIntf;

import java.io.PrintStream;

/**
 * Exception carrying an error code and an optional root cause.
 *
 * Each error code is associated with format string, which may
 * contain markers for variables, which should be used for creating 
 * readable message.<br>
 * Example:<br>
 * If we have the following message:<br>
 *      Cannot delete activity instance <$1>on activity <$2>.<br>
 * and parameters:<br>
 *      "12" and "Action_1"<br>
 * Then the result string will be like:<br>
 *      Cannot delete activity instance 12 on activity Action_1.<br>
 * The marker <$e> is replaced with the message of the root cause.<br>
 * If a parameter was not supplied, the corresponding marker will be replaced 
 * with string "(!)".<br>
 * If a parameter was not used, it will be appended at the end of  
 * the result string in the form "(parameter_value)".<br>
 * If the root cause exception exists and was not used, it will be appended 
 * at the end of the result string in the form "{root_cause_message}".<br>
*/
public class ModelException extends Exception implements IbpmExceptionIntf
{
    /** Error code. Referred to a particular message via ErrorMessage class. */
    private int errorCode;

    /** Root cause exception. May be null. */
    private Throwable cause;
 
    /** Parameters, used for creating the resulting message. */
    public String[] params = null;
 
	/**
	 * Set and read only through the accessors below. getMessage never uses it.
	 */
	private String _exceptionType;
    
    /** Creates exception with specified error code and without root cause.*/
    public ModelException (int code)
    {
        this.errorCode = code;
    }
    
    /** Creates exception with specified error code and root cause.*/
    public ModelException (int code, Throwable exp)
    {
        this (code);
        this.cause = exp;
    }
    
    /** Creates exception  without error code and with the specified root cause.
     *  The error code is set to be zero. 
     *  @param exp This argument may be null.*/
    public ModelException (Throwable exp)
    {
        this (0);
        this.cause = exp;
    }

    /** Creates exception with specified error code, root cause and one parameter.*/
    public ModelException (Throwable exp, long code, String errorString)
    {
        // The long code is narrowed to int, so values outside the int range wrap, e.g. 4294967297L
        // becomes 1.
        this ((int)code);
        this.cause = exp;
        // A marker <$n> reads params[n], so this value fills <$0>.
        this.setParam(0, errorString);
    }

    /** Creates exception with specified error code and one parameter.*/
    public ModelException (long code, String errorString)
    {
        this ((int)code);
        this.setParam(0, errorString);
    }

    
	/** 
     * Returns error code associated with this exception; zero if none was given.
     * The message template for the code is looked up via {@link ErrorMessage}.
     * 
     * @see ErrorMessage
     * @see ModelException
	 */
    public int getErrorCode()
    {
        return errorCode;
    }
	
    /**
     * Returns the root cause exception, which may be null, if there's no one.
     */
    public Throwable getCause()
    {
        return cause;
    }

    
    /** Set custom parameter value*/
    public void setParam(int index, String data)
    {
        if (params == null)
        {
            // Grows to index+10 slots, e.g. setParam(3, ...) on a new exception allocates 13.
            // Slots never set stay null.
            params = new String[index+10];
        }
        else 
        if (index >= params.length)
        {
            String[] old = params;
            params = new String[index + 10];
            for (int i=0; i < old.length; i++)
            {
                params[i] = old[i];
            }
        }
        
        // A null parameter is stored as the string "null"
        if (data == null)
        {
            data = "null";
        }
        
        params[index] = data;
    }

    
    public void setParam(int index, long data)
    {
            setParam(index, Long.toString(data));
    }

    public void setParam(int index, int data)
    {
            setParam(index, Integer.toString(data));
    }

    /** Get custom parameter value*/
    public String getParam(int index)
    {
        // Out-of-range or negative indexes return null instead of throwing.
        if (null == params || index < 0 || index >= params.length)
        {
            return null;
        }

        return params[index]; 
    }

    
    /** Returns exception message template: a string with various <$1>, <$2> etc markers */
    public String getTemplate()
    {
        return ErrorMessage.getErrorString(errorCode);
    }

    
    /**
     * {@inheritDoc}
     */
    public String getMessage()
    {
        StringBuffer res = new StringBuffer();

        boolean[] used = null;
        
        if (params != null)
        	used = new boolean[params.length];
        
        boolean usedCause = false;
        
        String template = getTemplate();

        String errMsg = "";
        
        // With no template the message is "Error <code>: " plus the leftovers, e.g. code 5, param
        // "x" and cause "boom" give "Error 5:  (x) {boom}".
        if (template == null || template.length() == 0)
        {
            // No error descriptions available
            // or no such message code
            res.append("Error ");
            res.append(errorCode);
            res.append(": ");
        }
        else
        {
            // Resolve message <$x> tags
            int pos = 0;
            while (pos < template.length())
            {
                // Text before each "<$" is copied as is. An unterminated "<$" ends substitution,
                // and the rest after it is appended without the "<$".
                int newPos = template.indexOf("<$", pos);
                if (newPos < 0)
                    break;
                
                res.append(template.substring(pos, newPos));
                pos = newPos+2;
                newPos = template.indexOf(">", pos);
                if (newPos < 0) 
                    break;
                
                String token = template.substring(pos, newPos);
                pos = newPos + 1;
                
                if (token.equals("e") == true )
                {
                    // Cause exception
                    if (this.cause != null)
                    {
                    	if (this.cause.getMessage() == null)
                    		res.append(this.cause.toString());
                    	else
                    		res.append(this.cause.getMessage());
                    }
                    else
                    {
                        res.append("");
                    }
                    usedCause = true;
                }
                else
                {
                    // Only digits count, e.g. "1a2" reads as 12 and "x" as 0. Long digit strings
                    // overflow int.
                    int i = intValue(token);
                    if (params == null || i >= params.length || params[i] == null)
                    {
                        // No parameter with such index
                        res.append("(!)");
                    }
                    else
                    {
                        // Substitute the value for marker
                        res.append(params[i]);
                        used[i] = true;
                    }
                }
            }
            // The text after the last marker, which is also compared below so an unused parameter
            // equal to it is not appended twice.
            errMsg = template.substring(pos);
            res.append(errMsg);
        }

        // Unused parameters are appended as " (value)" in index order. Null slots left by array
        // growth are skipped.
        if (params != null)
        {
	        int size = params.length;
	        for (int i = 0; i < size; i++)
	        {
	            if (used[i] == false && params[i] != null && ! params[i].equals(errMsg))
	            {
	                res.append(" (");
	                res.append(params[i]);
	                res.append(")");
	            }
	        }
        }
        
        // The cause is appended in braces unless a <$e> marker already used it.
        if (this.cause != null && usedCause == false)
        {
            res.append(" {");
            if (this.cause.getMessage() == null)
        		res.append(this.cause.toString());
        	else
        		res.append(this.cause.getMessage());
            res.append("}");
        }
        
        return res.toString();
    }

    
    /**
     * Returns the exception, which caused this one to be thrown.
     */
    public Throwable getSource()
    {
        return cause;
    }
    
    
    /**
     * Gets the exception type of the source exception class 
     *
     * @return the exception type of the source exception class 
     *
     * @see #setExceptionType(String)
     */
    public String getExceptionType()
    {
    	return _exceptionType;
    }
    
    /**
     * Sets the exception type of the source exception class 
     *
     * @param exceptionType exception type of the source exception class 
     *
     * @see #getExceptionType()
     */
    public void setExceptionType(String exceptionType)
    {
    	_exceptionType = exceptionType;
    }
    

    private static int intValue(String token)
    {
        int val = 0;
        for (int pos = 0; pos < token.length(); pos++)
        {
            char ch = token.charAt(pos);
            if (ch >= '0' && ch <= '9')
            {
                val = val * 10 + ch - '0';
            }
        }
        return val;
    }
    

    /**
     * Lists only the error code. Parameters and the cause are not included.
     */
    public String printException(String exceptionName)
    {
        StringBuffer ret = new StringBuffer("exception ");
        ret.append(exceptionName);
        ret.append(" {\n");
        ret.append("long errorCode=");
        ret.append(errorCode);
        ret.append(",\n");
        ret.append("\n");
        ret.append("}");

        return ret.toString();
    }
    
    
    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        return this.getMessage();
    }

    
    /**
     * {@inheritDoc}
     */
    public void printStackTrace(PrintStream s) {
		// A null stream prints nothing. With a cause, only the cause's trace is printed, not this
		// exception's own.
		if (s == null) {
			return;
		}

		if (cause != null) {
			cause.printStackTrace(s);
		} else {
			super.printStackTrace(s);
		}
	}
    
    /**
     * Returns the stored array itself, including any null slots left by growth.
     */
    public String[] getParams(){
    	return params;
    }
}
