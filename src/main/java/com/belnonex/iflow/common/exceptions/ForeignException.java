package com.belnonex.iflow.common.exceptions;

import com.belnonex.iflow.common.ErrorMessage;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Exception raised outside this code and carried here. Its class name, message template and stack
 * frames are held as plain strings and are not taken from the JVM.
 */
public class ForeignException extends IflowException {

    // The names of the classes/methods in the stack.
    // 1 String in the array is allocated for each stack frame
    private String[] stackTraceStringArray = new String[0];

    private String 	className;	// The name of the foreign exception class
    private String 	template; 	// Exception string, used if the error code has no known error string

    /**
     * The template is returned as it is when the code is negative. It is filled with parameters
     * when the code is not in the error catalog.
     */
    public ForeignException(String classStr, int errorCodeInt, String templateStr, Throwable causeException) {
        super(errorCodeInt, causeException);
        errorCode = errorCodeInt;
        className = classStr;		// The name of the Java class of the foreign exception
        template = templateStr; // The exception string that belongs to this exception
    }

    /**
     * Must not be null, because every print method reads its length. The array is stored as given.
     */
    public void setStackTraceStringArray(String[] stackTraceStringArray){
        this.stackTraceStringArray = stackTraceStringArray;
    }

    public String[] getStackTraceStringArray(){
        return stackTraceStringArray;
    }

    public String getMessage() {
        String message = null;

        // A negative code skips the catalog. The template is returned without filling any <$n>
        // placeholders.
        if(errorCode < 0) {
            return template;
        }

        if (ErrorMessage.errorCodeExists(errorCode)) {
            // Call the getMessage method of IflowException so that we get the error string
            // based on our error code
            return super.getMessage();
        }
        // Build the message from the template and the parameters we have
        return getMessageBase(template);
    }
    /**
     * Returns a <code>String</code> object giving a string representation
     * corresponding to this object.
     */
    public String toString() {
        // Uses the foreign class name, not this Java class, as the prefix. A null name or message
        // prints as "null".
        return new StringBuffer().append(className).append(":").append(getMessage()).toString();
    }

    /*
     * Print this throwable (or associated exception) and its backtrace to the standard error stream. Use as normal Throwables
     */
    public void printStackTrace() {
        // Prints the frames set through setStackTraceStringArray. The frames Java recorded for
        // this object are not shown.
        String[] trace = stackTraceStringArray;
        System.err.println(this);
        for (int i=0; i < trace.length; i++){
            System.err.println(new StringBuffer().append("\tat ").append(trace[i]).toString());
        }

        // Print cause, if any
        Throwable ourCause = getCause();
        if (ourCause != null) {
            if (ourCause instanceof ForeignException) {
                ForeignException feCause = (ForeignException) ourCause;
                if (trace != null) {
                    // Our string frames are passed so that the cause can collapse the frames it
                    // shares with us into "... n more".
                    feCause.printStackTraceAsCause(System.err, trace);
                }
            }
            else if (ourCause instanceof IflowException) {
                IflowException ieCause = (IflowException) ourCause;
                // An IflowException cause prints its complete trace with no frames collapsed.
                ieCause.printStackTrace(System.err);
            }
            else {
                ourCause.printStackTrace(System.err);
            }
        }
    }


    /** Used to print cause information in {@link #printStackTrace(java.io.PrintWriter)} */
    public void printStackTraceAsCause(PrintWriter s, StackTraceElement[] causedTrace) {
        // Convert the caused trace to Strings and print with the String based variant
        int size = causedTrace.length;
        // Reached when an IflowException has this exception as its cause, because these methods
        // override its protected variants. Its frames become strings so they can be matched
        // against ours.
        String[] stArray = new String[size];

        for (int i=0; i < size; i++){
            stArray[i] = causedTrace[i].toString();
        }
        printStackTraceAsCause(s, stArray);
    }

