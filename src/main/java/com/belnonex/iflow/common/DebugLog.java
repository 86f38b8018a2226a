/*
 * Writes timestamped, thread-tagged log lines for a named module to one output shared by all
 * instances, chosen by setOutput as a file in append mode or standard output. Every prn overload
 * funnels into prnInt, or prnXml for DOM documents, which checks the global level and a module
 * name prefix, writes under a single lock, and echoes ERR and AUDIT entries to standard output as
 * well. Before each entry chkRecycleSize renames an oversized log file with a timestamp suffix and
 * reopens a fresh one. Levels run from AUDIT (-1) through ERR and WRN to INF (2); an entry prints
 * when its severity is at or below the current level.
 */
package com.belnonex.iflow.common;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Class DebugLog is an output utility for internal debugging purposes.
 */
public class DebugLog implements Serializable
{
  /**
   * Master switch: when false every write path returns before formatting anything.
   */
  public static boolean LOGActive = true;
  /**
   * Kept in step with the level by setOutput, setOutputLevel and setDebugLevel; true once info
   * entries are enabled.
   */
  public static boolean TRACE_INF = false;
  /**
   * Lower numbers are more severe; with the comparison in prnInt, AUDIT entries print at every
   * level from -1 upward.
   */
  public static final int INF = 2;
  public static final int WRN = 1;
  public static final int ERR = 0;
  public static final int AUDIT = -1;

  /**
   * Log file names - log files emitted through DebugLog facility
   */
  public final static String TWFServerLog = "IBPMServer.log";
  public final static String DBAdapterLog = "DBAdapter.log";
  public final static String SMTPAdapterLog = "SMTPAdapter.log";
  public final static String SMSAdapterLog = "SMSAdapter.log";
  public final static String SMSConnectorLog = "SMSConnector.log";
  public final static String DDFrameWorkAdapterLog = "DDFrameWorkAdapter.log";
  public final static String DIRAdapterLog = "DIRAdapter.log";
  public final static String DMSAdapterLog = "DMSAdapter.log";
  public final static String JSInterpreterLog = "JSInterpreter.log";

  private static String debugModuleName = null; // entries from modules starting with this name are printed regardless of level
  private static String logName = null;
  /**
   * Recycle threshold in bytes; 0 disables recycling.
   */
  private static int maxSize = 0;

  private String moduleName;
  /**
   * Shared by all instances and replaced by setOutput and chkRecycleSize; autoflush makes each
   * println reach the file promptly.
   */
  private static PrintWriter outStream = new PrintWriter(System.out, true);
  private static int DBGLevel = 1; // 0:errors 1:warnings 2:info All:extensive
  /**
   * Padding source for module names shorter than MAX_MODULE_NAME_LEN.
   */
  private static String blankString = "                              ";
  private static int MAX_MODULE_NAME_LEN = 30;

  private static FileOutputStream fout = null;

  private long memorySummaryNest = 0;

  private final static DOMSource ds = new DOMSource();
  private static Transformer transformer = null;
  private static StreamResult sr = null;

  /**
   * One lock for every write and every output switch across all instances.
   */
  private static final Boolean syncObj = new Boolean(true);
  public DebugLog(String dbgModuleName)
  {
    // Names are padded with blanks or cut to MAX_MODULE_NAME_LEN so entries line up; a
    // 35-character name keeps its first 30 characters, then ": " is appended.
    if (dbgModuleName.length() < MAX_MODULE_NAME_LEN)
    {
      dbgModuleName = dbgModuleName.concat(blankString.substring(dbgModuleName.length()));
    }
    else
    {
      dbgModuleName = dbgModuleName.substring(0, MAX_MODULE_NAME_LEN);
    }
    moduleName = dbgModuleName + ": ";
  }
  public DebugLog()
  {
  }

  public void prn(int severity, String msg)
  {
    prnInt(moduleName, severity, msg, null, null, null);
  }
  public void prn(int severity, String msg, String msg2)
  {
    prnInt(moduleName, severity, msg, msg2, null, null);
  }

  public void prn(int severity, String msg, String msg2, String msg3)
  {
    prnInt(moduleName, severity, msg, msg2, msg3, null);
  }
  public void prn(int severity, String msg, String msg2, String msg3, String msg4)
  {
    prnInt(moduleName, severity, msg, msg2, msg3, msg4);
  }
  public void prn(String msg)
  {
    prnInt(moduleName, INF, msg, null, null, null);
  }

  public void prn(int severity, Throwable e)
  {
    // The level is checked before e.toString() so suppressed entries skip the conversion; here a
    // module matched by debugModuleName is dropped too.
    if (DBGLevel < severity) return;
    prnInt(moduleName, severity, e.toString(), null, null, null);
  }

  public void prn(int severity, String msg1, Throwable e)
  {
    if (DBGLevel < severity) return;
    prnInt(moduleName, severity, msg1, e.toString(), null, null);
  }

