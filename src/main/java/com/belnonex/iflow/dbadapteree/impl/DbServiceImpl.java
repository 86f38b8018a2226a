package com.belnonex.iflow.dbadapteree.impl;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.commonee.SystemEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.dbadapter.impl.DbConnectionImpl;
import com.belnonex.iflow.dbadapteree.intf.DbServiceSR;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;

/**
 * The database service of the EJB edition: one connection for the caller named by methodName,
 * taken from the DataSource DBDataSource (JNDI, DBInitContextFactory) or, without one, opened
 * with DBADriver and DBADriverUrl. The SQL is that of DbConnectionImpl; closeConnection gives
 * the connection back.
 */
public class DbServiceImpl extends DbConnectionImpl implements DbServiceSR
{
	private static int openConnections = 0;

	private String methodName;
	private boolean closed = false;

	public DbServiceImpl(String methodName) throws DbOperationFailed
	{
		super(openConnection());
		this.methodName = methodName;
		synchronized (DbServiceImpl.class)
		{
			openConnections++;
		}
		lease();
	}

	private static Connection openConnection() throws DbOperationFailed
	{
		try
		{
			String ds = SystemEnvironment.vDBDataSource;
			if (ds != null && ds.length() > 0)
			{
				Hashtable env = new Hashtable();
				if (SystemEnvironment.vDBInitContextFactory != null && SystemEnvironment.vDBInitContextFactory.length() > 0)
					env.put(Context.INITIAL_CONTEXT_FACTORY, SystemEnvironment.vDBInitContextFactory);
				return ((DataSource)new InitialContext(env).lookup(ds)).getConnection();
			}
			if (BaseSystemEnvironment.vDBADriver != null && BaseSystemEnvironment.vDBADriver.length() > 0)
				Class.forName(BaseSystemEnvironment.vDBADriver);
			return DriverManager.getConnection(BaseSystemEnvironment.vDBADriverUrl, BaseSystemEnvironment.vDBALoginName,
					BaseSystemEnvironment.vDBALoginPassword);
		}
		catch (Exception e)
		{
			dLog.prn(DebugLog.ERR, "DbServiceImpl: " + e);
			throw new DbOperationFailed(ErrorMessage.DATABASE_GET_CONNECTION_FAILED, e);
		}
	}

	/**
	 * Returns the number of connections opened by this class and not yet closed.
	 */
	public static synchronized int getOpenConnectionCount()
	{
		return openConnections;
	}

	/**
	 * The work item of the id; none fails with 14708, as the engine reads the item at once (the
	 * workflow server's callers take null for none).
	 */
	public WorkItemStruct getWorkItemWIId(long workitemid) throws DbOperationFailed
	{
		WorkItemStruct wi = super.getWorkItemWIId(workitemid);
		if (wi == null)
			throw new DbOperationFailed(ErrorMessage.DATABASE_RETRIEVE_FAILED, String.valueOf(workitemid));
		return wi;
	}

	/**
	 * The ids of the work items of the activity that the given work item belongs to (the engine
	 * hands a work item id), in the order of their responsibles, as getActivityResponsibles lists
	 * them: the engine pairs the two lists.
	 */
	public long[] getActivityWorkItemIds(long workItemId) throws DbOperationFailed
	{
		return longs("SELECT workItemId FROM WorkItem WHERE activityInstanceId = (SELECT activityInstanceId FROM WorkItem WHERE workItemId = ?)"
				+ " ORDER BY responsible, workItemId", p(workItemId));
	}

	public void closeConnection() throws DbOperationFailed
	{
		synchronized (this)
		{
			if (closed)
				return;
			closed = true;
		}
		synchronized (DbServiceImpl.class)
		{
			openConnections--;
		}
		super.closeConnection();
	}

	/**
	 * The timer instance of the id; an id with no row (as one just taken for a timer not yet
	 * stored, whose record the engine fills before it writes it) gives an empty record.
	 */
	public TimerInstanceStruct getTimerInstance(long timerInstId) throws DbOperationFailed
	{
		TimerInstanceStruct tis = super.getTimerInstance(timerInstId);
		return tis != null ? tis : new TimerInstanceStruct();
	}

	public String toString()
	{
		return "DbServiceImpl(" + methodName + ")";
	}
}
