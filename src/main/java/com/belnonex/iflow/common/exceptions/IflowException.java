package com.belnonex.iflow.common.exceptions;

import com.belnonex.iflow.common.ErrorMessage;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
   Base class of the iFlow exceptions.
 */
public class IflowException extends Exception implements IbpmExceptionIntf
{
	/**
	 * Key into the ErrorMessage catalog. It is also the only field compared by equals.
	 */
	protected int errorCode;
	/**
	 * Sparse: unset slots are null, and the array is longer than the highest index set.
	 */
	public String params[];

	public IflowException(int code) {

            this(code, null);
        }
	public IflowException(int code, java.lang.Throwable exp) {
		super(exp);
		errorCode = code;
	}


	/**
	   This gives access to the internal errorCode of the exception.
	 */
	public int getErrorCode() {
		return errorCode;
	}


	/**
	   This allows to set the parameters of the error.
	   @param index the index of the parameter. The first parameter has the index 0.
	   @param data to which the param must be set.
	 */
    public void setParam(int index,String data) {
		// Grows to index + 10 so that later nearby indexes need no new copy. Example: setParam(3,
		// ...) on a fresh exception gives length 13, and setParam(20, ...) then gives length 30
		// with the first 13 copied. A negative index throws.
		if(params==null) {
			params = new String[index+10] ;
		} else if(index >= params.length) {
			String old[] = params;
			params = new String[index+10] ;
 			for(int i = 0;i < old.length;i++){
				params[i] = old[i];
			}
		}
	   	params[index] = data;
	}

    public void setParam(int index, long ln) {
        setParam(index, Long.toString(ln));
    }

    public void setParam(int index, int n) {
        setParam(index, Integer.toString(n));
    }

	/**
	 * This method returns the parameter corresponding to the <u>index</u>
	 * specified.
	 * @param index the index of the parameter. The first parameter has the
	 *        index 0.
	 */
	public String getParam(int index) {
		// An index that is out of range or unset gives null instead of an exception.
		if ((null != params) && (index >= 0) && (index < params.length))
			return params[index];
		else
			return null;
	}

    /**
     * @return Error string for error code
     */
    public String getErrorString() {
        return getMessage();
    }

    /**
     * Fills "<$n>" with parameter n and "<$e>" with the cause message. Parameters that were not
     * placed, and an unused cause, are appended afterwards.
     */
    protected String getMessageBase(String template) {
    	java.lang.Throwable cause = getCause();
        StringBuffer res = new StringBuffer();
        boolean used[] = null;
        if (params != null) {
            used = new boolean[params.length];
        }
        boolean usedCause = false;
        // Holds the literal text after the last placeholder. A parameter equal to it is not
        // appended a second time.
        String errMsg = "";

        if (template != null && template.length() != 0) {
            int pos = 0;
            while(pos < template.length()) {
                int newPos =  template.indexOf("<$", pos);
                if (newPos < 0) {
                    break;
                }
                res.append(template.substring(pos, newPos));
                pos = newPos + 2;
                newPos = template.indexOf(">", pos);
                // An unclosed "<$" stops the scan. The text after it is copied, but the "<$"
                // itself is dropped.
                if (newPos < 0) {
                    break;
                }
                String token = template.substring(pos, newPos);
                pos = newPos + 1;

                if (token.equals("e")){
                   if(cause != null) {
                	   if(cause.getMessage() == null) res.append(cause.toString());
                	   else res.append(cause.getMessage());
                   }else {
                	   res.append("");
                   }
                   usedCause = true;
                   continue;
                }
                // Non-digit characters are skipped, so "<$x1>" reads as parameter 1 and "<$x>" as
                // 0. A missing parameter prints "(!)".
                int i = intValue(token);
                if (params == null || i >= params.length || params[i] == null) {
                    res.append("(!)"); // tag not found
                } else {
                    res.append(params[i]);
                    used[i] = true;
                }
            }
            // Add rest of template
            errMsg = template.substring(pos);
            res.append(errMsg);
        } else {
            // With no template the result is "Error 42: " followed by every parameter as "
            // (value)".
            res.append("Error ");
            res.append(errorCode);
            res.append(": ");
        }

        // Add unused params if any
        if (params != null) {
            int size = params.length;
            for (int i = 0; i < size; i++) {
                if (!used[i]) {
                    if (params[i] != null && !params[i].equals(errMsg)) {
                        res.append(" (");
                        res.append(params[i]);
                        res.append(")");
                    }
                }
            }
        }

        // Also add cause at the end, unless it was used
        if (cause != null) {
            // A cause already placed by "<$e>" is not repeated. Otherwise it is added as "
            // {message}", using toString when the message is null.
            if (!usedCause) {
                res.append(" {");
                if(cause.getMessage() == null) res.append(cause.toString());
                else res.append(cause.getMessage());
                res.append("}");

            }
        }

        return res.toString();
    }

    public String getMessage() {
        // A null or empty catalog string falls back to the "Error <code>: " form.
        return this.getMessageBase(ErrorMessage.getErrorString(errorCode));
    }

	/**
	 * Reads only the decimal digits of the token, in order. An empty token gives 0.
	 */
	private static int intValue(String token) {
		int val = 0;

		for (int pos = 0; pos < token.length(); pos++) {
			char ch = token.charAt(pos);
			if (ch >= '0' && ch <= '9') {
				val = val * 10 + (ch - '0');
			}
		}
		return val;
	}

