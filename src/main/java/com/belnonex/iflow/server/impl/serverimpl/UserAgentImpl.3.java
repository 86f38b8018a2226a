package com.belnonex.iflow.server.impl.serverimpl;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct;
import com.belnonex.iflow.dbadapter.dataobjects.OrderByStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.server.dataobjects.FilterEnum;
import com.belnonex.iflow.server.dataobjects.ListFieldsEnum;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.dataobjects.TWFFilter;
import com.belnonex.iflow.server.impl.TransportFactory;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.impl.definitionsimpl.TWFProcessDefinitionImpl;
import com.belnonex.iflow.server.impl.metamodel.ProcessType;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationObserverInfo;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationPullSupplierImpl;
import com.belnonex.iflow.server.impl.notificationimpl.OnePIAINFE;
import com.belnonex.iflow.server.intf.NotificationAgent;
import com.belnonex.iflow.server.intf.NotificationPullSupplier;
import com.belnonex.iflow.server.intf.TWFElementIterator;
import com.belnonex.iflow.server.intf.UserAgent;
import java.io.Serializable;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class UserAgentImpl implements UserAgent, Serializable
{
	protected String        	_clientContext;
	private long                    DDAdapterClientID;
	protected String              	userName;
	protected boolean             	pulse = true;
	protected int                   pulseInterval;
	protected DebugLog         	dLog;
	protected transient ServerEnvServices	svcs;
	public Hashtable 			notificationObservers;
	public Hashtable 			procInstObservers;
	public transient NotificationAgent	notificationMgr;
	private Vector                          pullSuppliers = null;
        // iterators opened for this client, keyed by their object id
        private Hashtable                       iterators;                                                  
	public static boolean traceAllInterfaceCalls = true; // traces all interface method calls 
	
	/**
	 *  Close a list of elements previously opened.
	 *
	 *  @param observerId Observer id of the list to close.
	 *  @param notUsed Not used.
	 *  @exception ServerOperationFailed thrown when operation fails. 
    */
    public void closeList(long observerId, String notUsed) throws RemoteException, ServerOperationFailed 
    {
		if(traceAllInterfaceCalls)  dLog.prn(-1 , "closeList(observerId = "+observerId+")");
		closeList(observerId);
	}

	// Close element list; an unknown id is only logged
	public void closeList(long observerId) throws ServerOperationFailed 
	{
		TWFElementIterator iter = null;
		if ( observerId != -1)
		 {
		 	if((iter = (TWFElementIterator)iterators.remove(Long.valueOf(observerId))) == null ) {
		 		ServerOperationFailed sof = new ServerOperationFailed(18204, String.valueOf(observerId));
				dLog.prn(0 , "closeList: " + sof);
			}
		}
	}    
	
	/**
	*  Get the observerId for a particular iterator. This can be compared to
	*  the details returned by getNotificationAgent().getObservers().
	*
	*  @param iter The iterator instance for which the observerId is required.
	*  @exception RemoteException Thrown if any network / communication fault occurs.
	*  @exception ServerOperationFailed thrown when operation fails. 
	*  @return The observerId of the specified iterator.
	*/
	public long getIteratorObserverId(TWFElementIterator iter) throws RemoteException, ServerOperationFailed {
		if(traceAllInterfaceCalls)  dLog.prn(-1 ,"getIteratorObserverId(Iterator)");
		return iter.getObjectId();
	}    

	/**
	 * Retrieves the id of a notification observer that has been added to the
	 * notification agent to ensure receipt of event notifications when changes
	 * are made to a specific process instance. The observer id is required e.g.
	 * when elements are to be removed from the notification agent.
	 *
	 * @param procInstId   The id of the process instance for which the observer id
	 *			is required.
	 * @exception RemoteException Thrown if any network / communication fault occurs.
	 * @exception ServerOperationFailed thrown when operation fails. 
	 * @return The id of the observer that has been created for the specified process instance.
	 */
	public long getProcessInstanceObserverId(long procInstId) throws RemoteException, ServerOperationFailed {
		if(traceAllInterfaceCalls)  dLog.prn(-1, "getProcessInstanceObserverId(" + procInstId + ")");
		NotificationObserverInfo obsInfo	            = null;
		if ((obsInfo = (NotificationObserverInfo)procInstObservers.get(new Long(procInstId))) == null) {
			ServerOperationFailed sof = new ServerOperationFailed(10402, "processInstance, id = "+procInstId);
			dLog.prn(0 , "getProcessInstanceObserverId: " + sof);
			throw sof;
		}
		return obsInfo.observerId;
	}
    
	/**
	 *  Obtain a reference to the notification agent on the server.
	 *
	 *  @param notUsed Not used.
	 *  @exception RemoteException  Thrown if any network / communication fault occurs.
	 *  @exception ServerOperationFailed Thrown when operation fails. 
    */
       	public NotificationAgent getNotificationAgent(String notUsed)
		throws RemoteException, ServerOperationFailed 
	{
		if(DebugLog.TRACE_INF) dLog.prn("getNotificationAgent()");
		return notificationMgr;
	}
    
	public NotificationPullSupplier createNotificationPullSupplier(String notUsed)
	throws RemoteException,  ServerOperationFailed 
	{	
		return null;
	}
    
	public String validateProcessDefinition(ProcessDefinitionStruct procDefStruct, String notUsed ) 
			throws RemoteException,  ServerOperationFailed {
		if(traceAllInterfaceCalls) dLog.prn(-1, "validateProcessDefinition()");
		String validateMsg 	= null;
		ProcessType procType 	= null;
		authenticate(_clientContext, "validateProcessDefinition");
		validateMsg = TWFProcessDefinitionImpl.validateProcessDefinition(svcs, procDefStruct);
	   	return (validateMsg);
	}

	public String getServerOption(String parmName)  throws RemoteException, ServerOperationFailed {
		if(parmName.equalsIgnoreCase("TWFServerAcceptRequired")) 
				return String.valueOf(svcs.sysEnv.vTWFServerAcceptRequired);
		else if(parmName.equalsIgnoreCase("TWFServerReassignMode")) 
				return svcs.sysEnv.vTWFServerReassignMode;
		else if(parmName.equalsIgnoreCase("SecuritySwitch")) 
				return String.valueOf(svcs.sysEnv.vSecuritySwitch);
		else if(parmName.equalsIgnoreCase("DMSFileTransferProtocol")) 
				return svcs.sysEnv.vDMSFileTransferProtocol;
		else if(parmName.equalsIgnoreCase("TWFServerRoot")) 
				return svcs.sysEnv.vTWFServerRoot;
		else if(parmName.equalsIgnoreCase("TWFServerEmailAddress")) 
				return svcs.sysEnv.vTWFServerEmailAddress;
		else if(parmName.equalsIgnoreCase("DMSRoot")) 
				return svcs.sysEnv.vDMSRoot;
		else if(parmName.equalsIgnoreCase("DMSFileSeparator")) 
				return svcs.sysEnv.vDMSFileSeparator;
		else if(parmName.equalsIgnoreCase("LDAPServer")) 
				return svcs.sysEnv.vLDAPServer;
		else if(parmName.equalsIgnoreCase("LDAPAccessUserID")) 
				return svcs.sysEnv.vLDAPAccessUserID;
		else if(parmName.equalsIgnoreCase("LDAPAccessUserPassword")) 
				return svcs.sysEnv.vLDAPAccessUserPassword;
		else if(parmName.equalsIgnoreCase("ServerRoot") || parmName.equalsIgnoreCase("TWFServerRoot")) 
				return svcs.sysEnv.vServerRoot;
		else if(parmName.equalsIgnoreCase("TWFServerBaseURL")) 
				return svcs.sysEnv.vTWFServerBaseURL;
		else if(parmName.equalsIgnoreCase("TWFServerEMailBaseURL")) 
						return svcs.sysEnv.vTWFServerEMailBaseURL;
		else if(parmName.equalsIgnoreCase("TWFServerProactiveNotification")) 
				return String.valueOf(svcs.sysEnv.vTWFServerProactiveNotification);
		else if(parmName.equalsIgnoreCase("AnalyticsServerName")) 
			return svcs.sysEnv.vAnalyticsServerName;		
		else if(parmName.equalsIgnoreCase("AnalyticsCubeNames")) 
			return svcs.sysEnv.vAnalyticsCubeNames;
		else if(parmName.equalsIgnoreCase("ValidateProcessNameLength")) 
				return String.valueOf(svcs.sysEnv.vValidateProcessNameLength);							
		else if(parmName.equalsIgnoreCase("ValidateFormPathLength")) 
				return String.valueOf(svcs.sysEnv.vValidateFormPathLength);
		else if(parmName.equalsIgnoreCase("TWFServerName")) 
			return svcs.sysEnv.vTWFServerName;
		else if(parmName.equalsIgnoreCase("ServerType")) 
			return svcs.sysEnv.vServerType;
		else if(parmName.equalsIgnoreCase("TWFAdminRole"))
			return svcs.sysEnv.vTWFAdminRole;	
		else if(parmName.equalsIgnoreCase("ServerHostName")) {
			try {
				return (InetAddress.getLocalHost()).getHostName();
			} catch (Exception e) {	
				dLog.prn(1, "Unable to get the getServerOption(ServerHostName), so returning the ServerName :");
				return svcs.sysEnv.vTWFServerName; 
			}	
		} else if(parmName.toLowerCase().startsWith("client.")) {
				return svcs.sysEnv.getClientProperty(parmName);
		} else if(parmName.equalsIgnoreCase("SwapLinkageUserName")) 
				return svcs.sysEnv.vSwapLinkageUserName;
		else if(parmName.equalsIgnoreCase("SwapLinkagePassword")) 
				return svcs.sysEnv.vSwapLinkagePassword;
		else if(parmName.equalsIgnoreCase("UDDIInquiryURL")) 
				return svcs.sysEnv.vUddiInquiryURL;
		else if(parmName.equalsIgnoreCase("WIResponsible")) 
				return svcs.sysEnv.vWIResponsible;
		else if(parmName.equalsIgnoreCase("SupportGroupWorkItem")) 
		    return String.valueOf(svcs.sysEnv.vSupportGroupWorkItem);
		else if(parmName.equalsIgnoreCase(svcs.sysEnv.kWSHttpProxyHost)) 
			return String.valueOf(svcs.sysEnv.vWSHttpProxyHost);
		else if(parmName.equalsIgnoreCase(svcs.sysEnv.kWSHttpProxyPort)) 
			return String.valueOf(svcs.sysEnv.vWSHttpProxyPort);
		else {
			ServerOperationFailed sof = new ServerOperationFailed(11005, parmName);
			dLog.prn(0 , "getServerOption: " + sof );
			throw sof;
		}
	}

	public TWFElementIterator getDBIterator(String dbObjects, TWFFilter filter, TWFElementTypeEnum twfElemType) 
	throws RemoteException, ServerOperationFailed 
	{
		return (getDBIterator(dbObjects, filter, twfElemType, false));
	}

	public TWFElementIterator getDBIterator(String dbObjects, TWFFilter filter, 
			TWFElementTypeEnum twfElemType, boolean useGroupsWithBatching) 
	throws RemoteException, ServerOperationFailed 
	{
		if(traceAllInterfaceCalls) dLog.prn(-1 , "getDBIterator(String, TWFFilter, TWFElementType)");
		TWFElementIterator iter = null;
    	CriteriaStruct [] dbSelect;
    	String    [] dbProject;
    	OrderByStruct [] dbOrderBy;
	    if (filter.select != null)  {
	    	dbSelect = new CriteriaStruct[filter.select.length];
			for(int i=0; i<dbSelect.length; i++) {
				dbSelect[i] = new CriteriaStruct();
				dbSelect[i].field = IdlEnumToDBFieldName.getFieldName(twfElemType, filter.select[i].fieldId);
				dbSelect[i].sqlOperator = filter.select[i].operation;
				dbSelect[i].value= filter.select[i].value;
			}
	    } else { dbSelect = new CriteriaStruct[0]; }
	    // archived elements map their field ids to database field names; all others use the list field enum
	    if (filter.project != null) {
	    	dbProject = new String[filter.project.length];
	    	for (int i = 0; i < filter.project.length; i++) {
	    		if(twfElemType.equals(TWFElementTypeEnum.ArchivedProcessDefinitionElement) || twfElemType.equals(TWFElementTypeEnum.ArchivedProcessInstanceElement)) {
	    			dbProject[i] = IdlEnumToDBFieldName.getFieldName(twfElemType, filter.project[i]);	
	    		} else {
	    			dbProject[i] = ListFieldsEnum.from_int(filter.project[i]).toString();
	    		}
			}
	    } else { dbProject = new String[0]; }
	    if (filter.orderBy != null)  {
	    	dbOrderBy = new OrderByStruct[filter.orderBy.length];
			for(int i=0; i<filter.orderBy.length; i++) {
				dbOrderBy[i] = new OrderByStruct();
				
				if(twfElemType.equals(TWFElementTypeEnum.ArchivedProcessDefinitionElement) || twfElemType.equals(TWFElementTypeEnum.ArchivedProcessInstanceElement)) {
					dbOrderBy[i].field = IdlEnumToDBFieldName.getFieldName(twfElemType, filter.orderBy[i].fieldId);	
				} else {
					dbOrderBy[i].field = ListFieldsEnum.from_int(filter.orderBy[i].fieldId).toString();
				}				
				dbOrderBy[i].ascending = filter.orderBy[i].ascending;
			}
	    } else { dbOrderBy = new OrderByStruct[0]; }
		iter = TransportFactory.createElementIterator(dbObjects, dbSelect, dbProject, dbOrderBy, filter);
                iter.useGroups(useGroupsWithBatching);
            	iterators.put(Long.valueOf(iter.getObjectId()), iter);
		return iter;
	}

	/**
	 *  Get the login name of the user associated with the user context.
	 *
	 *  @exception RemoteException  Thrown if any network / communication fault occurs.
	 *  @exception ServerOperationFailed Thrown when operation fails. 
	 *  @return clientName The login name of the user associated with the user context.
	 */
	public String getClientLoginName( ) throws RemoteException,  ServerOperationFailed {
		return(userName);
	}
	
	public String getUserName( ) throws RemoteException,  ServerOperationFailed {
		return(userName);
	}

	public TWFElementIterator openList(FilterEnum filterId, Date start, Date end) throws RemoteException,  ServerOperationFailed {
		TWFElementIterator iter = null;
		DbConnection dbConn = null;
		TWFFilter twfFilter = new TWFFilter();
    	CriteriaStruct dbSelect [];
    	String    dbProject [];
    	OrderByStruct dbOrderBy [];
    	int i;
    	String dbObjects = "";
    	String starttime = "";
    	String endtime	 = "";
		
		dbSelect = new CriteriaStruct[2];
    	dbConn=null;
    	try {
    		dbConn = svcs.dbAdapter.getConnection();
    		starttime = dbConn.getDateForDb(start.getTime());
    		endtime   = dbConn.getDateForDb(end.getTime());
    		svcs.dbAdapter.releaseConnection(dbConn);
    		dbConn = null;
    		dbObjects="ProcessInstance";
    		i=0;
    		
    	} catch (DbOperationFailed db) {
    		try {
    			if (dbConn != null) {
    				svcs.dbAdapter.releaseConnection(dbConn);
    				dbConn = null;
    			}
    		} catch (DbOperationFailed ex) {
    			dLog.prn(0, "openList: " + ex);
    		}
			ServerOperationFailed sof = new ServerOperationFailed(10428, db);
			dLog.prn(0 , "openList: " + sof);
    		throw sof;
    	}
    	
		for (i=0; i<2; i++){
			dbSelect[i] = new CriteriaStruct();
		}
		
		dbSelect[0].field = "ProcessInstance.closedTime";
		dbSelect[0].sqlOperator = ">=";
		dbSelect[0].value = starttime;
		dbSelect[1].field = "ProcessInstance.closedTime";
		dbSelect[1].sqlOperator = "<=";
		dbSelect[1].value = endtime;
		
	    dbProject = new String[5];
	    
	    dbProject[0] = "ProcessInstance.processInstanceId";
	    dbProject[1] = "ProcessInstance.label";
	    dbProject[2] = "ProcessInstance.initiator";
	    dbProject[3] = "ProcessInstance.state";
	    dbProject[4] = "ProcessInstance.priority";
	    
	    dbOrderBy = new OrderByStruct[1];
	    
	    dbOrderBy[0] = new OrderByStruct("processInstanceId", true);
		
		iter = TransportFactory.createElementIterator(dbObjects, dbSelect, dbProject, dbOrderBy, twfFilter);
		iterators.put(Long.valueOf(iter.getObjectId()), iter);
		return iter;
	}
	
	/**
	 *  Open a process instance and register an event service observer
	 *  for all notifications of that process instance.
	 *
	 *  @param procInstId processInstanceId of process instance.
	 *  @param notUsed Not used.
	 *  @exception RemoteException  Thrown if any network / communication fault occurs.
	 *  @exception ServerOperationFailed Thrown when operation fails.  
	 *  @return The id of the opened process instance.
    */
    public long openProcessInstanceWithESNotification(long procInstId, String notUsed)
	throws RemoteException, ServerOperationFailed {
    	
    	if(traceAllInterfaceCalls) dLog.prn(-1 , "openProcessInstanceWithNotification(procInstId = "+procInstId+" )");

    	openProcessInstance(procInstId, _clientContext);
    	NotificationObserverInfo obsInfo  = new NotificationObserverInfo();
    	obsInfo.isEventServiceObserver = true;
    	obsInfo.eventClass             =  NotificationClassEnum.Any;
    	obsInfo.notificationFilterList.addElement(new OnePIAINFE(procInstId));
    	notificationObservers.put(Long.valueOf(obsInfo.observerId), obsInfo);


		return procInstId;
	}
	
	/**
	 *  Returns a unique identifier for each User Agent.
	 *
	 *  @exception RemoteException Thrown if any network / communication fault occurs.
	 *  @exception ServerOperationFailed Thrown when operation fails. 
	 *  @return Id belonging to the User Agent object.
    */
	public long getClientId() throws RemoteException,  ServerOperationFailed {
		return(DDAdapterClientID);
	}

	/**
	 *  Set the pulse mode.
	 *
	 *  @param sw 	true means a pulse is sent, false means no pulse
	 *  @exception RemoteException Thrown if any network / communication fault occurs.
	 *  @exception ServerOperationFailed Thrown when operation fails. 
	 *  @return The pulse interval.
    */
	public int setPulse(boolean sw) throws RemoteException,  ServerOperationFailed {
		pulse = sw;
		return(pulseInterval);
	}
	
	
	/**
	 *  Has the pulse been switched on?
	 *
	 *  @exception RemoteException  Thrown if any network / communication fault occurs.
	 *  @exception ServerOperationFailed Thrown when operation fails. 
    */
	public boolean isAlive()
	throws RemoteException,  ServerOperationFailed {
		return(pulse);
	}

	// clean up resources when the client's user agent is removed
	public void releaseResources()
		throws RemoteException,  ServerOperationFailed {
		if(traceAllInterfaceCalls) dLog.prn(-1 ,"releaseResources()");

		// close any iterators of the client
       	Enumeration sElements = iterators.keys();
        while (sElements.hasMoreElements())  {
            Long observerId = (Long)sElements.nextElement();
            closeList(observerId.longValue());
        }
		// tell life cycle manager to release resources for the client's user agent
		svcs.lc.releaseUserAgentResources(_clientContext);
		// remove pullSuppliers as well
		while (!pullSuppliers.isEmpty()) {
			NotificationPullSupplier nps = (NotificationPullSupplier)pullSuppliers.elementAt(0);
			((NotificationPullSupplierImpl)nps).releaseResources();
			pullSuppliers.removeElementAt(0);
		} 
	}
}