    /** Used to print cause information in {@link #printStackTrace(java.io.PrintWriter)} */
    public void printStackTraceAsCause(PrintWriter s, String[] causedTrace) {

        // Translation of the  Throwable.printStackTraceAsCause method when used with Strings instead of StackTraceElement.

        // Compute number of frames in common between this and caused
        String[] trace = stackTraceStringArray;
        // Walks both traces from the outermost frame inward while they match. Example: with 5
        // frames here, 7 in the caller and the last 3 equal, m stops at 1 and framesInCommon is 3.
        // Frames 0 and 1 are printed, then "... 3 more".
        int m = trace.length - 1;
        int n = causedTrace.length - 1;

        while (m >= 0 && n >= 0 && trace[m].equals(causedTrace[n])) {
            m--; n--;
        }
        int framesInCommon = trace.length - 1 - m;

        s.println(new StringBuffer().append("Caused by: ").append(this).toString());
        for (int i=0; i <= m; i++){
            s.println(new StringBuffer().append("\tat ").append(trace[i]).toString());
        }
        if (framesInCommon != 0){
            s.println(new StringBuffer().append("\t... ").append(framesInCommon).append(" more").toString());
        }

        // Print cause, if any
        Throwable ourCause = getCause();
        if (ourCause != null) {
            if (ourCause instanceof ForeignException) {
                ForeignException feCause = (ForeignException) ourCause;
                // The cause is compared against this exception's frames, not the caller's.
                feCause.printStackTraceAsCause(s, trace);
            }
            else if (ourCause instanceof IflowException) {
                IflowException ieCause = (IflowException) ourCause;
                ieCause.printStackTrace(s);
            }
            else {
                ourCause.printStackTrace(s);
            }
        }
    }

    /**
     * Print-stream form of the PrintWriter variant. It also overrides the protected method of
     * IflowException.
     */
    public void printStackTraceAsCause(PrintStream s, StackTraceElement[] causedTrace) {
        // Convert the caused trace to Strings and print with the String based variant
        int size = causedTrace.length;
        String[] stArray = new String[size];

        for (int i=0; i < size; i++){
            stArray[i] = causedTrace[i].toString();
        }
        printStackTraceAsCause(s, stArray);
    }

    /** Used to print cause information in {@link #printStackTrace(java.io.PrintStream)} */
    public void printStackTraceAsCause(PrintStream s, String[] causedTrace) {

        // Translation of the  Throwable.printStackTraceAsCause method when used with Strings instead of StackTraceElement.

        // Compute number of frames in common between this and caused
        String[] trace = stackTraceStringArray;
        // Same common-suffix count as the PrintWriter variant. An empty array on either side gives
        // no frames in common.
        int m = trace.length - 1;
        int n = causedTrace.length - 1;

        while (m >= 0 && n >= 0 && trace[m].equals(causedTrace[n])) {
            m--; n--;
        }
        int framesInCommon = trace.length - 1 - m;

        s.println(new StringBuffer().append("Caused by: ").append(this).toString());
        for (int i=0; i <= m; i++){
            s.println(new StringBuffer().append("\tat ").append(trace[i]).toString());
        }
        if (framesInCommon != 0){
            s.println(new StringBuffer().append("\t... ").append(framesInCommon).append(" more").toString());
        }

        // Print cause, if any
        Throwable ourCause = getCause();
        if (ourCause != null) {
            if (ourCause instanceof ForeignException) {
                ForeignException feCause = (ForeignException) ourCause;
                feCause.printStackTraceAsCause(s, trace);
            }
            else if (ourCause instanceof IflowException) {
                IflowException ieCause = (IflowException) ourCause;
                ieCause.printStackTrace(s);
            }
            else {
                ourCause.printStackTrace(s);
            }
        }
    }

    /**
     * These constructors set no class name or template, so a negative code gives a null message
     * and toString shows "null:null".
     */
    public ForeignException(int err) {
        super(err);
    }

    public ForeignException(int err, Throwable e) {
        super(err, e);
    }

    /**
     * Uses code 0. The message comes from the catalog if it has that code, or else from
     * getMessageBase with no template.
     */
    public ForeignException(Throwable e) {
        super(0, e);
    }


    /**
     * The string becomes parameter 0. With a non-negative code missing from the catalog, code 5
     * gives the message "Error 5:  (text)".
     */
    public ForeignException(int errorCode, String s){
        super(errorCode);
        setParam(0, s);
    }

    public ForeignException(int err, Throwable e, String firstParam) {
        super(err, e);
        setParam(0, firstParam);
    }
}
