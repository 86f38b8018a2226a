package com.belnonex.iflow.server.impl.serverimpl;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ArchivedProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.OrderByStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.impl.DbUtilities;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.server.dataobjects.ActivityTypeEnum;
import com.belnonex.iflow.server.dataobjects.FilterEnum;
import com.belnonex.iflow.server.dataobjects.HistoryEventCodeEnum;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.dataobjects.OrderByElement;
import com.belnonex.iflow.server.dataobjects.ProcessDefinitionStatesEnum;
import com.belnonex.iflow.server.dataobjects.SelectElement;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.dataobjects.TWFFilter;
import com.belnonex.iflow.server.impl.TransportFactory;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationInfo;
import com.belnonex.iflow.server.impl.notificationimpl.PDNotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.PINotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;
import com.belnonex.iflow.server.intf.TWFElementIterator;
import com.belnonex.iflow.server.intf.UserAgent;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Vector;

public class UserAgentImpl implements UserAgent, Serializable {
    protected String _clientContext;
    protected String userName;
    protected DebugLog dLog;
    protected transient ServerEnvServices svcs;
    private Hashtable iterators;
    public static boolean traceAllInterfaceCalls = true;

    /**
	 * getCompletedWorkItems - Description: builds an iterator over completed work items and returns its id.
	 */
	public long getCompletedWorkItems(FilterEnum filterId, SelectElement[] listFieldFilters,
										OrderByElement[] listFieldSortOrder)
	throws RemoteException, ServerOperationFailed {
		Vector dbSelectVector = new Vector();
		String dbObjects = "";
		TWFFilter twfFilter = new TWFFilter();

		// Don't need to join with ProcessInstanceOwner unless necessary
		boolean ownerCriteria = false;
		if ((listFieldFilters != null) && (listFieldFilters.length > 0)) {
			for (int i=0;i<listFieldFilters.length;i++) {
				if (listFieldFilters[i].fieldId == 31) {
					ownerCriteria = true;
				}
			}
		}

		// Add each table required to query
		if (ownerCriteria) {
			dbObjects = "History, ActivityInstance, ActivityDefinition, ProcessInstance, ProcessInstanceOwner";
		} else {
			dbObjects = "History, ActivityInstance, ActivityDefinition, ProcessInstance";
		}

		// Add Join's linking the tables
		dbSelectVector.addElement(new CriteriaStruct("History.producerType", "=", Integer.valueOf(DbObjectTypeEnum.ProcessType.value()).toString()));
		dbSelectVector.addElement(new CriteriaStruct("History.eventCode", "=", Integer.valueOf(HistoryEventCodeEnum.MakeChoice.value()).toString()));
		dbSelectVector.addElement(new CriteriaStruct("History.consumerId", "=", "ActivityInstance.activityInstanceId" ));
		dbSelectVector.addElement(new CriteriaStruct("ActivityInstance.activityDefinitionId", "=", "ActivityDefinition.activityDefinitionId" ));
		String leftBrace = "(";
		String rightBrace = ")";
		StringBuffer sb = new StringBuffer();
		sb.append(Integer.toString(ActivityTypeEnum.ActivityNode.value()));
		sb.append(" OR ");
		sb.append("ActivityDefinition.activityTypeId");
		sb.append("=");
		sb.append(Integer.toString(ActivityTypeEnum.VotingActivityNode.value()));
		sb.append(rightBrace);
        dbSelectVector.addElement(new CriteriaStruct(leftBrace+"ActivityDefinition.activityTypeId","=",sb.toString()));

        dbSelectVector.addElement(new CriteriaStruct("ActivityInstance.processInstanceId", "=", "ProcessInstance.processInstanceId" ));

	//	quote the user name for use in the query
		String quotedUserName = "'" + userName + "'";
		quotedUserName = DbUtilities.checkForIsolatedQuote(quotedUserName);

        // restrict to work items this user was responsible for
        	if (filterId.value() == 13) {
        		dbSelectVector.addElement(new CriteriaStruct("History.responsible", "=",  quotedUserName));
        	}

		// Handle list field criteria
		if ((listFieldFilters != null) && (listFieldFilters.length > 0)) {
			for (int i=0;i<listFieldFilters.length;i++) {

				if (listFieldFilters[i].fieldId == 31) {

					// Add the link to the ProcessInstanceOwner table
					dbSelectVector.addElement(new CriteriaStruct("ProcessInstance.processInstanceId", "=", "ProcessInstanceOwner.processInstanceId"));

					// Add the owner criteria
					dbSelectVector.addElement(new CriteriaStruct("ProcessInstanceOwner.owner", listFieldFilters[i].operation, listFieldFilters[i].value));
				}

				// "[value]" <-- need brackets removed from value
				if (listFieldFilters[i].fieldId == 6) {
					dbSelectVector.addElement(new CriteriaStruct("ProcessInstance.state", listFieldFilters[i].operation, listFieldFilters[i].value.substring(1, listFieldFilters[i].value.length()-1)));
				}
			}
		}

		String[] dbProject = new String[10];
		dbProject[0] = "History.historyId";
		dbProject[1] = "History.eventType";
		dbProject[2] = "ActivityInstance.processInstanceId";
		dbProject[3] = "ActivityInstance.activityInstanceId";
		dbProject[4] = "ActivityDefinition.label";
		dbProject[5] = "History.responsible";
		dbProject[6] = "History.createdTime";
        dbProject[7] = "ProcessInstance.priority";
        dbProject[8] = "ProcessInstance.label";
        dbProject[9] = "ProcessInstance.title";

        // define holding variables for sort order
        boolean useGroupsWithBatching = false;
        String firstField = "";
        boolean firstAscendingOrder = true;

        // Populate dbOrderBy variable; without a sort order the history id is used
		OrderByStruct[] dbOrderBy;
		if ((listFieldSortOrder != null) && (listFieldSortOrder.length > 0)) {
			useGroupsWithBatching = true;
			dbOrderBy = new OrderByStruct[listFieldSortOrder.length];
			for (int i=0;i<listFieldSortOrder.length;i++) {
				String thisField = "";
				switch (listFieldSortOrder[i].fieldId) {
					case 5:
						thisField = "ActivityInstance.processInstanceId";
						break;
					case 6:
						thisField = "ProcessInstance.state";
						break;
					case 7:
						thisField = "ProcessInstance.initiator";
						break;
					case 8:
						thisField = "ProcessInstance.priority";
						break;
					case 9:
						thisField = "ProcessInstance.createdTime";
						break;
					case 11:
						thisField = "ProcessInstance.label";
						break;
					case 12:
						thisField = "ProcessInstance.title";
						break;
					case 15:
						thisField = "History.responsible";
						break;
					case 19:
						thisField = "ActivityDefinition.label";
						break;
					case 20:
						thisField = "ActivityInstance.activityInstanceId";
						break;
					default:
						break;
				}
				dbOrderBy[i] = new OrderByStruct(thisField, listFieldSortOrder[i].ascending);

				// remember the first sort field
				if (i == 0) {
					firstField = thisField;
					firstAscendingOrder = listFieldSortOrder[i].ascending;
				}
			}
			// Bound the first sort field; "temporaryValue" is a placeholder value
			dbSelectVector.addElement(new CriteriaStruct(firstField, firstAscendingOrder ? ">=" : "<=", "temporaryValue"));
			dbSelectVector.addElement(new CriteriaStruct(firstField, firstAscendingOrder ? "<=" : ">=", "temporaryValue"));
		} else { // no sort order defined - use history table.
			dbOrderBy = new OrderByStruct[1];
			dbOrderBy[0] = new OrderByStruct("History.historyId", true);
			useGroupsWithBatching = false;
		}

		// Add criteria for select class
		CriteriaStruct[] dbSelect = new CriteriaStruct[dbSelectVector.size()];

		for (int i=0;i<dbSelectVector.size();i++) {
			dbSelect[i] = (CriteriaStruct) dbSelectVector.elementAt(i);
		}

		// Execute a generic query using the transport Factory
		TWFElementIterator iter = TransportFactory.createElementIterator(dbObjects, dbSelect, dbProject, dbOrderBy, twfFilter);
        iter.useGroups(useGroupsWithBatching);

        // Set unique identifier to be used as key object in hashtable
   		iterators.put(new Long(iter.getObjectId()), iter);

    // return iterator id
        return iter.getObjectId();
	}

