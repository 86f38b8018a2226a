package com.belnonex.iflow.model.wfcore.istp;

import com.belnonex.iflow.common.ProcessEditStruct;
import com.belnonex.iflow.common.Queue;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.model.util.Env;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.wfcore.NtfxDispatcher;
import com.belnonex.iflow.model.wfcore.NtfxFilterer;
import com.belnonex.iflow.model.wfcore.ProcessDefinitionProxy;
import com.belnonex.iflow.model.wfcore.ProcessInstanceProxy;
import com.belnonex.iflow.model.wfcore.SQNtfxDispatcher;
import com.belnonex.iflow.model.wfcore.UserAgentProxy;
import com.belnonex.iflow.model.wfcore.UserAgentServiceProxy;
import com.belnonex.iflow.model.wfcore.WFSessionHeartBeat;
import com.belnonex.iflow.model.wfcore.ae.UserAgentProxyImpl;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.dataobjects.TimerStatusAtt;
import com.belnonex.iflow.server.dataobjects.WorkItemDetailStruct;
import com.belnonex.iflow.server.impl.common.NameValueSet;
import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;
import com.belnonex.iflow.server.intf.ConnectorUserAgent;
import com.belnonex.iflow.server.intf.NotificationPushObserver;
import com.belnonex.iflow.server.intf.Server;
import com.belnonex.iflow.server.intf.UserAgent;
import com.belnonex.iflow.serverle.impl.serverimpl.ServerImpl;
import com.belnonex.iflow.common.ErrorMessage;

import java.applet.Applet;
import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/** Class implementing UserAgentServiceProxy. The methods in this class
 *  delegate the calls to the wrapped server object. If it the object has not been initialized, an
 *  exception id thrown back to the application which explains what sequence has to be done
 *  for initializing the objects.
 *
 */
public class UserAgentServiceProxyImpl implements UserAgentServiceProxy {

	/**
	 * Cached proxies keyed by server name. getServer passes the same name as both server name and
	 * cache name, so shutdown can remove the entry by _serverName.
	 */
	private static Hashtable servers = new Hashtable();
	private Hashtable clientTable = new Hashtable();
	/**
	 * Shared lock for getServer, resolveProperties, proxyLogin and proxyLogout. proxyLogin and
	 * proxyLogout call getServer while holding it, which works because Java monitors are
	 * reentrant.
	 */
	private static final Boolean syncObject=new Boolean(true);

	private Server _server = null;
	private String _serverName = null;
	private Properties _props = null;

	private WFSessionHeartBeat heartBeat = null;

	private Queue ntfxQ = null;
	private Queue sqntfxQ = null;
	private Hashtable ntfxFiltererSet = new Hashtable();
	private Vector ntfxDispatcherSet = new Vector();
	private SQNtfxDispatcher sqntfxDispatcher = null;
	private NotificationPushObserver ntfxAdapter = null;
	private NotificationPushObserver sqntfxAdapter = null;

    /** Default Constructor - does nothing
     */
	public UserAgentServiceProxyImpl() { }

	/** Returns the cached proxy for the named server, creating it if needed
	 */
	public UserAgentServiceProxy getServer(String serverName, Properties sysProps)
									 throws WFInternalException
	{
		// Held across lookup and construction so that two callers cannot both create a proxy for
		// the same name.
		synchronized(syncObject) {
			UserAgentServiceProxy server = null;

			try {
				Object obj = servers.get(serverName);
				if(obj == null) {
					server = new UserAgentServiceProxyImpl(serverName,sysProps,serverName);
				}
				else {
					server = (UserAgentServiceProxy)obj;
				}
			}catch(Exception e) {
				// Any construction failure, RemoteException included, reaches the caller as
				// WFInternalException 18351.
				WFInternalException wfie = new WFInternalException(ErrorMessage.CONNECTION_TO_SERVER_FAILED, e);
				throw wfie;
			}
			return server;
		}
	}

