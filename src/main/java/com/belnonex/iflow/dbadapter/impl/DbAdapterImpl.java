package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.intf.DbAdapter;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.common.ErrorMessage;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The JDBC database adapter: a pool of DBANumConnection connections opened with DBADriver,
 * DBADriverUrl, DBALoginName and DBALoginPassword. Ids are reserved on a connection of their own
 * that commits at once, so a rolled back transaction never hands out an id block twice.
 * The pooled connections are exported for RMI, so an adapter reached with Naming.lookup
 * hands out connections its callers use remotely.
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
			throw new DbOperationFailed(ErrorMessage.DATABASE_CONNECTION_FAILED, e, this.driver);
		}
		idConnection = new DbConnectionImpl(open());
		for (int i = 0; i < size; i++)
			free.addElement(newConnection());
		if (DebugLog.TRACE_INF) dLog.prn("connect: " + size + " connections to " + this.url);
	}

	private DbConnectionImpl newConnection() throws DbOperationFailed
	{
		DbConnectionImpl c = new DbConnectionImpl(open());
		try
		{
			UnicastRemoteObject.exportObject(c, 0);
		}
		catch (RemoteException e)
		{
			c.closeConnection();
			throw new DbOperationFailed(ErrorMessage.DATABASE_GET_CONNECTION_FAILED, e);
		}
		return c;
	}

	private void close(DbConnectionImpl c)
	{
		try
		{
			UnicastRemoteObject.unexportObject(c, true);
		}
		catch (NoSuchObjectException e)
		{
		}
		try
		{
			c.closeConnection();
		}
		catch (DbOperationFailed e)
		{
			dLog.prn(DebugLog.WRN, "close: " + e);
		}
	}

	/**
	 * The pooled connection a caller gives back: the object itself, or its RMI stub.
	 */
	private DbConnectionImpl find(DbConnection conn)
	{
		for (int i = 0; i < used.size(); i++)
		{
			DbConnectionImpl c = (DbConnectionImpl)used.elementAt(i);
			try
			{
				if (c == conn || RemoteObject.toStub(c).equals(conn))
					return c;
			}
			catch (NoSuchObjectException e)
			{
			}
		}
		return null;
	}

	private Connection open() throws DbOperationFailed
	{
		try
		{
			return DriverManager.getConnection(url, loginName, password);
		}
		catch (SQLException e)
		{
			throw new DbOperationFailed(ErrorMessage.DATABASE_CONNECTION_FAILED, e, url);
		}
	}

	/**
	 * Closes every connection; connections still handed out are closed as well.
	 */
	public synchronized void disconnect() throws DbOperationFailed
	{
		Vector all = new Vector(free);
		all.addAll(used);
		free.clear();
		used.clear();
		for (int i = 0; i < all.size(); i++)
			close((DbConnectionImpl)all.elementAt(i));
		if (idConnection != null)
			idConnection.closeConnection();
		idConnection = null;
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
			throw new DbOperationFailed(ErrorMessage.DATABASE_GET_CONNECTION_FAILED);
		while (free.isEmpty())
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				throw new DbOperationFailed(ErrorMessage.DATABASE_GET_CONNECTION_FAILED, e);
			}
			if (idConnection == null)
				throw new DbOperationFailed(ErrorMessage.DATABASE_GET_CONNECTION_FAILED);
		}
		DbConnectionImpl c = (DbConnectionImpl)free.remove(0);
		if (!c.validate())
		{
			DbConnectionImpl n;
			try
			{
				n = newConnection();
			}
			catch (DbOperationFailed e)
			{
				free.addElement(c);
				notifyAll();
				throw e;
			}
			close(c);
			c = n;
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
		DbConnectionImpl c = conn == null ? null : find(conn);
		if (c == null)
			return;
		used.remove(c);
		try
		{
			c.expireLease();
			free.addElement(c);
		}
		catch (DbOperationFailed e)
		{
			close(c);
			try
			{
				free.addElement(newConnection());
			}
			catch (DbOperationFailed e2)
			{
				dLog.prn(DebugLog.WRN, "releaseConnection: " + e2);
				free.addElement(c);
			}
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
			throw new DbOperationFailed(ErrorMessage.DATABASE_GET_CONNECTION_FAILED);
		return idConnection.getMaxId(objectKind, numberOfIds);
	}

	public void setDebugLevel(int debugLevel, String fileName, String apiName)
	{
		DebugLog.setDebugLevel(debugLevel, fileName, apiName);
	}
}
