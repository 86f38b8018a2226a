/*
 * Remote RMI entry point that reports readiness, sets debug output, and creates and destroys
 * document sessions identified by a caller-supplied numeric id.
 */
package com.belnonex.iflow.dmsadapter.intf;

import com.belnonex.iflow.common.exceptions.DmsOperationFailed;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DmsAdapter extends Remote {
	
	public boolean isReady() throws RemoteException, DmsOperationFailed;
	/**
	 * Callers pass the same id to destroyDmsSession to end the session.
	 */
	public DmsSession createDmsSession(long p_iSessionID, String p_strUserId, String p_strProtectionField) throws RemoteException, DmsOperationFailed;
	public void destroyDmsSession(long p_iSessionID) throws RemoteException, DmsOperationFailed;
	public void setDebugLevel(int p_iLevel, String p_DebugProcess, String p_strDebugFile) throws java.rmi.RemoteException;
}
