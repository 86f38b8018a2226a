package com.belnonex.iflow.server.impl.common;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionVersionStruct;
import com.belnonex.iflow.dbadapter.impl.DbConnectionImpl;
import com.belnonex.iflow.dbadapter.intf.DbAdapter;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.ddframework.intf.DdFramework;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.filelistener.FileListener;
import com.belnonex.iflow.kpilistener.KPIListener;
import com.belnonex.iflow.notificationadapters.emailadapter.intf.EmailAdapter;
import com.belnonex.iflow.server.dataobjects.ProcessDefinitionStatesEnum;
import com.belnonex.iflow.server.impl.actionagent.AgentManager;
import com.belnonex.iflow.server.impl.globalnotification.GNAgent;
import com.belnonex.iflow.server.impl.memorymgmt.LifeCycleController;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationEngine;
import com.belnonex.iflow.server.impl.serverimpl.Authenticator;
import com.belnonex.iflow.server.impl.serverimpl.ObjectIDFactory;
import com.belnonex.iflow.server.impl.serverimpl.TriggerHandler;
import com.belnonex.iflow.server.impl.timerfactoryimpl.EnactmentTimerTask;
import com.belnonex.iflow.server.impl.timerfactoryimpl.TimerEngine;
import com.belnonex.iflow.server.impl.wfengine.FlowEngine;
import com.belnonex.iflow.server.intf.NotificationAgent;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * The services of one running server, filled by the bootstrap and the ServerImpl constructor and
 * handed to every part of the server.
 */
public class ServerEnvServices implements Serializable
{
	/**
	 * The context under which the server itself acts (never a client id, which are numbers).
	 */
	private static final String SERVER_CONTEXT = "@@TWFServer";

	/**
	 * The database adapter, shared by every part of the server.
	 */
	public static DbAdapter dbAdapter;

	public SystemEnvironment sysEnv;
	public ErrorMessage em;

	// directory and document services
	public DdFramework ddFramework;
	public long ddFrameworkClientId;
	public DirSession dirSession;

	// notification adapters; the SMS adapter is optional (null)
	public EmailAdapter smtpEmailAdapter;
	public EmailAdapter smsAdapter;

	// the server's own parts, created by the ServerImpl constructor
	public ObjectIDFactory dbObjectIDFactory;
	public Authenticator au;
	public LifeCycleController lc;
	public FlowEngine fe;
	public TimerEngine te;
	public NotificationEngine ne;
	public NotificationAgent nm;
	public EnactmentTimerTask enactTimerTask;
	public GNAgent gna;
	public AgentManager agentMngr;
	public TriggerHandler trgrHandler;
	public KPIListener kpiListener;
	public FileListener fileListener;

	private transient DebugLog dLog = new DebugLog("ServerEnvServices");

	public ServerEnvServices()
	{
	}

	public String getServerContext()
	{
		return SERVER_CONTEXT;
	}

	public ObjectIDFactory getObjectIDFactory()
	{
		return dbObjectIDFactory;
	}

	/**
	 * Gives the connection back to the adapter; a failure is only logged.
	 */
	public void releaseConnectionLogErrors(DbConnection dbConn)
	{
		if (dbConn == null)
			return;
		try
		{
			dbAdapter.releaseConnection(dbConn);
		}
		catch (Exception e)
		{
			if (dLog == null) dLog = new DebugLog("ServerEnvServices");
			dLog.prn(DebugLog.ERR, "releaseConnectionLogErrors: " + e);
		}
	}

	/**
	 * Writes the process definition and keeps the version record of its label in step: the
	 * published id follows the state, and the latest version follows the highest version stored.
	 */
	public void updateProcessDefinition(ProcessDefinitionStruct pds, DbConnection dbConn) throws DbOperationFailed, RemoteException
	{
		writableDb(dbConn).updateProcessDefinition(pds);
		ProcessDefinitionVersionStruct ver = dbConn.getProcessDefinitionVersionStruct(pds.label);
		ver.label = pds.label;
		if (pds.state == ProcessDefinitionStatesEnum._Published)
			ver.publishedProcessDefinitionId = pds.processDefinitionId;
		else if (ver.publishedProcessDefinitionId == pds.processDefinitionId)
			ver.publishedProcessDefinitionId = -1;
		if (pds.majorVersion > ver.latestMajorVersion
				|| (pds.majorVersion == ver.latestMajorVersion && pds.minorVersion >= ver.latestMinorVersion))
		{
			ver.latestMajorVersion = pds.majorVersion;
			ver.latestMinorVersion = pds.minorVersion;
			ver.latestProcessDefinitionId = pds.processDefinitionId;
		}
		dbConn.createProcessDefinitionVersion(ver, pds.label);
	}

	/**
	 * Stores a new process definition with its parts.
	 */
	public void createProcessDefinition(ProcessDefinitionStruct pds, DbConnection dbConn) throws DbOperationFailed
	{
		writableDb(dbConn).createProcessDefinition(pds);
	}

	/**
	 * DbConnection does not declare the writes of whole process definitions; the in-process
	 * JDBC connection has them.
	 */
	private static DbConnectionImpl writableDb(DbConnection dbConn) throws DbOperationFailed
	{
		if (dbConn instanceof DbConnectionImpl)
			return (DbConnectionImpl) dbConn;
		throw new DbOperationFailed(ErrorMessage.DATABASE_CONNECTION_FAILED, "process definitions need the in-process database adapter");
	}
}