    /**
     * Compares only error codes. Exceptions with different parameters, causes or subclasses are
     * equal when their codes match.
     */
    public boolean equals(java.lang.Object o){
        if(this == o) return true;
        if(o == null) return false;

        if(!(o instanceof IflowException)) return false;


        IflowException obj = (IflowException) o;
        return errorCode == obj.errorCode;
    }

    /**
     * The output holds only the code, e.g. "exception X {\nlong errorCode=7,\n\n}".
     */
    public String printException(String exceptionName) {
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
     * Returns a <code>String</code> object giving a string representation
     * corresponding to this object.
     */
    public String toString() {
        // Uses the runtime class name, so a subclass without its own toString shows its own name.
        String s = getClass().getName();
        String message = getMessage();
        return (message != null) ? (s + ": " + message) : s;
    }

    public String getTemplate() {
        return ErrorMessage.getErrorString(errorCode);
    }

     public String[] getParams() {
        return params;
    }

    /**
     * Print this throwable and its backtrace to the specified print writer.
     * Use as normal Throwables<br><br>
     *
     * Should have the same result as {@link Throwable#printStackTrace(PrintWriter)}
     */
   public void printStackTrace(PrintWriter s) {
        // Holding the writer's lock, as Throwable does, keeps this trace from interleaving with
        // other output synchronized on the same writer.
        synchronized (s){
            s.println(this);
            // get stack trace of the exception in this frame
            StackTraceElement[] trace = getStackTrace();
            for (int i = 0; i < trace.length; i++)
                s.println("\tat " + trace[i]);

            // Print cause, if any. If the cause is an IflowException as well it gets special treatment.
            java.lang.Throwable ourCause = getCause();
            if (ourCause != null) {
                if (ourCause instanceof IflowException) {
                    IflowException ourCauseIflowException = (IflowException)ourCause;
                    // Our frames are passed so the cause can collapse shared frames. A
                    // ForeignException cause does this in its overriding method.
                    ourCauseIflowException.printStackTraceAsCause(s, trace);
                }
                else
                    ourCause.printStackTrace(s);
            }
       }
   }

    /** Used to print cause information in {@link #printStackTrace(java.io.PrintWriter)} */
   protected void printStackTraceAsCause(PrintWriter s, StackTraceElement[] causedTrace) {
        // Translation of the  Throwable.printStackTraceAsCause method

        // Compute number of frames in common between this and caused
        StackTraceElement[] trace = getStackTrace();
        // Counts matching frames from the outermost end. Example: with 6 frames here, 4 in the
        // caller and the last 2 equal, m stops at 3 and framesInCommon is 2. Frames 0 to 3 are
        // printed, then "... 2 more".
        int m = trace.length-1, n = causedTrace.length-1;
        while (m >= 0 && n >= 0 && trace[m].equals(causedTrace[n])) {
            m--; n--;
        }
        int framesInCommon = trace.length - 1 - m;

        s.println("Caused by: " + this);
        for (int i=0; i <= m; i++)
            s.println("\tat " + trace[i]);
        if (framesInCommon != 0)
            s.println("\t... " + framesInCommon + " more");

        // Print cause, if any. If the cause is an IflowException as well it gets special treatment.
        java.lang.Throwable ourCause = getCause();
        if (ourCause != null) {
            if (ourCause instanceof IflowException) {
                IflowException ourCauseIflowException = (IflowException)ourCause;
                // Recurses with this exception's frames, so each cause is compared with the
                // exception it caused.
                ourCauseIflowException.printStackTraceAsCause(s, trace);
            }
            else
                ourCause.printStackTrace(s);
        }
   }

   /**
    * PrintStream counterpart of printStackTrace(PrintWriter), with the same output.
    */
   public void printStackTrace(PrintStream s) {
       synchronized (s){
           s.println(this);
           // get stack trace of the exception in this frame
           StackTraceElement[] trace = getStackTrace();
           for (int i = 0; i < trace.length; i++)
               s.println("\tat " + trace[i]);

           // Print cause, if any. If the cause is an IflowException as well it gets special treatment.
           java.lang.Throwable ourCause = getCause();
           if (ourCause != null) {
               if (ourCause instanceof IflowException) {
                   IflowException ourCauseIflowException = (IflowException)ourCause;
                   ourCauseIflowException.printStackTraceAsCause(s, trace);
               }
               else
                   ourCause.printStackTrace(s);
           }
      }
   }

    /** Used to print cause information in {@link #printStackTrace(java.io.PrintStream)} */
   protected void printStackTraceAsCause(PrintStream s, StackTraceElement[] causedTrace) {
        // Translation of the  Throwable.printStackTraceAsCause method

        // Compute number of frames in common between this and caused
        StackTraceElement[] trace = getStackTrace();
        int m = trace.length-1, n = causedTrace.length-1;
        while (m >= 0 && n >= 0 && trace[m].equals(causedTrace[n])) {
            m--; n--;
        }
        int framesInCommon = trace.length - 1 - m;

        s.println("Caused by: " + this);
        for (int i=0; i <= m; i++)
            s.println("\tat " + trace[i]);
        if (framesInCommon != 0)
            s.println("\t... " + framesInCommon + " more");

        // Print cause, if any. If the cause is an IflowException as well it gets special treatment.
        java.lang.Throwable ourCause = getCause();
        if (ourCause != null) {
            if (ourCause instanceof IflowException) {
                IflowException ourCauseIflowException = (IflowException)ourCause;
                ourCauseIflowException.printStackTraceAsCause(s, trace);
            }
            else
                ourCause.printStackTrace(s);
        }
   }
}
