/*
 * Serves the directory adapter's remote calls by passing session creation and removal to
 * TransportFactory's static methods and setting debug levels through the DebugLog class.
 */
package com.belnonex.iflow.diradapter;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DirOperationFailed;
import com.belnonex.iflow.diradapter.intf.DirAdapter;
import com.belnonex.iflow.diradapter.intf.DirSession;

import java.rmi.RemoteException;

public class DirAdapterImpl implements DirAdapter {
	public DebugLog dLog = new DebugLog("DirAdapterImpl");

	public boolean dirAdapterReady = false;

	public DirSession createDirSession(long sessionId, String userName, long lifetimeMs)
	throws java.rmi.RemoteException, DirOperationFailed {
		// The session id, user name and lifetime in milliseconds are passed on unchanged.
		return TransportFactory.createDirSession(sessionId, userName, lifetimeMs);
	}

	public void destroyDirSession(long sessionId)
	throws java.rmi.RemoteException, DirOperationFailed {
		TransportFactory.destroyDirSession(sessionId);
	}

	public void setDebugLevel(int level, String name, String adapter) throws RemoteException {
		// The level is set on the DebugLog class, not on dLog, and the change is then logged at
		// AUDIT level.
		DebugLog.setDebugLevel(level, name, adapter);
		dLog.prn(DebugLog.AUDIT, "setDebugLevel: "+level+" "+name+" "+adapter);
	}
}
