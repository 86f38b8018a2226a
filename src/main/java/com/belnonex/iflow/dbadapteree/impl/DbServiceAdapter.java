package com.belnonex.iflow.dbadapteree.impl;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.intf.DbAdapter;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.common.DebugLog;

import java.util.Vector;

/**
 * The database adapter of the EJB edition for the classes it shares with the RMI server: each
 * connection it hands out is a DbServiceImpl (from the DataSource, or opened with the DBA
 * settings), closed when it is given back.
 */
public class DbServiceAdapter implements DbAdapter
{
	private Vector open = new Vector();

	public DbServiceAdapter()
	{
	}

	/**
	 * Sets the DBA settings used for the connections opened without a DataSource.
	 */
	public void connect(String driver, String url, String loginName, String password) throws DbOperationFailed
	{
		BaseSystemEnvironment.vDBADriver = driver;
		BaseSystemEnvironment.vDBADriverUrl = url;
		BaseSystemEnvironment.vDBALoginName = loginName;
		BaseSystemEnvironment.vDBALoginPassword = password;
	}

	/**
	 * Closes the connections still handed out.
	 */
	public synchronized void disconnect() throws DbOperationFailed
	{
		while (!open.isEmpty())
		{
			DbServiceImpl c = (DbServiceImpl)open.remove(0);
			c.closeConnection();
		}
	}

	public synchronized int getActive()
	{
		return open.size();
	}

	public synchronized DbConnection getConnection() throws DbOperationFailed
	{
		DbServiceImpl c = new DbServiceImpl("DbServiceAdapter");
		open.addElement(c);
		return c;
	}

	public synchronized void releaseConnection(DbConnection conn) throws DbOperationFailed
	{
		if (conn == null || !open.remove(conn))
			return;
		((DbServiceImpl)conn).closeConnection();
	}

	public long getMaxId(DbObjectTypeEnum objectKind, short numberOfIds) throws DbOperationFailed
	{
		DbServiceImpl c = new DbServiceImpl("getMaxId");
		try
		{
			return c.getMaxId(objectKind, numberOfIds);
		}
		finally
		{
			c.closeConnection();
		}
	}

	public void setDebugLevel(int debugLevel, String fileName, String apiName)
	{
		DebugLog.setDebugLevel(debugLevel, fileName, apiName);
	}
}
