package com.belnonex.iflow.server.impl.serverimpl;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.archiving.ArchivedProcInstStruct;
import com.belnonex.iflow.common.server.archiving.ProcessDefinition;
import com.belnonex.iflow.common.server.archiving.ProcessInstance;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.dbadapter.dataobjects.ArchivedProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.dataobjects.TWFFilter;
import com.belnonex.iflow.server.dataobjects.UserAgentInfo;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.impl.common.SrvrUtils;
import com.belnonex.iflow.server.impl.timerfactoryimpl.TimedEvent;
import com.belnonex.iflow.server.intf.DashboardKPI;
import com.belnonex.iflow.server.intf.TWFProcessDefinition;
import com.belnonex.iflow.server.intf.TWFProcessInstance;
import com.belnonex.iflow.server.intf.UserAgent;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * UserAgentImpl is an object that fronts for functions grouped under a common
 * set of attributes pertaining to a client. It implements
 * the interface described by UserAgent.
 */

public class UserAgentImpl implements UserAgent, java.io.Serializable {

    protected transient ServerEnvServices svcs;
    protected DebugLog dLog;
    protected String userName;
    protected String _clientContext;


    private DashboardKPI dashKPI = null;
    public boolean adminUser = false;
    
    /**
     * The DashboardKPI is fetched on the first dashboard call and reused by every later KPI method
     * on this agent.
     */
    public long getProcessWaitTime( long procDefId) throws java.rmi.RemoteException, ServerOperationFailed {
    	 if (dashKPI == null) {
             dashKPI = getDashboardKPI();
         }
    	 return dashKPI.getProcessWaitTime(procDefId);
    }
    
    public long getNoOfProcessesWaiting( long procDefId) throws java.rmi.RemoteException, ServerOperationFailed {
    	 if (dashKPI == null) {
             dashKPI = getDashboardKPI();
         }
    	 return dashKPI.getNoOfProcessesWaiting(procDefId);

    }
    
    public long getProcessCycleTime( long procDefId) throws java.rmi.RemoteException, ServerOperationFailed {
    	 if (dashKPI == null) {
             dashKPI = getDashboardKPI();
         }
    	 return dashKPI.getProcessCycleTime(procDefId);

    }
    
    public long getAvgTimeAllActivity() throws java.rmi.RemoteException, ServerOperationFailed {
    	 if (dashKPI == null) {
             dashKPI = getDashboardKPI();
         }
    	 return dashKPI.getAvgTimeAllActivity();

    }
    
    public long getAvgTimeAllProcesses() throws java.rmi.RemoteException, ServerOperationFailed {
    	if (dashKPI == null) {
            dashKPI = getDashboardKPI();
        }
    	return dashKPI.getAvgTimeAllProcesses();

    }
    
    public long getAllProcessesWaiting() throws java.rmi.RemoteException, ServerOperationFailed {
    	if (dashKPI == null) {
            dashKPI = getDashboardKPI();
        }
    	return dashKPI.getAllProcessesWaiting();

    }
    
    public java.util.Hashtable getAllTemplates() throws java.rmi.RemoteException, ServerOperationFailed {
    	if (dashKPI == null) {
            dashKPI = getDashboardKPI();
        }
    	return dashKPI.getAllTemplates();

    }
    
    public java.util.Hashtable getAllActivities(long procDefId) throws java.rmi.RemoteException, ServerOperationFailed {
    	if (dashKPI == null) {
            dashKPI = getDashboardKPI();
        }
    	return dashKPI.getAllActivities(procDefId);

    }
    
