package com.belnonex.iflow.ddframework;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.DdfOperationFailed;
import com.belnonex.iflow.ddframework.intf.DdFramework;
import com.belnonex.iflow.diradapter.intf.DirAdapter;
import com.belnonex.iflow.dmsadapter.intf.DmsAdapter;
import com.belnonex.iflow.common.ErrorMessage;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;

import javax.rmi.PortableRemoteObject;

/**
 * Static helpers that export the DD Adapter over RMI and look up the DMS and directory adapters it
 * forwards calls to.
 */
public final class  TransportFactory{

  private static DebugLog dLog = new DebugLog("TransportFactory");

  /**
   * Holds the implementation class once it is loaded, so only the first call to createDdFramework
   * runs Class.forName on the configured name.
   */
  private static Class ddImplClass = null;

  /** Here we create the "Worl Server's" DD Adapter.
    * The proccess is described below:
    * 1) Create a DdFramework RMI server object (this is the DD Adapter itself).
    * 2) Start an RMI registry if the DD Adapter lives on a separate host.
    * 3) Bind the DdFramework RMI server object to the registry.
    */
  public static void createDdFramework() throws DdfOperationFailed{
    try {
      if (ddImplClass == null)
      {
        if (DebugLog.TRACE_INF) {
          dLog.prn("Class To Load: " + SystemEnvironment.vDDFrameWorkImplClass);
        }
        ddImplClass = Class.forName(SystemEnvironment.vDDFrameWorkImplClass);
      }
      // The class is cached, but a new instance is still created and exported on every call.
      DdFramework ddf = (DdFramework)ddImplClass.newInstance();
      PortableRemoteObject.exportObject(ddf);
      // Registry:
      //  If the DD Adapter lives on the World Server's host the existing registry
      //  there is used. Otherwise a registry is started at the port given in the
      //  environment file.
      String registryHost = SystemEnvironment.vTWFServerHostName;
      // A registry is created only when the adapter host differs from the server host. If creation
      // throws a RemoteException, it is only traced, and registryHost stays the server host.
      if (!SystemEnvironment.vTWFDDAdapterHost.equals(registryHost)) {
         // We get here only if the DD Adapter lives in a separate location from
         // the World Server(s).
        try {
          LocateRegistry.createRegistry(SystemEnvironment.vRMIPort);
          registryHost = SystemEnvironment.vTWFDDAdapterHost;
        } catch (RemoteException rEx) {
          if (DebugLog.TRACE_INF) {
            dLog.prn("createDdFramework: " + rEx);
          }
        }
      }
      // rebind to the registry the DD Adapter with 2 different names.
      // First one with the name and port as it is given in the environment file.
      // Second one with the name,port and version & build.
      String ddAdapterRmiName = "rmi://" + registryHost + ":" +
                                 SystemEnvironment.vRMIPort + "/" +
                                 SystemEnvironment.vDDAdapterName;

      String ddAdapterVersion = ddAdapterRmiName + "Version=" + SystemEnvironment.vVersion
                                  + ",Build=" + SystemEnvironment.vBuild;

      Naming.rebind(ddAdapterRmiName, ddf);
      Naming.rebind(ddAdapterVersion, ddf);
      dLog.prn(DebugLog.AUDIT, ErrorMessage.TRANSPORT_TYPE_RMI, "" + SystemEnvironment.vRMIPort);
     } catch (Exception ex) {
      ex.printStackTrace();
      dLog.prn(ex);
      // A DdfOperationFailed is rethrown unchanged. Any other exception is wrapped under code
      // 10125.
      if (ex instanceof DdfOperationFailed) {
        throw (DdfOperationFailed)ex;
      } else {
        DdfOperationFailed sof = new DdfOperationFailed(ErrorMessage.DDFRAMEWORKADAPTER_INITIALIZATION_FAILED, ex);
        dLog.prn(DebugLog.ERR, "createDdFramework: " + sof);
        throw sof;
      }
    }
  }

  public static void run() {

  }

