package com.belnonex.iflow.model.wfcore.ae;

import com.belnonex.iflow.common.ActDeactStateStruct;
import com.belnonex.iflow.common.ObjectIDRange;
import com.belnonex.iflow.common.ProcessEditStruct;
import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.wfapp.WFAppManifest;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcDefVersionHistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.SearchStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;
import com.belnonex.iflow.dmsadapter.dataobjects.Entity;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.wfcore.ElementIteratorProxy;
import com.belnonex.iflow.model.wfcore.ProcessDefinitionProxy;
import com.belnonex.iflow.model.wfcore.ProcessInstanceProxy;
import com.belnonex.iflow.model.wfcore.UserAgentProxy;
import com.belnonex.iflow.model.wfcore.UserAgentServiceProxy;
import com.belnonex.iflow.model.wfcore.WFSessionImpl;
import com.belnonex.iflow.model.workflow.TriggerResult;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.server.dataobjects.FilterEnum;
import com.belnonex.iflow.server.dataobjects.IteratorElement;
import com.belnonex.iflow.server.dataobjects.MapElement;
import com.belnonex.iflow.server.dataobjects.OrderByElement;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.dataobjects.SelectElement;
import com.belnonex.iflow.server.dataobjects.TimerStatusAtt;
import com.belnonex.iflow.server.dataobjects.UdaOrderByElement;
import com.belnonex.iflow.server.dataobjects.UdaSelectElement;
import com.belnonex.iflow.server.dataobjects.UserAgentInfo;
import com.belnonex.iflow.server.dataobjects.WorkItemDetailStruct;
import com.belnonex.iflow.server.impl.common.NameValueSet;
import com.belnonex.iflow.server.intf.UserAgent;
import com.belnonex.iflow.utilities.Util;
import com.belnonex.iflow.common.ErrorMessage;

import java.rmi.ConnectException;
import java.rmi.MarshalException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Proxy object of underlaying uncd server.
 * 
 */