    public void addKPI(com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct kpiDefStruct) throws java.rmi.RemoteException, ServerOperationFailed {
    	
    	if (dashKPI == null) {
            dashKPI = getDashboardKPI();
        }
    	
    	try {
    	
	    	// IDs come from one range sized for the whole tree: one for the KPI, one per threshold
	    	// and one per response. For example, two thresholds with 3 and 1 responses need 1 + 2
	    	// + 4 = 7 IDs.
	    	int allocateIds = 1;        // for kpi Id
	        int noOfthresholds = kpiDefStruct.thresholds.length;
	        allocateIds +=  noOfthresholds;          // for each threshold
	
	        for(int i = 0; i < noOfthresholds; i++) {
	            allocateIds +=  kpiDefStruct.thresholds[i].responses.length;      // for each response
	        }
	
	        com.belnonex.iflow.common.ObjectIDRange kpiIdsRange = getObjectIDRange(null, allocateIds);
	
	        // IDs are consumed in tree order: the KPI first, then each threshold followed by its
	        // own responses. A range sized smaller than the count above would run out partway
	        // through.
	        synchronized (kpiIdsRange) {
	            kpiDefStruct.kpiId =  kpiIdsRange.consume();
	
	            for(int j = 0; j < noOfthresholds  ; j++) {
	                kpiDefStruct.thresholds[j].thresholdId = kpiIdsRange.consume();
	                // Each threshold and response is also given its parent's ID here, so callers
	                // need not set thresholdId or kpiId before calling.
	                kpiDefStruct.thresholds[j].kpiId = kpiDefStruct.kpiId;
	
	                for(int k = 0 ; k < kpiDefStruct.thresholds[j].responses.length; k++) {
	                    kpiDefStruct.thresholds[j].responses[k].responseId = kpiIdsRange.consume();
	                    kpiDefStruct.thresholds[j].responses[k].thresholdId = kpiDefStruct.thresholds[j].thresholdId;
	                }
	
	            }
	
	        }
	    	// Any failure while sizing, allocating or storing is wrapped in ServerOperationFailed.
	    	// This includes a null thresholds or responses array.
	    	dashKPI.addKPI(kpiDefStruct);

    	}
    	catch(Exception ex) {
    		throw new ServerOperationFailed(ex);
    	}

    	
    }
    
    public com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct[] getKPIThresholdDefs() throws java.rmi.RemoteException, ServerOperationFailed{
    	if (dashKPI == null) {
            dashKPI = getDashboardKPI();
        }
    	return dashKPI.getKPIThresholdDefs();

    }
    
    public void updateKPIDef(com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct kpiDefStruct) throws java.rmi.RemoteException, ServerOperationFailed {
    	if (dashKPI == null) {
            dashKPI = getDashboardKPI();
        }
    	dashKPI.updateKPIDef(kpiDefStruct);

    }
    
    public void deleteKPIDef(long kpiId) throws java.rmi.RemoteException, ServerOperationFailed {
    	if (dashKPI == null) {
            dashKPI = getDashboardKPI();
        }
    	dashKPI.deleteKPIDef(kpiId);

    }
    
    public long getKPIValue(long kpiId) throws java.rmi.RemoteException, ServerOperationFailed {
    	if (dashKPI == null) {
            dashKPI = getDashboardKPI();
        }
    	return dashKPI.getKPIValue(kpiId);

    }
    
    /* (non-Javadoc)
     * @see com.belnonex.iflow.server.intf.UserAgent#isAdmin()
     */
    public boolean isAdmin() throws java.rmi.RemoteException, ServerOperationFailed {
        try
        {
            // A user is admin if the admin role's user list contains this agent's userName. The
            // match ignores case.
            String adminUsers[] = dirGetUserList(SystemEnvironment.vTWFAdminRole);
            for(int i = 0; i < adminUsers.length; i++)
                if(adminUsers[i].equalsIgnoreCase(userName))
                    return true;
            return false;
        } catch(Exception e)
        {
            ServerOperationFailed sof = new ServerOperationFailed(10603, e);
            dLog.prn(0, "isProcessOwnerOrAdmin: " + sof);
            throw sof;
        }
    }

    /** Raise appropriate exception if the user calling a method doesn't have
     * Admin permissions.
     *
     * @param methodName Name of the method that requires AdminUser privileges
     */
    private void AssertAdminUser(String methodName) throws ServerOperationFailed {
        // This checks only the cached adminUser flag, not the directory. The trace is written
        // before the check, so refused calls are traced too.
        if (DebugLog.TRACE_INF) dLog.prn(methodName);
        if (!adminUser) {
                ServerOperationFailed sof = new ServerOperationFailed(10111, userName);
                dLog.prn(0, "AssertAdminUser: " + sof);
                throw sof;
        }
    }

    /** Not supported; always throws ServerOperationFailed.
     *
     * @param filter filter object to narrow down the search
     * @param clientContext client context string
     */
    public long getProcessDefinitionList(TWFFilter filter, String clientContext) throws RemoteException, ServerOperationFailed {
            ServerOperationFailed sof = new ServerOperationFailed(10066);
            sof.setParam(0, "getProcessDefinitionList");
            throw sof;
    }

