package com.belnonex.iflow.dbadapter;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.dbadapter.impl.DbAdapterImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;

/**
 * Class which bootstraps the database adapter as an RMI program of its own, for the NT directory
 * adapter (DirectoryService=2), which keeps the user profiles in the workflow database and looks
 * the adapter up as DBAdapterName at DBAdapterHost. The workflow server runs its own database
 * adapter in its process.
 */
public class DbAdapterBootstrap
{
  public static void main(String[] args)
  {
    DebugLog dLog = new DebugLog("DbAdapterBootstrap");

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
      File tmpLogFile = new File(new File(new File(args[0]).getCanonicalPath()).getParent(), DebugLog.DBAdapterLog);
      tmpLogName = tmpLogFile.getCanonicalPath();
      dLog.setOutput(tmpLogName, false);
    }
    catch ( IOException io )
    {
      try
      {
        dLog.prn(DebugLog.ERR, ErrorMessage.UNABLE_TO_CREATE_LOG_FILE, tmpLogName, io);
        dLog.setOutput(DebugLog.DBAdapterLog, false);
      }
      catch ( IOException ioe )
      {
        ErrorMessage.errorExit(ErrorMessage.UNABLE_TO_CREATE_LOG_FILE, DebugLog.DBAdapterLog, ioe);
      }
    }

    SystemEnvironment sysEnv = null;
    try
    {
      sysEnv = new SystemEnvironment(args[0]);

      DebugLog.LOGActive = sysEnv.vDBAdapterDebug;
      DebugLog.setOutputLevel(sysEnv.vDebugLevel);
      if (sysEnv.vDBAdapterLogFile != null && sysEnv.vDBAdapterLogFile.length() > 0)
        dLog.setOutput(sysEnv.vDBAdapterLogFile, sysEnv.vTWFServerLogFileRecycle);

      dLog.prn(DebugLog.AUDIT, " ");
      dLog.prn(DebugLog.AUDIT, ErrorMessage.SERVER_ADAPTER_INITIALIZATION_STARTED, sysEnv.vTWFDBAdapterName);

      createDbAdapter();

      DbOperationFailed sof = new DbOperationFailed(ErrorMessage.ADAPTER_READY);
      sof.setParam(0,"DBAdapter");
      sof.setParam(1,sysEnv.vTWFDBAdapterName);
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
      dLog.prn(DebugLog.ERR, ErrorMessage.IO_ERROR_WRITING_LOG_FILE, SystemEnvironment.vDBAdapterLogFile);
      ErrorMessage.errorExit(ErrorMessage.CORRECT_SETUP_AND_RESTART_IFLOW, io);
    }
    catch (Exception e)
    {
      dLog.prn(DebugLog.ERR, ErrorMessage.SERVER_ADAPTER_INITIALIZATION_FAILED, SystemEnvironment.vTWFDBAdapterName);
      ErrorMessage.errorExit(ErrorMessage.CORRECT_SETUP_AND_RESTART_IFLOW, e);
    }
  }

  /**
   * Connects a DbAdapterImpl with the DBA* settings, exports it and binds it as
   * rmi://host:RMIPort/DBAdapterName. A registry is created when DBAdapterHost is not the
   * server host; the host is then DBAdapterHost.
   */
  public static DbAdapterImpl createDbAdapter() throws Exception
  {
    DebugLog dLog = new DebugLog("DbAdapterBootstrap");
    DbAdapterImpl dbAdapter = new DbAdapterImpl();
    dbAdapter.connect("*", "*", "*", "*");
    UnicastRemoteObject.exportObject(dbAdapter, 0);
    String hName = SystemEnvironment.vTWFServerHostName;
    if (!SystemEnvironment.vTWFDBAdapterHost.equals(hName))
    {
      try
      {
        LocateRegistry.createRegistry(SystemEnvironment.vRMIPort);
        hName = SystemEnvironment.vTWFDBAdapterHost;
      }
      catch (RemoteException ex)
      {
        if (DebugLog.TRACE_INF)
          dLog.prn("createDbAdapter: " + ex);
      }
    }
    Naming.rebind("rmi://" + hName + ":" + SystemEnvironment.vRMIPort + "/" + SystemEnvironment.vTWFDBAdapterName, dbAdapter);
    dLog.prn(DebugLog.AUDIT, ErrorMessage.TRANSPORT_TYPE_RMI, "" + SystemEnvironment.vRMIPort);
    return dbAdapter;
  }
}