	public void refreshServer() throws ServerOperationFailed {
		Log.println(2, "istp.UserAgentServiceProxyImpl.refreshServer()");
		try{
			// Resolving again installs a new server object. Adapters that already exist are
			// registered with it, and the observer ids it returns replace the old ones, which
			// belonged to the previous server.
			ModelConnector.resolveServer(_serverName, _props, this);
			if(ntfxAdapter != null) {
				long id = _server.registerNtfxAdapter(ntfxAdapter);
				ntfxAdapter.setObserverId(id);
			}
			if(sqntfxAdapter != null) {
				long id = _server.registerSQNtfxAdapter(sqntfxAdapter);
				sqntfxAdapter.setObserverId(id);
			}

		}catch(Exception e) {
			// Any failure, in resolving or in re-registering, is logged and rethrown as
			// ServerOperationFailed 18351.
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CONNECTION_TO_SERVER_FAILED, e);
			Log.println(0,sof.getMessage());
			throw sof;
		}
	}

	/** Constructor
	 */
	public UserAgentServiceProxyImpl(String name, Properties props, String cacheName)
		throws RemoteException,ServerOperationFailed,WFInternalException
	{
		Log.println(2, "istp.UserAgentServiceProxyImpl.UserAgentServiceProxyImpl()");

		_serverName = name;
		_props = props;

		// resolveServer receives this proxy and must leave _server set before it returns, because
		// the next statements call it.
		ModelConnector.resolveServer(_serverName, _props, this);

		String notificationEnabled = "false";
		notificationEnabled = _server.getServerOption("TWFServerProactiveNotification");
		// Queues, adapters and dispatchers are created only when this option equals "true",
		// ignoring case. Otherwise they all stay null.
		if(notificationEnabled.equalsIgnoreCase("true")) {

			this.ntfxQ = new Queue();
			this.sqntfxQ = new Queue();

			// Index 0 is the plain notification queue and index 1 the SQ queue. The adapters
			// returned at ntfxs[0] and ntfxs[1] are paired with them in the same order.
			Queue[] queues = new Queue[2];
			queues[0] = ntfxQ;
 			queues[1] = sqntfxQ;

			NotificationPushObserver[] ntfxs = ModelConnector.createNtfxAdapter(props, queues);

			ntfxAdapter = ntfxs[0];
			long id;
			id = _server.registerNtfxAdapter(ntfxAdapter);
			ntfxAdapter.setObserverId(id);

			startNtfxDisptchThrd(_props.getProperty("NtfxDispatcherThread"));

			sqntfxAdapter = ntfxs[1];
			id = _server.registerSQNtfxAdapter(sqntfxAdapter);
			sqntfxAdapter.setObserverId(id);

			startSQNtfxDisptchThrd();

		}
		// The proxy is cached only after every step above has succeeded. If the constructor
		// throws, no entry is left behind, and a later getServer tries again.
		servers.put(cacheName,this);
	}

	/** If no clients remain, this method releases the server proxy together with the shared
	 * caches and the notification resources
	 */
	private void shutdown() {
		Log.println(2,"istp.UserAgentServiceProxyImp.shutdown()");
		// Teardown runs only once the last client has left the client table. Until then this is a
		// no-op.
		if(clientTable.size() != 0)
			return;
		else {
			try{
				servers.remove(_serverName);

				// The process definition and process instance caches are static and shared by
				// every server proxy, so they are cleared only when the last cached proxy has been
				// removed.
				if (servers.isEmpty()) {
					if(ProcessDefinitionProxy.pdStructShare != null)
						ProcessDefinitionProxy.pdStructShare.clear();
					if(ProcessDefinitionProxy.pdCache != null)
						ProcessDefinitionProxy.pdCache.clear();
					if(ProcessInstanceProxy.piSharedStruct != null)
						ProcessInstanceProxy.piSharedStruct.clear();
					if(ProcessInstanceProxy.procInstCache != null)
						ProcessInstanceProxy.procInstCache.clear();
				}

				// Defaults to "false", so if the option cannot be read, the whole notification
				// teardown is skipped; the heartbeat is still stopped and the local cache cleared.
				String notificationEnabled = "false";
				try {
					notificationEnabled = _server.getServerOption("TWFServerProactiveNotification");
				}catch(Exception e) {
					Log.println(0,"Failure to communicate with the server : " + e);
				}
				// Each notification path is stopped in the same order: dispatcher threads first,
				// then the queue, then unregistration, then the adapter is destroyed. A failed
				// unregistration is only logged and does not stop the teardown.
				if(notificationEnabled.equalsIgnoreCase("true")) {

					/** Stop the SQ notification dispatcher **/
					this.sqntfxDispatcher.stopThread();

					this.sqntfxQ.shutdown();
					this.sqntfxQ = null;

					try{
						_server.unRegisterNtfxAdapter(this.sqntfxAdapter.getObserverId());
					}catch(Exception e) {
						Log.println(0,"Failure to unregister the notificiation adapter, " + e);
					}

					ModelConnector.destroyNtfxAdapter(sqntfxAdapter);

					/** Stop the ntfx dispatchers **/
					Enumeration e = ntfxDispatcherSet.elements();
					if(e != null) {
						while(e.hasMoreElements()) {
							NtfxDispatcher ntfx = (NtfxDispatcher) e.nextElement();
							ntfx.stopThread();
							ntfx = null;
						}
						// The queue is shut down and then replaced with an empty one, so ntfxQ is
						// not null afterwards.
						this.ntfxQ.shutdown();
						ntfxQ = new Queue();
					}

					try{
						_server.unRegisterNtfxAdapter(this.ntfxAdapter.getObserverId());
					}catch(Exception sqe) {
						Log.println(0,"Failure to unregister the sequence notificiation adapter, " + sqe);
					}

					ModelConnector.destroyNtfxAdapter(ntfxAdapter);

					/** clear the filterers and dispatchers **/
					ntfxFiltererSet.clear();
					ntfxDispatcherSet.clear();
				}

				// The heartbeat thread, started in setWrappedObject, is stopped whether or not
				// notifications are enabled.
				if(heartBeat != null) {
					heartBeat.stopThread();
					heartBeat.interrupt();
					heartBeat = null;
				}
			}finally {

				((ServerImpl)_server).clearLocalCache(false);
			}
		}
	}

	public Properties resolveProperties(Applet applet, Properties props, String[] args)
										throws WFInternalException
	{
		Log.println(2,"istp.UserAgentServiceProxyImp.resolveProperties()");
		synchronized(syncObject) {
			return ModelConnector.resolveProperties(applet, props, args);
		}
	}

	public Server getWrappedObject() {
		Log.println(2,"istp.UserAgentServiceProxyImp.getWrappedObject()");
		return _server;
	}

	public void setWrappedObject(Server server)	throws WFInternalException {
		Log.println(2,"istp.UserAgentServiceProxyImp.setWrappedObject()");
		this._server=server;
		// The heartbeat thread is created and started once per proxy. Later calls, such as those
		// made during refreshServer, only swap the wrapped server.
		if(heartBeat == null) {
			this.heartBeat = new WFSessionHeartBeat(this);
			heartBeat.start();
		}
	}

	public String getServerName() {
		Log.println(2,"istp.UserAgentServiceProxyImp.getServerName()");
		return _serverName;
	}

	public void setServerName(String serverName) {
		Log.println(2,"istp.UserAgentServiceProxyImp.setServerName()");
		_serverName = serverName;
	}

	public String[] getListOfServers(Properties props) throws WFServerException,WFInternalException,ModelInternalException {
		Log.println(2,"istp.UserAgentServiceProxyImp.getListOfServers()");
        if(props == null) {
            throw new ModelInternalException(ErrorMessage.MODEL_NOT_INITIALIZED, "Please complete the initialization sequence and retry");
        }
        String[] list = new String[1];
        // Always returns this one fixed entry. props is checked only for null.
        list[0] = "Micro Version Of IFlow";

        return list;
	}

	private synchronized void startNtfxDisptchThrd(String sdispThrdNo) {
		Log.println(2,"istp.UserAgentServiceProxyImp.startNtfxDisptchThrd()");
		int dispThrdNo = 1;

		if(sdispThrdNo != null) {

			// A non-numeric value throws NumberFormatException. An absent value gives 1
			// dispatcher, and values below 1 are raised to 1. Example: "0" gives 1 dispatcher and
			// "3" gives 3, numbered 0 to 2.
			dispThrdNo = new Integer(sdispThrdNo).intValue();
			if(dispThrdNo < 1) { dispThrdNo = 1; }
		}
		NtfxDispatcher dispatcher;

		for(int i=0;i<dispThrdNo;i++) {
			// All plain dispatchers take from the same queue and share the same filterer table.
			// Filterers added later are therefore seen by every dispatcher.
			dispatcher = new NtfxDispatcher(this.ntfxQ,i,ntfxFiltererSet);
			ntfxDispatcherSet.addElement(dispatcher);
			dispatcher.start();
		}
	}

	private synchronized void startSQNtfxDisptchThrd()
		throws WFInternalException {
		Log.println(2,"istp.UserAgentServiceProxyImp.startSQNtfxDisptchThrd()");
		// The SQ queue always has exactly one dispatcher.
		sqntfxDispatcher = new SQNtfxDispatcher(sqntfxQ,1);
		sqntfxDispatcher.start();
	}


	/** Method to log in the user by invoking the login operation on the server. A signature built
	 *  from the client version, build and user name is passed together with the password. The
	 *  returned UserAgent is wrapped in a UserAgentProxy, which is registered in the client table
	 *  and returned to the caller. On a lost connection the server is resolved again and the
	 *  login is retried.
	 */
	public UserAgentProxy login(String name, String password, WFSession wfs, UserAgentProxy uaProxy)
		throws RemoteException, ServerOperationFailed
	{
		Log.println(2,"istp.UserAgentServiceProxyImp.login()");
		UserAgentProxy userAgentProxy;

		long oldClientId = -1;
		// With no existing proxy a fresh one is made, and -1 stands for having no earlier client
		// id.
		if(uaProxy == null) { userAgentProxy = new UserAgentProxyImpl(wfs); }
		else {
			userAgentProxy = uaProxy;
			oldClientId = userAgentProxy.getLocalClientId();
		}

		// Sent as "Version=<vVersion>,Build=<vBuild>,<name>", so the server receives the client
		// version and build in the same string as the user name.
		String userSignature = "Version="+Env.vVersion+",Build="+Env.vBuild+","+name;

		boolean flag = true;

		// Retries without limit for as long as the server reports ConnectException and
		// refreshServer succeeds. Any other RemoteException, or a failed refresh, ends the loop by
		// propagating.
		while(flag) {
			try{
				UserAgent ua = _server.login(userSignature, password);
				userAgentProxy.setWrappedObject(ua);
				Long oldUserId = new Long(oldClientId);
				// A re-login through an existing proxy moves its client table entry from the old
				// client id to the new one. For a new proxy the old id is -1, so the removal finds
				// nothing.
				this.clientTable.remove(oldUserId);
				Long userId = new Long(ua.getClientId());
				this.clientTable.put(userId, userAgentProxy);
				flag = false;
			}catch(ConnectException ce) { refreshServer(); }

		}
		return userAgentProxy;
	}

	public UserAgentProxy adminLogin(String name, String password, WFSession wfs, UserAgentProxy uaProxy)
		throws RemoteException, ServerOperationFailed
	{
		Log.println(2,"istp.UserAgentServiceProxyImp.adminLogin()");
		UserAgentProxy userAgentProxy;
		long oldClientId = -1;
		if(uaProxy == null) { userAgentProxy = new UserAgentProxyImpl(wfs); }
		else {
			userAgentProxy = uaProxy;
			oldClientId = userAgentProxy.getLocalClientId();
		}
		String userSignature = "Version="+Env.vVersion+",Build="+Env.vBuild+","+name;
		boolean flag = true;
		// As login, but the server checks that the user holds the admin role.
		while(flag) {
			try{
				UserAgent ua = _server.adminLogin(userSignature, password);
				userAgentProxy.setWrappedObject(ua);
				this.clientTable.remove(new Long(oldClientId));
				this.clientTable.put(new Long(ua.getClientId()), userAgentProxy);
				flag = false;
			}catch(ConnectException ce) { refreshServer(); }
		}
		return userAgentProxy;
	}

    /** Method to log in the Connector user by invoking the connectorLogin operation on the server.
     *  The returned ConnectorUserAgent is wrapped in a new UserAgentProxy, which is registered in
     *  the client table and returned to the caller. On a lost connection the server is resolved
     *  again and the login is retried.
     */
    public UserAgentProxy connectorLogin(String name, String password, WFSession wfs)
            throws RemoteException, ServerOperationFailed
    {
        Log.println(2,"istp.UserAgentServiceProxyImp.connectorLogin()");
        ConnectorUserAgent ua;
        String userSignature = "Version="+Env.vVersion+",Build="+Env.vBuild+","+name;
        UserAgentProxy userAgentProxy = new UserAgentProxyImpl(wfs);
        boolean flag = true;
        while(flag) {
            try{
                ua = _server.connectorLogin(userSignature, password);
                userAgentProxy.setWrappedObject(ua);
                Long userId = new Long(ua.getClientId());
                // Unlike login, there is no earlier entry to remove, because the proxy is always
                // new.
                this.clientTable.put(userId, userAgentProxy);
                flag = false;
            }catch(ConnectException ce) { refreshServer(); }
        }
        return userAgentProxy;
    }

	/** Remove a user agent proxy from the list caused by a logout
	 */
	public void removeUserAgentProxy(long userId) {
		Log.println(2,"istp.UserAgentServiceProxyImp.removeUserAgentProxy() " + userId);
		// Removing the client first lets shutdown see an empty table when this was the last
		// client.
		clientTable.remove(new Long(userId));
		shutdown();
	}

	public void sendPulse() {
		Log.println(2,"istp.UserAgentServiceProxyImpl.sendPulse()" );
		// Only logs. No call is made to the server.
		if(this._server == null) { Log.println(2,"SessionHeartBeat time : NULL server"); return; }
	}

	public void removeNtfxFilterer(String key) {
		Log.println(2,"istp.UserAgentServiceProxyImpl.removeNtfxFilterer()");
		ntfxFiltererSet.remove(key);
	}

	public void addNtfxFilterer(String key,NtfxFilterer filterer){
		Log.println(2,"istp.UserAgentServiceProxyImpl.addNtfxFilterer()");
		ntfxFiltererSet.put(key,filterer);
	}

	public void registerSQListener(long id, NtfxFilterer filterer) {
		Log.println(2,"istp.UserAgentServiceProxyImpl.registerSQListener()");
		sqntfxDispatcher.registerListner(id, filterer);
	}

	public void unRegisterSQListener(long id, NtfxFilterer filterer) {
		Log.println(2,"istp.UserAgentServiceProxyImpl.unRegisterSQListener()");
		sqntfxDispatcher.unRegisterListner(id, filterer);
	}

	public int getHeartBeatInterval() throws RemoteException {
		Log.println(2,"istp.UserAgentServiceProxyImpl.getHeartBeatInterval()");
		return _server.getHeartBeatInterval();
	}

	public synchronized ProcessInstanceProxy getProcessInstanceFromWIDStruct(WorkItemDetailStruct widStruct,
			 UserAgentProxy userAgent, String context)
			throws WFServerException {
		Log.println(2,"istp.UserAgentServiceProxyImpl.getProcessInstanceFromWIDStruct()");
		long processInstanceId=0;
		try{
			return ProcessInstanceProxy.getProcInstProxy(widStruct.processInstanceId, userAgent, context);
		}
		catch (Exception e)
		{
			WFServerException sof=new WFServerException(ErrorMessage.GET_PROCESS_INSTANCE_FAILED,e);
			Log.println(0,"istp.UserAgentServiceProxyImpl.getProcessInstanceFromWIDStruct: "+sof);
			throw sof;
		}
	}

	public NameValueSet convertFromByteArrayOrXML(byte[] byteArray) throws ServerOperationFailed {
		Log.println(2,"istp.UserAgentServiceProxyImpl.convertFromByteArrayOrXML()");
     try {
           // The bytes are decoded as UTF-8 before parsing. Any failure, including a null array,
           // is rethrown as ServerOperationFailed 10017.
           return (NameValueSet) NameValueSet.convertFromXML(new String(byteArray, "UTF-8"));
     } catch (Exception pde) {
           ServerOperationFailed sof=new ServerOperationFailed(ErrorMessage.XML_PARSING_FAILED,pde);
           Log.println(0,"ModelConnector.convertFromByteArrayOrXML: "+sof);
           throw sof;
     }
	}

	/** This method is used to convert NameValueSet into byte array
	 * @param nameValueSet data structure to be converted
	 * @return byteArray byte representation of nameValueSet
	 * @throws ServerOperationFailed
	 */
       public byte[] convertToByteArrayOrXML(NameValueSet nameValueSet)
                    throws ServerOperationFailed {
      Log.println(2,
              "istp.UserAgentServiceProxyImpl.convertToByteArrayOrXML()");

      try {
              // Encoded as UTF-8, matching the decoding in convertFromByteArrayOrXML.
              return NameValueSet.convertToXML(nameValueSet).getBytes("UTF-8");
      } catch (Exception pde) {
              ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.XML_PARSING_FAILED, pde);
              Log.println(0, "ModelConnector.convertToByteArrayOrXML: " + sof);
              throw sof;
      }
}
	/**
	 * Get timer information for ACTIVITY of a PROCESS
	 *
	 * @param procInstStruct	ProcessInstanceStruct object
	 * @param userAgentProxy		UserAgentProxy object
	 * @param processInstanceId 		Parameter of processInstId
	 * @param activityInstanceId		Parameter of activityInstanceId
	 * @param clientContext		client context
     * @return an array of TimerStatusAtt
	 * @throws RemoteException
	 * @throws ServerOperationFailed
	 */
    public TimerStatusAtt[] getActivityTimers(ProcessInstanceProxy piProxy,
                                              ProcessInstanceStruct procInstStruct,
                                              UserAgentProxy userAgentProxy,
                                              long processInstanceId,
                                              long activityInstanceId,
                                              String clientContext)
                                              throws RemoteException, ServerOperationFailed {
	    Log.println(2,"istp.UserAgentServiceProxyImpl.getActivityTimers()");
        return userAgentProxy.piGetActivityTimers(processInstanceId, activityInstanceId, clientContext);
    }

	/**
	 * Get timer information for PROCESS
	 *
	 * @param procInstStruct	ProcessInstanceStruct object
	 * @param userAgentProxy		UserAgentProxy object
	 * @param processInstanceId 		Parameter of processInstId
	 * @param clientContext		client context
     * @return an array of TimerStatusAtt
	 * @throws RemoteException
	 * @throws ServerOperationFailed
	 */
    public TimerStatusAtt[] getProcessTimers(ProcessInstanceProxy piProxy,
                                             ProcessInstanceStruct procInstStruct,
                                             UserAgentProxy userAgentProxy,
                                             long processInstanceId,
                                             String clientContext)
                                             throws RemoteException, ServerOperationFailed {
	    Log.println(2,"istp.UserAgentServiceProxyImpl.getProcessTimers()");
        return userAgentProxy.piGetProcessTimers(processInstanceId, clientContext);
    }

	/**
	 * Delete a PROCESS level timer specified with processInstId and timer definition Id
	 *
	 * @param procEditStruct		ProcessEditStruct object
	 * @param userAgentProxy		UserAgentProxy object
	 * @param processInstanceId			Parameter of processInstId
	 * @param timerDefinitionId			timer definition Id of a PROCESS timer
	 * @param clientContext		client context
	 * @throws RemoteException
	 * @throws ServerOperationFailed
	 */
    public void deleteProcessTimer(ProcessInstanceProxy piProxy,
                                   ProcessEditStruct procEditStruct,
                                   ProcessDefinitionProxy privateProcDefProx,
                                   Vector deletedTimerInstId,
                                   UserAgentProxy userAgentProxy,
                                   long processInstanceId,
                                   long timerDefinitionId,
                                   String clientContext)
                                   throws RemoteException, ServerOperationFailed {
	    Log.println(2,"istp.UserAgentServiceProxyImpl.deleteProcessTimer()");
        userAgentProxy.piDeleteProcessTimer(processInstanceId, timerDefinitionId, clientContext);
       	// Set only after the server call returns, so a failed delete leaves the flag unchanged.
       	procEditStruct.processStructureModified = true;
    }

	/**
	 * Delete an ACTIVITY level timer specified by processInstId, activityDefinitionId and timerDefinitionId
	 *
	 * @param procEditStruct		ProcessEditStruct object
	 * @param userAgentProxy		UserAgentProxy object
	 * @param processInstanceId			Parameter of processInstId
	 * @param activityDefinitionId		Parameter of activityDefinitionId
	 * @param timerDefinitionId			timer definition Id of a ACTIVITY timer
	 * @param clientContext		client context
	 * @throws RemoteException
	 * @throws ServerOperationFailed
	 */
    public void deleteActivityTimer(ProcessInstanceProxy piProxy,
                                    ProcessEditStruct procEditStruct,
                                    ProcessDefinitionProxy privateProcDefProx,
                                    Vector deletedTimerInstId,
                                    UserAgentProxy userAgentProxy,
                                    long processInstanceId,
                                    long activityDefinitionId,
                                    long timerDefinitionId,
                                    String clientContext)
                                    throws RemoteException, ServerOperationFailed {
	    Log.println(2,"istp.UserAgentServiceProxyImpl.deleteActivityTimer()");
        userAgentProxy.piDeleteActivityTimer(processInstanceId, activityDefinitionId, timerDefinitionId, clientContext);
       	// Set only after the server call returns, so a failed delete leaves the flag unchanged.
       	procEditStruct.processStructureModified = true;
    }

	/** This method will delete a certain timer which specified by a timerInstanceId
	 * @param procEditStruct ProcessEditStruct object
	 * @param userAgentProxy UserAgentProxy object
	 * @param processInstanceId Process Instance id
	 * @param timerInstanceId Timer Instance id of certain timer
	 * @param clientContext It is ClientContext information which will be passed to the server and if there are no clientContext, it should be null.
	 * @throws RemoteException for server access failures
     * @throws ServerOperationFailed see details in the exception messages
     */
    public void deleteProcessTimerInstance(ProcessEditStruct procEditStruct,
                                           Vector deletedTimerInstId,
                                           UserAgentProxy userAgentProxy,
                                           long processInstanceId,
                                           long timerInstanceId,
                                           String clientContext)
                                           throws RemoteException, ServerOperationFailed {
	    Log.println(2,"istp.UserAgentServiceProxyImpl.deleteProcessTimerInstance()");
        userAgentProxy.piDeleteProcessTimerInstance(processInstanceId, timerInstanceId, clientContext);
       	// Set only after the server call returns, so a failed delete leaves the flag unchanged.
       	procEditStruct.processStructureModified = true;
	}

	public String dumpServerStatistics() throws RemoteException, ServerOperationFailed {
		Log.println(2,"istp.UserAgentServiceProxyImpl.dumpServerStatistics()");
		return null;
	}

	public void postDummySQEvent(Vector listOfIds) {
		// One Modify event is built per id, and every element must be a Long. When notifications
		// are disabled the queue is null and the events are dropped.
		for(int i = 0; i < listOfIds.size(); i++) {
			SQNotificationData nd = new SQNotificationData();
			nd.eventType = NotificationTypeEnum.Modify.value();
			nd.eventClass = NotificationClassEnum.Any.value();
			nd.procInstId = (Long)listOfIds.get(i);
			// A fixed sequence id of -100 is used for every event posted here.
			nd.sequenceId = -100;
			nd.objectType = NotificationClassEnum.ProcessInstance.value();
			nd.receivedTime = System.currentTimeMillis();
			if (this.sqntfxQ != null) {
				this.sqntfxQ.append(nd);
			}
		}
	}

	public Hashtable proxyLogin(String serverName, Properties sysProps, String name, String password, WFSession wfs,
			UserAgentProxy uaProxy, boolean isAdminLogin)
		throws RemoteException, ServerOperationFailed, WFInternalException {
		synchronized(syncObject) {
			// get server, login, return as a Hashtable;
			String serverProxyKey = "SERVER_PROXY";
			String userAgentProxyKey = "USERAGENT_PROXY";

			// May construct and cache a new server proxy if none exists yet under this name.
			UserAgentServiceProxy serverProxy = getServer(serverName,sysProps);
			UserAgentProxy userAgentProxy = null;
			if(isAdminLogin) {
				userAgentProxy = serverProxy.adminLogin(name,password,wfs,uaProxy);
			}else {
				userAgentProxy = serverProxy.login(name,password,wfs,uaProxy);
			}
			// A login that returns null is reported as WFInternalException 18351 instead of an
			// incomplete table.
			if(serverProxy == null || userAgentProxy == null) {
				throw new WFInternalException(ErrorMessage.CONNECTION_TO_SERVER_FAILED);
			}
			Hashtable serverInfo = new Hashtable();
			serverInfo.put(serverProxyKey,serverProxy);
			serverInfo.put(userAgentProxyKey,userAgentProxy);
			return serverInfo;
		}
	}

	public void proxyLogout(String serverName, Properties sysProps, UserAgentProxy uaProxy, long userId, boolean forced)
		throws RemoteException, ServerOperationFailed, WFInternalException {
		synchronized(syncObject) {
			// getServer may construct a new proxy here if none is cached under this name.
			UserAgentServiceProxy uasp = getServer(serverName,sysProps);
			if(forced) {
				uaProxy.forceLogout(userId,null);
			}else {
				uaProxy.logout();
			}
			// Called after the logout so that the last client's removal can trigger shutdown.
			uasp.removeUserAgentProxy(userId);
		}
	}
}