    /** Not supported; always throws ServerOperationFailed.
     *
     * @param filter filter object to narrow down the search
     * @param clientContext client context string
     */
    public long getProcessInstanceList(TWFFilter filter, String clientContext) throws RemoteException, ServerOperationFailed {
            ServerOperationFailed sof = new ServerOperationFailed(10066);
            sof.setParam(0, "getProcessInstanceList");
            throw sof;
    }

    /**
     * Not supported; always throws ServerOperationFailed 10066, with the method name as parameter
     * 0.
     */
    public long getWorkItemList(TWFFilter filter, String clientContext) throws RemoteException, ServerOperationFailed {
            ServerOperationFailed sof = new ServerOperationFailed(10066);
            sof.setParam(0, "getWorkItemList");
            throw sof;
    }

    public NameValueStruct[] getOptimizedUDAList() throws RemoteException, ServerOperationFailed {
            NameValueStruct [] nvalStruct;
            DbConnection dbConn = null;
            try
            {
                dbConn = svcs.dbAdapter.getConnection();
                nvalStruct = dbConn.getAllUdaNameMapping();
            }
            catch(Exception e)
            {
                throw new ServerOperationFailed(18317, e);
            }
            finally
            {
                // The connection is closed on both the success and failure paths. Any lookup
                // failure is reported as 18317.
                closeDbConnection(dbConn);
                dbConn = null;
            }
            return nvalStruct;
    }

    public void replaceOptimizedUDA(String newUdaName, String oldUdaName, int type) throws RemoteException, ServerOperationFailed {
            DbConnection dbConn = null;
            try
            {
                    dbConn = svcs.dbAdapter.getConnection();
                    dbConn.replaceOptimizedUDA(newUdaName,oldUdaName,type);
            }
            catch(Exception e)
            {
                    throw new ServerOperationFailed(22506, e);
            }
            finally
            {
                // The connection is closed whether or not the replace succeeded. Failures are
                // reported as 22506.
                closeDbConnection(dbConn);
                dbConn = null;
            }
    }

    /** Does nothing on the server side.
     *
     * @param clientContext client context string
     */
    public void startup(String clientContext) throws RemoteException, ServerOperationFailed
    { }

    /** Does nothing on the server side.
     *
     * @param clientContext client context string
     */
    public void shutdown(String clientContext) throws RemoteException, ServerOperationFailed
    { }

    /** Force logout the client with the specified id.
     * @param clientId id of the client that needs to be logged out
     * @param clientContext client context string
     */
    public void forceLogout(long clientId, String clientContext) throws RemoteException, ServerOperationFailed {
        if (DebugLog.TRACE_INF) dLog.prn("forceLogout" + clientId);
        AssertAdminUser("ADMIN:forceLogout ");
    	try{
    		// An unknown client ID yields no agent and returns quietly. Only a failed lookup or
    		// logout raises 10408.
    		UserAgent ua =  svcs.au.getClient(clientId);
    		if (ua != null) 
    			ua.logout();
    	}
    	catch(Exception ex){
            ServerOperationFailed sof = new ServerOperationFailed(10408, ex);
            dLog.prn(0, "forceLogout: " + sof.getMessage());
            throw sof;    			
    	}
    }

    /** Get details of all logged in users.
     * @param clientcontext Client context string
     */
    public UserAgentInfo[] getAllUserAgents(String clientcontext) throws RemoteException, ServerOperationFailed {
        if (DebugLog.TRACE_INF) dLog.prn("getAllUserAgents()");
        AssertAdminUser("ADMIN:getAllUserAgents ");
		
        int i=0;
        UserAgent uAgent = null;
    	Hashtable agents = svcs.au.getAllUserAgents();
    	Enumeration sElements = agents.keys();

    	// The array is sized from the table before iterating. Each key must parse as a long, or a
    	// NumberFormatException leaves this method unwrapped.
    	UserAgentInfo[] uaInfo = new UserAgentInfo[agents.size()];
    	
    	while (sElements.hasMoreElements()) {    	
    		Object obj = sElements.nextElement();
    		
    		if (!obj.equals(null)) {
    			String str = obj.toString();
    			long cid  = Long.parseLong(str);
    			UserAgentInfo ua = new UserAgentInfo();
    			ua.clientId =cid;
    			// The agent is looked up again by the decimal string of the parsed ID.
    			uAgent = (UserAgent) agents.get((new Long(cid)).toString());    			
    			ua.userName = uAgent.getUserName();
    			uaInfo[i] = ua;
    			i++;
    		}
        }
    	if (uaInfo == null) {
			ServerOperationFailed sof = new ServerOperationFailed(10429,"uaInfo.userName: " +uaInfo[i-1].userName+ " not found");
			dLog.prn(0, "getAllUserAgents: " + sof.getMessage());
			throw sof;
	    }
    	return uaInfo;
    }