public class UserAgentProxyImpl
    implements UserAgentProxy
{
    /**
     * This stays null until setWrappedObject is called. The looping methods dereference it inside
     * their try block, so the resulting NullPointerException comes out wrapped in
     * ServerOperationFailed. logout and eiEstimateCount let it escape unwrapped.
     */
    private UserAgent _userAgent = null;    // underlaying server objects
    
    /**
     * The WFSession object that this object belongs to.
     */
    private WFSession _wfSession = null;
    /**
     * Holds -1 until getClientId succeeds for the first time. Only getClientId writes it, so
     * getLocalClientId can tell whether an ID was ever obtained without making a server call.
     */
    private long  localClientId = -1;
    
    /**
     * Server connect retry counter.
     */
    private static int ServerReconnectCounter = ModelConnector.SERVER_RECONNECT_CNTR;
    
	/**
     * Constructs a new UserAgentProxy.
     * 
     * @param wfs The WFSession object that this object belongs to.
     */
	public UserAgentProxyImpl( WFSession wfs )
	{
        // The session is needed by reconnect and getServerProxy. getServerProxy casts it to
        // WFSessionImpl, so any other WFSession implementation fails there with
        // ClassCastException. A null session makes every reconnect fail with code 18351.
        _wfSession = wfs;
	}
	
    /**
     * This object and the wrapped object are connected with each other.
     * 
     * @return the wrapped object
     */
    public Object getWrappedObject() {
        // Returns null until setWrappedObject has been called.
        return _userAgent;
    }
    
    /**
     * Sets the wrapped object.
     * 
     * @param object the wrapped Object reference
     */
    public void setWrappedObject(Object object) {
        // An object that does not implement UserAgent fails here with ClassCastException. Null is
        // accepted, which leaves the proxy unusable until a real server object is set.
        _userAgent = (UserAgent)object;
    }
    
    /**
     * Retrieves the wrapping WFSession object.
     * 
     * @return the WFSessionImpl that this object belongs to
     */
    public WFSession getWFSession() {
        return _wfSession;
    }
    
    /**
     * Invalidates the session in the middleware.
     */
    public void invalidateSession() {
	}
    
    /**
     * Reconnects to server and HTTP tunnel.
     * 
     */
    private void reconnect() throws RemoteException,ServerOperationFailed
    {
   		// Any failure of the session-level reconnect, checked or unchecked, is logged and becomes
   		// ServerOperationFailed with code 18351. When the server stays unreachable, this exception
   		// is what ends a retry loop before the attempt limit is reached.
   		try {
    		_wfSession.reconnect();
    	}catch( Exception e ){
    		Log.println( 0,"WFSessionImpl.reconnect: " + e );
    		throw new ServerOperationFailed(ErrorMessage.CONNECTION_TO_SERVER_FAILED);
    	}
    }

    /**
     * Proxy method of logout, which is called by some clients. We have to
     * distinguish between real logout and forcing a logout.
     * 
     * @param uaProxy user agent proxy
     * @param clientId id of the client to force logout
     * @param forced TRUE, if client sends a forced logout for a client
     * @param clientContext client context string passed by client user
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public void proxyLogout( UserAgentProxy uaProxy, long clientId, boolean forced,
            String clientContext )
        throws ServerOperationFailed,RemoteException
	{
        // This works on the proxy that is passed in, not on this one, and a null uaProxy makes it
        // do nothing. Every failure, including RemoteException, is logged and wrapped as
        // ServerOperationFailed with code 18820. No reconnect is attempted at this level.
        try {
            if (uaProxy != null) {
                if(forced) {
                    uaProxy.forceLogout( clientId, clientContext );
                } else {
                    uaProxy.logout();
                }
            }
        } catch( Exception e ) {
            ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.LOGOUT_FAILED,e);
            Log.println( 0,"UserAgentProxy.logout: " + e );
            throw sof;
        }
	}
    
    /** 
     * Logout this Session
     * 
     * @exception ServerOperationFailed thrown when the put operation failed
     */
	public void logout()
        throws RemoteException,ServerOperationFailed
	{
        // There is no retry loop here. A lost connection during logout comes straight out as
        // RemoteException, and a null _userAgent throws an unwrapped NullPointerException.
        _userAgent.logout();
	}
    
    /** 
     * Creates a new process definition on server.
     * 
     * @param procDefStruct containing structure definition for the process definition
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     *					on uncd server
     * @return Returns the ID of the created process definition.
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
	public synchronized long createProcessDefinition( ProcessDefinitionStruct procDefStruct, String clientContext )
		throws RemoteException,ServerOperationFailed
	{
        // This is the retry pattern used by nearly every server call below. The loop leaves only
        // through break or return after a success, or through the exception that
        // handleConnectException throws. counter is local, so each call starts with the full
        // reconnect allowance. The -1 start value is never returned. The method is synchronized on
        // this proxy, so while it waits in the reconnect pause, other synchronized calls on the
        // same proxy wait too.
        long id = -1;
        int counter = 0;
        while(true) {
        	try {
        		// After a lost connection, the retry sends the same struct again as a new create
        		// request.
        		id = _userAgent.createProcessDefinition(procDefStruct,clientContext);
        		break;
        	}catch( Exception e ) {
                handleConnectException(e,counter);
        	}
        	counter++;
        }
        return id;
	}
	
	/**
     * Retrieves the process definition on a server
     * 
	 * @param processDefinitionId Process definition id of a process which needs to be retrieved
	 * @param clientContext string set by the client, see more documentation belonging to UserAgent
	 *					on uncd server
	 * @return Returns the process definition struct for the given process definition id.
	 * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
	 */
    public synchronized ProcessDefinitionStruct getProcessDefinitionStructFromServer(
				long processDefinitionId, String clientContext)
		throws RemoteException, ServerOperationFailed
	{
        ProcessDefinitionStruct pds = null;
        int counter = 0;
        while(true) {
            try {
            	 pds = _userAgent.getProcessDefinition( processDefinitionId, clientContext );
            	 break;
            }catch( Exception e ) {
                // try to reconnect. Minimize possibility that GUI gets disturbed.
                handleConnectException(e,counter);
            }
            counter++;
        }
		return pds;
	}

    /**
     * Retrives process instance proxy from the user session
     * 
	 * @param processInstanceId Process Instance id which uniquely identifies a 
     *                  particular process instance
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     *          on uncd server
     * @return process instance proxy for a given process instance id
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public ProcessInstanceProxy getProcessInstance( long processInstanceId, String clientContext)
    throws RemoteException, ServerOperationFailed
    {
        ProcessInstanceProxy pip = null;
        long piId = -1;
        int counter = 0;
        while(true) {
            try {
                piId = _userAgent.getProcessInstance(processInstanceId, clientContext);
                // Building the proxy is inside the try block, so a connection failure while
                // building it repeats the server call as well. The proxy is built from the ID the
                // server returns, not from the processInstanceId argument.
                pip = ProcessInstanceProxy.getProcInstProxy(piId,this,clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
        return pip;
    }

    /**
     * Retrives work item for a given activity instance id and responsible
     * 
     * @param activityInstanceId Activity Instance Id which uniquely identifies a 
     *                  particular Activity Instance
     * @param responsible responsible of the work item
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     *          on uncd server
     *          
     * @return WorkItemDetailStruct containing attributes for work item
     *          
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public WorkItemDetailStruct getWorkItem( long activityInstanceId, 
            String responsible, String clientContext)
    throws RemoteException, ServerOperationFailed
    {
        WorkItemDetailStruct wids = null;
        int counter = 0;
        while(true) {
            try {
                wids = _userAgent.getWorkItem(activityInstanceId, responsible, clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
        return wids;
    }
    
    /**
     * Retrives work item for a given work item id
     * 
     * @param workItemId work item id which uniquely identifies a particular work Item
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     *          on uncd server
     *          
     * @return WorkItemDetailStruct containing attributes for work item
     *          
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public WorkItemDetailStruct getWorkItemWIId( long workItemId
            , String clientContext)
    throws RemoteException, ServerOperationFailed
    {
        WorkItemDetailStruct wids = null;
        int counter = 0;
        while(true) {
            try {
                wids = _userAgent.getWorkItemWIId(workItemId, clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
        return wids;
    }
	
    /**
     * Opens a list on server using the composite filter.
     * 
     * @param filterId id of element iterator filter on server
     * @param listFieldFilters if FilterEnum.LIST_FILTER
     * @param udaFilters if FilterEnum.UDA_FILTER
     * @param listFieldSortOrder if FilterEnum.LIST_FILTER
     * @param udaSortOrder if FilterEnum.UDA_FILTER
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @return element iterator representing the list of elements matching the select element array
    **/
    public ElementIteratorProxy openListCompositeFilter( FilterEnum filterId,
                    SelectElement[] listFieldFilters,
                    UdaSelectElement[] udaFilters,
                    OrderByElement[] listFieldSortOrder,
                    UdaOrderByElement[] udaSortOrder,
                    String clientContext )
        throws RemoteException,ServerOperationFailed
    {
        ElementIteratorProxy eip = null;
        long eid = -1;
        int counter = 0;
        while(true) {
        	try {
        		eid = _userAgent.openListCompositeFilter(filterId,listFieldFilters,
        							  udaFilters,listFieldSortOrder,udaSortOrder,clientContext);
        		// Each attempt opens a list on the server. The returned proxy wraps the iterator
        		// ID from the attempt that succeeded.
        		eip = new ElementIteratorProxy(eid,this);
        		break;
        	}catch( Exception e ) {
                handleConnectException(e,counter);
        	}
        	counter++;
        }
        return eip;
    }

    /**
     * Close a ElementIterator on server.
     * 
     * @param observerId id of element iterator observer on server
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
   public void closeList(  long observerId, String clientContext )
   	throws RemoteException,ServerOperationFailed
   {
       int counter = 0;
       while(true) {
       		try {
       			// This is not synchronized, so closing a list does not wait for synchronized calls
       			// on this proxy.
       			_userAgent.closeList(observerId,clientContext);
       			break;
       		}catch( Exception e ) {
       			handleConnectException(e,counter);
       		}
       		counter++;
       }
   }
    
 
    /**
     * Close a ProcessInstanceSubject on server.
     *
     * @param observerId id of element iterator observer on server
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
   public void closeProcessInstance(  long observerId, String clientContext )
   	throws RemoteException,ServerOperationFailed
   {
       int counter = 0;
       while(true) {
       		try {
       			// This is not synchronized, like closeList.
       			_userAgent.closeProcessInstance(observerId,clientContext);
       			break;
       		}catch( Exception e ) {
       			handleConnectException(e,counter);
       		}
       		counter++;
       }
   }
    
    
    /** 
     * Validate a new process definition on server.
     * 
     * @param procDefStruct containing structure definition for the process definition
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     *					on uncd server
     * @return Returns error message if validation fails and null if successful.
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
	public String validateProcessDefinition( ProcessDefinitionStruct procDefStruct, String clientContext )
		throws RemoteException,ServerOperationFailed
	{
        // The doc treats a null result as a successful validation. null is returned only when the
        // server returns null, because the start value is always overwritten or left behind by an
        // exception.
        String msg = null;
        int counter = 0;
        while(true) 
        {
        	try {
        		msg = _userAgent.validateProcessDefinition(procDefStruct,clientContext);
        		break;
        	}catch( Exception e ) {
                handleConnectException(e,counter);
        	}
        	counter++;
        }
       
        return msg;
	}
	

	/**
     * Checks the access permission of the user for the given process definition.
     * 
     * @param procDefStruct the process definition struct associated with the process
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     *			on uncd server
	 * @return Returns true if the user has access permission and false otherwise
	 * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
	 */
    public boolean checkAccessPermission(ProcessDefinitionStruct procDefStruct, String clientContext)  
		throws RemoteException, ServerOperationFailed
    {

        int counter = 0;
        while(true) {
        	try {
        		// Returning from inside the try block ends the loop. The result is not cached, so
        		// every call asks the server again.
        		return _userAgent.checkAccessPermission(procDefStruct, clientContext);
        	}catch( Exception e ) {
                handleConnectException(e,counter);
        	}
        	counter++;
        }
	}

    /** 
     * Delete a process definition
     * 
     * @param procDefId id of the process definition to be deleted
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     *					on uncd server
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
	public void deleteProcessDefinition( long procDefId, String clientContext )
		throws RemoteException, ServerOperationFailed
	{
        int counter = 0;
        while(true) {
        	try {
        		 _userAgent.deleteProcessDefinition(procDefId, clientContext);
        		 break;
        	}catch( Exception e ) {
                handleConnectException(e,counter);
        	}
        	counter++;
        }
	}
    
    /**
     * Get server process option
     * 
     * @param parmName parameter name
     * @return parameter name associated with the server option value
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
	public String getServerOption( String parmName )
		throws RemoteException, ServerOperationFailed
	{
        // This call carries no client context, unlike most calls here.
        String option = null;
        int counter = 0;
        while(true) {
        	try {
        		option = _userAgent.getServerOption(parmName);
        		break;
        	}catch( Exception e ) {
                handleConnectException(e,counter);
        	}
        	counter++;
        }
		return option;
	}
          
    /**
     * Returns the current client ID of this UserAgent. 
     * 
     * @return the current client ID
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
	public long getClientId()
		throws RemoteException, ServerOperationFailed
	{
        long id = -1;
        int counter = 0;
        while(true) {
            try {
                id = _userAgent.getClientId();
                // localClientId changes only after a successful call, so a failed call keeps the
                // previous value, which is -1 if no call ever succeeded.
                localClientId = id;
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
		return id;
	}
	
    /**
     * Startup the server.
     * 
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     *          on uncd server
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
	public void startup(String clientContext)
		throws RemoteException, ServerOperationFailed
	{
        int counter = 0;
        while(true) {
            try {
                _userAgent.startup(clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
	}
	
    /**
     * Shutdown the server.
     * 
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     *					on uncd server
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
	public void shutdown(String clientContext)
		throws RemoteException, ServerOperationFailed
	{
        int counter = 0;
        while(true) {
        	try {
        		_userAgent.shutdown(clientContext);
        		break;						      
        	}catch( Exception e ) {
        		handleConnectException(e,counter);
        	}
        	counter++;
        }
	}
    
    /**
     * Forces a client to logout immediately.
     * 
     * @param clientId id of the client to force logout
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     *          on uncd server
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
	public void forceLogout( long clientId, String clientContext )
		throws RemoteException, ServerOperationFailed
	{
        int counter = 0;
        while(true) {
            try {
                _userAgent.forceLogout(clientId, clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
	}
	
    /**
     * Get all user agent currently connected to this server.
     * 
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     *          on uncd server
     * @return Return UserAgentInfo[] all user agent currently connected to this server.
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
	public UserAgentInfo[] getAllUserAgents(String clientContext)
		throws RemoteException, ServerOperationFailed
	{
        UserAgentInfo[] uai = null;

        int counter = 0;
        while(true) {
            try {
                uai = _userAgent.getAllUserAgents(clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
		return uai;
	}
	
    /**
     * Forces deletion of all user agents to currently connected to this server.
     * 
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     *          on uncd server
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
	public void deleteAllUserAgents(String clientContext)
		throws RemoteException, ServerOperationFailed
	{
        int counter = 0;
        while(true) {
            try {
				_userAgent.deleteAllUserAgents(clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
	}
	
    /**
     * Unlocks the process definition.
     * 
     * @param procDefId id of the process definition to unlock
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     *          on uncd server
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
	public void unlockProcessDefinition( long procDefId, String clientContext)
		throws RemoteException, ServerOperationFailed
	{
        int counter = 0;
        while(true) {
            try {
				_userAgent.unlockProcessDefinition(procDefId,clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
	}
    
    /**
     * Unlock the Process instance. 
     * 
     * @param procInstId id of the process instance to unlock
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     *          on uncd server
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
	public void unlockProcessInstance( long procInstId, String clientContext)
		throws RemoteException, ServerOperationFailed
	{
        int counter = 0;
        while(true) {
            try {
                _userAgent.unlockProcessInstance(procInstId,clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
	}
	
    /**
     * Delete a process instance.
     * 
     * @param procInstId id of the process instance to delete
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     *          on uncd server
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
	public void deleteProcessInstance(long procInstId, String clientContext) 
		throws RemoteException, ServerOperationFailed
	{
        int counter = 0;
        while(true) {
            try {
                _userAgent.deleteProcessInstance(procInstId,clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
	}
	
    /**
     * Instructs UserAgent to archive a process definition.
     * 
     * @param processDefinitionId Process Definition ID of 
     *                  			the plan need to remove from active DB.
     * @param deleteFromDb <B>false:</B> archive from active to archive db, <B>true:</B> 
     *                  delete all records of process instance from active db.
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     *          on uncd server
     * @return String containing an XML representation of the archived 
     *         ProcessDefinitionMembersStruct object.
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
	public String archiveProcDef(long processDefinitionId, boolean deleteFromDb, 
									String clientContext)
		throws RemoteException, ServerOperationFailed
	{
        // The XML string from the server is returned as it is.
        String apds = null;
        int counter = 0;
        while(true) {
            try {
                apds = _userAgent.archiveProcDef(processDefinitionId,deleteFromDb,clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
		return apds;
	}
    

    /**
     * Instructs UserAgent to archive specified process definitions  from active 
     * to archive DB.
     * 
     * @param procDefIdArray Array of ids of the process definitions which needs to
     *                  be archived
     * @param deleteFromDb true: delete from active DB else move from active to 
     *                      archive db.
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     *          on uncd server
     * @return long array of archived process definition ids.
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
	public long[] archiveMultipleProcDefs(long[] procDefIdArray, boolean deleteFromDb, 
									String clientContext)
		throws RemoteException, ServerOperationFailed
	{
        // The ID array goes to the server unchanged, including null or empty arrays. The server
        // decides which IDs come back as archived.
        long[] apdi = null;
        int counter = 0;
        while(true) {
            try {
                apdi = _userAgent.archiveMultipleProcDefs(procDefIdArray,deleteFromDb,
                                    clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
		return apdi;
	}
    
    
    /**
     * Instructs UserAgent to archive the running instances for a process definition from the server active DB.
     * 
     * @param processInstanceId Process Instance ID of the process Instance which
     *                  needs to be removed from the DB.
     * @param deleteFromDb <B>false:</B> archive from active to archive db, <B>true:</B> 
     *                  delete all records of process instance from active db.
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     *          on uncd server
     * @return String containing an XML representation of the archived ProcessInstanceStruct object.
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
	public String archiveProcInst(long processInstanceId, boolean deleteFromDb, 
									String clientContext)
		throws RemoteException, ServerOperationFailed
	{
        // The XML string from the server is returned as it is.
        String api = null;
        int counter = 0;
        while(true) {
            try {
                api = _userAgent.archiveProcInst(processInstanceId,deleteFromDb,clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
		return api;
	}
	
    /**
     * Instructs UserAgent to archive a closed process instance from the server.
     * 
     * @param processInstanceId Process Instance ID of the process Instance which
     *                  needs to be removed from the DB.
     * @param deleteFromDb It should always be TRUE
     * @param clientContext remote client context
     * @return an string containing the XML representation of the archived process instance
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
	public String archiveClosedProcInst(long processInstanceId, boolean deleteFromDb, 
									String clientContext)
		throws RemoteException, ServerOperationFailed
	{
        // deleteFromDb is forwarded as given. The doc asks callers to pass true, but nothing here
        // forces it.
        String acpi = null;
        int counter = 0;
        while(true) {
            try {
                acpi = _userAgent.archiveClosedProcInst(processInstanceId,deleteFromDb,clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
		return acpi;
	}
	
    /**
     * This function gets list of process instance ids and moves those process 
     * instances from active DB to archive DB.
     * 
     * @param procInstIdArray
     			Array of ids of the process instances which have to be 
     *                      removed 
     * @param deleteFromDb true: delete from active DB else move from active to 
     *                      archive db.
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     *          on uncd server
     * @return long array of archived process instance ids.
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
	public long[] archiveMultipleProcInsts(long[] procInstIdArray, boolean deleteFromDb, 
									String clientContext)
		throws RemoteException, ServerOperationFailed
	{
        // The same pass-through rules apply as in archiveMultipleProcDefs.
        long[] ampi = null;
        int counter = 0;
        while(true) {
            try {
                ampi = _userAgent.archiveMultipleProcInsts(procInstIdArray,deleteFromDb,
                                        clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
		return ampi;
	}
    
    /**
     * This function gets list of closed process instance ids and moves those process 
     * instances from active DB to archive DB.
     * 
     * @param procInstIdArray Array of ids of the process instances which have to be 
     *                       removed 
     * @param deleteFromDb It should always be TRUE
     * @param clientContext remote client context
     * @return an array of long containing the instance ids of the process instances that were successfully archived.
     * 			
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
	public long[] archiveMultipleClosedProcInsts(long[] procInstIdArray, boolean deleteFromDb, 
									String clientContext)
		throws RemoteException, ServerOperationFailed
	{
        // As in archiveClosedProcInst, deleteFromDb is forwarded without being forced to true.
        long[] amcpi = null;
        int counter = 0;
        while(true) {
            try {
                amcpi = _userAgent.archiveMultipleClosedProcInsts(procInstIdArray,deleteFromDb,
                                        clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
		return amcpi;
	}
    
    /**
     * Archives the closed process instances within the given date range.
     * 
     * @param startDate start of the date range
     * @param endDate end of the date range
     * @param deleteFromDb It should always be TRUE
     * @param clientContext remote client context
     * @return an array of long containing the instance ids of the process instances that were successfully archived.
     * 			
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
	public long[] archiveClosedProcInstsByDateRange(long startDate, long endDate, boolean deleteFromDb, 
									String clientContext)
		throws RemoteException, ServerOperationFailed
	{
        // startDate and endDate are passed to the server as they are; their order is not checked
        // here.
        long[] acpi = null;
        int counter = 0;
        while(true) {
            try {
                acpi = _userAgent.archiveClosedProcInstsByDateRange(startDate, endDate, deleteFromDb,
                                        clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
		return acpi;
	}
    
    /**
     * Retrives the archived process definition structure from DBAdapter
     * 
     * @param processDefinitionId process definition id which is stored in archive DB
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     *          on uncd server
     * @return If success will return process definition XML string otherwise
     *			an exception will be thrown.
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
	public String getArchivedProcDef(long processDefinitionId, String clientContext)
		throws RemoteException, ServerOperationFailed
	{
        String apd = null;
        int counter = 0;
        while(true) {
            try {
                apd = _userAgent.getArchivedProcDef(processDefinitionId,clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
		return apd;
	}
	
    /**
     * Retrives the archived process instance structure from DBAdapter
     * 
     * @param processInstanceId process instance id which is stored in archive DB
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     *          on uncd server
     * @return If success will return the XML string, containing the process 
     *			instance structure else exception thrown
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
	public String getArchivedProcInst(long processInstanceId, String clientContext)
		throws RemoteException, ServerOperationFailed
	{
        String api = null;
        int counter = 0;
        while(true) {
            try {
                api = _userAgent.getArchivedProcInst(processInstanceId,clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
		return api;
	}
    
    /**
     * If successful creates a new ProcessDefinition instance based on supplied 
     * XML and returns a reference to the newly created 
     * ProcessDefinition instance.
     *
     * @param XMLString XML representation of plan
     * @param clientContext String provided by the remote client. It
     * contains user information.
     * @return ProcessDefinitionProxy  reference to the newly created 
     * ProcessDefinition instance.
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
    **/
	public ProcessDefinitionProxy createProcDefFromXML(String XMLString, 
									String clientContext)
		throws RemoteException, ServerOperationFailed
	{
        ProcessDefinitionProxy pdp = null;
        long pdId = -1;
        int counter = 0;
        while(true) {
            try {
                pdId = _userAgent.createProcDefFromXML(XMLString,clientContext);
                // As in getProcessInstance, creating the proxy is inside the try block. A
                // connection failure at that point sends the XML to createProcDefFromXML again.
                pdp = ProcessDefinitionProxy.getProxy(pdId,this,clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
		return pdp;
	}
    
    /**
     * If successful creates a new Process instance based on supplied 
     * XML ProcessInstance and returns a reference to the newly created 
     * ProcessInstanceStruct.
     *
     * @param XMLString XML representation of process instance
     * @param clientContext String provided by the remote client. It
     * contains user information.

     * @return ProcessInstanceStruct  reference to the newly created 
     * ProcessInstance instance.
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
    **/
	public ProcessInstanceStruct createProcInstFromXML(String XMLString, 
									String clientContext)
		throws RemoteException, ServerOperationFailed
	{
        // The struct from the server is returned as it is. Unlike createProcDefFromXML, no proxy
        // is built here.
        ProcessInstanceStruct pis = null;
        int counter = 0;
        while(true) {
            try {
                pis = _userAgent.createProcInstFromXML(XMLString,clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
		return pis;
	}
    
    /**
     * Marks the specified process definition to publish
     * 
     * @param procDefId process define id which has to publish
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     *          on uncd server
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
	public void publishProcessDefinition(long procDefId, String clientContext)
		throws RemoteException, ServerOperationFailed
	{
        int counter = 0;
        while(true) {
            try {
                _userAgent.publishProcessDefinition(procDefId,clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
	}
    
    /**
     * Marks the specified process definition to obsolete
     * 
     * @param processDefinitionId Process definition id which needs to be marked "obsolete"
	 * @param clientContext string set by the client, see more documentation belonging to UserAgent
	 *					on uncd server
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
	public void obsoleteProcessDefinition(long processDefinitionId, String clientContext)
		throws RemoteException, ServerOperationFailed
	{
        int counter = 0;
        while(true) {
        	try {
        		_userAgent.obsoleteProcessDefinition(processDefinitionId,clientContext);
        		break;
        	}catch( Exception e ) {
                handleConnectException(e,counter);
        	}
        	counter++;
        }
	}
	
    // ########## Implementations for Versioning Concept ##########
    
    /**
     * Create a new plan version for the given plan name and version comment.
     * 
     * @param procDefName process definition name i.e. 'The values of the
	 *               	 ProcessDefName of the ProcessDefinitionStruct needs to be same for all versions'
     * @param versionComment version comment
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     *					on uncd server     
     * @return If successful, returns the ID of the new plan version created.
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
	public long createProcDefVersionForName(String procDefName, String versionComment,
								String clientContext)
		throws RemoteException,ServerOperationFailed
	{
        long id = -1;
        int counter = 0;
        while(true) {
            try {
                id = _userAgent.createProcDefVersionForName(procDefName,versionComment,
                                        clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
		return id;
	}
	
    /**
     * Create a new plan version for the given plan name, version comment and
     * parent version.
     * 
     * @param procDefName Process Definition Name which have to look for new version with of 
     * 							the given parent version.
     * @param versionComment Comment for the new version.
     * @param parentVersion Parent Version of the new plan 
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     *					on uncd server     
     * @return If all operations were successfull returns ID of the new plan version else ServerOperationFailed
     * 						Exception will be thrown.
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
	public long createProcDefVersion(String procDefName , String versionComment, 
									 String parentVersion,String clientContext)
											throws RemoteException,ServerOperationFailed
	{
        long id = -1;
        int counter = 0;
        while(true) {
            try {
                id = _userAgent.createProcDefVersion(procDefName,versionComment,parentVersion,clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
		return id;
	}
    
    
    /**
     * Create a new plan version for the given plan name and version comment by 
     * the ProcessDefinitionStruct provided as a param.
     * Returns the version ID of the new plan version created.
     * 
     * @param procDefName process definition name i.e. 'The values of the
	 *               	 ProcessDefName of the ProcessDefinitionStruct needs to be same for all versions'	
	 * @param versionComment version comment
     * @param parentProcDef the process definition struct of the plan for which the new version to be created
     * @param clientContext string set by the client, see more documentation belonging to UserAgent for details
     * @return Returns the ID of the new plan version created.
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
	public long createProcDefVersionFromProcDef(String procDefName , 
									String versionComment, ProcessDefinitionStruct parentProcDef, 
									String clientContext)
		throws RemoteException,ServerOperationFailed
	{
        long id = -1;
        int counter = 0;
        while(true) {
            try {
                id = _userAgent.createProcDefVersionFromProcDef(procDefName,versionComment,parentProcDef,clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
		return id;
	}
    
    /**
     * Given a plan name, return the version details by returning a
     * ProcDefVersionHistoryStruct[].
     * 
     * @param procDefName process definition name i.e. 'The values of the
	 *               	 ProcessDefName of the ProcessDefinitionStruct needs to be same for all versions'	
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @return If successful, returns ProcDefVersionHistoryStruct array.
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
	public ProcDefVersionHistoryStruct[]  getPlanVersionHistory(String procDefName, 
								String clientContext)
		throws RemoteException, ServerOperationFailed
	{
        ProcDefVersionHistoryStruct[] pdver = null;
        int counter = 0;
        while(true) {
            try {
                pdver = _userAgent.getPlanVersionHistory(procDefName,clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
		return pdver;
	}
    
    /**
     * This method reassigns work item to some other person.
     * 
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @param currentAssignee current assignee who holds the work item.
     * @param newAssignee new assignee who should get the new work item.
     * @param processInsId process instance id
     * @param activityInsId activity instance id
     * @param changeOwner when this flag is true - reassigned work items are
     *                       also owned by user who are reassigned.
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
	public void reassign( String clientContext, String currentAssignee, String newAssignee,
					 long processInsId, long activityInsId, boolean changeOwner)
		throws RemoteException, ServerOperationFailed
	{
        // clientContext comes first in this signature, unlike most calls in this class.
        int counter = 0;
        while(true) {
            try {
                _userAgent.reassign(clientContext,currentAssignee,newAssignee,processInsId,activityInsId,changeOwner);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
	}
	 
    /**
     * This method returns process instances ids for a given plan ID.
     * 
     * @param procDefId plan ID for which all the process instances ids need to returned  
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @return If successful, returns an array - ID of the process instances.
     * @exception ServerOperationFailed thrown when the operation failed
     */
	public long[] getProcInstsIdsForProcDef(long procDefId, String clientContext) 
	throws RemoteException, ServerOperationFailed
	{
		// The empty array is never returned. The loop either assigns the server's result, which is
		// passed on as it is even if null, or leaves through an exception.
		long[] ids = new long[0];
        int counter = 0;
        while(true) {
            try {
                ids = _userAgent.getProcInstsIdsForProcDef(procDefId,clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
		return ids;
	}
	
    /**
     * Tag the process instance that it raised a runtime error.
	 *
	 * @param procInstId The process instance id associated with the process
	 * @param errorMessage The error message associated with the exception error
	 * @param clientContext string set by the client, see more documentation belonging to UserAgent
	 *					on uncd server
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed.
    **/
	public ProcessInstanceStruct markProcessAsError(long procInstId, String errorMessage,
													String clientContext)
		throws RemoteException,ServerOperationFailed
	{
        ProcessInstanceStruct pis = null;
        int counter = 0;
        while(true) {
            try {
                pis = _userAgent.markProcessAsError(procInstId,errorMessage,clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        } 
		return pis;
	}
	
    /**
     * Lock the plan for editing
     *      
     * @param pdId process definition id
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed 
     * @return int result returned by the server
    */
    public synchronized int pdEdit(long  pdId, String clientContext)
        throws RemoteException,ServerOperationFailed
    {
        // The server's int result is passed on unchanged. The -1 start value never reaches the
        // caller.
        int ii = -1;
        int counter = 0;
        while(true) {
            try {
                ii = _userAgent.pdEdit(pdId,clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        } 

        return ii;
    }
    
    /**
     * Find out for the plan is locked or not
     * 
     * @param pdId process definition id
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed 
     * @return boolean
    */
    public synchronized boolean pdIsLockedForEdit(long pdId, String clientContext)
        throws RemoteException,ServerOperationFailed
    {
        // The lock state is read from the server on every call. It leaves the loop through return,
        // or through an exception once the reconnect allowance is used up.
        int counter = 0;
        while(true) {
            try {
				return _userAgent.pdIsLockedForEdit(pdId, clientContext);
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
    }
    
    /**
     * Commits the modified plan 
     * 
     * @param procDefId Process definition id
     * @param procDefStruct ProcessDefinitionStruct
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @return ProcessDefinitionStruct Process Definition Struct
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public synchronized ProcessDefinitionStruct pdCommit(long procDefId, ProcessDefinitionStruct procDefStruct,
    								String clientContext)
        throws RemoteException,ServerOperationFailed
    {
    	ProcessDefinitionStruct pds = null;
    	int counter = 0;
    	while(true) {
    		try {
    			// The server's struct is returned, not the procDefStruct argument that was passed
    			// in.
    			pds = _userAgent.pdCommit(procDefId,procDefStruct,clientContext);
    			break;
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	} 
    	return pds;
    }
    
    /**
     * Abort whatever the modifications done to a plan.
     * 
     * @param pdId process definition id
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public synchronized void pdCancel(long pdId, String clientContext)
        throws RemoteException,ServerOperationFailed
    {
        int counter = 0;
        while(true) {
            try {
                _userAgent.pdCancel(pdId,clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        } 
    }
    
    /**
     * Creates a process instance
     * 
     * @param pdId process definition id
     * @param avl ProcessInstanceAVLElement avl for UDA values
     * @param dataSetAvl avl for dataset values
     * @param attachments attachment element with string value on server
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed
     * @return long containing the process instance id of the created process instance.
     */
    public long pdStartNewProcessWithData(long pdId, ProcessInstanceAVLElement[] avl,
			NameValueStruct[] dataSetAvl,
			NameValueStruct[] attachments,String clientContext)
        throws RemoteException,ServerOperationFailed
    {
        long ii = -1;
        int counter = 0;
        while(true) {
            try {
                // The process instance ID from the server is returned. The -1 start value is never
                // returned.
                ii = _userAgent.pdStartNewProcessWithData(pdId, avl, dataSetAvl, attachments, clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        } 
        return ii;
    }

    /**
     * Creates a process instance.
     * 
     * @param pdId process definition id
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed
     * @return long containing the process instance id of the created process instance.
     */
    public long pdCreateProcess(long pdId,String clientContext)
        throws RemoteException,ServerOperationFailed
    {
        long id = -1;
        int counter = 0;
        while(true) {
            try {
                 // The -1 start value is never returned; the loop ends with the server's ID or
                 // with an exception.
                 id = _userAgent.pdCreateProcess(pdId,clientContext);
                 break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        } 
        return id;
    }

    /**
     * Locks the process instace for editing
     * 
     * @param piId process instance id
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @param editPlan 	If this parameter is true, the definition of the process is 
	 *				 	locked as well if it's not already locked.
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed 
     * @return int result returned by the server
     */
    public synchronized int piEdit(long  piId, String clientContext, boolean editPlan)
        throws RemoteException,ServerOperationFailed
    {
        // Like pdEdit, the server's int result is returned unchanged. editPlan is passed through
        // so the server can also lock the definition.
        int ii = -1;
        int counter = 0;
        while(true) {
            try {
                ii = _userAgent.piEdit(piId,clientContext,editPlan);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        } 

        return ii;
    }
    
    /**
     * Find out for the process is locked or not
     * 
     * @param piId process instance id
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed 
     * @return boolean
    */
    public synchronized boolean piIsLockedForEdit(long piId, String clientContext)
        throws RemoteException,ServerOperationFailed
    {
        // Like pdIsLockedForEdit, the answer is never cached and comes from the server each time.
        int counter = 0;
        while(true) {
            try {
				return _userAgent.piIsLockedForEdit(piId, clientContext);
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
    }

    /**
     * Commits the modified process instance 
     *
     * @param piId process instance id
     * @param editStruct ProcessEditStruct instance
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @return ProcessInstanceStruct instance
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public synchronized ProcessInstanceStruct piCommit(long piId, ProcessEditStruct editStruct,
			String clientContext)
        throws RemoteException,ServerOperationFailed
    {
        ProcessInstanceStruct pis = null;
		int counter = 0;
		while(true) {
			try {
				// The server's struct is returned, not the editStruct argument.
				pis = _userAgent.piCommit(piId,editStruct,clientContext);
				break;
			}catch( Exception e ) {
				handleConnectException(e,counter);
			}
			counter++;
		} 
		return pis;
    }
   
    /**
     * Commits the modified process instance 
     *
     * @param piId process instance id
     * @param editStruct ProcessEditStruct instance
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @return ProcessInstanceStruct instance
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public ProcessInstanceStruct piCommitForMulipleEdit(long piId, ProcessEditStruct editStruct,
			String clientContext)
        throws RemoteException,ServerOperationFailed
    {
    	// This is not synchronized, unlike piCommit, so it does not wait for other synchronized
    	// calls on this proxy, and they do not wait for it.
    	ProcessInstanceStruct pis = null;
    	int counter = 0;
    	while(true) {
    		try {
    			pis = _userAgent.piCommitForMulipleEdit(piId,editStruct,clientContext);
    			break;
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	} 
    	return pis;
    }

    /**
     * Abort whatever the modifications done to a process instance.
     * 
     * @param piId process instance id
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @param unlockPlan if this parametere is true the edit of the process definition
     * 										is cancelled as well.
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public synchronized void piCancel(long piId, String clientContext,boolean unlockPlan)
        throws RemoteException,ServerOperationFailed
    {
        int counter = 0;
        while(true) {
            try {
                // unlockPlan is passed through so the server can also cancel the definition edit.
                _userAgent.piCancel(piId,clientContext,unlockPlan);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        } 
    }
    
    /**
     * Prepare for edit process instance. 
     * 
     * @param piId process instance id
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed
     * @return int result returned by the server
     */
    public synchronized int piEditForEnactment(long piId, String clientContext)
        throws RemoteException,ServerOperationFailed
    {
        // This is synchronized like the other edit-lock calls, and the server's int result is
        // returned unchanged.
        int ii = -1;
        int counter = 0;
        while(true) {
            try {
                ii = _userAgent.piEditForEnactment(piId,clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        } 

        return ii;
    }
    
    
    /**
     * Commit process instance.
     * 
     * @param piId process instance id
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @param editStruct ProcessEditStruct instance 
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed
     * @return processInstanceStruct ProcessInstnaceStruct for the given piId.
     */
    public synchronized ProcessInstanceStruct piCommitEditForEnactment(long piId, String clientContext, 
    		ProcessEditStruct editStruct)
        throws RemoteException,ServerOperationFailed
    {
        // Note the argument order: clientContext comes before editStruct here, but after it in
        // piCommit.
        ProcessInstanceStruct pis = null;
    	int counter = 0;
    	while(true) {
    		try {
    			pis = _userAgent.piCommitEditForEnactment(piId, clientContext, editStruct);
    			break;
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	} 
    	return pis;
    }

    
    /**
     * Activitate and deactivate node 
     * 
     * @param piId process instance id
     * @param statStruct ActDeactStateStruct
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public synchronized void piActivateDeactivateNode(long piId, ActDeactStateStruct statStruct)
        throws RemoteException,ServerOperationFailed
    {
        // This call carries no client context.
        int counter = 0;
        while(true) {
            try {
                _userAgent.piActivateDeactivateNode(piId,statStruct);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        } 
    }
    
    /**
     * Abort edit for enactment.
     * 
     * @param piId process instance id
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public synchronized void piCancelEditForEnactment(long piId, String clientContext)
        throws RemoteException,ServerOperationFailed
    {
        int counter = 0;
        while(true) {
            try {
                _userAgent.piCancelEditForEnactment(piId,clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        } 
    }
    
    /**
     * Get all details for a particular process instance
     * 
     * @param piId process instance id
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed
     * @return ProcessInstanceStruct process instance details
     */
    public synchronized ProcessInstanceStruct piGetAllDetails(long piId, String clientContext)
        throws RemoteException,ServerOperationFailed
    {
        ProcessInstanceStruct pis = null;
        int counter = 0;
        while(true) {
            try {
                pis = _userAgent.piGetAllDetails(piId,clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        } 
        return pis;
    }

    /**
     * Execute the Sub Process Workitem
     * 
     * @param piId process instance id
     * @param subProcDefId sub process definition id
     * @param actInstId activity instance id 
     * @param dataMap MapElement[] for mapping datastore item
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public synchronized long piSubProcessWorkItem(long piId, long subProcDefId, long actInstId,
    			MapElement[] dataMap, String clientContext) 
        throws RemoteException,ServerOperationFailed
    {
    	long ii = -1;
        int counter = 0;
        while(true) {
            try {
            	// The server's result is returned as it is. The -1 start value is never returned.
            	ii =  _userAgent.piSubProcessWorkItem(piId, subProcDefId, actInstId, dataMap, clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        } 
        return ii;
    }
    
    /**
     * Get the history of the process instance
     * 
     * @param piId process instance id
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed
     * @return ElementIteratorProxy Element Iterator proxy instance
     */
    public synchronized ElementIteratorProxy piGetHistory(long piId, String clientContext)
        throws RemoteException,ServerOperationFailed
    {
        ElementIteratorProxy eip = null;
        long eid = -1;
        int counter = 0;
        while(true) {
            try {
            	eid = _userAgent.piGetHistory(piId,clientContext);
        		// The iterator proxy is created inside the try block, so a connection failure
        		// while creating it repeats the server call.
        		eip = new ElementIteratorProxy(eid,this);
        		break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        } 
        return eip;
    }
    
    /**
     * Get out standing events for the process instance.
     * @param piId process instance id
     * @param clientContext String provided by the remote client. It
     * contains user information.
     * @return HistoryStruct[] array of waiting nodes.
    * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed 
    */
    public synchronized HistoryStruct[] piGetOutStandingEvents(long piId, 
            String clientContext)
    throws RemoteException,ServerOperationFailed
    {
        HistoryStruct[] his = null;
        int counter = 0;
        while(true) {
            try {
                // The array from the server is returned as it is.
                his = _userAgent.piGetOutStandingEvents(piId,clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        } 

        return his;
    }

    /**
     * Get attachments for the process instance
     * 
     * @param piId process instance id
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed
     * @return NameValueStruct[] proocess instance attachment details
     */
    public synchronized NameValueStruct[] piGetAttachments(long piId, String clientContext)
        throws RemoteException,ServerOperationFailed
    {
        NameValueStruct[] nvs = null;
        int counter = 0;
        while(true) {
            try {
                // The array from the server is returned as it is.
                nvs = _userAgent.piGetAttachments(piId,clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        } 
        
        return nvs;
    }	
    
    /**
     * Start process instance.
     * 
     * @param piId process instance id
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public synchronized void piStart(long piId, String clientContext)
        throws RemoteException,ServerOperationFailed
    {
        int counter = 0;
        while(true) {
            try {
                _userAgent.piStart(piId,clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        } 

    }

    /**
     * Abort process instance.
     * 
     * @param piId process instance id
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public synchronized void piAbort(long piId, String clientContext)
        throws RemoteException,ServerOperationFailed
    {
        int counter = 0;
        while(true) {
            try {
                _userAgent.piAbort(piId,clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        } 

    }
    
    /**
     * Suspend the process instance.
     * 
     * @param piId process instance id
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public synchronized void piSuspend(long piId, String clientContext)
        throws RemoteException,ServerOperationFailed
    {
        int counter = 0;
        while(true) {
            try {
                _userAgent.piSuspend(piId,clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        } 

    }
    
    /**
     * Resume the process instance.
     * 
     * @param piId process instance id
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public synchronized void piResume(long piId, String clientContext)
        throws RemoteException,ServerOperationFailed
    {
        int counter = 0;
        while(true) {
            try {
                _userAgent.piResume(piId,clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        } 

    }
    
    /**
     * Communicate the choice made at a node of the process. 
     * 
     * @param piId process instance id
     * @param nodeId node identifier
     * @param arrId arrow identifer 
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @param duration long in msecs
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public synchronized void piMakeChoice(long piId, long nodeId, long arrId, 
        String clientContext,long duration)
        throws RemoteException,ServerOperationFailed
    {
        int counter = 0;
        while(true) {
            try {
                 _userAgent.piMakeChoice(piId,nodeId, arrId, clientContext,duration);
                 break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        } 
    }
	
    /**
     * Set the priority of a work item.
     * 
     * @param piId process instance id
     * @param workItemId work item id
     * @param priority set work item priority
     * @param _clientContext remote client context
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public synchronized void piSetWorkItemPriority(long piId, long workItemId,int priority, String _clientContext)
		throws RemoteException,ServerOperationFailed
    {
    	int counter = 0;
    	while(true) {
    		try {
    			// The log line is written at level 0 before every attempt, so a retried call shows
    			// one line per attempt.
    			Log.println( 0,"UserAgentProxy.setPriority: " + piId + "  " +
    					workItemId + "  " + priority + "  " + _clientContext );
    			_userAgent.piSetWorkItemPriority(piId, workItemId, priority, _clientContext);
    			break;
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	} 
    }
    
    /**
     * Suspend the work item.
     * 
     * @param piId process instance id
     * @param workItemId work item id
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public synchronized void piSuspendWorkItem(long piId, long workItemId, String clientContext)
        throws RemoteException,ServerOperationFailed
    {
        int counter = 0;
        while(true) {
            try {
                _userAgent.piSuspendWorkItem(piId, workItemId, clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
    }
    

    /**
     * Resume the work item.
     * 
     * @param piId process instance id
     * @param workItemId work item id
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public synchronized void piResumeWorkItem(long piId, long workItemId,String clientContext)
        throws RemoteException,ServerOperationFailed
    {
        int counter = 0;
        while(true) {
            try {
				_userAgent.piResumeWorkItem(piId, workItemId, clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        } 
    }

    /**
     * Mark work item as READ
     * 
     * @param piId process instance id
     * @param workItemId work item id
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public synchronized void piMarkWorkItemRead(long piId, long workItemId, String clientContext)
        throws RemoteException,ServerOperationFailed
    {
        int counter = 0;
        while(true) {
            try {
				_userAgent.piMarkWorkItemRead(piId, workItemId, clientContext );
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        } 
    }

    /**
     * Accepts the work item.
     * 
     * @param piId process instance id
     * @param workItemId work item id
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public synchronized void piAcceptWorkItem(long piId, long workItemId, String clientContext)
        throws RemoteException,ServerOperationFailed
    {
        int counter = 0;
        while(true) {
            try {
				_userAgent.piAcceptWorkItem(piId, workItemId, clientContext );
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        } 
    }
    

    /**
     * Declines the work item. 
     * 
     * @param piId process instance id
     * @param workItemId work item id
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public synchronized void piDeclineWorkItem(long piId, long workItemId, String clientContext)
        throws RemoteException,ServerOperationFailed
    {
        int counter = 0;
        while(true) {
            try {
				_userAgent.piDeclineWorkItem(piId, workItemId, clientContext );
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        } 
    }

    /**
     * Change the assignee for the  process instance.
     * 
     * @param piId process instance id
     * @param actInstId activity instance id for which reassignment has to be done.  
     * @param newSetOfAssignees array of users to whom the activity shall be reassigned to.
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public synchronized void piReassign(long piId, long actInstId, String[] newSetOfAssignees, String clientContext)
        throws RemoteException,ServerOperationFailed
    {
        int counter = 0;
        while(true) {
            try {
				// The assignee array is turned into one comma-separated string on every attempt. A
				// failure during that conversion is not a connection failure, so it is wrapped as
				// ServerOperationFailed and not retried.
				_userAgent.piReassign(piId,actInstId,Util.convertToCommaString(newSetOfAssignees), clientContext);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        } 
    }
    
    /**
     * get activity timers
     * @param piId
     * @param actInstId
     * @return
     * @throws RemoteException, ServerOperationFailed
     */
    public synchronized TimerStatusAtt[] piGetActivityTimers(long piId,long actInstId,String clientContext)
            throws RemoteException, ServerOperationFailed
    {
        TimerStatusAtt[] tsa = null;
        int counter = 0;
        while(true) {
           try {
              // The timer array from the server is returned as it is.
              tsa = _userAgent.piGetActivityTimers(piId, actInstId, clientContext);
              break;
           }catch(Exception e) {
              handleConnectException(e,counter);
           }
           counter++;
        }
        return tsa;
    }

    /**
     * get process timers 
     * @param piId
     * @return
     * @throws RemoteException, ServerOperationFailed
     */
    public synchronized TimerStatusAtt[] piGetProcessTimers(long piId,String clientContext)
        throws RemoteException, ServerOperationFailed
    {
        TimerStatusAtt[] tsa = null;
        int counter = 0;
        while(true) {
           try {
              // The timer array from the server is returned as it is.
              tsa = _userAgent.piGetProcessTimers(piId,clientContext);
              break;
           }catch(Exception e) {
              handleConnectException(e,counter);
           }
           counter++;
       }
       return tsa;
    }
 
    /**
     * delete activity timer
     * @param piId
     * @param actDefId
     * @param timerInstId
     * @throws RemoteException, ServerOperationFailed
     */
    public synchronized void piDeleteActivityTimer(long piId,long actDefId,long timerInstId,
            String clientContext)
        throws RemoteException, ServerOperationFailed
    {
        int counter = 0;
        while(true) {
           try {
              _userAgent.piDeleteActivityTimer(piId, actDefId, timerInstId, clientContext);
              break;
           }catch(Exception e) {
              handleConnectException(e,counter);
           }
           counter++;
       }
    }

    /**
     * delete process timer
     * @param piId
     * @param timerInstId
     * @throws RemoteException, ServerOperationFailed
     */
    public synchronized void piDeleteProcessTimer(long piId,long timerInstId,String clientContext)
            throws RemoteException, ServerOperationFailed
    {
        int counter = 0;
        while(true) {
           try {
              _userAgent.piDeleteProcessTimer(piId, timerInstId, clientContext);
              break;
           }catch(Exception e) {
              handleConnectException(e,counter);
           }
           counter++;
       }
   }
    
    /**
     * deleteProcessTimerInstance below reaches the server through this method on whichever
     * UserAgentProxy it is given.
     */
    public synchronized void piDeleteProcessTimerInstance(long piId, long timerInstId, 
    		String clientContext)
    	throws RemoteException, ServerOperationFailed
    {
    	int counter = 0;
    	while(true) {
    		try {
    			_userAgent.piDeleteProcessTimerInstance(piId,timerInstId, clientContext);
    			break;
    		}catch(Exception e) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
    }
    
    /**
     * Get the subprocess seq. id. 
     * 
     * @param piId process instance id
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public synchronized int piGetSeqId(long piId)
        throws RemoteException,ServerOperationFailed
    {
        // There is no client context here, and the value comes back through return from inside the
        // try block.
        int counter = 0;
        while(true) {
            try {
                return _userAgent.piGetSeqId(piId);
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        } 
    }
    
    /**
     * Get an object id range for a given dbOjectType(ie., Process Def, Process Inst.)
     * 
     * @param dbObjectType db Object type
     * @param numberOfId Number of ids need to be retrives for the dbObjectType
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed
     * @return ObjectIDRange  range of object
     */
    public synchronized ObjectIDRange getObjectIDRange(DbObjectTypeEnum dbObjectType
    		,int numberOfId)
    	throws RemoteException,ServerOperationFailed
    {
    	// numberOfId is passed to the server unchanged; this method does not check it.
    	ObjectIDRange oir= null;
    	int counter = 0;
    	while(true) {
    		try {
    			oir= _userAgent.getObjectIDRange(dbObjectType, numberOfId);
    			break;
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
    	return oir;
    }
    
	/**
	* Records the amount of worktime spent on this activity by the performer.
	*
	* @param piId process instance id
	* @param nodeId activity definition id
	* @param clientContext string set by the client, see more documentation belonging to UserAgent
	* @param duration long in msecs
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public synchronized void piRecordWorkTime(long  piId, long nodeId, String clientContext, long duration)
        throws RemoteException,ServerOperationFailed
    {
        int counter = 0;
        while(true) {
            try {
                _userAgent.piRecodWorkTime(piId, nodeId, clientContext, duration);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        } 

    }    
   
    /**
     * Notifies the server that a sub process has completed
     * 
     * @param piId Process instance id.
     * @param niId Activity instance id.
     * @param option selected option if any.
     * @param dataItemProperties callback data item name/value pairs.
     * @param clientContext string set by the client, see more documentation belonging to UserAgent
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public synchronized void piSubProcessCompleted(long piId, long niId, 
    												String option,
    												Properties dataItemProperties,
                                                    String clientContext)
    	throws RemoteException,ServerOperationFailed
    {
    	int counter = 0;
    	while(true) {
    		try {
    			// dataItemProperties is passed on without being checked or copied here.
    			_userAgent.piSubProcessCompleted(piId, niId, option, 
                                                dataItemProperties, clientContext);
    		break;
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}		
    }
    
    
    /**
     * Reset the list of users so that any new Participants can be viewed
     * 
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public void resetLDAPUsersList() 
    	throws RemoteException, ServerOperationFailed
    {
    	int counter = 0;
        while(true) {
                try {
                        // The server method behind this is resetUsersList. It is not synchronized.
                        _userAgent.resetUsersList();
                        break;
                }catch( Exception e ) {
                        handleConnectException(e,counter);
                }
                counter++;
        } 

    }

    /**
     * Reset the list of groups so that any new Role can be viewed
     * 
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public void resetLDAPGroupsList() 
    	throws RemoteException, ServerOperationFailed
    {
	int counter = 0;
        while(true) {
                try {
                        // The server method behind this is resetGroupsList. It is not
                        // synchronized.
                        _userAgent.resetGroupsList();
                        break;
                }catch( Exception e ) {
                        handleConnectException(e,counter);
                }
                counter++;
        } 

    }

    /**
     * Get approximate count of list of elements.
     * 
     * @param elementIteratorId to get map values for a list of elements
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     * @return int approximate count for list of elements.
     */
    public synchronized int eiEstimateCount(long elementIteratorId)
          throws RemoteException,ServerOperationFailed
    {
    	// There is no retry loop here, unlike the neighbouring iterator calls. A lost connection
    	// comes out as RemoteException without a reconnect, and a null _userAgent throws an
    	// unwrapped NullPointerException.
    	return _userAgent.eiEstimateCount(elementIteratorId);
    	
    }

    
	    /**
	     * Get the next N elements, used for scrolling window or paging
	     * 
	     * @param elementIteratorId to get map values for a list of elements
	     * @param howMany elements to retrieve
	     * @exception ServerOperationFailed thrown when the server operation failed
	     * @exception RemoteException thrown when the remote operation failed
	     * @return IteratorElement[] list of elements in map element.
	     */
	public synchronized IteratorElement[] eiGetNextN(long elementIteratorId, long howMany)
	    throws RemoteException,ServerOperationFailed
	{	
		// After a reconnect, the same iterator ID and count are sent again.
		IteratorElement[] iteratorElement = null;
		int counter = 0;
		while(true) {
			try {
				iteratorElement = _userAgent.eiGetNextN(elementIteratorId, howMany);
			    break;
			}catch( Exception e ) {
			    handleConnectException(e,counter);
			}
		    counter++;
		}
		return iteratorElement;
	}
	
	    /**
	     * Get the next batch of elements, used for scrolling window or paging
	     * 
	     * @param elementIteratorId to get map values for a list of elements
	     * @param batchStartId which starts the batch
	     * @param howMany elements to retrieve
	     * @exception ServerOperationFailed thrown when the server operation failed
	     * @exception RemoteException thrown when the remote operation failed
	     * @return IteratorElement[] list of elements in map element.
	     */
	public synchronized IteratorElement[] eiGetNextBatch(long elementIteratorId, long batchStartId, int howMany)
	    throws RemoteException,ServerOperationFailed
	{	
		IteratorElement[] iteratorElement = null;
		int counter = 0;
		while(true) {
			try {
				// After a reconnect, the same iterator ID, start ID and count are sent again.
				iteratorElement = _userAgent.eiGetNextBatch(elementIteratorId, batchStartId, howMany);
			    break;
			}catch( Exception e ) {
			    handleConnectException(e,counter);
			}
		    counter++;
		}
		return iteratorElement;
	}
	
	    /**
	     * Get the previous batch of elements, used for scrolling window or paging
	     * 
	     * @param elementIteratorId to get map values for a list of elements
	     * @param batchEndId which ends the batch
	     * @param howMany elements to retrieve
	     * @exception ServerOperationFailed thrown when the server operation failed
	     * @exception RemoteException thrown when the remote operation failed
	     * @return IteratorElement[] list of elements in map element.
	     */
	public synchronized IteratorElement[] eiGetPreviousBatch(long elementIteratorId, long batchEndId, int howMany)
	    throws RemoteException,ServerOperationFailed
	{	
		IteratorElement[] iteratorElement = null;
		int counter = 0;
		while(true) {
			try {
				// After a reconnect, the same iterator ID, end ID and count are sent again.
				iteratorElement = _userAgent.eiGetPreviousBatch(elementIteratorId,batchEndId, howMany);
			    break;
			}catch( Exception e ) {
			    handleConnectException(e,counter);
			}
		    counter++;
		}
		return iteratorElement;
	}
	
    /**
     * Get the list of documents for a given dirPath
     * 
     * @param dirPath Directory path of the DMS Repository
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     * @return Entity[] DMS Entity Array 
     */
    public synchronized Entity[] dmsGetDocuments(String dirPath)
          throws RemoteException,ServerOperationFailed
    {
    	
    	Entity[] docs = null;
        int counter = 0;
        while(true) {
            try {
            	// The entity array from the server is returned as it is.
            	docs = _userAgent.dmsGetDocuments(dirPath);
                break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
        return docs;
    }
    
    /**
     * Check out of a document for a given filePath
     * 
     * @param file
     * @param mode check out mode
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     * @return String containing checkOut path
     */
    public synchronized String dmsCheckOut(String file, String mode)
    	throws RemoteException,ServerOperationFailed
    {
    	
    	String str = null;
    	int counter = 0;
    	while(true) {
    		try {
    			// The server decides which check-out modes it accepts.
    			str = _userAgent.dmsCheckOut(file, mode);
    			break;
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
    	return str;
    }
    
    /**
     * Check in the document to the repository
     * 
     * @param path destination path
     * @param fileID to read data
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public synchronized void dmsCheckIn(String path, int fileID)
    	throws RemoteException,ServerOperationFailed
    {
    	int counter = 0;
    	while(true) {
    		try {
    			_userAgent.dmsCheckIn(path, fileID);
    			break;
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
    }
    
    /**
     * Gives read permission  
     * 
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     * @return String containing the read access directory
     */
    public synchronized String dmsGetReadDirectory()
    	throws RemoteException,ServerOperationFailed
    {
    	String dir = null;
    	int counter = 0;
    	while(true) {
    		try {
    			dir = _userAgent.dmsGetReadDirectory();
    			break;
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
    	return dir;
    }
    
    /**
     * Gives write permission  
     * 
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     * @return String containing the write access directory
     */
    public synchronized String dmsGetWriteDirectory()
    	throws RemoteException,ServerOperationFailed
    {
    	String dir = null;
    	int counter = 0;
    	while(true) {
    		try {
    			dir = _userAgent.dmsGetWriteDirectory();
    			break;
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
    	return dir;
    }
    
    /**
     * Allows the user to check-in a file for first time to repository 
     * 
     * @param fileName Name of the file to check-in
     * @param destPath Destination path to check-in a file to repository
     * @param overWrite over write flag
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public synchronized void dmsCheckInNew(String fileName, String destPath, boolean overWrite)
    		throws RemoteException,ServerOperationFailed
    {
    	int counter = 0;
    	while(true) {
    		try {
    			// overWrite is passed through; this method does not check whether the file already
    			// exists.
    			_userAgent.dmsCheckInNew(fileName, destPath, overWrite);
    			break;
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
    }
    
    /**
     * Retrieves root directories from repository
     * 
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     * @return String[] array of root directories
     */
    public synchronized String[] dmsGetRootDirectories()
    		throws RemoteException,ServerOperationFailed
    {
    	String[] dirs = null;
    	int counter = 0;
    	while(true) {
    		try {
    			dirs = _userAgent.dmsGetRootDirectories();
    			break;
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
    	return dirs;
    }
    
    /**
     * Opens a file for reading in server
     * 
     * @param file Name of the file to open for reading 
     * @param sizeInK file size in k
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed	
     * @return int representing file descriptor id
     */
    public int dmsOpenForReading(String file, int sizeInK)
    		throws RemoteException,ServerOperationFailed
    {
    	int counter = 0;
    	while(true) {
    		try {
    			// The DMS file-handle methods are not synchronized. Calls from several threads
    			// through one proxy can overlap, and the order of open, read, write and close is
    			// up to the caller.
    			return _userAgent.dmsOpenForReading(file, sizeInK);
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
    }
    
    /**
     * Opens file for writing in server
     * 
     * @param file Name of the file to open for writing
     * @param sizeInK file size in k
     * @param overWrite over write flag
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     * @return int representing file descriptor id
     */
    public int dmsOpenForWritting(String file, int sizeInK, boolean overWrite)
    		throws RemoteException,ServerOperationFailed
    {
    	int counter = 0;
    	while(true) {
    		try {
    			// The file ID is returned directly from inside the try block. A retry opens the
    			// file again on the server.
    			return _userAgent.dmsOpenForWritting(file, sizeInK, overWrite);
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
    }
    
    /**
     * Reads the file
     * 
     * @param fileId representing file descriptor
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     * @return data bytes of file
     */
    public byte[] dmsReadFile(int fileId)
    		throws RemoteException,ServerOperationFailed
    {
    	byte[] data = null;
    	int counter = 0;
    	while(true) {
    		try {
    			// After a reconnect, the same fileId is sent again. The bytes from the server are
    			// returned as they come, including null.
    			data = _userAgent.dmsReadFile(fileId);
    			return data;
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
    }
    
    /**
     * Writes to file
     * 
     * @param fileId file descriptor
     * @param data to write to file
     * @param sizeInk size of the file chunk
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public void dmsWriteToFile(int fileId, byte[] data, int sizeInk)
    		throws RemoteException,ServerOperationFailed
    {
    	int counter = 0;
    	while(true) {
    		try {
    			// A retried write sends the same data chunk, fileId and size again.
    			_userAgent.dmsWriteToFile(fileId, data, sizeInk);
    			return;
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
    }
    
    /**
     * Closes file
     * 
     * @param fileId file descriptor
     * @param save save flag
     * @param overWrite over write flag
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public void dmsCloseFile(int fileId, boolean save, boolean overWrite)
    		throws RemoteException,ServerOperationFailed
    {
    	int counter = 0;
    	while(true) {
    		try {
    			// A retried close sends the same save and overWrite flags again.
    			_userAgent.dmsCloseFile(fileId, save, overWrite);
    			return;
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
    }
    
    /**
     * Deletes file
     * 
     * @param filePath Path of the file to delete
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public void dmsDeleteFile(String filePath)
    		throws RemoteException,ServerOperationFailed
    {    	
    	int counter = 0;
    	while(true) {
    		try {
    			// This is not synchronized, like the other path-based DMS calls below.
    			_userAgent.dmsDeleteFile(filePath);
    			return;
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
    }
    
    /**
     * Locks file
     * 
     * @param filePath Path of the file to lock
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public void dmsLock(String filePath)
      		  throws RemoteException,ServerOperationFailed
    {    	
    	int counter = 0;
    	while(true) {
    		try {
    			_userAgent.dmsLock(filePath);
    			return;
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
    }
    
    /**
     * UnLocks file
     * 
     * @param filePath Path of the file to unlock
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public void dmsUnLock(String filePath)
      		  throws RemoteException,ServerOperationFailed
    {    	
    	int counter = 0;
    	while(true) {
    		try {
    			_userAgent.dmsUnLock(filePath);
    			return;
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
    }
    
    /**
     * Gives list of users from the given group
     * 
     * @param group Name of the group 
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     * @return list of users
     */
    public synchronized String[] dirGetUserList(String group)
    	throws RemoteException,ServerOperationFailed
    {
    	String[] users = null;
    	int counter = 0;
    	while(true) {
    		try {
    			// The user array from the server is returned as it is.
    			users = _userAgent.dirGetUserList(group);
    			break;
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
    	return users;
    }
    
    /**
     * Gives list of groups in organization
     * 
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     * @return list of groups
     */
    public synchronized String[] dirGetGroups()
    	throws RemoteException,ServerOperationFailed
    {
    	String[] groups = null;
    	int counter = 0;
    	while(true) {
    		try {
    			groups = _userAgent.dirGetGroups();
    			break;
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
    	return groups;
    }
    
    /**
     * Gives user profile of the given user
     * 
     * @param userKey unique key of the user in the directory
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     * @return AttributeData[] array of attributes
     */
    public synchronized AttributeData[] dirGetUserProfile(String userKey)
    	throws RemoteException,ServerOperationFailed
    {
    	AttributeData[] data = null;
    	int counter = 0;
    	while(true) {
    		try {
    			data = _userAgent.dirGetUserProfile(userKey);
    			break;
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
    	return data;
    }
    
    /**
     * Creates user profile in the directory
     * 
     * @param userKey unique key of the user in the directory
     * @param attributeList user attribute details
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public synchronized void dirCreateUserProfile(String userKey, AttributeData[] attributeList)
    	throws RemoteException,ServerOperationFailed
    {
    	int counter = 0;
    	while(true) {
    		try {
    			// attributeList is passed on unchanged and is not checked here.
    			_userAgent.dirCreateUserProfile(userKey, attributeList);
    			break;
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
    }
    
    
    /**
     * Update the user profile 
     * 
     * @param userKey unique key of the user in the directory
     * @param attributeList user attribute details
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public synchronized void dirUpdateUserProfile(String userKey, AttributeData[] attributeList)
    	throws RemoteException,ServerOperationFailed
    {
    	int counter = 0;
    	while(true) {
    		try {
    			// attributeList is passed on unchanged and is not checked here.
    			_userAgent.dirUpdateUserProfile(userKey, attributeList);
    			break;
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
    }
    
    /**
     * Gives list of user root directories for directory service
     * 
     * @param userKey unique user id for the user     
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     * @return list of user root directories
     */
    public synchronized String[] dirGetUserDirectories(String userKey)
    	throws RemoteException,ServerOperationFailed
    {
    	int counter = 0;
    	while(true) {
    		try {
    			// The result comes back through return from inside the try block, with no local
    			// copy kept.
    			return _userAgent.dirGetUserDirectories(userKey);
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
    }

    /**
     * Delete the user profile structure. 
     * 
     * @param userKey User Key inorder to delete from profile.	
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed	
     */
    public synchronized void dirDeleteUserProfile(String userKey)
        throws RemoteException,ServerOperationFailed
    {
    	int counter = 0;
    	while(true) {
    		try {
    			_userAgent.dirDeleteUserProfile(userKey);
    			break;
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
    }
    /**
     * Sets the state of a trigger
     * 
     * @param trigger the trigger definition
     * @param status state to set
     * @return int 
     * @exception ServerOperationFailed thrown when the operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public synchronized int setTriggerState(TriggerDefinitionStruct trigger, 
            int status )
        throws RemoteException,ServerOperationFailed
    {
    	// The server method behind this is pdSetTriggerState. Its int result is returned
    	// unchanged.
    	int counter = 0;
    	int i = -1;
    	while(true) {
    		try {
    			i = _userAgent.pdSetTriggerState(trigger, status);
    			break;
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
    	return i;
    }
    
    /**
     * Handle the exception and try to reconnect
     * 
     * @param e the exception caught
     * @param counter number of reconnect attempts made so far
     * 
     * @exception RemoteException thrown when the remote operation failed
     * @exception ServerOperationFailed thrown when the server operation failed
     */
    private void handleConnectException(Exception e, int counter)
    	throws RemoteException,ServerOperationFailed
    {
    	// Only these three RMI failures count as a lost connection that is worth a reconnect. All
    	// three are RemoteException subclasses, so the cast in the else branch below cannot fail.
    	// Any other exception ends the caller's retry loop at once.
    	if( e instanceof ConnectException || 
    			e instanceof NoSuchObjectException ||
    			e instanceof MarshalException ) {
    		// counter is the number of failed attempts the caller has made so far, starting at 0.
    		// The limit is a static copy of ModelConnector.SERVER_RECONNECT_CNTR, taken once for
    		// all instances. With a limit of 3, a call that keeps failing is sent four times: it
    		// reconnects after failures 0, 1 and 2, and failure 3 is rethrown as the original
    		// RemoteException.
    		if( counter < UserAgentProxyImpl.ServerReconnectCounter ) {
    			Log.println(0, "UseerAgentProxyImpl(" + this.hashCode() + ") handleConnectException:" +
    					"Connection Exception Happened: " + e);
    			Log.println(0, "Trying to reconnect with the Server.");

    			// The one-second pause comes before every reconnect. A call that uses up a limit
    			// of 3 therefore spends at least three seconds in here. When the caller is
    			// synchronized, it keeps holding this proxy's monitor for all of that time,
    			// because sleep does not release it. An interrupt only cuts the pause short; the
    			// reconnect still runs.
    			try {
    				Thread.sleep(1000);
    			}catch(InterruptedException ie ){
    				// ignore
    			}
    			// A normal return from here tells the caller to loop and send the same call again
    			// with the same arguments. If the session cannot reconnect, reconnect() throws
    			// ServerOperationFailed and the caller's loop ends with that exception instead.
    			reconnect();		
    		}			
    		else {throw (RemoteException)e;}
    	}else if( e instanceof ServerOperationFailed ){
    		// Failures reported by the server are rethrown unchanged and never retried, so the
    		// server's error code reaches the caller as it is.
    		throw (ServerOperationFailed)e;
    	}else if( e instanceof RemoteException ){
    		// A RemoteException other than the three connection types is also passed on without a
    		// reconnect or a second attempt.
    		throw (RemoteException)e;
    	}else{
    		// Everything else ends up here, for example a NullPointerException from a call made
    		// before setWrappedObject, or a runtime exception raised while an attempt runs. It is
    		// logged and wrapped. So callers of the looping methods only ever see RemoteException
    		// or ServerOperationFailed, never an unchecked exception.
    		Log.println( 0,e );
    		throw new ServerOperationFailed( e );
    	}
    }

	// ========== FOR MULTI-THREAD ==========

    
    /**
     * get activity timers
     * @param processInstanceId
     * @param activityInstanceId
     * @return
     * @throws RemoteException
     * @throws ServerOperationFailed
     */
	public TimerStatusAtt[] getActivityTimers(ProcessInstanceProxy piProxy,
                                ProcessInstanceStruct procInstStruct,
                                UserAgentProxy userAgentProxy,
                                long processInstanceId,
                                long activityInstanceId,
                                String clientContext)
                                throws RemoteException, ServerOperationFailed
    {
        // The call goes through the userAgentProxy argument, not through this object, so any retry
        // and reconnect happen in that proxy.
        return userAgentProxy.piGetActivityTimers(processInstanceId,
                                                    activityInstanceId,
                                                    clientContext);
    }
 
    /**
     * get process timers 
     * @param processInstanceId
     * @return
     * @throws RemoteException
     * @throws ServerOperationFailed
     */
    public TimerStatusAtt[] getProcessTimers(ProcessInstanceProxy piProxy,
                                ProcessInstanceStruct procInstStruct,
                                UserAgentProxy userAgentProxy,
                                long processInstanceId,
                                String clientContext)
    throws RemoteException, ServerOperationFailed
    {
        // This also goes through the userAgentProxy argument rather than this object.
        return userAgentProxy.piGetProcessTimers(processInstanceId, clientContext);
    }
 
    /**
     * delete process timer
     * @param procEditStruct
     * @param privateProcDefProx
     * @param deletedTimerInstId
     * @param userAgentProxy
     * @param processInstanceId
     * @param timerDefinitionId
     * @param clientContext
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
                                    throws RemoteException, ServerOperationFailed
    {
        // The order is fixed: the server timer first, then the definition in the private copy,
        // then the flag. If the first call throws, nothing is changed. If the second call throws,
        // the server timer is already gone but the flag stays unset.
        userAgentProxy.piDeleteProcessTimer(processInstanceId,timerDefinitionId, clientContext);
        privateProcDefProx.deleteProcessTimerDefinition(timerDefinitionId, clientContext);
        procEditStruct.processStructureModified = true;
    }

    /**
     * delete activity timer
     * @param procEditStruct
     * @param privateProcDefProx
     * @param deletedTimerInstId
     * @param userAgentProxy
     * @param processInstanceId
     * @param activityDefinitionId
     * @param timerDefinitionId
     * @param clientContext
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
									throws RemoteException, ServerOperationFailed
	{
    	// Same order as deleteProcessTimer: server, then private definition, then flag. The flag
    	// is set only after both calls succeed.
    	userAgentProxy.piDeleteActivityTimer(processInstanceId,activityDefinitionId, timerDefinitionId, clientContext);
    	privateProcDefProx.deleteActivityTimerDefinition(activityDefinitionId, timerDefinitionId, clientContext);
	    procEditStruct.processStructureModified = true;
	}
    

    /**
     * delete process timer instance
     * @param timerInstanceId
     */
    public void deleteProcessTimerInstance(ProcessEditStruct procEditStruct,
                                    Vector deletedTimerInstId,
                                    UserAgentProxy userAgentProxy,
                                    long processInstanceId,
                                    long timerInstanceId,
                                    String clientContext)
                                    throws RemoteException, ServerOperationFailed
    {
        // No definition is touched here, yet the edit is still marked as a structure change once
        // the server call succeeds.
        userAgentProxy.piDeleteProcessTimerInstance(processInstanceId, timerInstanceId, clientContext);
        procEditStruct.processStructureModified = true;
    }

    // ========== END FOR MULTI-THREAD ==========

    /**
     * Processes a trigger event on the server.
     * 
     * @param eventXml XML description of the event
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     * @return TriggerResult result of the trigger processing
     */
    public TriggerResult processTriggerEvent(String eventXml)
    	throws RemoteException, ServerOperationFailed
    {
    	TriggerResult trgr = null;
    	int counter = 0;
    	while(true) {
    		try {
    			// The result from the server is returned as it is. This method is not
    			// synchronized.
    			trgr = _userAgent.processTriggerEvent(eventXml);
    			break;
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
    	return trgr;
    }

    /**
     * Retrieves the server proxy of the session.
     * 
     * @return UserAgentServiceProxy of the WFSessionImpl
     */
    public UserAgentServiceProxy getServerProxy() {
        // Throws ClassCastException if this proxy was built with a WFSession that is not a
        // WFSessionImpl.
        return ((WFSessionImpl)_wfSession).getServerProxy();
    }

    /**
     * Recovers the events of the given server.
     * 
     * @param serverName name of the server
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
    public void recoverEvents(String serverName)
    	throws RemoteException, ServerOperationFailed
    {
    	int counter = 0;
    	while(true) {
    		try {
    			// This is not synchronized; serverName is passed through unchanged.
    			_userAgent.recoverEvents(serverName);
    			break;
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
    }
	
	/**
     * Does nothing in this implementation.
     * 
     * @exception ServerOperationFailed thrown when the server operation failed
     * @exception RemoteException thrown when the remote operation failed
     */
	public void updateIflowProperty(Properties iflowProperty)
	throws RemoteException, ServerOperationFailed
{
}
	
	/**
	 * retrive the WFAPP manifest details
	 * 
	 * @param planIDs array of plan ids
	 * @param clientContext remote client context
	 * @exception ServerOperationFailed thrown when the server operation failed
	 * @exception RemoteException thrown when the remote operation failed
	 * @return WFAppManifest containing the details of the package
	 */
	public WFAppManifest getWFAppManifest(long[] planIDs, String clientContext)
	throws RemoteException, ServerOperationFailed {
		int counter = 0;
    	while(true) {
    		try {
    			// The WFApp methods are not synchronized. Each one returns directly from inside
    			// the try block.
    			return _userAgent.getWFAppManifest(planIDs, clientContext);
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
	}
	
	/**
	 * Checks the modified details of the manifest for packaging
	 * 
	 * @param manifest wfapp manifest object containing details of packaging
	 * @exception ServerOperationFailed thrown when the server operation failed
	 * @exception RemoteException thrown when the remote operation failed
	 * @return WFAppManifest containing the details of the package with error messages
	 */
	public WFAppManifest checkWFAppManifest(WFAppManifest manifest)
	throws RemoteException, ServerOperationFailed {
		int counter = 0;
    	while(true) {
    		try {
    			return _userAgent.checkWFAppManifest(manifest);
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
	}
	
	/**
	 * Package the wfapp 
	 * 
	 * @param manifest wfapp manifest object containing details of packaging
	 * @exception ServerOperationFailed thrown when the server operation failed
	 * @exception RemoteException thrown when the remote operation failed
	 * @return String containing the package path in repository
	 */
	public String packageWFApp(WFAppManifest manifest)
	throws RemoteException, ServerOperationFailed {
		int counter = 0;
    	while(true) {
    		try {
    			return _userAgent.packageWFApp(manifest);
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
	}
	
	/**
	 * Installs the WFApp package into server
	 * @param packageDMSPath path of the package in repository
	 * @exception ServerOperationFailed thrown when the server operation failed
	 * @exception RemoteException thrown when the remote operation failed
	 * @return String containing the details of errors while installing wfapp
	 */
	public String installWFApp(String packageDMSPath)
			throws RemoteException, ServerOperationFailed {
		int counter = 0;
    	while(true) {
    		try {
    			return _userAgent.installWFApp(packageDMSPath);
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
	}

	/**
	 * The statistics and KPI methods below are not synchronized. Each one returns the server value
	 * directly from inside the try block.
	 */
	public long getActivityWaitTime(long actDefId) throws RemoteException, 
																	ServerOperationFailed{
		int counter = 0;
    	while(true) {
    		try {
    			return _userAgent.getActivityWaitTime(actDefId);
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
	}
	
	public long getNoOfActivitiesWaiting(long actDefId) throws RemoteException, 
																ServerOperationFailed
				{
		int counter = 0;
    	while(true) {
    		try {
    			return _userAgent.getNoOfActivitiesWaiting(actDefId);
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
	}
	
	public long getActivityCycleTime(long actDefId) throws RemoteException, ServerOperationFailed{
		int counter = 0;
    	while(true) {
    		try {
    			return _userAgent.getActivityCycleTime(actDefId);
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
	}

	public long getProcessWaitTime(long procDefId) throws RemoteException, ServerOperationFailed{
		int counter = 0;
    	while(true) {
    		try {
    			return _userAgent.getProcessWaitTime(procDefId);
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
	}

	public long getNoOfProcessesWaiting(long procDefId) throws RemoteException,
			ServerOperationFailed {
		int counter = 0;
    	while(true) {
    		try {
    			return _userAgent.getNoOfProcessesWaiting(procDefId);
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
	}
	
	public long getProcessCycleTime(long procDefId) throws RemoteException, ServerOperationFailed{
		int counter = 0;
    	while(true) {
    		try {
    			return _userAgent.getProcessCycleTime(procDefId);
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
	}
	
	public long getAvgTimeAllActivity() throws RemoteException,ServerOperationFailed{
		int counter = 0;
    	while(true) {
    		try {
    			return _userAgent.getAvgTimeAllActivity();
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
	}

	public long getAvgTimeAllProcesses() throws RemoteException,ServerOperationFailed{
		int counter = 0;
    	while(true) {
    		try {
    			return _userAgent.getAvgTimeAllProcesses();
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
	}

	public long getAllProcessesWaiting() throws RemoteException,ServerOperationFailed{
		int counter = 0;
    	while(true) {
    		try {
    			return _userAgent.getAllProcessesWaiting();
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
	}

    /**
     * The Hashtable from the server is returned as it is.
     */
    public Hashtable getAllTemplates() throws RemoteException,ServerOperationFailed{
		int counter = 0;
    	while(true) {
    		try {
    			return _userAgent.getAllTemplates();
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
	}
    
    /**
	 * Get the activities of the given process definition
     * @throws ServerOperationFailed thrown when the server operation failed
	 */
    public Hashtable getAllActivities(long procDefId) throws RemoteException,ServerOperationFailed{
    	int counter = 0;
    	while(true) {
    		try {
    			return _userAgent.getAllActivities(procDefId);
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
	}

	public void addKPI(KPIDefinitionStruct kpiDefStruct) throws RemoteException, ServerOperationFailed{
		int counter = 0;
    	while(true) {
    		try {
    			// A retry after a lost connection sends the same KPI definition again.
    			_userAgent.addKPI(kpiDefStruct);
    			return;
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
	}
	
	public void updateKPIDef(KPIDefinitionStruct kpiDefStruct) throws RemoteException, ServerOperationFailed{
		int counter = 0;
    	while(true) {
    		try {
    			_userAgent.updateKPIDef(kpiDefStruct);
    			return;
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
	}

	public void deleteKPIDef(long kpiId) throws RemoteException, ServerOperationFailed{
		int counter = 0;
    	while(true) {
    		try {
    			_userAgent.deleteKPIDef(kpiId);
    			return;
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
	}
    public long getKPIValue(long kpiid) throws RemoteException, ServerOperationFailed{
		int counter = 0;
    	while(true) {
    		try {
    			return _userAgent.getKPIValue(kpiid);
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
	}

    public KPIDefinitionStruct[] getKPIThresholdDefs() throws RemoteException, ServerOperationFailed{
		int counter = 0;
    	while(true) {
    		try {
    			return _userAgent.getKPIThresholdDefs();
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
    }
    
    public boolean isAdmin() throws RemoteException, ServerOperationFailed{
		int counter = 0;
    	while(true) {
    		try {
    			return _userAgent.isAdmin();
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
    }

	public void syncUpWithRepository() throws RemoteException, ServerOperationFailed{
		int counter = 0;
    	while(true) {
    		try {
    			_userAgent.syncUpWithRepository();
    			return;
    		}catch( Exception e ) {
    			handleConnectException(e,counter);
    		}
    		counter++;
    	}
	}
	
    public String refreshWIforProcess(long procInstId, String assignee, 
            boolean ignoreActivitiesWithRollScript, String clientContext)
            			throws RemoteException, ServerOperationFailed{
        String xmlString = null;
        int counter = 0;
        while(true) {
            try {
				// The XML comes back through return from inside the try block.
				return _userAgent.refreshWIforProcess(procInstId, assignee, ignoreActivitiesWithRollScript, clientContext);
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
    }
	
	public long[] getActiveProcessInstancesForPlan(long planId) throws RemoteException, ServerOperationFailed{
        long[] ids = null;
        int counter = 0;
        while(true) {
            try {
				// The server method behind this is getActiveProcessInstancesForProcDef, and planId
				// is passed to it as a process definition ID.
				return _userAgent.getActiveProcessInstancesForProcDef(planId);
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
    }
	public long[] getAllProcessDefinitionIds() throws RemoteException, ServerOperationFailed{
        int counter = 0;
        while(true) {
            try {
				return _userAgent.getAllProcessDefinitionIds();
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
    }

    public NameValueStruct[] getOptimizedUDAList() throws RemoteException,
    		ServerOperationFailed
	{
        int counter = 0;
        while(true) {
            try {
				return _userAgent.getOptimizedUDAList();
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
	}
    
    public void replaceOptimizedUDA(String newUdaName, String oldUdaName,
    		int type) throws RemoteException, ServerOperationFailed
    {
        int counter = 0;
        while(true) {
            try {
				// type is passed through unchanged.
				_userAgent.replaceOptimizedUDA(newUdaName, oldUdaName, type);
				break;
            }catch( Exception e ) {
                handleConnectException(e,counter);
            }
            counter++;
        }
	}
	
	public void deleteSearch(String userId, String queryName, String queryType)
		throws RemoteException,ServerOperationFailed {
        int counter = 0;
        while(true) {
        	try {
        		_userAgent.deleteSearch(userId, queryName, queryType);
        		break;
        	}catch( Exception e ) {
                handleConnectException(e,counter);
        	}
        	counter++;
        }
	}

	public SearchStruct getSearch(String userId, String queryName, String queryType)
		throws RemoteException,ServerOperationFailed{

		 int counter = 0;
	        while(true) {
	        	try {
	        		return _userAgent.getSearch(userId, queryName, queryType);
	        	}catch( Exception e ) {
	                handleConnectException(e,counter);
	        	}
	        	counter++;
	        }		
	}
    
	
	public void createSearch(SearchStruct sStruct)
		throws RemoteException,ServerOperationFailed {
		
		 int counter = 0;
	        while(true) {
	        	try {
	        		// A retry after a lost connection sends the same search struct again.
	        		_userAgent.createSearch(sStruct);
	        		break;
	           	}catch( Exception e ) {
	                handleConnectException(e,counter);
	        	}
	        	counter++;
	        }		
	}
	    
	
	public void updateSearch(SearchStruct sStruct)
		throws RemoteException,ServerOperationFailed {

		 int counter = 0;
	        while(true) {
	        	try {
	        		_userAgent.updateSearch(sStruct);
	        		break;
	        	}catch( Exception e ) {
	                handleConnectException(e,counter);
	        	}
	        	counter++;
	        }		
	}

	public SearchStruct[] getAllSearchs(String userId, String queryType)
		throws RemoteException,ServerOperationFailed{
		 int counter = 0;
	        while(true) {
	        	try {
	        		return _userAgent.getAllSearchs(userId, queryType);
	        	}catch( Exception e ) {
	                handleConnectException(e,counter);
	        	}
	        	counter++;
	        }		
	}
		
	public SearchStruct getDefaultSearchQuery(String userId, String queryType) 
		throws RemoteException,ServerOperationFailed{
		 int counter = 0;
	        while(true) {
	        	try {
	        		return _userAgent.getDefaultSearchQuery(userId, queryType);
	        	}catch( Exception e ) {
	                handleConnectException(e,counter);
	        	}
	        	counter++;
	        }		
	}

	
	// ===== for ModelConnector =====

	/**
	 * Retrives the client ID if the connection already exists else returns -1.
	 * 
	 * @return long Returns the client ID of the connection.
	 */
	public long getLocalClientId() {
		// This is not synchronized and makes no server call. It returns -1 until getClientId has
		// succeeded once.
		return localClientId;
	}

	
	/**
	 * Retrives process instance proxy from the user session
	 * 
	 * @param widStruct WorkItemDetailStruct 
	 * @param userAgentProxy UserAgentProxy
	 * @param clientContext string set by the client, see more documentation belonging to UserAgent
	 *          on uncd server
	 * @return process instance proxy for a given process instance id
	 * @exception WFServerException thrown when the operation failed
	 */
	public synchronized ProcessInstanceProxy getProcessInstanceFromWIDStruct(
					WorkItemDetailStruct widStruct, UserAgentProxy userAgentProxy, 
                    String clientContext)
		throws WFServerException
	{
		long processInstanceId = 0;
		try
		{
			// Only the proxy lookup runs here; there is no server call and no retry. A null
			// widStruct causes a NullPointerException, which the catch block wraps with code
			// 18812.
			return ProcessInstanceProxy.getProcInstProxy(widStruct.processInstanceId,
                                        userAgentProxy,clientContext); 
			
		}catch( Exception e ) {
			// The exception with code 18812 is built and logged for every failure. For an
			// IflowException, though, a separate WFServerException made from e alone is thrown,
			// not the one that was logged.
			WFServerException sof = new WFServerException(ErrorMessage.GET_PROCESS_INSTANCE_FAILED,e);
			Log.println( 0,
				"ModelConnector.getProcessInstanceFromWIDStruct: " + sof );
			if(e instanceof IflowException){
				throw new WFServerException(e);
			}
			throw sof;
		}
	}
    
    
    /**
     * Converts a byte array containing XML into a NameValueSet.
     *
     * @param byteArray byte array containing XML structure in UTF-8.
     * @return NameValueSet
     * @exception ServerOperationFailed thrown in case of errors.
     */
    public NameValueSet convertFromByteArrayOrXML(byte[] byteArray)
    	throws ServerOperationFailed
    {
        try {
        	// The bytes are decoded as UTF-8 to match convertToByteArrayOrXML. A null array, a
        	// failed decode, a failed parse or a result that is not a NameValueSet all end as
        	// ServerOperationFailed with code 10017.
        	return (NameValueSet)NameValueSet.convertFromXML(new String(byteArray,"UTF-8"));
        } catch( Exception pde ) {
        	ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.XML_PARSING_FAILED,pde);
            Log.println( 0,"ModelConnector.convertFromByteArrayOrXML: " + sof );
            throw sof;
        }
        
    }
    
    /**
     * Converts a NameValueSet into a byte array.
     * Returns the byte array that contains XML structure.
     *
     * @param nameValueSet NameValue set to convert.
     * @return byte array containing XML structure.
     * @exception ServerOperationFailed thrown in case of errors.
     */
    public byte[] convertToByteArrayOrXML(NameValueSet nameValueSet) 
    	throws ServerOperationFailed
    {
        // Both conversion directions use code 10017, so the code alone does not tell whether
        // reading or writing failed.
        try {
        	 // Always save in UTF8
            return NameValueSet.convertToXML(nameValueSet).getBytes("UTF-8");
        } catch( Exception pde ) {
        	ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.XML_PARSING_FAILED,pde);
            Log.println( 0,"ModelConnector.convertToByteArrayOrXML: " + sof );
            throw sof;
        }
        
    }
    
}