  public void prn(int severity, int ErrorCode)
  {
    prnInt(moduleName, severity, ErrorMessage.getErrorString(ErrorCode), null, null, null);
  }

  /**
   * Only the message of a ServerOperationFailed built from the code and variable is logged; no
   * stack trace is printed.
   */
  public void prn(int severity, int ErrorCode, String variable)
  {
    ServerOperationFailed sof = new ServerOperationFailed(ErrorCode, variable);
    prnInt(moduleName, severity, sof.getMessage(), null, null, null);
  }
  public void prn(int severity, int ErrorCode, Throwable e)
  {
    ServerOperationFailed sof = new ServerOperationFailed(ErrorCode, e);
    prnInt(moduleName, severity, sof.getMessage(), null, null, null);
  }
  public void prn(int severity, int ErrorCode, String variable, Throwable e)
  {
    // The variable is set as parameter 0 after construction, since the constructor here takes the
    // Throwable instead.
    ServerOperationFailed sof = new ServerOperationFailed(ErrorCode, e);
    sof.setParam(0, variable);
    prnInt(moduleName, severity, sof.getMessage(), null, null, null);
  }

  /**
   * The entry line is filtered by level like others, but the stack trace is written whenever
   * LOGActive is true; e is returned unchanged so it can be rethrown in the same expression.
   */
  public Exception prnEx(Exception e, String ctx)
  {
    if (!LOGActive) return e;
    synchronized(syncObj)
    {
      String severityMsg = ": TID="+Thread.currentThread().hashCode();      
      severityMsg = "ERR:";
      // Produces text such as " @(ctx) java.io.IOException: ..." after the header; a null ctx
      // prints as null.
      prnInt(moduleName,ERR, " @(", ctx, ") ", e.toString());
      e.printStackTrace(outStream);
      outStream.println("");
      // make sure you flush all the streams if you want the data in the log file when you crash
      outStream.flush();
    }
    return e;
  }

  public void prn(Exception e)
  {
    prnEx(e, null);
  }

  public void prn(int severity, long objectID, String msg)
  {
    // Reorders arguments to match the static form, which takes the module name explicitly.
    prn(moduleName, objectID, severity, msg);
  }

  public static final void prn(String moduleName, long objectID, int severity, String msg)
  {
    prnInt(moduleName, severity, "ObjectID:", Long.toString(objectID), ": ", msg);
  }

  /**
   * Holding the lock keeps a writer from seeing the stream swapped mid-entry. Recycle true sets
   * the threshold to vLogFileRecycleSize times 1000, so 500 gives 500000 bytes; false leaves any
   * earlier threshold in place.
   */
  public void setOutput(String FileName, boolean Recycle) throws IOException
  {
    synchronized(syncObj)
    {
      if (Recycle == true)
      {
        maxSize = SystemEnvironment.vLogFileRecycleSize * 1000; //Considered K not byte
      }
      if (DBGLevel >= INF)
      {
        TRACE_INF = true;
      }
      if (FileName != null)
      {
        // Asking for the current log name again returns at once, without closing the file or
        // running the empty-log cleanup below.
        if (FileName.equals(logName)) return;
        if (fout != null)
          fout.close();

        // Append mode keeps entries from earlier runs.
        fout = new FileOutputStream(FileName, true);
        outStream = new PrintWriter(fout, true);
      }
      else
      {
        outStream = new PrintWriter(System.out, true);
      }
      // After switching, the previous log file is deleted if nothing was written to it.
      if (logName != null)
      {
        File oldLog = new File(logName);
        if (oldLog.length() <=0)
        {
          oldLog.delete();
        }
      }
      logName = FileName;
    }
  }

  /**
   * Sets the threshold for every instance; level 1 prints ERR, WRN and AUDIT but not INF.
   */
  public static void setOutputLevel(int level)
  {
    DBGLevel = level;
    if (DBGLevel >= INF)
    {
      TRACE_INF = true;
    } else {
      TRACE_INF = false;
    }
  }

  public static int getOutputLevel()
  {
    return DBGLevel;
  }
  /**
   * Sets the module prefix whose entries bypass the level check. A level of INF or more only
   * raises TRACE_INF and leaves DBGLevel unchanged; lower levels go through setOutputLevel.
   */
  public static void setDebugLevel(int level, String name, String adapter)
  {
    debugModuleName = name;
    if (level >= INF)
    {
      TRACE_INF = true;
    }
    else
    {
      setOutputLevel(level);
    }
  }