    /** Log out all user agents except the calling admin's own.
     * @param clientContext Client context string
     */
    public void deleteAllUserAgents(String clientContext) throws RemoteException, ServerOperationFailed {
            if (DebugLog.TRACE_INF) dLog.prn("deleteAllUserAgents()");
            AssertAdminUser("ADMIN:deleteAllUserAgents ");

    		int i = 0;
    		UserAgent tmpUser;
    		Hashtable agents = svcs.au.getAllUserAgents();
    		Enumeration sElements = agents.keys();
    		// The admin's own client ID comes from this agent's _clientContext, not from the
    		// clientContext argument. The calling session is therefore kept.
    		long adminId = Long.parseLong(SrvrUtils.getClientIDFromContext(_clientContext));

    		while (sElements.hasMoreElements()) {
    			Object obj = sElements.nextElement();
    			
    			if (!obj.equals(null)) {
    				String str = obj.toString();
					long cid  = Long.parseLong(str);
					try {
						if(cid != adminId){
							Object uaObj = agents.get(str);
							// Table values that are not UserAgent instances are skipped without
							// error.
							if (uaObj instanceof UserAgent) {
								tmpUser = (UserAgent) uaObj;
								tmpUser.logout();
							}
						}
					}
					catch(Exception ex){
		    			ServerOperationFailed sof = new ServerOperationFailed(10408, ex);
		    			dLog.prn(0, "deleteAllUserAgents: " + sof.getMessage());
		    			throw sof;    			
					}
        		}
            }
    }

