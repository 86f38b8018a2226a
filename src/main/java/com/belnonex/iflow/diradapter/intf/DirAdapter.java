package com.belnonex.iflow.diradapter.intf;

import com.belnonex.iflow.common.exceptions.DirOperationFailed;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface to Directory Adapter Server allowing to create DirSession objects
 */
public interface DirAdapter extends Remote
{
	/**
	 * This will set the debugLevel in the Directory Adapter
	 * 
	 * @param  debugLevel new log-level
	 */
	void setDebugLevel(int debugLevel, String host, String userName) throws RemoteException;
	
	/** This method will create a session for using user related functions on the directory server.
	 * 
	 * @param sessionId Unique session-id that must be different for every DirSession
	 * @param userName Name of the user requesting the session
	 * @param lifetimeMs Lifetime of the session in milliseconds
	 * @return DirSession to allow access to user related functions
	 */
	DirSession createDirSession(long sessionId, String userName, long lifetimeMs) throws java.rmi.RemoteException, DirOperationFailed;
	
	/** This method will destroy the DirSession connection to the Directory Server when it is not needed anymore.
	 */
	void destroyDirSession(long sessionId) throws java.rmi.RemoteException, DirOperationFailed;
}
