package com.belnonex.iflow.server.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.DdfOperationFailed;
import com.belnonex.iflow.common.exceptions.DirOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.intf.DbAdapter;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.ddframework.intf.DdFramework;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.filelistener.FileListener;
import com.belnonex.iflow.kpilistener.KPIListener;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.impl.TransportFactory;
import com.belnonex.iflow.server.impl.actionagent.AgentManager;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.impl.globalnotification.GNAgent;
import com.belnonex.iflow.server.impl.jsextension.JSProcessInstanceObject;
import com.belnonex.iflow.server.impl.jsextension.JSProcessInstantiatorObject;
import com.belnonex.iflow.server.impl.jsextension.JSProcessLocatorObject;
import com.belnonex.iflow.server.impl.memorymgmt.LifeCycleController;
import com.belnonex.iflow.server.impl.metamodel.TWFEvent;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationEngine;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationObserverInfo;
import com.belnonex.iflow.server.impl.timerfactoryimpl.EnactmentTimerTask;
import com.belnonex.iflow.server.impl.timerfactoryimpl.TimerEngine;
import com.belnonex.iflow.server.impl.wfengine.FlowEngine;
import com.belnonex.iflow.server.intf.ConnectorUserAgent;
import com.belnonex.iflow.server.intf.NotificationPushObserver;
import com.belnonex.iflow.server.intf.Server;
import com.belnonex.iflow.server.intf.UserAgent;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;

/**
 * The Server class is the class that gives access to all of the framework levels
 * below the server. This is the starting point for all client applications wishing
 * to access the services provided by the server.
 *
 */
public class ServerImpl implements Server {

    public ServerEnvServices svcs;
    public SystemEnvironment sysEnv;
    private DebugLog dLog;
    private String userName = null;
    private Runtime rt = Runtime.getRuntime();

    /** 
      * This constructor opens all of the underlying APIs such as Database, Directory, etc.
      * This is the Constructor invoked when starting up the server.
     * @throws ServerOperationFailed 
      */
    public ServerImpl(SystemEnvironment sysEnv, ServerEnvServices svcs, String serverName) throws ServerOperationFailed
    {
        dLog = new DebugLog("ServerImpl");
        this.svcs = svcs;
        this.sysEnv = sysEnv;
        JSProcessInstantiatorObject.svcs = svcs;
        JSProcessLocatorObject.svcs = svcs;
        JSProcessInstanceObject.svcs = svcs;
        try
        {
            // Reset db connection to use global user name/password
            ServerEnvServices.dbAdapter.disconnect();
            ServerEnvServices.dbAdapter.connect("*", "*", "*", "*");
        }
        catch(Exception e)
        {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DATABASE_CONNECTION_FAILED, e);
            dLog.prn(DebugLog.ERR, "ServerImpl: " + sof.getMessage());
            throw sof;
        }