    /**
     * Delete a process definition. Only the owner of the process definition
     * or an administrator may delete it.
     *
     * An open or revised definition without an archived copy is only set to
     * the deleted state. Otherwise the delete fails while active process
     * instances exist; else the definition is deleted in the db, removed from
     * the local cache and delete notifications are pushed for the definition
     * and its process instances.
     *
     * @param      procDefId  (long)	- unique id for a process definition
     * @param      label - not used
     *
     * @exception com.belnonex.iflow.common.exceptions.ServerOperationFailed
     * @exception java.rmi.RemoteException
     */
    public void deleteProcessDefinition(
        long procDefId,
        java.lang.String label)
        throws java.rmi.RemoteException,
        com.belnonex.iflow.common.exceptions.ServerOperationFailed {
        if (traceAllInterfaceCalls)
            dLog.prn(
                -1,
                "deleteProcessDefinition(procDefId = " + procDefId + " )");
        // authenticate request
        authenticate(_clientContext, "deleteProcessDefinition");
        int curState = -1;
        String user = userName;

        DbConnection dbConn = null;
        ProcessDefinitionStruct procDefs = null;
        try {

            dbConn = svcs.dbAdapter.getConnection();
            procDefs = dbConn.getProcessDefinition(procDefId);

            //check we've got a real procDef
            if ((procDefs == null)
                    || (procDefs.processDefinitionId != procDefId)) {
                throw new ServerOperationFailed(10418, String.valueOf(procDefId));
            }

            // check if user is an administrator
		    boolean isAdmin = false;

		    try {
		        String[] admins = dirGetUserList(svcs.sysEnv.vTWFAdminRole);
		        for (int i=0;i< admins.length;i++) {
		            if (admins[i].equalsIgnoreCase(user)) {
		                isAdmin = true;
		                break;
		            }
		        }
		    } catch (Exception e) {
		        ServerOperationFailed serverop = new ServerOperationFailed(10603,e);
		        dLog.prn(0,"isProcessOwnerOrAdmin: "+serverop);
		        throw serverop;
		    }
	        if (!isAdmin && procDefs.state == 1) {
	        	throw(new ServerOperationFailed(10213,user));
	        	}

            if (!isAdmin && !(user.equalsIgnoreCase(procDefs.owner))) {
            	throw(new ServerOperationFailed(10419,user));
            }
            ArchivedProcessDefinitionStruct apds = null;
            try {
                apds =
                    dbConn.getArchivedProcessDefinition(
                        procDefs.processDefinitionId);
            } catch (Exception e) {
                // treated as having no archived copy
            }
            curState = procDefs.state;
            switch (curState) {
                case 1 :

                case 3 :
                    {
                        if (apds == null) {
                            int pdState =
                                ProcessDefinitionStatesEnum.Deleted.value();
                            setProcDefState(procDefId, pdState);
                            return;
                        }
                    }
                case 4 :
                    {
                        if (apds == null) {
                            throw new ServerOperationFailed(10418,procDefs.label);
                        }
                    }

                default :
                    break;
            }

            // verify if any active process is running for the procdef
            int activeProcCount = getActiveProcessesCount(procDefId, dbConn);

            // if there is an active process stop (abort) delete
            if (activeProcCount != 0) {
            	ServerOperationFailed sopVM = new ServerOperationFailed(10420);
            	sopVM.setParam(0, Long.toString(procDefId));
                sopVM.setParam(1, Integer.toString(activeProcCount));
                throw(sopVM);
            }

            // get all processinstances to generate notifications for after deleting process definition
            ProcessInstanceStruct[] procInsts =
                dbConn.getProcInstsForProcDef(procDefId);

            NotificationInfo[] ntfxArray =
                new NotificationInfo[procInsts.length];
            for (int i = 0; i < procInsts.length; i++) {
                ntfxArray[i] = new NotificationInfo();
                PINotificationData pind = new PINotificationData();
                pind.eventType = NotificationTypeEnum.Delete.value();
                pind.eventClass = NotificationClassEnum.ProcessInstance.value();
                pind.procInstId = procInsts[i].processInstanceId;
                pind.procInstLabel = procInsts[i].label;
                pind.procInstOwner = procInsts[i].owners;
                pind.procInstState = procInsts[i].state;
                pind.procInstInitiator = procInsts[i].initiator;
                pind.priority = procInsts[i].priority;
                ntfxArray[i].data = pind;
                ntfxArray[i].serializedData = new byte[0];
                ntfxArray[i].serializedData =
                    PINotificationData.convertToByteArray(pind);
            }

            dbConn.deleteProcessDefinition(procDefId);
            svcs.lc.removeTWFElement(
                TWFElementTypeEnum.ProcessDefinitionElement,
                procDefId);

            // push notifications for all removed processinstances
            for (int i = 0; i < ntfxArray.length; i++) {
                svcs.nm.push(ntfxArray[i]);
            }

            NotificationInfo ni = new NotificationInfo();
            PDNotificationData nd = new PDNotificationData();
            nd.eventType = NotificationTypeEnum.Delete.value();
            nd.eventClass = NotificationClassEnum.ProcessDefinition.value();
            nd.procDefId = procDefId;
            nd.procDefLabel = procDefs.label;
            nd.procDefOwner = procDefs.owner;
            nd.procDefState = procDefs.state;
            ni.data = nd;
            ni.serializedData = new byte[0];
            ni.serializedData = PDNotificationData.convertToByteArray(nd);
            svcs.nm.push(ni);

			NotificationInfo sqni = new NotificationInfo();
			SQNotificationData sqnd = new SQNotificationData();
           	sqnd.eventType = NotificationTypeEnum.Delete.value();
           	sqnd.eventClass = NotificationClassEnum.SequenceId.value();
	        sqnd.procDefId = procDefs.processDefinitionId;
	        sqnd.sequenceId = procDefs.sequenceId;
	        sqnd.objectType = NotificationClassEnum.ProcessDefinition.value();
	        sqni.data=sqnd;
	        sqni.serializedData=new byte[0];
	        sqni.serializedData=SQNotificationData.convertToByteArray(sqnd);
            svcs.nm.push(sqni);
        } catch (Exception e) {
            throw new ServerOperationFailed(10406,e,procDefs != null ? procDefs.label : String.valueOf(procDefId));
        } finally {
            try {
                if (dbConn != null) {
                    svcs.dbAdapter.releaseConnection(dbConn);
                    dbConn = null;
                }
            } catch (DbOperationFailed ex) {
                ServerOperationFailed serverop = new ServerOperationFailed(10434,ex);
                dLog.prn(0,"deleteProcessDefinition: "+serverop);
                throw serverop;
            }
            dbConn = null;
       	}
    }

