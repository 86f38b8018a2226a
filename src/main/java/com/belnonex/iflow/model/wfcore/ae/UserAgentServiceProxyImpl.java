package com.belnonex.iflow.model.wfcore.ae;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.Queue;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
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
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;
import com.belnonex.iflow.server.intf.ConnectorUserAgent;
import com.belnonex.iflow.server.intf.NotificationPushObserver;
import com.belnonex.iflow.server.intf.UserAgent;

import java.applet.Applet;
import java.rmi.ConnectException;
import java.rmi.MarshalException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The UserAgentServiceProxyImpl is the class that has to be used by the APM
 * Model to get a reference to the UserAgent which in turn gives a reference
 * to all the other interface it supports.
 */
public class UserAgentServiceProxyImpl implements UserAgentServiceProxy {

    /**
     * Shared by every instance and keyed by server name. getServer reads it and the constructor it
     * calls fills it, both while holding syncObject.
     */
    private static Hashtable servers = new Hashtable();

    /**
     * Maps a client id (as Long) to its UserAgentProxy. shutdown tears down notification only once
     * this table is empty.
     */
    private Hashtable clientTable = new Hashtable();

    //to synchronize the access to the servers table
    private final static Boolean syncObject = new Boolean(true);

    /** reference to the wrapped Server object*/
    private com.belnonex.iflow.server.intf.Server _server = null;

    /** the iFlow Server name*/
    private String _serverName = null;

    /** the Properties Object passed by the user*/
    private Properties _props = null;

    /** The HeartBeat performed for the Server login sessions*/
    private WFSessionHeartBeat heartBeat = null;

    /** the Notification Dispatching Queue*/
    private Queue ntfxQ = null; //wFlow or workflow notification
    /**
     * Stays null when DisableNotification is "true". The same holds for sqntfxDispatcher and both
     * adapters, which is why registerSQListener and postDummySQEvent check for null.
     */
    private Queue sqntfxQ = null; //sequence or workItem notification

    /** the Notification FIltering Hashtable*/
    private Hashtable ntfxFiltererSet = new Hashtable();

    private Vector ntfxDispatcherSet = new Vector();

    private SQNtfxDispatcher sqntfxDispatcher = null;

    //The reference to the NotificationAdapter object created for this UserAgent
    private com.belnonex.iflow.server.intf.NotificationPushObserver ntfxAdapter = null;
    private com.belnonex.iflow.server.intf.NotificationPushObserver sqntfxAdapter = null;

    /**
     * An instance made here has no server or name. getServer, resolveProperties and
     * getListOfServers use no instance state, so they can be called on it.
     */
    public UserAgentServiceProxyImpl() {
    }

    /**
     * getServer - connects to iFlow Server and returns the cached or newly created proxy
     *
     * @throws WFInternalException if remote object lookup failed
     * @returns UserAgentServiceProxy
     */
    public UserAgentServiceProxy getServer(String serverName, Properties sysProps) throws WFInternalException {

        // We need to do a synchronize here to prevent multithreading problems
        synchronized (syncObject) {
            // A cached proxy is returned as is; sysProps only matter when a new proxy is built. A
            // null serverName makes Hashtable.get throw, and that is reported as error 18351.
            UserAgentServiceProxy server = null;
            try {

                // Look for a valid connection to the server in the in the cache.
                Object obj = servers.get(serverName);

                if (obj == null) {

                    //If no server connection exists, creare a new one.
                    server = new UserAgentServiceProxyImpl(serverName, sysProps, serverName);

                } else {
                    server = (UserAgentServiceProxy) obj;
                }

            } catch (Exception e) {
                // Every failure, including RemoteException or ServerOperationFailed from the
                // constructor, is turned into WFInternalException 18351.
                WFInternalException wfie = new WFInternalException(ErrorMessage.CONNECTION_TO_SERVER_FAILED, e);

                throw wfie;
            }

            return server;
        }
    }

