/*
 * Forwards each DbAdapter call unchanged to the adapter given to the constructor. For connect,
 * getConnection, releaseConnection and getMaxId, a DbOperationFailed is logged at error level with
 * the method name and then rethrown as the same object. The other calls have no catch, and
 * RemoteException is never caught here, so those failures pass on without a log line.
 */
package com.belnonex.iflow.server.impl.common;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.intf.DbAdapter;
import com.belnonex.iflow.dbadapter.intf.DbConnection;

import java.rmi.RemoteException;

/**
 * The database adapter as the server uses it: every call goes to the adapter it wraps (found
 * over RMI or created in process), and a failure is logged before it is passed on.
 */
public class LocalDbAdapterImpl implements DbAdapter
{
	/**
	 * One logger, shared by every wrapper instance.
	 */
	private static DebugLog dLog = new DebugLog("LocalDbAdapterImpl");

	private DbAdapter dbAdapter;

	public LocalDbAdapterImpl(DbAdapter dbAdapter)
	{
		this.dbAdapter = dbAdapter;
	}

	public void connect(String driver, String url, String loginName, String password) throws RemoteException, DbOperationFailed
	{
		// Traced only while the TRACE_INF switch is on.
		if (DebugLog.TRACE_INF) dLog.prn("connect()");
		try
		{
			dbAdapter.connect(driver, url, loginName, password);
		}
		catch (DbOperationFailed e)
		{
			dLog.prn(DebugLog.ERR, "connect: " + e.getMessage());
			// The same exception object is rethrown, so the caller keeps its error code and
			// message.
			throw e;
		}
	}

	public void disconnect() throws RemoteException, DbOperationFailed
	{
		if (DebugLog.TRACE_INF) dLog.prn("disconnect()");
		// No catch here, so a disconnect failure is not logged by this class.
		dbAdapter.disconnect();
	}

	public int getActive() throws RemoteException
	{
		return dbAdapter.getActive();
	}

	public DbConnection getConnection() throws RemoteException, DbOperationFailed
	{
		try
		{
			return dbAdapter.getConnection();
		}
		catch (DbOperationFailed e)
		{
			dLog.prn(DebugLog.ERR, "getConnection: " + e.getMessage());
			throw e;
		}
	}

	public void releaseConnection(DbConnection conn) throws RemoteException, DbOperationFailed
	{
		try
		{
			dbAdapter.releaseConnection(conn);
		}
		catch (DbOperationFailed e)
		{
			dLog.prn(DebugLog.ERR, "releaseConnection: " + e.getMessage());
			throw e;
		}
	}

	public long getMaxId(DbObjectTypeEnum objectKind, short numberOfIds) throws RemoteException, DbOperationFailed
	{
		try
		{
			return dbAdapter.getMaxId(objectKind, numberOfIds);
		}
		catch (DbOperationFailed e)
		{
			dLog.prn(DebugLog.ERR, "getMaxId: " + e.getMessage());
			throw e;
		}
	}

	public void setDebugLevel(int debugLevel, String fileName, String apiName) throws RemoteException
	{
		dbAdapter.setDebugLevel(debugLevel, fileName, apiName);
	}
}
