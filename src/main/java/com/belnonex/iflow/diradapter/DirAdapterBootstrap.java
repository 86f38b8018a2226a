package com.belnonex.iflow.diradapter;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.DirOperationFailed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

/** 
 * Class which bootstraps the directory adapter.
 * It sets up logging, loads the system environment from the configuration
 * directory given on the command line, checks the operating environment
 * and creates the directory adapter through the TransportFactory.
 */
public class DirAdapterBootstrap
{
  public static void main(String[] args)
  {
    DebugLog dLog = new DebugLog("DirAdapterBootstrap");

    if ( args.length < 1 )
    {
      System.out.println("Required startup parameter pointing to configuration file directory missing.");
      ErrorMessage.shutdown();
    }

    String tmpLogName = null;
    // set up a temporary log beside the configuration directory first, so that
    // problems while reading the system parameters can be reported.
    try
    {
      File tmpLogFile = new File(new File(new File(args[0]).getCanonicalPath()).getParent(), DebugLog.DIRAdapterLog);
      tmpLogName = tmpLogFile.getCanonicalPath();
      dLog.setOutput(tmpLogName, false);
    }
    catch ( IOException io )
    {
      try
      {
        dLog.prn(DebugLog.ERR, ErrorMessage.UNABLE_TO_CREATE_LOG_FILE, tmpLogName, io);
        dLog.setOutput(DebugLog.DIRAdapterLog, false);
      }
      catch ( IOException ioe )
      {
        ErrorMessage.errorExit(ErrorMessage.UNABLE_TO_CREATE_LOG_FILE, DebugLog.DIRAdapterLog, ioe);
      }
    }

    SystemEnvironment sysEnv = null;
    try
    {
      // The environment is read before Env is touched: Env takes its LDAP settings from
      // SystemEnvironment when it is first used.
      sysEnv = new SystemEnvironment(args[0]);
      Env.sysEnv = sysEnv;

      DebugLog.LOGActive = sysEnv.vDIRAdapterDebug;
      DebugLog.setOutputLevel(sysEnv.vDebugLevel);
      dLog.setOutput(sysEnv.vDIRAdapterDebugFile, sysEnv.vTWFServerLogFileRecycle);

      dLog.prn(DebugLog.AUDIT, " ");
      dLog.prn(DebugLog.AUDIT, ErrorMessage.SERVER_ADAPTER_INITIALIZATION_STARTED, sysEnv.vDIRAdapterName);

      // check what environment we are in.
      String osName = System.getProperty("os.name");
      if (    osName.equals("Windows NT")
          || osName.equals("AIX")
          || osName.equals("Linux")
          || osName.equals("Solaris")
          || osName.equals("HP-UX")
          || osName.equals("SunOS")
          || osName.equals("Windows 2000")
          || osName.equals("Windows XP")
          || osName.equals("Windows 2003") )
      {
      }
      else
      {
        throw new DirOperationFailed(ErrorMessage.DIRADAPTER_INITIALIZATION_FAILED, osName + " operating environment not supported");
      }

      TransportFactory.createDirAdapter();
      TransportFactory.run();

      DirOperationFailed sof = new DirOperationFailed(ErrorMessage.ADAPTER_READY);
      sof.setParam(0,"DIRAdapter");
      sof.setParam(1,sysEnv.vDIRAdapterName);
      sof.setParam(2,sysEnv.vVersion);
      sof.setParam(3,sysEnv.vBuild);
      sof.setParam(4,sysEnv.transportTypes[sysEnv.vTWFTransportType]);
      sof.setParam(5,(new Date()).toString());
      dLog.prn(DebugLog.AUDIT, sof.getMessage());
    }
    catch ( FileNotFoundException e)
    {
      ErrorMessage.errorExit(ErrorMessage.IFLOW_PARAMETER_FILE_ERROR, e);
    }
    catch ( IOException io )
    {
      dLog.prn(DebugLog.ERR, ErrorMessage.IO_ERROR_WRITING_LOG_FILE, SystemEnvironment.vDIRAdapterDebugFile);
      ErrorMessage.errorExit(ErrorMessage.CORRECT_SETUP_AND_RESTART_IFLOW, io);
    }
    catch (Exception e)
    {
      dLog.prn(DebugLog.ERR, ErrorMessage.SERVER_ADAPTER_INITIALIZATION_FAILED, SystemEnvironment.vDIRAdapterName);
      ErrorMessage.errorExit(ErrorMessage.CORRECT_SETUP_AND_RESTART_IFLOW, e);
    }
  }
}
