package com.belnonex.iflow.ddframework.intf;

import com.belnonex.iflow.common.exceptions.DdfOperationFailed;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface of the DD framework adapter: logs users in and hands out their directory and
 * DMS sessions.
 */
public interface DdFramework extends Remote
{
	long login(String userName, String password) throws RemoteException, DdfOperationFailed;

	void logout(long clientId) throws RemoteException, DdfOperationFailed;

	DirSession getDirSession(long clientId) throws RemoteException, DdfOperationFailed;

	DmsSession getDmsSession(long clientId) throws RemoteException, DdfOperationFailed;

	void resetUsersList(long clientId) throws RemoteException, DdfOperationFailed;

	void setDebugLevel(int level, String name, String adapter) throws RemoteException;
}
