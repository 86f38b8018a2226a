package com.belnonex.iflow.model.util;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

import org.w3c.dom.Document;

/**
 * Allows to put text, objects and other data to the output 
 * with indication of the output level (by urgency, for example)
 */

public class Log 
{
    // Put constants for different levels in order to inform output stream
    // about urgency, type or other specifics of data

    // Level0 is most urgent
    public static final int LEVEL0 = 0;
    public static final int LEVEL1 = 1;
    public static final int LEVEL2 = 2;
    public static final int LEVEL3 = 3;

    private static final String formatString = ":\t";

    /**
     * A message is written only when its level is at or below this value. The default of 0 writes
     * LEVEL0 messages only.
     */
    private static int _level = 0;
    /**
     * Starts on System.out. setOutputFile replaces this stream without closing the previous one.
     */
    private static PrintStream _ps = System.out;

    // put message with level, if the level is acceptable 
    public static void println(int level, int errorCode, String variable) 
    {
        if (level <= _level) 
        {
            // The text comes from the ServerOperationFailed message built from the code and the
            // variable.
            ServerOperationFailed sof = new ServerOperationFailed(errorCode, variable);
            _ps.println(new Date().toString() + formatString + sof.getMessage());
        }
    }
    
    public static void println(int level, Throwable e) {        
        if (level <= _level) 
        {
            String message = e.getMessage();
            // Falls back to toString for exceptions that were thrown without a message.
            if (message == null)
                message = e.toString();
            _ps.println(new Date().toString() + formatString + message);
        }
    }
    
    // put message with level, if the level is acceptable 
    public static void println(int level, int value) 
    {
        if (level <= _level) 
        {
            _ps.println(new Date().toString() + formatString + value);
        }
    }
    
    // Does nothing; the output stream stays open
    public static void closeLogFile() throws IOException 
    {
    }

    public static void println(int level, long l) 
    {
        if (level <= _level) 
        {
            _ps.println(new Date().toString() + formatString + l);
        }
    }

    
    // put message with level, if the level is acceptable 
    public static void println(int level, boolean b) 
    {
        if (level <= _level) 
        {
            _ps.println(new Date().toString() + formatString + b);
        }
    }

    // put message with level, if the level is acceptable 
    public static void println(int level, float f) 
    {
        if (level <= _level) 
        {
            _ps.println(new Date().toString() + formatString + f);
        }
    }

    // put message with level, if the level is acceptable 
    public static void println(int level, double d) 
    {
        if (level <= _level) 
        {
            _ps.println(new Date().toString() + formatString + d);
        }
    }

    // put message with level, if the level is acceptable 
    public static void println(int level, Object obj) 
    {
        if (level <= _level) 
        {
            _ps.println(new Date().toString() + formatString + obj);
        }
    }

    // put message with level, if the level is acceptable 
    public static void println(int level, String str) 
    {
        // Check level
        if (level <= _level) 
        {
            _ps.println(new Date().toString() + formatString + str);
        }
    }
    
    public static void println(int level, Document doc) throws Exception{
        //Check level
        if (level <= _level){
            _ps.println(new Date().toString() + formatString);
            // The timestamp goes on its own line, and the document is written after it.
            DOMUtils.writeDom(doc, _ps);
        }
    }

    // put message with level, if the level is acceptable 
    public static void printStack(int level, Throwable t) 
    {
        // Check level
        if (level <= _level) 
        {
            _ps.println(new Date().toString() + formatString + t.getMessage());
            // The trace is written to the log stream, not to System.err.
            t.printStackTrace(_ps);
        }
    }

    // set level, messages with a higher level will not be written 
    public static void setOutputLevel(int level) 
    {
        _level = level;
    }

    // choose file for output
    public static void setOutputFile(String pathname)
    {
        try
        {
            // FileOutputStream truncates an existing file here. If opening fails, the previous
            // stream stays in use.
            _ps = new PrintStream(new FileOutputStream(pathname));
        } 
        catch (Exception e) 
        {
            System.out.println("Exception:"+e);
        }
    }

    // choose file for output
    public static void setOutputFile(String pathname, boolean overwrite)
    {
        try
        {
            // The flag is passed as FileOutputStream's append argument, so true appends and false
            // truncates.
            _ps = new PrintStream(new FileOutputStream(pathname, overwrite));
        } 
        catch (Exception e) 
        {
            System.out.println("Exception:"+e);
        }
    }
    
}
