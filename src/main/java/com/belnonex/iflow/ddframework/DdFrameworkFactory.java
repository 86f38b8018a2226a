/*
 * Wraps TransportFactory's creation and adapter lookups so that a DdfOperationFailed from the
 * transport layer is logged and rethrown under a framework-level message code. RemoteException
 * passes through unchanged. run has an empty body, so the bootstrap's call to it returns at once.
 */
package com.belnonex.iflow.ddframework;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DdfOperationFailed;
import com.belnonex.iflow.diradapter.intf.DirAdapter;
import com.belnonex.iflow.dmsadapter.intf.DmsAdapter;
import com.belnonex.iflow.common.ErrorMessage;

import java.rmi.RemoteException;

public class DdFrameworkFactory {
    private static DebugLog debugLog = new DebugLog("DdFrameworkFactory");

    public static void createDdFramework() throws RemoteException, DdfOperationFailed {
        try {
            TransportFactory.createDdFramework();
        } catch (DdfOperationFailed e) {
            debugLog.prn(DebugLog.ERR, "DDFramework creation failed -- " + e);
            // The transport failure is passed into the new exception, unlike the resolve methods
            // below, which only log it.
            throw new DdfOperationFailed(ErrorMessage.DDFRAMEWORKADAPTER_INITIALIZATION_FAILED,e);
        }
    }

    public static DmsAdapter resolveDmsAdapter() throws RemoteException, DdfOperationFailed {
        DmsAdapter dms = null;
        try {
            dms = TransportFactory.resolveDmsAdapter();
        } catch (DdfOperationFailed e) {
            debugLog.prn(DebugLog.ERR, "resolveDmsAdapter: " + e);
            // Only the log line keeps the transport's error; the thrown exception carries a fixed
            // text.
            throw new DdfOperationFailed(ErrorMessage.DMSADAPTER_INITIALIZATION_FAILED,"Unable to resolve DmsAdapter");
        }

        return dms;
    }

    public static DirAdapter resolveDirAdapter() throws RemoteException, DdfOperationFailed {
        DirAdapter dirs = null;
        try {
            dirs = TransportFactory.resolveDirAdapter();
        } catch (DdfOperationFailed e) {
            debugLog.prn(DebugLog.ERR, "resolveDirAdapter: " + e);
            throw new DdfOperationFailed(ErrorMessage.DIRADAPTER_INITIALIZATION_FAILED,"Unable to resolve DirAdapter");
        }

        return dirs;
    }

    public static void run() throws RemoteException, DdfOperationFailed {
    }
}