  /** Find the DM Server that the DD Framework is going to pass its calls to.
    */
  public static DmsAdapter resolveDmsAdapter() throws DdfOperationFailed {
    if (DebugLog.TRACE_INF) {
      dLog.prn("resolveDmsAdapter: " + SystemEnvironment.vDMSAdapterName);
    }
    DmsAdapter dms = null;
    int waitMillis = 0;
    String DMSAdapterHost = SystemEnvironment.vTWFServerHostName;
    String dmsAdapterRmiName = "rmi://" + DMSAdapterHost + ":" + SystemEnvironment.vRMIPort
        + "/" + SystemEnvironment.vDMSAdapterName;
    if (!SystemEnvironment.vDIRAdapterName.equals("")) {
      // Each failed lookup sleeps 10000 ms and adds that to waitMillis, which is compared with the
      // limit in milliseconds. An interrupted sleep adds nothing.
      while (waitMillis < SystemEnvironment.vMaxWaitSecForAdapters * 1000L) {
        try {
          dms = (DmsAdapter)Naming.lookup(dmsAdapterRmiName);
          // Integer.MAX_VALUE marks success. The check after the loop relies on it, so any other
          // value ends in DdfOperationFailed 10124, including when the name test skips the loop.
          waitMillis = Integer.MAX_VALUE;
          break;
        }
        catch (Exception dmsEx) {
          if (DebugLog.TRACE_INF) {
            dLog.prn("resolveDmsAdapter(: " + dmsEx);
          }
          if (waitMillis < Integer.MAX_VALUE) {
            try {
              long sleep = 10000;
              Thread.sleep(sleep);
              waitMillis += sleep;
            }
            catch (InterruptedException iEx) {
              if (DebugLog.TRACE_INF) {
                dLog.prn("resolveDmsAdapter(: " + iEx);
              }
            }
          }
          // A level-1 notice is logged once, after the second wait (2 × 10000). A level-0 summary
          // is logged whenever waitMillis is a multiple of 300000, i.e. every 30th wait.
          if (waitMillis == 20000) {
            dLog.prn(DebugLog.WRN, ErrorMessage.WAITING_FOR_ADAPTER, SystemEnvironment.vDIRAdapterName);
          }
          if((waitMillis % 300000) == 0) {
            dLog.prn(DebugLog.ERR, ErrorMessage.WAITING_FOR_ADAPTER , SystemEnvironment.vDIRAdapterName + " MaxWaitSec=" +
                          SystemEnvironment.vMaxWaitSecForAdapters + " elapsedTime=" + waitMillis/1000 +
                          " See the DmsAdapter log for more details.");
          }
        }
      }
    }
    if (waitMillis != Integer.MAX_VALUE) {
      DdfOperationFailed sof = new DdfOperationFailed(ErrorMessage.DMSADAPTER_INITIALIZATION_FAILED,
                                          " See the DmsAdapter log for more details.");
      dLog.prn(DebugLog.ERR, "resolveDmsAdapter: " + sof);
      throw sof;
    }
    return dms;
  }

  /**
   * Find the DirAdapter that the DD Framework is going to pass its calls to.
   */
  public static DirAdapter resolveDirAdapter() throws DdfOperationFailed {
    if (DebugLog.TRACE_INF) {
      dLog.prn("resolveDirAdapter: " + SystemEnvironment.vDIRAdapterName);
    }
    DirAdapter dirs = null;
    int waitMillis = 0;
    String DIRAdapterHost = SystemEnvironment.vTWFServerHostName;
    String dirAdapterRmiName = "rmi://" + DIRAdapterHost + ":" + SystemEnvironment.vRMIPort
        + "/" + SystemEnvironment.vDIRAdapterName;
    if (!SystemEnvironment.vDIRAdapterName.equals("")) {
      // Same retry scheme as resolveDmsAdapter: MAX_VALUE marks success, and anything else after
      // the loop throws 10123.
      while (waitMillis < SystemEnvironment.vMaxWaitSecForAdapters * 1000L)
      {
        try {
          dirs = (DirAdapter)Naming.lookup(dirAdapterRmiName);
          waitMillis = Integer.MAX_VALUE;
          break;
        }
        catch (Exception dirEx) {
          if (DebugLog.TRACE_INF) {
            dLog.prn("resolveDirAdapter: " + dirEx);
          }
          if (waitMillis < Integer.MAX_VALUE) {
            try {
              long sleep = 10000;
              Thread.sleep(sleep);
              waitMillis += sleep;
            }
            catch (InterruptedException iEx) {
              if (DebugLog.TRACE_INF) {
                dLog.prn("resolveDirAdapter: " + iEx);
              }
            }
          }
          if (waitMillis == 20000) {
            dLog.prn(DebugLog.WRN, ErrorMessage.WAITING_FOR_ADAPTER, SystemEnvironment.vDIRAdapterName);
          }
          if((waitMillis % 300000) == 0) {
            dLog.prn(DebugLog.ERR, ErrorMessage.WAITING_FOR_ADAPTER , SystemEnvironment.vDIRAdapterName + " MaxWaitSec=" +
                          SystemEnvironment.vMaxWaitSecForAdapters + " elapsedTime=" + waitMillis/1000 +
                          " See the DirAdapter log for more details.");
          }
        }
      }
    }
    if (waitMillis != Integer.MAX_VALUE) {
      DdfOperationFailed sof = new DdfOperationFailed(ErrorMessage.DIRADAPTER_INITIALIZATION_FAILED,
                                          " See the DirAdapter log for more details.");
      dLog.prn(DebugLog.ERR, "resolveDirAdapter: " + sof);
      throw sof;
    }
    return dirs;
  }

}
