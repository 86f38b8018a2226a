package com.belnonex.iflow.dbadapter.intf;

import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The database adapter: a pool of connections to the workflow database.
 */
public interface DbAdapter extends Remote
{
	/**
	 * Opens the pool. An argument of "*" takes the configured driver, url, login name or password.
	 */
	public abstract void connect(String driver, String url, String loginName, String password)
					throws RemoteException, DbOperationFailed;

	/**
	 * Closes every connection of the pool.
	 */
	public abstract void disconnect() throws RemoteException, DbOperationFailed;

	/**
	 * Returns the number of connections handed out and not yet released.
	 */
	public abstract int getActive() throws RemoteException;

	/**
	 * Hands out a free connection of the pool, waiting while all are in use.
	 */
	public abstract DbConnection getConnection() throws RemoteException, DbOperationFailed;

	/**
	 * Gives a connection back to the pool; an open transaction on it is rolled back.
	 */
	public abstract void releaseConnection(DbConnection conn) throws RemoteException, DbOperationFailed;

	/**
	 * Reserves a block of numberOfIds ids and returns the first. Blocks never overlap.
	 */
	public abstract long getMaxId(DbObjectTypeEnum objectKind, short numberOfIds)
					throws RemoteException, DbOperationFailed;

	/**
	 * Sets the trace level and file of the adapter.
	 */
	public abstract void setDebugLevel(int debugLevel, String fileName, String apiName) throws RemoteException;
}
