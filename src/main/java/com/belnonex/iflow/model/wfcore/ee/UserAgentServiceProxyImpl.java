package com.belnonex.iflow.model.wfcore.ee;

import com.belnonex.iflow.common.Queue;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.model.util.Env;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.wfcore.JmsNtfxAdapterEE;
import com.belnonex.iflow.model.wfcore.NtfxDispatcher;
import com.belnonex.iflow.model.wfcore.NtfxFilterer;
import com.belnonex.iflow.model.wfcore.ProcessDefinitionProxy;
import com.belnonex.iflow.model.wfcore.ProcessInstanceProxy;
import com.belnonex.iflow.model.wfcore.SQNtfxDispatcher;
import com.belnonex.iflow.model.wfcore.UserAgentProxy;
import com.belnonex.iflow.model.wfcore.UserAgentServiceProxy;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;
import com.belnonex.iflow.serveree.intf.UserAgentSR;
import com.belnonex.iflow.serveree.intf.UserAgentServiceSR;
import com.belnonex.iflow.common.ErrorMessage;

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
 * The class UserAgentServiceProxy is the first point of contact with the
 * iFlow server. The method login( ) contacts the iFlow server and returns a
 * proxy for the UserAgent UserAgent is iFlow's representation of the user and
 * keeps track of the state of the user, the client information etc.
 * Every client accesses the server thru's UserAgent.
 *
 * This is implemented as per the singleton pattern:
 * This method prevents multiple instantiations of the same object
 * when multiple clients attempt to login with the same server.
 *
 * This class is also responsible to create the notification
 * adapters and dispatchers( NtfxDispatcher ).
 * The notification adapter posts the data to the Queue and the
 * NtfxDispatcher gets the data from the Queue and dispatches
 * the Notification Data to the respective notification objects.
 */
