package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.intf.DbAdapter;
import com.belnonex.iflow.dbadapter.intf.DbConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The JDBC database adapter: a pool of DBANumConnection connections opened with DBADriver,
 * DBADriverUrl, DBALoginName and DBALoginPassword. Ids are reserved on a connection of their own
 * that commits at once, so a rolled back transaction never hands out an id block twice.
 */
public class DbAdapterImpl implements DbAdapter
{
	private static DebugLog dLog = new DebugLog("DbAdapterImpl");

	private Vector free = new Vector();
	private Vector used = new Vector();
	private DbConnectionImpl idConnection = null;
	private String driver, url, loginName, password;
	private int size;

	/**
	 * Creates an adapter that is not yet connected.
	 */
	public DbAdapterImpl()
	{
	}

	public synchronized void connect(String driver, String url, String loginName, String password) throws DbOperationFailed
	{
		this.driver = "*".equals(driver) ? BaseSystemEnvironment.vDBADriver : driver;
		this.url = "*".equals(url) ? BaseSystemEnvironment.vDBADriverUrl : url;
		this.loginName = "*".equals(loginName) ? BaseSystemEnvironment.vDBALoginName : loginName;
		this.password = "*".equals(password) ? BaseSystemEnvironment.vDBALoginPassword : password;
		this.size = BaseSystemEnvironment.vDBANumConnection > 0 ? BaseSystemEnvironment.vDBANumConnection : 5;
		disconnect();
		try
		{
			if (this.driver != null && this.driver.length() > 0)
				Class.forName(this.driver);
		}
		catch (ClassNotFoundException e)
		{
			throw new DbOperationFailed(14700, e, this.driver);
		}
		idConnection = new DbConnectionImpl(open());
		for (int i = 0; i < size; i++)
			free.addElement(new DbConnectionImpl(open()));
		if (DebugLog.TRACE_INF) dLog.prn("connect: " + size + " connections to " + this.url);
	}

	private Connection open() throws DbOperationFailed
	{
		try
		{
			return DriverManager.getConnection(url, loginName, password);
		}
		catch (SQLException e)
		{
			throw new DbOperationFailed(14700, e, url);
		}
	}

	/**
	 * Closes every connection; connections still handed out are closed as well.
	 */
	public synchronized void disconnect() throws DbOperationFailed
	{
		Vector all = new Vector(free);
		all.addAll(used);
		if (idConnection != null)
			all.addElement(idConnection);
		free.clear();
		used.clear();
		idConnection = null;
		for (int i = 0; i < all.size(); i++)
		{
			try
			{
				((DbConnectionImpl)all.elementAt(i)).closeConnection();
			}
			catch (DbOperationFailed e)
			{
				dLog.prn(1, "disconnect: " + e);
			}
		}
		notifyAll();
	}

	public synchronized int getActive()
	{
		return used.size();
	}

	/**
	 * Hands out a free connection, waiting while all are in use. A connection found broken is
	 * replaced by a new one.
	 */
	public synchronized DbConnection getConnection() throws DbOperationFailed
	{
		if (idConnection == null)
			throw new DbOperationFailed(14716);
		while (free.isEmpty())
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				throw new DbOperationFailed(14716, e);
			}
			if (idConnection == null)
				throw new DbOperationFailed(14716);
		}
		DbConnectionImpl c = (DbConnectionImpl)free.remove(0);
		if (!c.validate())
		{
			c.closeConnection();
			c = new DbConnectionImpl(open());
		}
		c.lease();
		used.addElement(c);
		return c;
	}

	/**
	 * Takes the connection back; a transaction left open on it is rolled back.
	 */
	public synchronized void releaseConnection(DbConnection conn) throws DbOperationFailed
	{
		if (conn == null || !used.remove(conn))
			return;
		DbConnectionImpl c = (DbConnectionImpl)conn;
		try
		{
			c.expireLease();
			free.addElement(c);
		}
		catch (DbOperationFailed e)
		{
			c.closeConnection();
			free.addElement(new DbConnectionImpl(open()));
			throw e;
		}
		finally
		{
			notifyAll();
		}
	}

	public synchronized long getMaxId(DbObjectTypeEnum objectKind, short numberOfIds) throws DbOperationFailed
	{
		if (idConnection == null)
			throw new DbOperationFailed(14716);
		return idConnection.getMaxId(objectKind, numberOfIds);
	}

	public void setDebugLevel(int debugLevel, String fileName, String apiName)
	{
		DebugLog.setDebugLevel(debugLevel, fileName, apiName);
	}
}