    /** Unlock a specific process definition.
     * @param procDefId Unique identifier of the process definition that has to be unlocked
     * @param clientContext Client context string
     */
    public void unlockProcessDefinition(long procDefId, String clientContext) throws RemoteException, ServerOperationFailed {
            if (DebugLog.TRACE_INF) dLog.prn("unlockProcessDefinition(procDefId = " + procDefId + " )");
            AssertAdminUser("ADMIN:unlockProcessDefinition ");
            TWFProcessDefinition procDef = null;
            try {
                // A failed lookup is reported as 10002 with the definition ID as parameter 0.
                procDef = (TWFProcessDefinition) svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessDefinitionElement, new Long(procDefId).longValue(), clientContext);
            } catch(Exception ex) {
                    ServerOperationFailed sof = new ServerOperationFailed(10002, ex);
                    sof.setParam(0, procDefId);
                    dLog.prn(0, "unlockProcessDefinition: " + sof.getMessage());
                    throw sof;
            }
            // The unlock runs outside the try, so its own ServerOperationFailed reaches the caller
            // unwrapped.
            procDef.unlockForEnactment();
    }

    /** Unlock a specific process instance.
     * @param procInstId Unique identifier of the process instance that has to be unlocked
     * @param clientContext Client context string
     */
    public void unlockProcessInstance(long procInstId, String clientContext) throws RemoteException, ServerOperationFailed {
            if (DebugLog.TRACE_INF) dLog.prn("unlockProcessInstance(procInstId = " + procInstId + " )");
            AssertAdminUser("ADMIN:unlockProcessInstance ");
            TWFProcessInstance procInst = null;
            try {
		procInst = (TWFProcessInstance) svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, procInstId, clientContext);
            } catch(Exception ex) {
                    ServerOperationFailed sof = new ServerOperationFailed(10114, ex);
                    dLog.prn(0, "unlockProcessInstance: " + sof.getMessage());
                    throw sof;
            }
            // The unlock runs outside the try, so its failures are not reported as 10114.
            procInst.unlockForEnactment();
    }

    /** Archive a specific process definition
     * @param processDefinitionId Unique identifier of the process definition
     * @param deleteFromDb Boolean flag indicates whether the process definition has to be deleted from database.
     * @param clientContext Client context string
     * @return Archived Process definition in XML format
     */
    public String archiveProcDef(long processDefinitionId, boolean deleteFromDb, String clientContext) throws RemoteException, ServerOperationFailed {
        if (DebugLog.TRACE_INF) dLog.prn("archiveProcDef(processDefinitionId = " + processDefinitionId + " deleteFromDb = " + deleteFromDb + " )");
        AssertAdminUser("ADMIN:archiveProcDef ");
        DbConnection dbConn = null;
        ArchivedProcessDefinitionStruct apds = null;
        //Start the procDef archiving
        try {
            TWFProcessDefinition procDef = null;
            ProcessDefinitionStruct pds = null;
            // The element is fetched with the caller's clientContext. Its details and any deletion
            // use this agent's _clientContext.
            procDef = (TWFProcessDefinition) svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessDefinitionElement,
                    processDefinitionId, clientContext);
                pds = procDef.getAllDetails(_clientContext);

            //a process definition in state 1 is refused
            if(pds.state == 1){
                throw new ServerOperationFailed(19215, Long.toString(processDefinitionId));
            }
            apds = new ArchivedProcessDefinitionStruct();
            //set the id and label
            apds.id    = pds.processDefinitionId;
            apds.label = pds.label;

           dbConn = svcs.dbAdapter.getConnection();
           //Check if there are any unclosed Process Instances for the ProcDef.
            int activeProcCount = getActiveProcessesCount(processDefinitionId, dbConn);
            // Archiving is refused while the definition still has unclosed instances. The error
            // names the label and the count.
            if (activeProcCount > 0) {
                ServerOperationFailed sof = new ServerOperationFailed(10420);
                sof.setParam(0,pds.label);
                sof.setParam(1,Integer.toString(activeProcCount));
                throw sof;
            }
            apds.xmlString = ProcessDefinition.convertToXML(pds);
            // The archive row is written before the optional delete. If the delete then fails, the
            // archived copy remains and the definition is not removed.
            dbConn.createArchivedProcessDefinition(apds);
            if (deleteFromDb) {
                deleteProcessDefinition(processDefinitionId, _clientContext);
            }
                    // On success the connection is released here. The catch below releases it only
                    // when it is still held.
                    svcs.dbAdapter.releaseConnection(dbConn);
                    dbConn = null;
            } catch (Exception e) {
                    //Any exception - release the connection
                    try {
                        	if(dbConn!=null){
                                svcs.dbAdapter.releaseConnection(dbConn);
                        	}
                            dbConn=null;
                    } catch (DbOperationFailed db) {
                            dLog.prn(0, "archiveProcDef: " + db);
                    }
                        dLog.prn(0, "archiveProcDef: " + e);
                    // Every failure here is re-wrapped as 10530, including the state-1 (19215) and
                    // active-instance (10420) errors. The caller sees only the message text of
                    // those.
                    throw new ServerOperationFailed(10530, "archiveProcDef: " + e);
                }
        //return the xmlString.
            return apds.xmlString;
    }

    /** Archive multiple process definitions.
     * @param procDefIdArray Array of unique identifiers of process definitions
     * @param deleteFromDb Boolean flag indicates whether the process definition has to be deleted from database.
     * @param clientContext Client context string
     * @return the given array of process definition identifiers
     */
    public long[] archiveMultipleProcDefs(long[] procDefIdArray, boolean deleteFromDb, String clientContext) throws RemoteException, ServerOperationFailed {
            if (DebugLog.TRACE_INF) dLog.prn("archiveMultipleProcDefs(deleteFromDb = " + deleteFromDb + " )");
            AssertAdminUser("ADMIN:archiveMultipleProcDefs ");
              // Definitions are archived in array order. The first failure stops the loop, and
              // earlier definitions stay archived, and deleted if requested.
              for(int i=0; i < procDefIdArray.length; i++){
                      archiveProcDef(procDefIdArray[i], deleteFromDb, _clientContext);
               }
            // On success the input array is returned unchanged.
            return procDefIdArray;
    }

    /** Archive a specific process instance.
     * @param processInstanceId Unique identifier of the process instance
     * @param deleteFromDb Boolean flag indicates whether the process definition has to be deleted from database.
     * @param clientContext Client context string
     * @return Archived Process instance in XML format
     */
    public String archiveProcInst(long processInstanceId, boolean deleteFromDb, String clientContext) throws RemoteException, ServerOperationFailed {
        if (DebugLog.TRACE_INF) dLog.prn("archiveProcInst(processInstanceId = " + processInstanceId + " deleteFromDb = " + deleteFromDb + " )");
        AssertAdminUser("ADMIN:archiveProcInst ");
        TWFProcessInstance procInst;
		try {
			procInst = (TWFProcessInstance) svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement,
                    processInstanceId, clientContext);
		} catch (Exception ex) {
			// A failed instance lookup is reported as 10114.
			ServerOperationFailed sof = new ServerOperationFailed(10114, ex);
			dLog.prn(0, "archiveProcInst: " + sof.getMessage());
			throw sof;
		}
        //Get the procInstStruct
        ProcessInstanceStruct pis;
        // Details are read with this agent's _clientContext, not the clientContext argument.
        pis = procInst.getAllDetails(_clientContext);
        HistoryStruct[] historySet = null;
        DbConnection dbConn = null;
		try {
            dbConn = svcs.dbAdapter.getConnection();
            //Get the HistoryStruct array
            historySet = dbConn.getProcessHistory(processInstanceId);
            // The connection is released right after reading history. Only DbOperationFailed
            // triggers the release in the catch and the 10531 error.
            svcs.dbAdapter.releaseConnection(dbConn);
        } catch (DbOperationFailed db) {
            try {
                svcs.dbAdapter.releaseConnection(dbConn);
            } catch (DbOperationFailed ex) {
                dLog.prn(0, "archiveProcInst: " + ex);
            }
            ServerOperationFailed sof = new ServerOperationFailed(10531, db);
            dLog.prn(0, "archiveProcInst: " + sof.getMessage());
            throw sof;
        }
        //Collect all timed events known to the timer factory
        TimedEvent[] unHandledTimerEventsArray = null;
        Vector unHandledTimerEventsVect = new Vector();
    	// A null enumeration is treated as no timed events, which gives an empty array.
    	Enumeration sElements = svcs.te.getAllTimedEvents();

        if (sElements!= null) {
        	while(sElements.hasMoreElements()) {
        		TimedEvent tEvt = (TimedEvent) (sElements.nextElement());
        		unHandledTimerEventsVect.addElement(tEvt);
        	}
        }
        unHandledTimerEventsArray = new TimedEvent[unHandledTimerEventsVect.size()];
        unHandledTimerEventsVect.copyInto(unHandledTimerEventsArray);
        //get the procDefStruct for constructing the apis
        TWFProcessDefinition procDef = procInst.getProcessDefinition(_clientContext);
        ProcessDefinitionStruct pds = procDef.getAllDetails(_clientContext);
        //construct the ArchivedProcInstStruct
        ArchivedProcInstStruct api = new ArchivedProcInstStruct(pis, pds, historySet, unHandledTimerEventsArray);
        //construct the archivedProcInst String with its xml tags
        try {
            String xmlString = ProcessInstance.convertToXML(api);
            return xmlString;
        } catch (PrivateDataException pde) {
            // Only PrivateDataException from the XML conversion is mapped to 10532.
            ServerOperationFailed sof = new ServerOperationFailed(10532, pde);
            dLog.prn(0, "archiveProcInst: " + sof.getMessage());
            throw sof;
        }
    }

	public String archiveClosedProcInst(long processInstanceId, boolean deleteFromDb, String clientContext) throws RemoteException, ServerOperationFailed {
			if (DebugLog.TRACE_INF) dLog.prn("archiveClosedProcInst(processInstanceId = " + processInstanceId + " deleteFromDb = " + deleteFromDb + " )");
			AssertAdminUser("ADMIN:archiveClosedProcInst ");
			// This delegates to the four-argument overload with true as the third flag.
			// archiveMultipleProcInsts passes false.
			String xmlString = archiveProcInst(processInstanceId, deleteFromDb, true, _clientContext);

			return xmlString;
	}
    public long[] archiveMultipleProcInsts(long[] procInstIdArray, boolean deleteFromDb, String clientContext) throws RemoteException, ServerOperationFailed {
    		if (DebugLog.TRACE_INF) dLog.prn("archiveMultipleProcInsts(deleteFromDb = " + deleteFromDb + " )");
    		AssertAdminUser("ADMIN:archiveMultipleProcInsts ");
    		for(int i=0; i < procInstIdArray.length; i++){
    			// Instances are archived in array order with the flag false. The first failure
    			// stops the loop, and the input array is returned on success.
    			archiveProcInst(procInstIdArray[i], deleteFromDb, false, _clientContext);
    		}
            return procInstIdArray;
    }
}