  private static final void prnInt(String moduleName, int severity, String msg1, String msg2, String msg3, String msg4)
  {
    if (!LOGActive)
      return;
    // Either test admits the entry: with level 1 and debugModuleName "DB", an INF entry from
    // module "DBAdapter" is still written.
    if (DBGLevel >= severity ||
        (debugModuleName != null && moduleName.startsWith(debugModuleName)))
    {
      synchronized(syncObj)
      {


        String severityMsg = null;
        if(severity == AUDIT)
          severityMsg = "AUDIT:";
        else if(severity == ERR)
          severityMsg = "ERR:";
        else if(severity == WRN)
          severityMsg = "WRN:";
        else
          severityMsg = "INF:";
        // The recycle check runs under the lock and before the entry, so one entry never straddles
        // two files.
        chkRecycleSize();
        outStream.print(severityMsg);
        outStream.print(new Date().toString());
        outStream.print(": TID=");
        outStream.print(Integer.toString(Thread.currentThread().hashCode()));
        outStream.print(": ");
        outStream.print(moduleName);
        outStream.print(msg1);
        if (msg2 != null)
          outStream.print(msg2);
        if (msg3 != null)
          outStream.print(msg3);
        if (msg4 != null)
          outStream.print(msg4);
        outStream.println();
        // Only ERR and AUDIT (severity below WRN) are echoed, which prints them twice when the
        // shared output already is standard output.
        if (severity < WRN)
        {
          System.out.print(severityMsg);
          System.out.print(new Date().toString());
          System.out.print(": TID=");
          System.out.print(Integer.toString(Thread.currentThread().hashCode()));
          System.out.print(": ");
          System.out.print(moduleName);
          System.out.print(msg1);
          if (msg2 != null)
            System.out.print(msg2);
          if (msg3 != null)
            System.out.print(msg3);
          if (msg4 != null)
            System.out.print(msg4);
          System.out.println();
        }
      }


    }
  }

  private static void chkRecycleSize() {
    // Recycling needs both a positive threshold and a file target, so standard output is never
    // recycled.
    if((maxSize <= 0) || logName == null)
      return;
    File currLog = new File(logName);

    if(currLog.length() > maxSize) {
      //get names
      try {
        final String typeName ;
        String fileName = logName;
        // Colons, slashes and blanks in the timestamp become underscores, and the stamp goes
        // before the extension: IBPMServer.log is archived as IBPMServer_<stamp>.log.
        String timeStamp = DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.LONG).format(new Date());
        timeStamp = "_"+timeStamp.replace(':','_').replace('/','_').replace(' ','_');
        int typeLoc = logName.lastIndexOf(".");
        if(typeLoc > 0) {
          typeName = logName.substring(typeLoc);
          fileName = logName.substring(0,typeLoc);
        } else {
          typeName = "";
        }
        // The writer is closed before the rename; the new writer then appends to a fresh file
        // under the old name.
        outStream.close();
        File archive = new File(fileName+timeStamp+typeName);
        currLog.renameTo(archive);
        fout = new FileOutputStream(logName, true);
        outStream = new PrintWriter(fout, true);
      } catch (Exception e) {
        // Reported on standard output only, since the log stream may already be closed at this
        // point.
        System.out.println("Exception during log recycle: "+e);
      }


    }


  }

  public void prn(int severity, String msg, Document doc)
  {
    prnXml(moduleName, severity, msg, doc);
  }

  /**
   * Same filtering, header and echo rules as prnInt, but the body is the document serialized by a
   * new identity Transformer on each call; any failure is logged through prn(Exception).
   */
  private final void prnXml(String moduleName, int severity, String msg, Document doc)
  {
    try
    {
      if (!LOGActive)
        return;
      if (DBGLevel >= severity ||
          debugModuleName != null && moduleName.startsWith(debugModuleName))
      {
        synchronized(syncObj)
        {


          String severityMsg = null;
          if(severity == AUDIT)
            severityMsg = "AUDIT:";
          else if(severity == ERR)
            severityMsg = "ERR:";
          else if(severity == WRN)
            severityMsg = "WRN:";
          else
            severityMsg = "INF:";

          chkRecycleSize();

          outStream.print(severityMsg);
          outStream.print(new Date().toString());
          outStream.print(": TID=");
          outStream.print(Integer.toString(Thread.currentThread().hashCode()));
          outStream.print(": ");
          outStream.print(moduleName);
          if (msg != null)
            outStream.print(msg);

          outStream.println(":");

          // The shared DOMSource and transformer fields are only touched while holding the lock.
          ds.setNode(doc);
          sr = new StreamResult(outStream);
          transformer = TransformerFactory.newInstance().newTransformer();
          transformer.transform(ds, sr);
          outStream.println();
          if (severity < WRN)
          {
            System.out.print(severityMsg);
            System.out.print(new Date().toString());
            System.out.print(": TID=");
            System.out.print(Integer.toString(Thread.currentThread().hashCode()));
            System.out.print(": ");
            System.out.print(moduleName);
            if (msg != null)
              System.out.print(msg);

            System.out.println(":");
            sr = new StreamResult(System.out);
            transformer.transform(ds, sr);
            System.out.println();
          }
        }
      }
    }
    catch (Exception e)
    {
      prn(e);
    }
  }
}
