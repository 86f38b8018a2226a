package com.belnonex.iflow.dmsadapter;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.DmsOperationFailed;
import com.belnonex.iflow.dmsadapter.impl.TransportFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

/** 
 * Class which bootstraps the DMS adapter.
 * It sets up logging, loads the system environment from the configuration
 * directory given on the command line, checks the operating environment
 * and creates the DMS adapter through the TransportFactory.
 */
public class DmsAdapterBootstrap
{
  public static void main(String[] args)
  {
    DebugLog dLog = new DebugLog("DmsAdapterBootstrap");

    // args[0] supplies both the temporary log location and the system environment below.
    if ( args.length < 1 )
    {
      System.out.println("Required startup parameter pointing to configuration file directory missing.");
      ErrorMessage.shutdown();
    }

    String tmpLogName = null;
    // set up a temporary log before anything else, so that problems while
    // reading the system parameters can be reported.
    try
    {
      // The log file is placed in the parent directory of the
      // canonical configuration directory.
      File tmpLogFile = new File(new File(new File(args[0]).getCanonicalPath()).getParent(),"DMSAdapter.log");
      // The log goes beside the canonical configuration directory, so a relative argument still
      // has a parent; e.g. "/opt/iflow/config" gives "/opt/iflow/DMSAdapter.log".
      tmpLogName = tmpLogFile.getCanonicalPath();
      dLog.setOutput(tmpLogName, false);
    }
    // but if it fails,
    catch ( IOException io )
    {
      // The fallback name is relative, so it resolves against the working directory.
      try
      {
        // print error about debug setup,
        dLog.prn(DebugLog.ERR, ErrorMessage.UNABLE_TO_CREATE_LOG_FILE, tmpLogName, io);
        // and change to a hard-coded log name.
        dLog.setOutput("DMSAdapter.log", false);
      }
      // unless we can't even set up a logfile,
      // in which case exit with an error.
      catch ( IOException ioe )
      {
        ErrorMessage.errorExit(ErrorMessage.UNABLE_TO_CREATE_LOG_FILE, "DMSAdapter.log", ioe);
      }
    }

    try
    {
      // Until this environment loads, messages go to the temporary log; the configured log file
      // and level replace it only afterwards.
      Env.sysEnv = new SystemEnvironment(args[0]);
      Env.errorMessage = new ErrorMessage();

      DebugLog.LOGActive = Env.sysEnv.vDDAdapterDebug;
      DebugLog.setOutputLevel(Env.sysEnv.vDebugLevel);
      dLog.setOutput(Env.sysEnv.vDMSAdapterDebugFile, Env.sysEnv.vTWFServerLogFileRecycle);

      dLog.prn(DebugLog.AUDIT, " ");	

      dLog.prn(DebugLog.AUDIT, ErrorMessage.SERVER_ADAPTER_INITIALIZATION_STARTED,Env.sysEnv.vDMSAdapterName);	

      // check what environment we are in.
      String osName = System.getProperty("os.name");
      // Only an exact os.name match passes; any other value, including unlisted Windows versions,
      // stops startup with 10124.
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
        throw new DmsOperationFailed(ErrorMessage.DMSADAPTER_INITIALIZATION_FAILED, new StringBuffer().append(osName).append(" operating environment not supported").toString());
      }
      
      // The 10151 startup message is logged only after the adapter was created; parameter 4
      // indexes transportTypes by vTWFTransportType.
      TransportFactory.createDmsAdapter();
      DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.ADAPTER_READY);
      sof.setParam(0,"DMSAdapter");
      sof.setParam(1,Env.sysEnv.vDMSAdapterName);
      sof.setParam(2,Env.sysEnv.vVersion);
      sof.setParam(3,Env.sysEnv.vBuild);
      sof.setParam(4,Env.sysEnv.transportTypes[Env.sysEnv.vTWFTransportType]);
      sof.setParam(5,(new Date()).toString());
      dLog.prn(DebugLog.AUDIT, sof.getMessage());
    }
    catch ( FileNotFoundException e)
    {
      // FileNotFoundException is a subclass of IOException, so this catch has to stay before the
      // next one.
      ErrorMessage.errorExit(ErrorMessage.IFLOW_PARAMETER_FILE_ERROR, e);
    }
    catch ( IOException io )
    {
      dLog.prn(DebugLog.ERR, ErrorMessage.IO_ERROR_WRITING_LOG_FILE,Env.sysEnv.vDMSAdapterDebugFile);
      ErrorMessage.errorExit(ErrorMessage.CORRECT_SETUP_AND_RESTART_IFLOW, io);
    }
    catch (Exception e)
    {				
      dLog.prn(DebugLog.ERR, ErrorMessage.SERVER_ADAPTER_INITIALIZATION_FAILED,Env.sysEnv.vDMSAdapterName);		
      ErrorMessage.errorExit(ErrorMessage.CORRECT_SETUP_AND_RESTART_IFLOW,e);
    }		
  }
}
