package com.belnonex.iflow.server.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.Serializable;

/**
 * A database transaction of the server: one connection of the adapter, taken at start and given
 * back at commit or cancel.
 */
public class TWFTransaction
	implements Serializable 
{
	/** Logger for tracing and logging */
	private DebugLog dLog = new DebugLog("TWFTransaction");

	private transient DbConnection dbConn = null;

	/**
	 * Takes a connection and begins a transaction on it.
	 */
	public void startTransaction() throws ServerOperationFailed 
	{
		if (dbConn != null)
			return;
		try
		{
			dbConn = ServerEnvServices.dbAdapter.getConnection();
			dbConn.beginTransaction();
		}
		catch (Exception e)
		{
			release();
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DATABASE_UPDATE_FAILED, e);
			dLog.prn(DebugLog.ERR, "startTransaction(): " + sof);
			throw sof;
		}
	}

	/**
	 * The connection of the running transaction, or null when none was started.
	 */
	public DbConnection getDbConnection()
	{
		return dbConn;
	}

	/**
	 * Commits on the given connection, or on this transaction's own one when null is given,
	 * and gives this transaction's connection back.
	 */
	public void commitTransaction(DbConnection dbs) throws ServerOperationFailed 
	{
		try
		{
			if (dbs != null)
				dbs.commitTransaction();
			else if (dbConn != null)
				dbConn.commitTransaction();
		}
		catch (Exception e)
		{
			cancelTransaction();
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DATABASE_UPDATE_FAILED, e);
			dLog.prn(DebugLog.ERR, "commitTransaction(): " + sof);
			throw sof;
		}
		release();
	}

	/**
	 * Rolls back and gives the connection back.
	 */
	public void cancelTransaction() throws ServerOperationFailed 
	{
		try
		{
			if (dbConn != null)
				dbConn.rollbackTransaction();
		}
		catch (Exception e)
		{
			dLog.prn(DebugLog.ERR, "cancelTransaction(): " + e);
		}
		release();
	}

	/**
	 * A new transaction, not yet started.
	 */
	public TWFTransaction cloneTransaction() 
	{
		return new TWFTransaction();
	}

	private void release()
	{
		if (dbConn == null)
			return;
		try
		{
			ServerEnvServices.dbAdapter.releaseConnection(dbConn);
		}
		catch (Exception e)
		{
			dLog.prn(DebugLog.ERR, "release(): " + e);
		}
		dbConn = null;
	}
}