public class UserAgentServiceProxyImpl
    implements UserAgentServiceProxy
{


    // A static hashtable keyed on server name to ensure
    // only one instance of the UseragentProxy is created
    // for each server. ( this implements the Singleton pattern )
    private static Hashtable servers = new Hashtable();
    // The clientTable is keyed on the useragents client id. This is used
    // to keep track of all the clients that can access this server
    private Hashtable clientTable = new Hashtable();

    /**
     * Static lock shared by all instances, so getServer, resolveProperties, proxyLogin and
     * proxyLogout run one at a time across every server.
     */
    private static final Boolean syncObject = new Boolean(true);

    // Remote reference to the user agent service of the server
    private UserAgentServiceSR _server = null;

    // server name on which service is deployed
    private String _serverName = null;
    /**
     * Kept so refreshServer and shutdown apply the same notification and bean settings that were
     * used at construction.
     */
    private Properties _props = null;

    // The Queue with NtfxAdapter will posts all the
    // notification Data which get from Server into Queue
    // and NtfxDispatcher gets the data from the Queue and
    // dispatches the Notification Data to the respective
    // notification Objects.
    public static Queue ntfxQ = null;
    /**
     * Queue for sub sequence notifications; null when notification is disabled or after shutdown.
     */
    public static Queue sqntfxQ = null;
    // Queues owned by this instance, used by its own adapters and dispatchers.
    private Queue _ntfxQ = null;
    private Queue _sqntfxQ = null;

    // A table to store all the NtfxFilterer objects
    private Hashtable ntfxFiltererSet = new Hashtable();
    /**
     * Holds the NtfxDispatcher threads so that shutdown can stop each one.
     */
    private Vector ntfxDispatcherSet = new Vector();

    private SQNtfxDispatcher sqntfxDispatcher = null;

    /**
     * Both adapters stay null when notification is disabled or message driven beans are deployed.
     */
    private JmsNtfxAdapterEE ntfxAdapter = null;
    private JmsNtfxAdapterEE sqntfxAdapter = null;

    /**
     * A dummy constructor to get the singleton object of serviceProxy
     * for a given serverName.
     */
    public UserAgentServiceProxyImpl()
    {}

    /**
     * Method to get a singleton of service Proxy for a given serverName ,i.e
     * only one instance of UserAgentServiceProxy object is created for a
     * given server.
     * @param serverName name of the server
     * @param sysProps server properties
     * @return UserAgentServiceProxy for the specified server
     */

    public UserAgentServiceProxy getServer(String serverName, Properties sysProps)
        throws WFInternalException
    {
        // Singleton implementation : Check to make sure that
        // the serviceRef for the given server is already created.
        // If it is already created, return the same object, else create
        // new service reference.
        synchronized (syncObject)
        {
            UserAgentServiceProxy server = null;
            try
            {
                Object obj = servers.get(serverName);
                // For a new server, create the ref
                if (obj == null)
                {
                    server = new UserAgentServiceProxyImpl(serverName, sysProps,serverName);
                }
                else
                {
                    // For a server that is already referenced, return the service reference
                    server = (UserAgentServiceProxy) obj;
                }
            }
            catch (Exception e)
            {
                // Any failure while looking up or building the proxy, including a RemoteException,
                // is reported as WFInternalException 18351.
                WFInternalException wfie = new WFInternalException(
                                ErrorMessage.CONNECTION_TO_SERVER_FAILED,e);
                throw wfie;
            }
            return server;
        }
    }

    /**
    *
    * Refresh the service proxy for a given server
    *
    */
    public void refreshServer() throws ServerOperationFailed
    {
        try
        {
            // First resolve the server using the name
            ModelConnector.resolveServer(_serverName, _props,this);
            // Adapters are recreated only under the same conditions the constructor used to create
            // them; the old ones are destroyed first.
            if (!isDeployMDB(_props) && !isNotificationDisabled(_props))
            {
                Queue[] queues = new Queue[]{_ntfxQ,_sqntfxQ};
                
                // destroy old Notification Adapter
                if (ntfxAdapter != null)
                    ModelConnector.destroyNtfxAdapter(ntfxAdapter);
            
                // destroy old Subsequence Notification Adapter
                if (sqntfxAdapter != null)
                    ModelConnector.destroyNtfxAdapter(sqntfxAdapter);
 
                JmsNtfxAdapterEE[] ntfxs = ModelConnector.createNtfxAdapter(_props,queues);
            
                ntfxAdapter = ntfxs[0];
                sqntfxAdapter = ntfxs[1];                
            }

        }
        catch(Exception e)
        {
            // Every refresh failure is reported as ServerOperationFailed 18351 and logged at level
            // 0.
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.CONNECTION_TO_SERVER_FAILED);
            Log.println(0, sof.getMessage());
            throw sof;
        }
    }

    /**
    * UserAgentServiceProxy object for a server is normally created by
    * the singleton getServer.
    *
    * Resolves the server and caches this proxy under cacheName. Unless
    * notification is disabled, it creates the notification queues, the
    * notification adapters (when no message driven beans are deployed)
    * and the dispatcher threads.
    */
    public UserAgentServiceProxyImpl(String name, Properties props, String cacheName )
        throws RemoteException,ServerOperationFailed,WFInternalException
    {
        _serverName = name;
        _props = props;

        ModelConnector.resolveServer(_serverName, _props,this);

        if (!isNotificationDisabled(_props))
        {
            // Each instance owns its queues; the static fields refer to the most recently
            // created ones.
            _ntfxQ = new Queue();
            _sqntfxQ = new Queue();
            ntfxQ = _ntfxQ;
            sqntfxQ = _sqntfxQ;

            // With message driven beans deployed no adapters are created here, but the queues and
            // dispatcher threads are still started.
            if (!isDeployMDB(_props))
            {
                // Index 0 is the ordinary queue and index 1 the sub sequence queue; the returned
                // adapters are read back in the same order.
                Queue[] queues = new Queue[]{_ntfxQ,_sqntfxQ};
                
                JmsNtfxAdapterEE[] ntfxs = ModelConnector.createNtfxAdapter(props,queues);
            
                ntfxAdapter = ntfxs[0];
                sqntfxAdapter = ntfxs[1];                
            }

            startNtfxDisptchThrd( _props.getProperty("NumberOfDispatcherThread") ) ;
            startSQNtfxDisptchThrd();
        }
        // The proxy is cached only once it is built, so later getServer calls for cacheName
        // never return a half-initialised one.
        servers.put(cacheName, this);
    }

    /**
    * This method removes this server from the server table once no
    * useragent is registered any more, clears the shared caches when no
    * server is left, and stops the notification queues, dispatchers
    * and adapters.
    *
    * This is called whenever a useragent is removed from the
    * clientTable which tracks all the userAgents for this server.
    */

    private void shutdown()
    {
        Log.println(3, "UserAgentServiceProxy.shutdown()");
        // This method does cleanup of servers and its other references
        // when the last useragent is removed from the clientTable
        // called from removeUserAgentProxy

        if (clientTable.size() == 0 )
        {
            // remove the server Reference from the server hashtable
            servers.remove(_serverName);

            // After removing the server, if it is empty
            // need to clear structurecache & cache objects.
            // If no server is there, no need to maintain cache.
            if (servers.isEmpty())
            {
                if (ProcessDefinitionProxy.pdStructShare != null)
                    ProcessDefinitionProxy.pdStructShare.clear();

                if (ProcessDefinitionProxy.pdCache != null)
                    ProcessDefinitionProxy.pdCache.clear();

                if (ProcessInstanceProxy.piSharedStruct !=null )
                    ProcessInstanceProxy.piSharedStruct.clear();

                if(ProcessInstanceProxy.procInstCache !=null )
                    ProcessInstanceProxy.procInstCache.clear();

            }

            if (!isNotificationDisabled(_props))
            {
                // Non-null here because the constructor starts this dispatcher whenever
                // notification is enabled, and _props has not changed since.
                sqntfxDispatcher.stopThread();

                // destroy the sub sequence Q
                _sqntfxQ.shutdown();
                if (sqntfxQ == _sqntfxQ)
                    sqntfxQ = null;
                _sqntfxQ = null;
                // Unregister and remove Subsequence Notification Adapter ref
                ModelConnector.destroyNtfxAdapter(sqntfxAdapter);
            
                Enumeration e = ntfxDispatcherSet.elements();
                if (e !=null)
                {
                    while(e.hasMoreElements())
                    {
                        NtfxDispatcher ntfx = (NtfxDispatcher)e.nextElement();
                        ntfx.stopThread();
                        // release NtfxDisptcher
                        ntfx = null;
                    }
        
                    // destroy the Notification Q
                    _ntfxQ.shutdown();
                    if (ntfxQ == _ntfxQ)
                        ntfxQ = null;
                    _ntfxQ = null;
             
                }
                // Unregister and remove Notification Adapter ref
                ModelConnector.destroyNtfxAdapter(ntfxAdapter);
                ntfxFiltererSet.clear();
                ntfxDispatcherSet.clear();
            }
        }
    }
    /**
    * Method to resolve the properties
    * @param applet  applet
    * @param props properties
    * @param args       command line argument
    */
    public Properties resolveProperties(Applet applet, Properties props,
                                        String[] args) throws WFInternalException
    {
        synchronized (syncObject)
        {
            return ModelConnector.resolveProperties(applet, props, args);
        }
    }
    /**
    * Method to return the UserAgentServiceSR for the given server
    * @return UserAgentServiceSR Object
    */
    public UserAgentServiceSR getWrappedObject()
    {
        return _server;
    }
    /**
    * Method to set the UserAgentServiceSR for the given server
    * @param server UserAgentServiceSR Object
    */
    public void setWrappedObject(UserAgentServiceSR server) throws WFInternalException
    {
        this._server = server;
    }
    /**
    * Method to return the serverName for the given server
    * @return ServerName
    */
    public String getServerName()
    {
        return _serverName;
    }
    /**
    * Method to set the ServerName for the given server
    */
    public void setServerName(String serverName)
    {
        _serverName = serverName;
    }
    /**
     * Method to return the name of the servers on which
     * iflow services are deployed.
     */
    public String[] getListOfServers(Properties props)
        throws WFServerException,WFInternalException,ModelInternalException
    {
        // Calling this with null properties is rejected before the server is contacted.
        if (props == null)
            throw new ModelInternalException( ErrorMessage.MODEL_NOT_INITIALIZED ,
                "Please complete the initialization sequence and retry");

        String[] serverList = null;
        try
        {
            // get the set of servers with iFlow services deployed
            serverList = ModelConnector.getListOfServers(props);
        }
        catch (Exception e)
        {
            WFServerException sof = new WFServerException(ErrorMessage.GET_SERVER_LIST_FAILED, e);
            Log.println(0,"UserAgentServiceProxyImpl.getListOfServers: " + sof);
            throw sof;
        }
        return serverList;
    }

    /**
     * Ths method creates notification thread.
     * If NumberOfDispatcherThread property is set,
     * check for valid value to create
     * that many number of notification Dispatchers
     * otherwise create only one notifiction dispatcher.
     */
    private synchronized void startNtfxDisptchThrd( String sdispThrdNo )
    {
        // Defaults to one dispatcher; a missing, non-numeric or below-one value also gives one.
        // For example "4" starts dispatchers 0 to 3, while "0" or "abc" starts only dispatcher 0.
        int dispThrdNo = 1;
        try
        {
            if (sdispThrdNo != null)
            {
                dispThrdNo = Integer.valueOf(sdispThrdNo).intValue();
                if (dispThrdNo < 1)
                    dispThrdNo = 1;
            }
        }
        catch (Exception e)
        {
            dispThrdNo = 1;
        }

        for (int i = 0; i < dispThrdNo; i++)
        {
            // Every dispatcher reads the same queue and the same filterer table, so filterers
            // added later through addNtfxFilterer are shared by all of them.
            NtfxDispatcher dispatcher = new NtfxDispatcher(_ntfxQ,i,ntfxFiltererSet);
            ntfxDispatcherSet.addElement(dispatcher);
            dispatcher.start();
        }
    }

    private synchronized void startSQNtfxDisptchThrd()
        throws WFInternalException
    {
        sqntfxDispatcher = new SQNtfxDispatcher(_sqntfxQ,1);
        sqntfxDispatcher.start();
    }
    /**
    * Method to login to the iFlow server.
    * The userSignature is prefixed with iflow engine version
    * and build details.
    * @param name
    * @param password
    * return UserAgentProx for the given iFlow server.
    */
    public UserAgentProxy login(String name, String password, WFSession wfs, UserAgentProxy uaProxy)
        throws RemoteException, ServerOperationFailed
    {
        // assign the useragent maintained here
        // return this to the client tier

        long oldClientId = -1;
        if (uaProxy == null)
        {
            uaProxy = new UserAgentProxyImpl(wfs);
        }
        else
            oldClientId = uaProxy.getLocalClientId();

        // prepend version and build info to identify when login comes from workflow
        // and when login comes from admin.

        String userSignature = "Version=" +
            Env.vVersion + ",Build=" +
            Env.vBuild + "," + name;

        // This loop repeats the login only after handleConnectException has re-resolved the server
        // following a connection-type failure; every other failure leaves the loop by an
        // exception, and a failing refreshServer ends it with ServerOperationFailed.
        while (true)
        {
            try
            {
                UserAgentSR ua = _server.login(userSignature, password);
                uaProxy.setWrappedObject(ua);
                // On a re-login the entry under the old client id is removed before the new id is
                // added; for a new proxy the old id is -1, so the remove finds nothing.
                clientTable.remove(new Long(oldClientId));
                clientTable.put(new Long(ua.getClientId()), uaProxy);
                break;
            }
            catch (ServerOperationFailed sof)
            {
                // A rejected login on a proxy with no registered clients drops it from the server
                // cache, so the next getServer builds a new proxy and resolves the server again.
                if (clientTable.size() == 0)
                    shutdown();
                // rethrow the exception
                throw sof;
            }
            catch (Exception e)
            {
                handleConnectException(e);
            }
        }
        return uaProxy;
    }

    /**
    * Method to login to the iFlow server.
    * The userSignature is prefixed with iflow engine version
    * and build details.
    * @param name
    * @param password
    * return UserAgentProx for the given iFlow server.
    */
    public UserAgentProxy adminLogin(String name, String password, WFSession wfs, UserAgentProxy uaProxy)
        throws RemoteException, ServerOperationFailed
    {
        // assign the useragent maintained here
        // return this to the client tier

        long oldClientId = -1;
        if (uaProxy == null)
        {
            uaProxy = new UserAgentProxyImpl(wfs);
        }
        else
            oldClientId = uaProxy.getLocalClientId();

        // prepend version and build info to identify when login comes from workflow
        // and when login comes from admin.

        String userSignature = "Version=" +
            Env.vVersion + ",Build=" +
            Env.vBuild + "," + name;

        while (true)
        {
            try
            {
                UserAgentSR ua = _server.adminLogin(userSignature, password);
                uaProxy.setWrappedObject(ua);
                clientTable.remove(new Long(oldClientId));
                clientTable.put(new Long(ua.getClientId()), uaProxy);
                break;
            }
            catch (ServerOperationFailed sof)
            {
                if (clientTable.size() == 0)
                    shutdown();
                // rethrow the exception
                throw sof;
            }
            catch (Exception e)
            {
                handleConnectException(e);
            }
        }
        return uaProxy;
    }
    public UserAgentProxy connectorLogin(String name, String password, WFSession wfs)
        throws RemoteException, ServerOperationFailed
    {
        // assign the useragent maintained here
        // return this to the client tier

        UserAgentProxy uaProxy = new UserAgentProxyImpl(wfs);

        // prepend version and build info to identify when login comes from workflow
        // and when login comes from admin.

        String userSignature = "Version=" +
            Env.vVersion + ",Build=" +
            Env.vBuild + "," + name;

        while (true)
        {
            try
            {
                UserAgentSR ua = (UserAgentSR)
                    _server.connectorLogin(userSignature, password);
                uaProxy.setWrappedObject(ua);
                // A connector login always creates a new proxy, so there is no old client entry to
                // remove.
                clientTable.put(new Long(ua.getClientId()), uaProxy);
                break;
            }
            catch (ServerOperationFailed sof)
            {
                if (clientTable.size() == 0)
                    shutdown();
                // rethrow the exception
                throw sof;
            }
            catch (Exception e)
            {
                handleConnectException(e);
            }
        }
        return uaProxy;
    }


    /**
     * Removes the useragentref whose user id is passed as argument
     * from the list of ids.
     */
    public void removeUserAgentProxy(long userId)
    {
        Log.println(2, "removeUserAgentProxy : " + userId);
        // The key is a Long built from the id; it must match the one stored by login.
        clientTable.remove(new Long(userId));
        // now cleanup
        shutdown();
    }

    /**
     * Logs the pulse; nothing is sent to the server
     */
    public void sendPulse()
    {
        // Only logs; no call goes to the server.
        Log.println(2, "UserAgentServiceProxy.sendPulse");
    }

    /**
     *Removes a NtfxFilterer
     *@param key unique identifier key of Custom Listener
     */

    public void removeNtfxFilterer(String key)
    {
        ntfxFiltererSet.remove(key);
    }

    /**
    * Adds a new Notification Filterer
    *@param filterer NtfxFilterer
    *@param key unique identifier key for custom Listener
    */
    public void addNtfxFilterer(String key, NtfxFilterer filterer)
    {
         ntfxFiltererSet.put(key,filterer);
    }



    /**
    * Register a listener for a Sub Sequence Notfx
    */
    public void registerSQListener( long piId, NtfxFilterer filterer )
    {
        // Ignored when notification is disabled, because the sub sequence dispatcher is never
        // created then.
        if (sqntfxDispatcher != null)
            sqntfxDispatcher.registerListner(piId,filterer);
    }

    /**
    * Unregister a listener for a Sub Sequence Notfx
    */
    public void unRegisterSQListener(long piId, NtfxFilterer filterer )
    {
        if (sqntfxDispatcher != null)
            sqntfxDispatcher.unRegisterListner( piId,filterer );
    }
    /**
    * Method to set the local naming context. Locally resolving the
    * naming context is not supported, so this does nothing.
    * @param sysProp
    * @param name
    */
    public void setNamingContext(Properties sysProp, String name) throws ModelInternalException
    {
        // Returns at once and leaves the naming context unchanged.
        return;
    }
    /**
     * Method to get the heart beat interval
     * @return always -1
     */
    public int getHeartBeatInterval() throws RemoteException
    {
        // -1 is returned regardless of the server.
        return -1;
    }


    public String dumpServerStatistics() throws RemoteException, ServerOperationFailed
    {
        return _server.dumpServerStatistics();
    }


    private void handleConnectException(Exception e)
        throws RemoteException , ServerOperationFailed
    {
        // ConnectException, NoSuchObjectException and MarshalException are subclasses of
        // RemoteException, so they must be tested before the RemoteException branch or a lost
        // connection would be rethrown instead of triggering a reconnect.
        if (e instanceof ConnectException  ||
            e instanceof NoSuchObjectException ||
            e instanceof MarshalException )
        {
            // in case of connection failure, we go ahead and reconnect.
            refreshServer();
        }
        else if (e instanceof ServerOperationFailed)
        {
            throw (ServerOperationFailed)e;
        }
        else if (e instanceof RemoteException)
        {
            throw (RemoteException)e;
        }
        else
        {
            // Checked exceptions that are not remote ones are wrapped so callers see only the two
            // declared types.
            throw new ServerOperationFailed(e);
        }

    }
    /**
     * Each element must be a Long process instance id; each one becomes a Modify event with
     * sequence id -100 on the sub sequence queue.
     */
    public void postDummySQEvent(Vector listOfIds)
    {
        for (int i=0; i< listOfIds.size();i++)
        {
            SQNotificationData nd = new SQNotificationData();
            nd.eventType = NotificationTypeEnum.Modify.value();
            nd.eventClass = NotificationClassEnum.Any.value();
            nd.procInstId=((Long)listOfIds.get(i)).longValue();
            nd.sequenceId=-100;
            nd.objectType = NotificationClassEnum.ProcessInstance.value();
            nd.receivedTime = System.currentTimeMillis();
            // Nothing is queued when notification is disabled or after shutdown, because the queue
            // is null then.
            if (_sqntfxQ != null)
                _sqntfxQ.append(nd);
        }
    }

    public Hashtable proxyLogin(String serverName, Properties sysProps,
                                String name, String password, WFSession wfs,
                                UserAgentProxy uaProxy, boolean isAdminLogin)
        throws RemoteException, ServerOperationFailed, WFInternalException
    {
        // Returns a Hashtable holding
        // the server proxy (SERVER_PROXY) and
        // the useragent proxy (USERAGENT_PROXY)
        Hashtable serverInfo=null;
        // getServer takes the same lock again; Java monitors are reentrant, so this thread does
        // not block on itself.
        synchronized (syncObject)
        {
            String serverProxyKey = "SERVER_PROXY";
            String userAgentProxyKey = "USERAGENT_PROXY";
            UserAgentServiceProxy serverProxy = getServer(serverName, sysProps);
            UserAgentProxy userAgentProxy = null;

            /*Differentiate between login and admin login. Call the correct
            proxy method*/
            if (isAdminLogin) userAgentProxy = serverProxy.adminLogin(name, password, wfs, uaProxy);
            else userAgentProxy = serverProxy.login(name, password, wfs, uaProxy);

            // Both values must be present before they are put in the Hashtable, which does not
            // accept null values.
            if (serverProxy == null || userAgentProxy == null)
            {
                throw new WFInternalException(ErrorMessage.CONNECTION_TO_SERVER_FAILED);
            }

            serverInfo = new Hashtable();
            serverInfo.put(serverProxyKey, serverProxy);
            serverInfo.put(userAgentProxyKey, userAgentProxy);
        }
        return serverInfo;
    }

    public void proxyLogout(String serverName, Properties sysProps,
                            UserAgentProxy uaProxy, long userId, boolean forced)
            throws RemoteException, ServerOperationFailed, WFInternalException
    {
       synchronized (syncObject)
       {
            // getServer creates and caches a new proxy if none is cached under serverName.
            UserAgentServiceProxy uasp = getServer(serverName, sysProps);
            // The client is removed from the table before logging out, so the last logout may
            // already have stopped the notification threads.
            uasp.removeUserAgentProxy(userId);
            if (forced)
                uaProxy.forceLogout(userId, null);
            else
                uaProxy.logout();
      }
    }

   /**
     * If the  "DisableNotification" property is not set
     * to true then enable Jms notification and create Queue resources
     */
    private boolean isNotificationDisabled(Properties prop)
    {
            try
            {
                // Only a case-insensitive "true" disables notification; a missing value, or an
                // exception such as one from null properties, leaves it enabled.
                String isNtfx = prop.getProperty("DisableNotification");

                if (!"true".equalsIgnoreCase(isNtfx))
                    return false;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                //no need to throw
                return false;
            }
        return true;
    }

    private boolean isDeployMDB(Properties prop)
    {
            try
            {
                String isDeploy = prop.getProperty("DeployMessageDrivenBeans");

                // Only a case-insensitive "yes" counts, so "true" here does not deploy message
                // driven beans; any exception also gives false.
                if (!"yes".equalsIgnoreCase(isDeploy))
                    return false;
            }
            catch (Exception e)
            {
                //no need to throw
                return false;
            }
        return true;
    }
}
