package com.belnonex.iflow.apps.aits.ProcessEnactor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Utility class handling debugging output.
 */
public class PLog {
    
    /**
     * A message prints only when its level is at or below the current output level. With the
     * default LEVEL0, only level-0 calls produce output.
     */
    public final int LEVEL0  = 0;
    public final int LEVEL1  = 1;
    public final int LEVEL2  = 2;
    public final int LEVEL3  = 3;
    
    private int _level       = LEVEL0;
    private PrintStream _ps  = System.out;


 
    public FileOutputStream _fos;
    public PrintWriter _pw;

    public boolean _logFileOpen = false;
    public String outputLogFile;


/**
 * Closes the log file if it is open.
 * 
 */
   public void closeLogFile() throws IOException {
      // Clearing the flag and both references makes a second call do nothing.
      if (_logFileOpen) {
         _pw.close();
	 _pw = null;
	 _fos.close();
     _fos = null;
	 _logFileOpen = false;
      }
   }
   /**
    * Needs _pw to be set. The println(String) variants check _logFileOpen and _pw before calling
    * this.
    */
   public void writeToFile(String printLine) {
      _pw.println(printLine);
   }


    
/**
 * print int data-type.
 */    
    public void println(int lev, int v) {
        if (lev <= _level) {
             _ps.println(v);
        }
        
    }
    
/**
 * print long-type.
 */    
    public void println(int lev, long v) {
        if (lev <= _level) _ps.println(v);
    }
    
/**
 * print boolean.
 */
    public void println(int lev, boolean v) {
        if (lev <= _level) _ps.println(v);
    }
    
/**
 * print float.
 */
    public void println(int lev, float v) {
        if (lev <= _level) _ps.println(v);
    }
    
/**
 * print double.
 */    
    public void println(int lev, double v) {
        if (lev <= _level) _ps.println(v);
    }
    
/**
 * print the String representation of object.
 */    
    public void println(int lev, Object obj) {
            
        if (lev <= _level) {
            System.out.println("in obj");
            _ps.println(obj);
        }
    }
    
/**
 * print the given message and then terminate 
 * the line.
 */    
    public void println(int lev, String msg) {
        // The message always goes to System.out, and then either to the open log file or to _ps.
        // When _ps is still System.out, it appears twice on the console.
        if (lev <= _level) {
	   System.out.println(msg);

	   if(_logFileOpen && _pw!=null){
	      writeToFile(msg);
	   }
	   else{
                _ps.println(msg);
	   }
        }
        
    }

    public void println(int lev, String msg,Throwable e) {
       if (lev <= _level){
	  System.out.println(msg);

	  if(_logFileOpen && _pw!=null){
	     writeToFile(msg);
	  }
	  else{
	     _ps.println(msg);
	  }

	  // The stack trace always goes to _ps, even when the message went to the log file.
	  e.printStackTrace(_ps);
       }
    }
    
/**
 * print stack-trace.
 */    
    public void printStack(int lev, Throwable t) {
	if (lev <= _level) {
	    _ps.println(t.getMessage());
	    t.printStackTrace(_ps);
	}
    }
    
/**
 * prints a stack trace of the current thread.
 */    
    public void printStack(int lev) {
        if (lev <= _level) Thread.dumpStack();
    }
    
/**
 * set the debugging/output level for
 *  this object.
 */    
    public void setOutputLevel(int level) {
        // Any int is accepted. A negative level suppresses all output.
        _level = level;
    }
    
/**
 * set a file path for the output of this object.
 */    
    public void setOutputFile(String path) {
           // The path is recorded before the stream opens, so it is kept even if opening fails. On
           // failure the exception is printed and _ps keeps its previous stream.
           try {

	      outputLogFile = path;
	      
            _ps = new PrintStream(new FileOutputStream(path));
           }
           catch(Exception e) {
	      System.out.println("Exception:" + e);
           }
           
    }
}