    /**
      *	getActiveProcessesCount	Description: Retrieves count of active process for a process definition.
      *
      * @param      procDefId  (long)	- unique id for a process definition
      * @exception java.rmi.RemoteException
      * @exception DbOperationFailed
      *
      * @return		-- the number of active process instances
      */
    protected int getActiveProcessesCount(long procDefId, DbConnection dbConn)
        throws RemoteException, DbOperationFailed {
        if (traceAllInterfaceCalls)
            dLog.prn(-1, "getActiveProcessesCount()");
        int piCount = -1;
        piCount = dbConn.getActiveProcessCount(procDefId);
        return piCount;
    }
    /**
    	*	getClosedProcessIds	Returns the ids of all closed process instances of a process definition
    	*
    	* @param      procDefId  (long)	- unique id for a process definition
    	* @param      owner - not used
    	* @exception java.rmi.RemoteException
    	* @exception DbOperationFailed
    	*/
    protected long[] getClosedProcessIds(
    	long procDefId,
        String owner,
        DbConnection dbConn)
        throws RemoteException, DbOperationFailed {
        if (traceAllInterfaceCalls)
            dLog.prn(-1, "getClosedProcessIds()");
        long[] piIds =
            dbConn.getClosedProcessInstanceIds(procDefId);
        return piIds;
    }
    
}
