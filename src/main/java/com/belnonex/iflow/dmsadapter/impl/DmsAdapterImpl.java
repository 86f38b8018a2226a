/*
 * Implements the DmsAdapter remote interface: creating and removing a session for a client id are
 * passed straight to TransportFactory, isReady reports the static dmsAdapterReady flag, and
 * setDebugLevel updates DebugLog's levels and then records the change as an audit entry.
 */
package com.belnonex.iflow.dmsadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DmsOperationFailed;
import com.belnonex.iflow.dmsadapter.intf.DmsAdapter;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;

import java.rmi.RemoteException;

public class DmsAdapterImpl implements DmsAdapter {
	public DebugLog dLog = new DebugLog("DmsAdapterImpl");
	
	/**
	 * Static and false at start, so one readiness value is shared by every instance.
	 */
	public static boolean dmsAdapterReady = false;
	
	public DmsSession createDmsSession(long clientId, String userId, String password)
	throws java.rmi.RemoteException, DmsOperationFailed {
		return TransportFactory.createDmsSession(clientId, userId, password);
	}
	
	public void destroyDmsSession(long clientId)
	throws java.rmi.RemoteException, DmsOperationFailed {
		TransportFactory.destroyDmsSession(clientId);
	}

	public boolean isReady() throws java.rmi.RemoteException, DmsOperationFailed {
		return dmsAdapterReady;
	}
	
	public void setDebugLevel(int level, String name, String adapter) throws RemoteException {
		DebugLog.setDebugLevel(level, name, adapter);
		dLog.prn(DebugLog.AUDIT, "setDebugLevel: "+level+" "+name+" "+adapter);
	}
}