    public void refreshServer() throws ServerOperationFailed {
        try {
            // After the server reference is resolved again, the existing adapters are registered
            // with the server again and take the new observer ids. Only the adapters that exist
            // are registered, so nothing is registered when notification is disabled.
            ModelConnector.resolveServer(_serverName, _props, this);

            long id;
            //register the notification adapter, whenever the contact with iFlow
            //server is restored.
            if (ntfxAdapter != null) {
                id = _server.registerNtfxAdapter(ntfxAdapter);
                ntfxAdapter.setObserverId(id);
            }

            //Register the sequence notification adapter
            if (sqntfxAdapter != null) {
                id = _server.registerSQNtfxAdapter(sqntfxAdapter);
                sqntfxAdapter.setObserverId(id);
            }

        } catch (Exception e) {
            // Any failure becomes ServerOperationFailed 18351. Only that message is logged; the
            // original exception is not passed on.
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CONNECTION_TO_SERVER_FAILED);
            Log.println(0, sof.getMessage());
            throw sof;
        }

    }

    /**
     * UserAgentServiceProxyImpl - creates a proxy to connect to iFlow Server interface to
     * provides an interface to APM Model layer
     *
     * @param name      - the iFlow Server name
     * @param props     - the system Properties which would contains the
     *                  JNDI URL, initial context class name etc.
     * @param cacheName - the key under which this proxy is cached
     * @throws RemoteException, ServerOperationFailed if the remote object lookup
     *                                                 are not successful
     */
    public UserAgentServiceProxyImpl(String name, Properties props,
                                     String cacheName) throws RemoteException, ServerOperationFailed, WFInternalException {

        _serverName = name;
        _props = props;

        // The lines below call methods on _server, so this call must leave it set.
        // setWrappedObject, which sets it, also starts the heart beat once.
        ModelConnector.resolveServer(_serverName, _props, this);

        // Insert this server in the cache.
        servers.put(cacheName, this);
        boolean constructed = false;
        try {
        // Get the RMI Export port for this server. It may be a server-specific port or a default one.
        String rmiExPort = _server.getServerOption("RMIExPort");

        if (!isNotificationDisabled(props)) {
            //Create the notification queue
            ntfxQ = new Queue();
            sqntfxQ = new Queue();
            Queue[] queues = new Queue[2];
            queues[0] = ntfxQ;
            queues[1] = sqntfxQ;
            // The adapters are read back by the same index as the queues: 0 for workflow
            // notifications, 1 for sequence notifications.
            NotificationPushObserver[] ntfxs = ModelConnector.createNtfxAdapter(props, queues, rmiExPort);
            ntfxAdapter = ntfxs[0];
            long id;
            //register the notification adapter
            id = _server.registerNtfxAdapter(ntfxAdapter);
            ntfxAdapter.setObserverId(id);

            //start a notification dispatch thread
            startNtfxDisptchThrd(_props.getProperty("NtfxDispatcherThread"));

            sqntfxAdapter = ntfxs[1];
            //Register the sequence notification adapter
            id = _server.registerSQNtfxAdapter(sqntfxAdapter);
            sqntfxAdapter.setObserverId(id);
            startSQNtfxDisptchThrd();
        }
        constructed = true;
        } finally {
            if (!constructed) {
                if (servers.get(cacheName) == this) {
                    servers.remove(cacheName);
                }
                if (heartBeat != null) {
                    heartBeat.stopThread();
                    heartBeat.interrupt();
                    heartBeat = null;
                }
            }
        }
    }


    /**
     * shutdown - terminates the interfaces to the iFlow Server.
     * It also cleans up the references to the iFlow server and Process
     * Instances created during the session.
     */
    private void shutdown() {
        Log.println(3, "UserAgentServiceProxy.shutdown()");

        // Teardown runs only when no client session is left for this proxy. Otherwise the call
        // does nothing.
        if (clientTable.size() == 0) {
            servers.remove(_serverName);

            // If all the model layer server connections are closed close the connection
            // with the iFlow server too.
            if (servers.isEmpty()) {
                if (ProcessDefinitionProxy.pdStructShare != null) {
                    ProcessDefinitionProxy.pdStructShare.clear();
                }
                if (ProcessDefinitionProxy.pdCache != null) {
                    ProcessDefinitionProxy.pdCache.clear();
                }
                if (ProcessInstanceProxy.piSharedStruct != null) {
                    ProcessInstanceProxy.piSharedStruct.clear();
                }
                if (ProcessInstanceProxy.procInstCache != null) {
                    ProcessInstanceProxy.procInstCache.clear();
                }
            }

            // This is the same property check as in the constructor, so queues and dispatchers are
            // torn down only when they were set up. The heart beat is stopped after this branch,
            // whatever the property says.
            if (!isNotificationDisabled(_props)) {
                //stop the sequence notification dispatcher
                sqntfxDispatcher.stopThread();
                sqntfxQ.shutdown();
                sqntfxQ = null;

                //un-register the notification adapter
                try {
                    _server.unRegisterNtfxAdapter(sqntfxAdapter.getObserverId());
                } catch (Exception e) {
                    Log.println(0, "Failure to unregister the notificiation adapter, " + e);
                }
                ModelConnector.destroyNtfxAdapter(sqntfxAdapter);

                NtfxDispatcher ntfx;
                //let the Notification dispatcher and queue destroy
                Enumeration e = ntfxDispatcherSet.elements();
                if (e != null) {
                    while (e.hasMoreElements()) {
                        ntfx = (NtfxDispatcher) e.nextElement();
                        ntfx.stopThread();
                        ntfx = null;
                    }
                    ntfxQ.shutdown();
                    ntfxQ = null;
                }

                //un-register the notification adapter
                try {
                    _server.unRegisterNtfxAdapter(ntfxAdapter.getObserverId());
                } catch (Exception sqe) {
                    Log.println(0, "Failure to unregister the sequence notificiation adapter, " + sqe);
                }
                ModelConnector.destroyNtfxAdapter(ntfxAdapter);
                ntfxFiltererSet.clear();
                ntfxDispatcherSet.clear();
            }

            //stop the HeartBeat
            if (heartBeat != null) {
                heartBeat.stopThread();
                heartBeat.interrupt();
                heartBeat = null;
            }
        } // if (clientTable.size() == 0)
    }


    /**
     * this methos copies the Properties from the Properties object
     * @throws WFInternalException if Properties file load fails
     * @param props - the Properties object to be copied
     */
    public Properties resolveProperties(Applet applet, Properties props, String[] args) throws WFInternalException {
        // We need to do a synchronize here to prevent multithreading problems
        synchronized (syncObject) {
            return ModelConnector.resolveProperties(applet, props, args);
        }
    }


    /**
     * getWrappedObject - to get a reference to the wrapped iFlow server object
     *
     * @returns Server
     */
    public com.belnonex.iflow.server.intf.Server getWrappedObject() {
        return _server;
    }

    /**
     * setWrappedObject - to set a reference to the wrapped iFlow server object
     *
     * @param Server reference
     */
    public void setWrappedObject(com.belnonex.iflow.server.intf.Server server) throws WFInternalException {
        // Repeated calls replace the server reference but start the heart beat thread only once
        // per proxy.
        _server = server;

        //Start the SessionHeartBeat thread
        if (heartBeat == null) {
            heartBeat = new WFSessionHeartBeat(this);
            heartBeat.start();
        }
    }


    /**
     * getServerName - to get the name of the iFlow server
     *
     * @returns String
     */
    public String getServerName() {
        return _serverName;
    }

    /**
     * setServerName - to set the name of the iFlow Server
     *
     * @param serverName the iFlow Server name
     */
    public void setServerName(String serverName) {
        _serverName = serverName;
    }


    /**
     * getListOfServers - to get list of iFlow Servers bound to this JNDI root
     *
     * @param  props    - the system Properties which would contains the
     *                     JNDI URL, initial context class name etc.
     *
     * @throws WFServerException if an error while creating remote objects
     * @throws WFInternalException if Properties are not set or an error while server lookup
     * @throws ModelInternalException if Properties object given is null
     *
     * @returns String[] list of iFlow server names
     */
    public String[] getListOfServers(Properties props) throws WFServerException, WFInternalException, ModelInternalException {
        // A null props is rejected here with 18833 before any lookup.
        if (props == null) {
            throw new ModelInternalException(ErrorMessage.MODEL_NOT_INITIALIZED, "Please complete the initialization sequence and retry");
        }

        return ModelConnector.getListOfServers(props);
    }

    /**
     * start the notification Dispatcer threads
     *
     * @param sdispThrdNo the number of dispatcher threads to start
     */
    private synchronized void startNtfxDisptchThrd(String sdispThrdNo) {
        // The count comes from the NtfxDispatcherThread property. A null, non-numeric ("abc") or
        // below-one ("0", "-2") value gives one thread. "4" gives dispatchers 0 to 3, all reading
        // the same ntfxQ and sharing ntfxFiltererSet.
        int dispThrdNo = 1; //default dispatcher thread count
        NtfxDispatcher dispatcher;
        try {
            if (sdispThrdNo != null) {
                dispThrdNo = Integer.valueOf(sdispThrdNo).intValue();
                if (dispThrdNo < 1) {
                    dispThrdNo = 1; //minimum one dispatcher
                }
            }
        } catch (Exception e) {
            dispThrdNo = 1;
        }
        for (int i = 0; i < dispThrdNo; i++) {
            //start dispatchThrdNo of notification dispatcher
            dispatcher = new NtfxDispatcher(ntfxQ, i, ntfxFiltererSet);
            ntfxDispatcherSet.addElement(dispatcher);
            dispatcher.start();
        }
    }

    /**
     * start a notification Dispatcer thread for sequence notification
     */

    private synchronized void startSQNtfxDisptchThrd() throws WFInternalException {
        // Sequence notifications always get exactly one dispatcher thread.
        sqntfxDispatcher = new SQNtfxDispatcher(sqntfxQ, 1);
        sqntfxDispatcher.start();
    }

    /**
     * Creates a UserAgent on server side.
     * @param name - the user signature used to identify the user  this has to be in
     * the following format
     *    Location=hostname,sessionId=sessionidstring,userSignature=usersignature
     * @param password - the user password. This is optional information.
     *
     * @param wfs - WFSession reference to be used by WFSessionHeartBeat
     * to send Heart Beat signal to ModeServerImpl
     *
     * @throws ServerOperationFailed or RemoteException if the server returns an exception.
     */
    public UserAgentProxy login(String name, String password, WFSession wfs, UserAgentProxy uaProxy)
            throws RemoteException, ServerOperationFailed {

        UserAgent ua = null;
        long oldClientId = -1;
        // A new proxy has no earlier id, so -1 is removed; that leaves the table unchanged unless
        // some client holds id -1. On a re-login the proxy's old id entry is replaced by the new
        // one.
        if (uaProxy == null) {
            uaProxy = new UserAgentProxyImpl(wfs);
        } else {
            oldClientId = uaProxy.getLocalClientId();
        }

        // The caller's name is appended after the version and build fields. For example,
        // "Location=h,sessionId=s,userSignature=u" becomes
        // "Version=…,Build=…,Location=h,sessionId=s,userSignature=u".
        String userSignature = "Version=" + Env.vVersion + ",Build=" + Env.vBuild + "," + name;
        // There is no retry limit. The loop ends on success, or when handleConnectException
        // throws. After a lost connection is refreshed successfully, the login is tried again.
        while (true) {
            try {
                ua = _server.login(userSignature, password);
                uaProxy.setWrappedObject(ua);
                clientTable.remove(new Long(oldClientId));
                clientTable.put(new Long(ua.getClientId()), uaProxy);
                return uaProxy;

            } catch (Exception e) {
                handleConnectException(e);
            }
        }

    }

    /**
     * Creates a admin UserAgent on server side.
     * @param name - the user signature used to identify the user  this has to be in
     * the following format
     *    Location=hostname,sessionId=sessionidstring,userSignature=usersignature
     * @param password - the user password. This is optional information.
     *
     * @param wfs - WFSession reference to be used by WFSessionHeartBeat
     * to send Heart Beat signal to ModeServerImpl
     *
     * @throws ServerOperationFailed or RemoteException if the server returns an exception.
     */
    public UserAgentProxy adminLogin(String name, String password, WFSession wfs, UserAgentProxy uaProxy)
            throws RemoteException, ServerOperationFailed {

        long oldClientId = -1;

        if (uaProxy == null) {
            uaProxy = new UserAgentProxyImpl(wfs);
        } else {
            oldClientId = uaProxy.getLocalClientId();
        }

        String userSignature = "Version=" + Env.vVersion + ",Build=" + Env.vBuild + "," + name;

        while (true) {
            try {
                UserAgent ua = _server.adminLogin(userSignature, password);
                uaProxy.setWrappedObject(ua);
                clientTable.remove(new Long(oldClientId));
                clientTable.put(new Long(ua.getClientId()), uaProxy);
                return uaProxy;
            } catch (Exception e) {
                handleConnectException(e);
            }
        }
    }

    /**
     * Creates a connector UserAgent on server side.
     *
     * @param name - the user signature used to identify the user  this has to be in the following format
     *    Location=hostname,sessionId=sessionidstring,userSignature=usersignature
     * @param password - the user password. This is optional information.
     *
     * @param wfs - WFSession reference to be used by WFSessionHeartBeat to send Heart Beat signal to ModeServerImpl
     *
     * @throws ServerOperationFailed or RemoteException if the server returns an exception.
     */
    public UserAgentProxy connectorLogin(String name, String password, WFSession wfs)
            throws RemoteException, ServerOperationFailed {

        ConnectorUserAgent ua = null;
        String userSignature = "Version=" + Env.vVersion + ",Build=" + Env.vBuild + "," + name;
        // A connector login always builds a fresh proxy, so no old id has to be removed.
        UserAgentProxy uaProxy = new UserAgentProxyImpl(wfs);

        while (true) {
            try {
                ua = _server.connectorLogin(userSignature, password);
                uaProxy.setWrappedObject(ua);
                clientTable.put(new Long(ua.getClientId()), uaProxy);
                return uaProxy;

            } catch (Exception e) {
                handleConnectException(e);
            }
        }

    }

    /**
     * to remove clientid, and UserAgentProxy from Table
     *
     * @param userId - the id for the UserAgent instance
     */
    public void removeUserAgentProxy(long userId) {
        Log.println(2, "removeUserAgentProxy : " + userId);
        clientTable.remove(new Long(userId));
        shutdown();
    }

    //calls sendPulse on iFlow Server through UserAgent reference.
    public void sendPulse() {
        Log.println(2, "UserAgentServiceProxy.sendPulse");

        // The heart beat may fire before a server reference is set; in that case nothing is sent.
        if (_server == null) {
            Log.println(2, "SessionHeartBeat time : NULL server");
            return;
        }

        // Entries are removed from the table while it is being walked. A Hashtable key Enumeration
        // does not throw ConcurrentModificationException for that.
        Enumeration e = clientTable.keys();

        Long ifl = null;
        UserAgentProxy ua = null;
        while (e.hasMoreElements()) {
            ifl = (Long) e.nextElement();
            ua = (UserAgentProxy) clientTable.get(ifl);

            try {
                // A false result means the server no longer knows the session. The proxy is
                // invalidated and dropped without calling shutdown.
                if (!_server.sendPulse(ifl)) {
                    Log.println(1, "Session invalidated on server for client : " + ifl);
                    ua.invalidateSession();
                    clientTable.remove(ifl);
                }
            } catch (Exception excp) {
                Log.println(0, "SessionHeartBeat failed for client : " + ifl);
                Log.printStack(0, excp);

                // Only these connection-type failures lead to a refresh. Other exceptions are
                // logged, and the next client is pulsed.
                if (excp instanceof ConnectException ||
                        excp instanceof NoSuchObjectException ||
                        excp instanceof MarshalException) {
                    Log.println(0, ErrorMessage.getErrorString(ErrorMessage.CONNECTION_TO_SERVER_FAILED));

                    // Try to obtain a reference to the server and try resending the SessionHeartBeat
                    try {
                        refreshServer();
                    } catch (Exception ee) {
                        Log.println(0, ee.getMessage());
                        return;
                    }
                    // After a successful refresh the walk starts over from the first key, so
                    // clients already pulsed this round get a second pulse. A failed refresh ends
                    // the round.
                    e = clientTable.keys();

                    Log.println(2, "SessionHeartBeat resend all");
                }
            }
        }
    }

    //removes the notification filterer against async notification key
    public void removeNtfxFilterer(String key) {
        ntfxFiltererSet.remove(key);
    }

    //adds the notification filterer against async notification key
    public void addNtfxFilterer(String key, com.belnonex.iflow.model.wfcore.NtfxFilterer filterer) {
        ntfxFiltererSet.put(key, filterer);
    }

    public void registerSQListener(long id, NtfxFilterer filterer) {
        if (sqntfxDispatcher != null) {
            sqntfxDispatcher.registerListner(id, filterer);
        }
    }

    public void unRegisterSQListener(long id, NtfxFilterer filterer) {
        if (sqntfxDispatcher != null) {
            sqntfxDispatcher.unRegisterListner(id, filterer);
        }
    }


    /**
     * fetches the heart beat interval from server
     */
    public int getHeartBeatInterval() throws RemoteException {
        return _server.getHeartBeatInterval();
    }

	/**
	 * Refreshes the server reference on connection loss, otherwise rethrows the
	 * exception as RemoteException or ServerOperationFailed.
	 */
    private void handleConnectException(Exception e) throws RemoteException, ServerOperationFailed {

        // All three types are RemoteException subclasses. They must be tested before the generic
        // RemoteException branch, or they would be rethrown instead of refreshed. Returning
        // normally tells the login loops to retry.
        if (e instanceof ConnectException ||
                e instanceof NoSuchObjectException ||
                e instanceof MarshalException) {
            refreshServer();
        } else if (e instanceof ServerOperationFailed) {
            throw (ServerOperationFailed) e;
        } else if (e instanceof RemoteException) {
            throw (RemoteException) e;
        } else {
            // Checked exceptions of other types and runtime exceptions are wrapped, so callers
            // only see RemoteException or ServerOperationFailed.
            throw new ServerOperationFailed(e);
        }
    }

    public void setNamingContext(java.util.Properties sysProp, String name) throws ModelInternalException {
    }

    public String dumpServerStatistics() throws RemoteException, ServerOperationFailed {
        return _server.dumpServerStatistics();
    }

    public void postDummySQEvent(Vector listOfIds) {
        int i;

        // Each element must be a Long process instance id, or the cast throws ClassCastException.
        // An empty vector posts nothing.
        for (i = 0; i < listOfIds.size(); i++) {
            SQNotificationData nd = new SQNotificationData();
            nd.eventType = NotificationTypeEnum.Modify.value();
            nd.eventClass = NotificationClassEnum.Any.value();
            nd.procInstId = ((Long) listOfIds.get(i)).longValue();
            nd.sequenceId = -100;
            nd.objectType = NotificationClassEnum.ProcessInstance.value();
            nd.receivedTime = System.currentTimeMillis();
            //post dummy notification
            if (sqntfxQ != null) {
                sqntfxQ.append(nd);
            }

        }
    }

    // Described in interface
    public Hashtable proxyLogin(String serverName, Properties sysProps, String name, String password, WFSession wfs, UserAgentProxy uaProxy, boolean isAdminLogin)
            throws RemoteException, ServerOperationFailed, WFInternalException {

        // We need to do a synchronize here to prevent multithreading problems
        synchronized (syncObject) {

            // Callers read the result back under these two keys.
            String serverProxyKey = "SERVER_PROXY";
            String userAgentProxyKey = "USERAGENT_PROXY";

            // Get the server proxy.
            UserAgentServiceProxy serverProxy = getServer(serverName, sysProps);

            UserAgentProxy userAgentProxy = null;

            // differentiate admin and regular login
            if (isAdminLogin) {
                userAgentProxy = serverProxy.adminLogin(name, password, wfs, uaProxy);
            } else {
                userAgentProxy = serverProxy.login(name, password, wfs, uaProxy);
            }

            if ((serverProxy == null) || (userAgentProxy == null)) {
                throw new WFInternalException(ErrorMessage.CONNECTION_TO_SERVER_FAILED);
            }

            // Insert the serverProxy and userAgentProxy into a hashtable.
            Hashtable serverInfo = new Hashtable();
            serverInfo.put(serverProxyKey, serverProxy);
            serverInfo.put(userAgentProxyKey, userAgentProxy);

            return serverInfo;
        }
    }

    // Described in interface
    public void proxyLogout(String serverName, Properties sysProps, UserAgentProxy uaProxy, long userId, boolean forced)
            throws RemoteException, ServerOperationFailed, WFInternalException {

        // We need to do a synchronize here to prevent multithreading problems
        synchronized (syncObject) {

            // Get the server proxy.
            UserAgentServiceProxy uasp = getServer(serverName, sysProps);

            // The client entry is removed, and shutdown may run, before the user agent logs out or
            // is forced out.
            uasp.removeUserAgentProxy(userId);

            if (forced) {
                uaProxy.forceLogout(userId, null);
            } else {
                uaProxy.logout();
            }
        }

    }


    /**
     * to check whether the notification event property is set in the property file
     * defaut is enbling the notification
     */
    private boolean isNotificationDisabled(Properties prop) {
        try {
            // Only "true", in any case, disables notification. A missing value, or a null prop
            // whose exception is printed and swallowed, leaves notification enabled.
            String isNtfx = prop.getProperty("DisableNotification");
            if ("true".equalsIgnoreCase(isNtfx)) {
                return true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
