package com.belnonex.iflow.server.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct;
import com.belnonex.iflow.dbadapter.dataobjects.OrderByStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.server.dataobjects.TWFFilter;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.impl.definitionsimpl.TWFProcessDefinitionImpl;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationAgentImpl;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationEngine;
import com.belnonex.iflow.server.impl.serverimpl.ConnectorUserAgentImpl;
import com.belnonex.iflow.server.impl.serverimpl.TWFElementIteratorImpl;
import com.belnonex.iflow.server.impl.serverimpl.UserAgentImpl;
import com.belnonex.iflow.server.intf.ConnectorUserAgent;
import com.belnonex.iflow.server.intf.NotificationAgent;
import com.belnonex.iflow.server.intf.TWFElementIterator;
import com.belnonex.iflow.server.intf.TWFProcessDefinition;
import com.belnonex.iflow.server.intf.UserAgent;
import com.belnonex.iflow.common.ErrorMessage;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.server.UnicastRemoteObject;

/**
 * Creates the server's session objects and exports the remote ones over RMI (JRMP) on RMIExPort.
 * The objects themselves are returned: RMI hands their stubs to clients, and calls made inside
 * the server stay local.
 */
public final class TransportFactory
{
	private static DebugLog dLog = new DebugLog("TransportFactory");

	/**
	 * The services of the running server: set by the bootstrap, or taken from the notification
	 * engine when the ServerImpl constructor creates the notification agent.
	 */
	public static ServerEnvServices svcs = null;

	/**
	 * Source of the iterators' object ids, unique within this server.
	 */
	private static long nextIteratorId = 0;

	private TransportFactory()
	{
	}

	public static UserAgent createUserAgent(String name, String password, long clientId) throws ServerOperationFailed
	{
		UserAgentImpl ua = new UserAgentImpl(name, password, svcs, clientId, false);
		export(ua, "createUserAgent");
		return ua;
	}

	public static UserAgent createAdminUserAgent(String name, String password, long clientId) throws ServerOperationFailed
	{
		UserAgentImpl ua = new UserAgentImpl(name, password, svcs, clientId, true);
		export(ua, "createAdminUserAgent");
		return ua;
	}

	public static ConnectorUserAgent createConnectorUserAgent(String name, String password, long clientId) throws ServerOperationFailed
	{
		ConnectorUserAgentImpl ua = new ConnectorUserAgentImpl(name, password, svcs, clientId);
		export(ua, "createConnectorUserAgent");
		return ua;
	}

	/**
	 * Withdraws the agent from RMI; calls on its stubs fail from then on.
	 */
	public static void destroyUserAgent(UserAgent ua)
	{
		if (ua == null)
			return;
		try
		{
			UnicastRemoteObject.unexportObject(ua, true);
		}
		catch (NoSuchObjectException e)
		{
			if (DebugLog.TRACE_INF) dLog.prn("destroyUserAgent: " + e);
		}
	}

	/**
	 * Creates and exports the notification agent over the given engine.
	 */
	public static NotificationAgent createNotificationAgent(NotificationEngine ne) throws ServerOperationFailed
	{
		if (svcs == null)
			svcs = ne.svcs;
		NotificationAgentImpl agent = new NotificationAgentImpl(ne);
		export(agent, "createNotificationAgent");
		return agent;
	}

	/**
	 * A database iterator over dbObjects; each gets an object id of its own.
	 */
	public static TWFElementIterator createElementIterator(String dbObjects, CriteriaStruct[] selectConditions,
			String[] projection, OrderByStruct[] orderBy, TWFFilter filter) throws ServerOperationFailed
	{
		TWFElementIteratorImpl iter = new TWFElementIteratorImpl(dbObjects, selectConditions, projection, orderBy, svcs, filter);
		long id;
		synchronized (TransportFactory.class)
		{
			id = ++nextIteratorId;
		}
		iter.setObjectId(id);
		return iter;
	}

	/**
	 * Stores a new process definition in the given state for the given owner and returns it,
	 * held by the life cycle controller.
	 *
	 * @param processTypeId the process type, 0 for the regular process
	 */
	public static TWFProcessDefinition createProcessDefinition(ProcessDefinitionStruct pds, int state, String clientContext,
			long processTypeId, String owner) throws ServerOperationFailed
	{
		return TWFProcessDefinitionImpl.create(svcs, pds, state, clientContext, processTypeId, owner);
	}

	private static void export(Remote obj, String methodName) throws ServerOperationFailed
	{
		try
		{
			UnicastRemoteObject.exportObject(obj, SystemEnvironment.vRMIExPort);
		}
		catch (Exception e)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DDFRAMEWORKADAPTER_INITIALIZATION_FAILED, e);
			dLog.prn(DebugLog.ERR, methodName + ": " + sof);
			throw sof;
		}
	}
}
