/*
 * Remote home that creates user agent beans from search path, chunk size and flag Hashtables plus
 * the user id, email address and notification store id.
 */
package com.belnonex.iflow.serveree.intf;

import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface UserAgentSH extends EJBHome
{
	/**
	 * This overload has no validateUser argument; the other overload adds it as a trailing
	 * boolean.
	 */
	public UserAgentSR create ( Hashtable searchPaths, Hashtable chunkSizes, Hashtable flagSettings,
		String userId, String email_address, long notificationStoreId) throws RemoteException,  CreateException;

	// Create with flag whether to validate user or not
	public UserAgentSR create (Hashtable searchPaths, Hashtable chunkSizes, Hashtable flagSettings,
		String userId, String email_address, long notificationStoreId, boolean validateUser) throws RemoteException,  CreateException;
}