        try
        {
            // Now, lets create our persistent DirectorySession object
            // so we don't have to do this everytime we need to access
            // the directory service provider.
            svcs.dirSession = svcs.ddFramework.getDirSession(svcs.ddFrameworkClientId);
        }
        catch(Exception e)
        {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.SERVER_INITIALIZATION_FAILED, e);
            dLog.prn(DebugLog.ERR, "ServerImpl: " + sof.getMessage());
            throw sof;
        }

        // Create the Unique ID creation Class
        svcs.dbObjectIDFactory = new ObjectIDFactory(svcs);

        // Load DB Enum. to Fieldname Mappings 
        IdlEnumToDBFieldName.loadEnumToFieldNameMappings(svcs);

        // Create all of the Common objects used by Server Intfs of the Server
        svcs.em = new ErrorMessage();
        svcs.lc = new LifeCycleController(svcs);
        svcs.lc.startMemoryMonitor();
        svcs.au = new Authenticator(svcs);
        svcs.fe = new FlowEngine(svcs);
        svcs.fe.start();
        svcs.te = new TimerEngine(svcs);
        svcs.te.startTimerThread();
        svcs.ne = new NotificationEngine(svcs);
        svcs.ne.start();

        svcs.enactTimerTask = new EnactmentTimerTask(svcs);
        svcs.enactTimerTask.startTimer();

        // Create Notification and Global_Notification Agent.
        svcs.nm = TransportFactory.createNotificationAgent(svcs.ne);
        svcs.gna = new GNAgent(svcs);
        svcs.gna.startGNDispatcherThreads();

        // Optimize UDA from the database
        DbConnection dbConn = null;
        try {
            dbConn = ServerEnvServices.dbAdapter.getConnection();
            dbConn.beginTransaction();
            dbConn.replaceOptimizedUDA(null, null, -1);
            dbConn.commitTransaction();
        } catch (Exception e) {
            if (dbConn != null)
                try {dbConn.rollbackTransaction();} catch (Exception re) {throw new ServerOperationFailed(re); }
            dLog.prn(DebugLog.ERR, "ServerImpl: " + e);
            throw new ServerOperationFailed(ErrorMessage.SERVER_INITIALIZATION_FAILED, e);
        } finally {
            if (dbConn != null) {
                try {
                    ServerEnvServices.dbAdapter.releaseConnection(dbConn);
                } catch (Exception re) {
                    dLog.prn(DebugLog.WRN, "Unable to release the database connection :" + re);
                }
                dbConn = null;
            }
        }

        try  // start the WI listener for workspace agents
        {
        	AgentManager agentMgr = new AgentManager(svcs);
            svcs.agentMngr = agentMgr;
            agentMgr.startWIListener();
        }
        catch (Exception e)
        {
            dLog.prn(DebugLog.ERR, "ServerImpl: " + e);
            throw new ServerOperationFailed(ErrorMessage.SERVER_INITIALIZATION_FAILED, e);
        }


        //Create the Trigger Handler 
        try
        {
            svcs.trgrHandler = new TriggerHandler(svcs);
        }
        catch(Exception e)
        {
            dLog.prn(DebugLog.ERR, "ServerImpl: " + e);
            dLog.prn(e);
            throw new ServerOperationFailed(ErrorMessage.SERVER_INITIALIZATION_FAILED, e);
        }

        // Start Listening to KPIs (optional)
        if(!(SystemEnvironment.vKPIListenerConfigFile == null || SystemEnvironment.vKPIListenerConfigFile.equals("")))
        {
            try
            {
                svcs.kpiListener = new KPIListener();
                svcs.kpiListener.listenToKPIs(SystemEnvironment.vKPIListenerConfigFile, new KPIProcessor(svcs));
            }
            catch(Exception e)
            {
                dLog.prn(DebugLog.ERR, "ServerImpl: " + e);
                throw new ServerOperationFailed(ErrorMessage.SERVER_INITIALIZATION_FAILED, e);
            }
        }

        // Start Listening to files (optional)
        if(!(SystemEnvironment.vFileListenerConfigFile == null || SystemEnvironment.vFileListenerConfigFile.equals("")))
        {
            try
            {
                svcs.fileListener = new FileListener();
                svcs.fileListener.setServerClusterMode(false);
                svcs.fileListener.listenToFiles(SystemEnvironment.vFileListenerConfigFile, svcs.trgrHandler);
            }
            catch(Exception e)
            {
                dLog.prn(DebugLog.ERR, "ServerImpl: " + e);
                throw new ServerOperationFailed(ErrorMessage.SERVER_INITIALIZATION_FAILED, e);
            }
        }

        // Load unhandled events as the last startup step
        try
        {
            if(SystemEnvironment.vTWFRecovery)
            {
                loadUnhandledEvents();
            }
        }
        catch(Exception e)
        {
            dLog.prn(DebugLog.ERR, "ServerImpl: " + e);
            throw new ServerOperationFailed(ErrorMessage.SERVER_INITIALIZATION_FAILED, e);
        }
}

    /** 
      * This method is invoked by a user in order to perform a login into the system and
      * get access to the UserAgent. This method will return a UserAgent for the server
      * if the login is successful.
      *
      * @param name - the version signature and user name to pass into the Authenticator.
      * @param password - the password to pass into the Authenticator.
      *
      * @return Returns the UserAgent object.
      */
    public UserAgent login(String name, String password) throws RemoteException, ServerOperationFailed
    {
        String clientVersion = "unknown"; // "Version=xx.xx,Build=xxx"
        String serverVersion = "Version=" + SystemEnvironment.vVersion + ",Build=" + SystemEnvironment.vBuild;

        int idx = name.lastIndexOf(",");
        if(idx >= 0)
        {
            clientVersion = name.substring(0, idx);
            name = name.substring(idx + 1);
        }

        if(!clientVersion.equals(serverVersion))
        {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.IFLOW_JAR_VERSION_MISMATCH, clientVersion);
            sof.setParam(1, serverVersion);
            dLog.prn(DebugLog.ERR, "login: " + sof);
            throw sof;
        }

        long clientId;
        UserAgent userAgent = null;

        try
        {
            /* Login into the DDFramework.  If this is successful,
                 * create a new UserAgent in our local Authenticator.
                 * */
            clientId = svcs.ddFramework.login(name, password);
            if(clientId == 0)
            {
                throw new DdfOperationFailed(ErrorMessage.INVALID_USER_NAME, name);
            }
        }
        catch(RemoteException re)
        {
            dLog.prn(DebugLog.ERR, "login: " + re);
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.INVALID_USER_NAME, name);
            dLog.prn(DebugLog.ERR, "login: " + sof);
            throw sof;
        }
        catch(DdfOperationFailed of)
        {
            dLog.prn(DebugLog.ERR, "Login failed for : " + name + "/[password] " + of.getMessage());
            of.setParam(0, name);
            throw (new ServerOperationFailed(of));            
        }

        try
        {
            /* At this point, the login would have failed with
               * an exception if we could not successfully login.
               * Therefore, we will now create a UserAgent within
               * our Authenticator */
            userAgent = TransportFactory.createUserAgent(name, password, clientId);
            // Add Client to the authenticator
            svcs.au.addClient(userAgent, clientId);
            return userAgent;
        }
        catch(ServerOperationFailed sof)
        {
            dLog.prn(DebugLog.ERR, "login: " + sof.getErrorString());
            throw sof;
        }
    }

    /** 
     * This method is invoked by userAgent in order to notify that user is still alive in system and pulse 
     * @param clientId to specify the user
      *
      * @return true if user alive. otherwise false
      */
    public boolean sendPulse(long clientId) throws RemoteException, ServerOperationFailed
    {
        userName = null;
        try
        {
            UserAgent ua = svcs.au.getClient(clientId);
            if(ua == null)
                return false;
            userName = ua.getUserName();
            int extendInSecs = ua.setPulse(true);
            if(DebugLog.TRACE_INF)
                dLog.prn(userName + "(" + clientId + ") HeartBeat pulse received.");
            return true;
        }
        catch(ServerOperationFailed sof)
        {
            if(DebugLog.TRACE_INF)
                dLog.prn(userName + "(" + clientId + ") not found for HeartBeat pulse." + sof);
            return false;
        }
    }

    /** 
     * This method is invoked by an administrative user in order to perform a login into the system and
     * get access to the AdminUserAgent. This method will return a UserAgent for the server
     * if the login is successful.
     *
     * @param name - the version signature and user name to pass into the Authenticator.
     * @param password - the password to pass into the Authenticator.
     *
     * @return Returns the AdminUserAgent object.
      */
    public UserAgent adminLogin(String name, String password) throws RemoteException, ServerOperationFailed
    {
        if(DebugLog.TRACE_INF)
            dLog.prn("adminLogin(name = " + name + ")");
        String clientVersion = name.substring(0, name.lastIndexOf(","));
        String serverVersion = "Version=" + SystemEnvironment.vVersion + ",Build=" + SystemEnvironment.vBuild;

        name = name.substring(name.lastIndexOf(",") + 1);

        if(!clientVersion.equals(serverVersion))
        {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.IFLOW_JAR_VERSION_MISMATCH, clientVersion);
            sof.setParam(1, serverVersion);
            dLog.prn(DebugLog.ERR, "adminLogin: " + sof);
            throw sof;
        }

        long clientId;
        UserAgent userAgent = null;
        try
        {
            String[] tempUserSurrogates = null;
            DirSession directorySession = svcs.dirSession;

            // Perform one last check on the specified user. Ensure that the passed in user is
            // part of the system administrative role (TWFAdminRole)
            if((tempUserSurrogates = directorySession.getUserList(SystemEnvironment.vTWFAdminRole)) == null)
            {
                tempUserSurrogates = new String[0];
                DirOperationFailed dof = new DirOperationFailed(ErrorMessage.UNRESOLVED_ROLE, SystemEnvironment.vTWFAdminRole);
                dLog.prn(DebugLog.ERR, "adminLogin: " + dof.getMessage());
                throw dof;
            }

            int index;
            for(index = 0;
                    index < tempUserSurrogates.length &&
                    !tempUserSurrogates[index].equalsIgnoreCase(name);
                    index++)
            {
                // continue to next
            }

            if(index >= tempUserSurrogates.length)
            {
                ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.INVALID_ADMIN_USER, name);
                dLog.prn(DebugLog.ERR, "adminLogin: " + sof.getMessage());
                throw sof;
            }

            /* Login into the DDFramework.  If this is successful,
               * create a new AdminUserAgent in our local Authenticator.
               * */
            clientId = svcs.ddFramework.login(name, password);
            if(clientId == 0)
            {
                ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.INVALID_USER_NAME, name);
                dLog.prn(DebugLog.ERR, "adminLogin: " + sof.getMessage());
                throw sof;
            }
        }
        catch(RemoteException re)
        {
            dLog.prn(DebugLog.ERR, "adminLogin: " + re);
            throw (new ServerOperationFailed(ErrorMessage.INVALID_USER_NAME, name));
        }
        catch(DdfOperationFailed of)
        {
            of.setParam(0, name);
            dLog.prn(DebugLog.ERR, "adminLogin: " + of);
            throw (new ServerOperationFailed(of));            
        }
        catch(DirOperationFailed df)
        {
            dLog.prn(DebugLog.ERR, "adminLogin: " + df);
            throw (new ServerOperationFailed(df));            
        }

         /*
            * If we get this far, it means that the user has authenticated okay.
            * Create an AdminUserAgent and hang it in our Authenticator.
            * */
        userAgent = TransportFactory.createAdminUserAgent(name, password, clientId);

        // Add Client to the Authenticator
        svcs.au.addClient(userAgent, clientId);

        return userAgent;
    }

    /** 
      * The adminLogout method will cause the current administrative login session to logout.
      * Destroying any administrative users currently logged into the system.
      *
      * @param clientId - the client id of the administrative session to terminate.
      *
      */
    public void adminLogout(long clientId) throws RemoteException, ServerOperationFailed
    {
        if(DebugLog.TRACE_INF)
            dLog.prn("adminLogout(" + clientId + ")");

        // Logout from the underlying DD Framework
        UserAgent ua = null;
        try
        {
            ua = svcs.au.getClient(clientId);
            if(ua != null)
                userName = ua.getUserName();

            boolean isDeleted = svcs.au.deleteClient(clientId);

            if(isDeleted == true)
            {
                ua.releaseResources();
                TransportFactory.destroyUserAgent(ua);

                svcs.ddFramework.logout(clientId);
            }
        }
        catch(DdfOperationFailed ddf)
        {
            dLog.prn(DebugLog.ERR, "adminLogout: " + userName + " " + ddf);
            dLog.prn(ddf);
        }
    }

    /** 
      * This method is used to get the UserAgent object associated with the specified clientID
      *
      * @param clientId the UserAgent's clientID.
      *
      * @return Return the UserAgent object
      */
    public UserAgent getUserAgent(long clientId) throws RemoteException, ServerOperationFailed
    {
        UserAgent usrAgent = svcs.au.getClient(clientId);
        if(usrAgent == null)
        {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.USERAGENT_NOT_FOUND_FOR_CLIENT, "" + clientId);
            dLog.prn(DebugLog.ERR, "getUserAgent: " + sof.getMessage());
            throw sof;
        }

        return usrAgent;
    }

    /** 
     * This method is used to get the ConnectorUserAgent object associated with the specified clientID
     *
     * @param clientId the ConnectorUserAgent's clientID.
     *
     * @return Return the ConnectorUserAgent object
     */
    public ConnectorUserAgent getConnectorUserAgent(long clientId) throws RemoteException, ServerOperationFailed
    {
        ConnectorUserAgent connectorUA = (ConnectorUserAgent) svcs.au.getClient(clientId);
        if(connectorUA == null)
        {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.USERAGENT_NOT_FOUND_FOR_CLIENT, "" + clientId);
            dLog.prn(DebugLog.ERR, "getConnectorUserAgent: " + sof.getMessage());
            throw sof;
        }

        return connectorUA;
    }

    /** 
      * This method is used to get the AdminUserAgent object associated with the specified clientID
      *
      * @param clientId - the AdminUserAgent's clientID.
      *
      * @return Return the AdminUserAgent object
      */
    public UserAgent getAdminUserAgent(long clientId) throws RemoteException, ServerOperationFailed
    {
        UserAgent admnUsrAgnt = svcs.au.getClient(clientId);
        if(admnUsrAgnt == null)
        {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.USERAGENT_NOT_FOUND_FOR_CLIENT, "" + clientId);
            dLog.prn(DebugLog.ERR, "getAdminUserAgent: " + sof.getMessage());
            throw sof;
        }

        return admnUsrAgnt;
    }

    /** 
      * Method used to get the reference to the underlying database adapter. 
      *
      * @return Return the DBAdapter object.
      */
    public DbAdapter getDBAdapter() throws RemoteException, ServerOperationFailed
    {
        return ServerEnvServices.dbAdapter;
    }

    /** 
      * Method used to get the reference to the underlying DDFramework adapter.
      *
      * @return Return the DDFramework adapter object.
      */
    public DdFramework getDDAdapter() throws RemoteException, ServerOperationFailed
    {
        return svcs.ddFramework;
    }

    /** 
      * Method used to force the loading of all unhandled events for all processes.
      *
      */
    public void loadUnhandledEvents() throws RemoteException, ServerOperationFailed
    {
        if(DebugLog.TRACE_INF)
            dLog.prn("loadUnhandledEvents");
        TWFEvent evt = new TWFEvent();
        evt.historyId = -1;
        evt.processInstanceId = -1;
        evt.eventType = "_LoadAllUnHandleEvents";
        svcs.fe.postEvent(evt);
    }

    /** 
      * The connectorLogin method will cause the ConnectorUserAgent to login, cause an entry 
      * to be placed in the server's Authenticator and cause a ConnectorUserAgent object 
      * to be instantiated for the client's session.
      *
      * @param name - the name of the user to instantiate the ConnectorUserAgent for.
      * @param password - password of the user
      *
      * @return Returns an instance of ConnectorUserAgent on successful login into the system.
      */
    public ConnectorUserAgent connectorLogin(String name, String password) throws RemoteException, ServerOperationFailed
    {
        if(DebugLog.TRACE_INF)
            dLog.prn("connectorLogin(name = " + name + ")");
        long clientId;
        ConnectorUserAgent connectorUA = null;

        try
        {
            String[] tempUserSurrogates = null;
            DirSession directorySession = svcs.dirSession;

            // Perform one last check on the specified user. Ensure that the passed in user is
            // part of the system administrative role (TWFAdminRole)
            if((tempUserSurrogates = directorySession.getUserList(SystemEnvironment.vTWFAdminRole)) == null)
            {
                tempUserSurrogates = new String[0];
                dLog.prn(DebugLog.ERR, "connectorLogin: Failed to resolve TWFAdminRole");
                throw (new DirOperationFailed(ErrorMessage.UNRESOLVED_ROLE, SystemEnvironment.vTWFAdminRole));
            }

            int index;
            for(index = 0;
                    index < tempUserSurrogates.length && !tempUserSurrogates[index].equalsIgnoreCase(name);
                    ++index)
            {
                // continue to next
            }

            if(index >= tempUserSurrogates.length)
            {
                ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.INVALID_ADMIN_USER, name);
                dLog.prn(DebugLog.ERR, "connectorLogin: " + sof.getMessage());
                throw sof;
            }

               /* Login into the DDFramework.  If this is successful, create a new ConnectorUserAgent
                * in our local Authenticator. */
            clientId = svcs.ddFramework.login(name, password);
            if(clientId == 0)
            {
                ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.INVALID_USER_NAME, name);
                dLog.prn(DebugLog.ERR, "connectorLogin: " + sof.getMessage());
                throw sof;
            }
        }
        catch(RemoteException re)
        {
            dLog.prn(DebugLog.ERR, "connectorLogin: " + re);
            throw (new ServerOperationFailed(ErrorMessage.INVALID_USER_NAME, name));
        }
        catch(DdfOperationFailed of)
        {
            of.setParam(0, name);
            dLog.prn(DebugLog.ERR, "connectorLogin: " + of);
            throw (new ServerOperationFailed(of));            
        }
        catch(DirOperationFailed df)
        {
            dLog.prn(DebugLog.ERR, "connectorLogin: " + df);
            throw (new ServerOperationFailed(df));            
        }
         /*
            * If we get this far, it means that the user has authenticated okay.
            * Create an ConnectorUserAgent and hang it in our Authenticator.
            * */
        connectorUA = TransportFactory.createConnectorUserAgent(name, password, clientId);
        // Add Client to the Authenticator
        svcs.au.addClient(connectorUA, clientId);

        return connectorUA;
    }

    /** 
     * The connectorLogout method will cause the ConnectorUserAgent to logout out of the 
     * underlying directory and database adapters, remove itself from the local server's
     * Authenticator and instruct the server to dispose all resources related to this 
     * session.
     *
     * @param clientId
     *
     */
    public void connectorLogout(long clientId) throws RemoteException, ServerOperationFailed
    {
        if(DebugLog.TRACE_INF)
            dLog.prn("connectorlogout(" + clientId + ")");
        ConnectorUserAgent ua = null;
        try
        {
            ua = (ConnectorUserAgent) svcs.au.getClient(clientId);
            if(ua != null)
                userName = ua.getUserName();

              /* Logout from the underlying DD Framework
                               *        Delete the entry from the Authenticator
                               *        Release the resources held by the UserAgent
                               *        Destroy the UserAgent  */
            boolean isDeleted = svcs.au.deleteClient(clientId);

            if(isDeleted == true)
            {
                ua.releaseResources();
                TransportFactory.destroyUserAgent(ua);

                svcs.ddFramework.logout(clientId);
            }
        }
        catch(DdfOperationFailed ddf)
        {
            dLog.prn(DebugLog.ERR, "connectorLogout: Logout exception for " + userName + " " + ddf.getMessage());
        }
    }

    /** 
      * This method causes a new notification adapter to register with the server.
      *
      * @param observer - the NotificationPushObserver reference.
      *
      * @return Return long observerId, which will subsequently be passed to the process observer events.
      */
    public long registerNtfxAdapter(NotificationPushObserver observer) throws RemoteException, ServerOperationFailed
    {
        NotificationObserverInfo obsInfo = new NotificationObserverInfo();
        if(observer != null)
        {
            obsInfo.observerType = 1;
            obsInfo.corbaObserver = observer;
        }
        else
            obsInfo.observerType = 2;
        obsInfo.eventClass = NotificationClassEnum.Any;
        svcs.nm.register(obsInfo);
        return obsInfo.observerId;
    }

    /** 
     * Method used to register a "Sequence Number" based notification observer for 
     * all business objects which need to track changes or optimistic locking.
     *
     * @param observer a reference to a NotificationPushObserver object
     *
     * @return Return the observerId of the created/registered notification adapter.
     */
    public long registerSQNtfxAdapter(NotificationPushObserver observer) throws RemoteException, ServerOperationFailed
    {
        NotificationObserverInfo obsInfo = new NotificationObserverInfo();
        if(observer != null)
        {
            obsInfo.observerType = 1;
            obsInfo.corbaObserver = observer;
        }
        else
            obsInfo.observerType = 2;
        obsInfo.eventClass = NotificationClassEnum.SequenceId;
        svcs.nm.register(obsInfo);
        return obsInfo.observerId;
    }

    /** 
      * This method causes an existing notification adapter to unregister with the server.
      *
      * @param observerId - the ID of the observer that was previously registered by the 
      *                     use of the registerNtfxAdapter() method.
      */
    public void unRegisterNtfxAdapter(long observerId) throws RemoteException, ServerOperationFailed
    {
        svcs.nm.unregister(observerId);
    }

    /**
      * This method is used to get the value of the specified server option.
      *
      * @param optionName - the name of the exposed option
      *
      * @return Returns the option value
      *
      * The following server options are supported:
      *          TWFServerProactiveNotification = T/F
      *          RMIExPort
      *          TWFServerHostName - default host name
      *          ServerHostName - real host name
      */
    public String getServerOption(String optionName) throws RemoteException, ServerOperationFailed
    {
        if(optionName.equals("TWFServerProactiveNotification"))
            return String.valueOf(svcs.sysEnv.vTWFServerProactiveNotification);
        else if(optionName.equals("RMIExPort"))
            return String.valueOf(svcs.sysEnv.vRMIExPort);
        else if(optionName.equals("TWFServerHostName"))
            return svcs.sysEnv.vTWFServerHostName;
        else if(optionName.equals("ServerHostName"))
        {
            try
            {
                return InetAddress.getLocalHost().getHostName();
            }
            catch(UnknownHostException uhe)
            {
                dLog.prn(DebugLog.ERR, "getServerOption: " + uhe);
                return svcs.sysEnv.vTWFServerHostName;
            }
        }
        else
        {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.SERVER_PROPERTY_NOT_AVAILABLE, optionName);
            dLog.prn(DebugLog.ERR, "getServerOption: " + sof);
            throw sof;
        }
    }

    public int getHeartBeatInterval()
    {
        // Never report an interval below 5 seconds
        return Math.max(5, svcs.sysEnv.vTWFServerClientSessionHeartBeat);
    }

    /** 
     * This method is used to set the debug level for the specified
     * API on the server.
     *
     * @param debugLevel - 0..N
     * @param fileName - the name of the file if
     *       debug logger is FileDebugLogger, otherwise this is ignored.
     * @param apiName - dbAdapter, ddFrameworkAdapter, dirAdapter, dmsAdapter, smtpEmailAdapter,
     *       smsAdapter or Server; an empty name applies to all of them
     *
     */
    public void setDebugLevel(int debugLevel, String fileName, String apiName) throws RemoteException
    {
        if(apiName.length() == 0 || apiName.equalsIgnoreCase("dbAdapter"))
        {
            ServerEnvServices.dbAdapter.setDebugLevel(debugLevel, fileName, apiName);
        }
        if(apiName.length() == 0 || apiName.equalsIgnoreCase("ddFrameworkAdapter") || apiName.equalsIgnoreCase("dirAdapter") || apiName.equalsIgnoreCase("dmsAdapter"))
        {
            svcs.ddFramework.setDebugLevel(debugLevel, fileName, apiName);
        }
        if(apiName.length() == 0 || apiName.equalsIgnoreCase("smtpEmailAdapter"))
        {
            svcs.smtpEmailAdapter.setDebugLevel(debugLevel, fileName, apiName);
        }
        if(svcs.smsAdapter != null && (apiName.length() == 0 || apiName.equalsIgnoreCase("smsAdapter")))
        {
            svcs.smsAdapter.setDebugLevel(debugLevel, fileName, apiName);
        }
        if(apiName.length() == 0 || apiName.equalsIgnoreCase("Server"))
        {
            DebugLog.setDebugLevel(debugLevel, fileName, apiName);
            dLog.prn(DebugLog.AUDIT, "setDebugLevel: " + debugLevel + " " + fileName + " " + apiName);
        }
    }

    /** 
      * This method is used to print server statistics.
      *
      * @return Return String representation of server statistics
      */
    public String dumpServerStatistics() throws ServerOperationFailed
    {
        try
        {
            /*  Get up to the minute memory info.  */
            long currentFreeMem = rt.freeMemory();
            long currentTotalMem = rt.totalMemory();
            long usedMem = (currentTotalMem - currentFreeMem);

            StringBuffer resultString = new StringBuffer();
            resultString.append(ErrorMessage.getErrorString(ErrorMessage.MEMORY_MONITOR_FREE_MEMORY_ON_HEAP) + " " + megaByte(currentFreeMem) + "\n");
            resultString.append(ErrorMessage.getErrorString(ErrorMessage.MEMORY_MONITOR_CURRENT_MEMORY_USED) + " " + megaByte(usedMem) + "\n");

            resultString.append("Database Connections In Use: " + ServerEnvServices.dbAdapter.getActive());
            return resultString.toString();
        }
        catch(Exception ex)
        {
            dLog.prn(DebugLog.ERR, "dumpServerStatistics(): " + ex);
            ServerOperationFailed sof = new ServerOperationFailed(ex);
            throw sof;
        }
    }

    private String megaByte(float currentMem)
    {
        currentMem /= 1048576;
        String val = String.valueOf(currentMem + 0.005);
        int point = val.indexOf(".");
        if(point > 0)
            val = val.substring(0, point + 3);
        return val + " MB";
    }
}
