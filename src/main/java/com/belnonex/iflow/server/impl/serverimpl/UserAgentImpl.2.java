package com.belnonex.iflow.server.impl.serverimpl;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.OrderByStruct;
import com.belnonex.iflow.dbadapter.impl.DbUtilities;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.server.dataobjects.ArchivedProcessDefinitionFieldsEnum;
import com.belnonex.iflow.server.dataobjects.ArchivedProcessInstanceFieldsEnum;
import com.belnonex.iflow.server.dataobjects.FilterEnum;
import com.belnonex.iflow.server.dataobjects.ListFieldsEnum;
import com.belnonex.iflow.server.dataobjects.OrderByElement;
import com.belnonex.iflow.server.dataobjects.ProcessDefinitionStatesEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.SelectElement;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.dataobjects.TWFFilter;
import com.belnonex.iflow.server.dataobjects.UdaOrderByElement;
import com.belnonex.iflow.server.dataobjects.UdaSelectElement;
import com.belnonex.iflow.server.dataobjects.WorkItemStatesEnum;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.intf.TWFElementIterator;
import com.belnonex.iflow.server.intf.UserAgent;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Vector;

public class UserAgentImpl implements UserAgent,Serializable 
{

	protected String 	_clientContext;
 	protected String	userName;
	protected DebugLog	dLog;
	protected transient ServerEnvServices svcs;

	private Hashtable iterators;

	/** Flag for whether interface method calls should be logged. */
	public static boolean traceAllInterfaceCalls = true;
	/** Whether the current user is an admin user. */
	public boolean adminUser = false;

	/*------------------------------------------------------------------------+
 	| Open a list filter in composite range mode                              |
 	+------------------------------------------------------------------------*/
	public long openListCompositeFilter(FilterEnum filterId, SelectElement[] listFieldFilters, UdaSelectElement[] udaFilters, OrderByElement[] listFieldSortOrder, UdaOrderByElement[] udaSortOrder, String notUsed) throws RemoteException, ServerOperationFailed 
	{
		if (traceAllInterfaceCalls) dLog.prn(-1, "openListCompositeFilter()");	
		authenticate(_clientContext, "openListCompositeFilter");

		// keep tracks of which order by query should be used for uda
		Hashtable orderSequences = new Hashtable();
		UdaFilterUtil udaFilterUtil = new UdaFilterUtil();
		StringBuffer sb;
		int filter = filterId.value();
		
		// admin users get the admin role variants of the process definition filters
		if (adminUser && (filterId.value() == 8)) {
			filter = 19;
		}
		if (adminUser && (filterId.value() == 9)) {
			filter = 20;
		}
		
		int [] projectList=null;
		OrderByElement[] orderByList=null;
		SelectElement[] selectList=null;
		TWFFilter twfFilter = new TWFFilter();
		TWFElementIterator itera;
		TWFElementTypeEnum elementType = null;
		String dbObjects = "";
		Vector selectElementVector = new Vector();
		int selectElementIndex = 0;
		SelectElement selectElem = null;
		int i, k;
		String quotedUserName = new StringBuffer("'").append(userName).append("'").toString();
		//check whether there is single ' which is not in pairs in the quotedUserName
		quotedUserName = DbUtilities.checkForIsolatedQuote(quotedUserName);
		// add filter enum related list fields
		switch (filter) {
			case 1:
	            //filters all running or in error process instances
	            sb = new StringBuffer();
    	        sb.append(" OR ");
    	        sb.append(" ( ");
    	        sb.append(ListFieldsEnum.LfProcessInstanceState.toString());
    	        sb.append("=");
    	        sb.append(Integer.toString(ProcessInstanceStatesEnum.PisError.value()));
    	        sb.append(" ) ");
    	        selectElem = new SelectElement(ListFieldsEnum.LfProcessInstanceState.value(), "=",
                                           Integer.toString(ProcessInstanceStatesEnum.PisRunning.value()) + sb.toString());
				selectElementVector.addElement(selectElem);
	            break;
			case 2:
	            //filters all closed or suspended or in error or in aborted process instances
	            sb = new StringBuffer();
    	        sb.append(" OR ");
    	        sb.append(" ( ");
    	        sb.append(ListFieldsEnum.LfProcessInstanceState.toString());
    	        sb.append("=");
    	        sb.append(Integer.toString(ProcessInstanceStatesEnum.PisSuspend.value()));
    	        sb.append(" ) ");
    	        sb.append(" OR ");
    	        sb.append(" ( ");
    	        sb.append(ListFieldsEnum.LfProcessInstanceState.toString());
    	        sb.append("=");
    	        sb.append(Integer.toString(ProcessInstanceStatesEnum.PisError.value()));
    	        sb.append(" ) ");
    	        sb.append(" OR ");
    	        sb.append(" ( ");
    	        sb.append(ListFieldsEnum.LfProcessInstanceState.toString());
    	        sb.append("=");
    	        sb.append(Integer.toString(ProcessInstanceStatesEnum.PisAborted.value()));
    	        sb.append(" ) ");

    	        selectElem = new SelectElement(ListFieldsEnum.LfProcessInstanceState.value(), "=",
                                           Integer.toString(ProcessInstanceStatesEnum.PisClosed.value()) + sb.toString());
				selectElementVector.addElement(selectElem);
	            break;
			case 3:
				// filters case that user is either initiator or owner of process
				sb = new StringBuffer();
				sb.append(quotedUserName);
	        	sb.append(" OR ");
	        	sb.append(" ( ");
	        	sb.append(ListFieldsEnum.LfProcessInstanceOwner.toString());
	        	sb.append("=");
	        	sb.append(quotedUserName);
	        	sb.append(" ) ");
	        	selectElem = new SelectElement(ListFieldsEnum.LfProcessInstanceInitiator.value(), "=", sb.toString());
				selectElementVector.addElement(selectElem);
    	        break;
			case 4:
				// filters case that user is either initiator or owner of process
				sb = new StringBuffer();
				sb.append(quotedUserName);
 	        	sb.append(" OR ");
    	        sb.append(" ( ");
    	        sb.append(ListFieldsEnum.LfProcessInstanceOwner.toString());
    	        sb.append("=");
    	        sb.append(quotedUserName);
    	        sb.append(" ) ");

				selectElem = new SelectElement(ListFieldsEnum.LfProcessInstanceInitiator.value(), "=",sb.toString());
				selectElementVector.addElement(selectElem);
            
				// filter process instances that are running or in error
				sb = new StringBuffer();
    	        sb.append(" OR ");
    	        sb.append(" ( ");
    	        sb.append(ListFieldsEnum.LfProcessInstanceState.toString());
    	        sb.append("=");
    	        sb.append(Integer.toString(ProcessInstanceStatesEnum.PisError.value()));
    	        sb.append(" ) ");
    	        selectElem = new SelectElement(ListFieldsEnum.LfProcessInstanceState.value(), "=",
                                           Integer.toString(ProcessInstanceStatesEnum.PisRunning.value()) + sb.toString());
				selectElementVector.addElement(selectElem);
	            break;
			case 5:
				sb = new StringBuffer();
				sb.append(quotedUserName);
	        	sb.append(" OR ");
    	    	sb.append(" ( ");
    	    	sb.append(ListFieldsEnum.LfProcessInstanceOwner.toString());
    	    	sb.append("=");
    	    	sb.append(quotedUserName);
    	    	sb.append(" ) ");
	    		selectElem = new SelectElement(ListFieldsEnum.LfProcessInstanceInitiator.value(), "=",sb.toString());
				selectElementVector.addElement(selectElem);
	            
				sb = new StringBuffer();
    	        sb.append(" OR ");
    	        sb.append(" ( ");
    	        sb.append(ListFieldsEnum.LfProcessInstanceState.toString());
    	        sb.append("=");
    	        sb.append(Integer.toString(ProcessInstanceStatesEnum.PisSuspend.value()));
    	        sb.append(" ) ");
    	        sb.append(" OR ");
    	        sb.append(" ( ");
    	        sb.append(ListFieldsEnum.LfProcessInstanceState.toString());
    	        sb.append("=");
    	        sb.append(Integer.toString(ProcessInstanceStatesEnum.PisError.value()));
    	        sb.append(" ) ");
    	        sb.append(" OR ");
    	        sb.append(" ( ");
    	        sb.append(ListFieldsEnum.LfProcessInstanceState.toString());
    	        sb.append("=");
    	        sb.append(Integer.toString(ProcessInstanceStatesEnum.PisAborted.value()));
    	        sb.append(" ) ");

    	        selectElem = new SelectElement(ListFieldsEnum.LfProcessInstanceState.value(), "=",
                                           Integer.toString(ProcessInstanceStatesEnum.PisClosed.value()) + sb.toString());

				selectElementVector.addElement(selectElem);
	            break;
			case 6:
	            //filters all work items that are not voted
    	    	selectElem = new SelectElement(ListFieldsEnum.LfWorkItemState.value(), "!=",
	                                           Integer.toString(WorkItemStatesEnum.Voted.value()));
				selectElementVector.addElement(selectElem);
	            break;
			case 7:
	            //filters all unvoted workitems of current user
				selectElem = new SelectElement(ListFieldsEnum.LfWorkItemResponsible.value(), "=",
                                           quotedUserName);
				selectElementVector.addElement(selectElem);
				selectElem = new SelectElement(ListFieldsEnum.LfWorkItemState.value(), "!=",
                                           Integer.toString(WorkItemStatesEnum.Voted.value()));
				selectElementVector.addElement(selectElem);
	            break;
			case 8:
	            //filters for all published processes or draft processes owned by current user
            	String stateFieldName = ListFieldsEnum.LfProcessDefinitionState.toString();
            	String ownerFieldName = ListFieldsEnum.LfProcessDefinitionOwner.toString();

            	sb = new StringBuffer();
    			sb.append(" OR ");
    			sb.append(" ( ");
    			sb.append(" ( ");
				sb.append(stateFieldName);
				sb.append("=");
				sb.append(Integer.toString(ProcessDefinitionStatesEnum.Draft.value()));
				sb.append(" ) ");
    			sb.append(" AND ");
    			sb.append(" ( ");
				sb.append(new StringBuffer("lower(").append(ownerFieldName).append(")").toString());
				sb.append("=");
				sb.append(quotedUserName.toLowerCase());
				sb.append(" ) ");
				sb.append(" ) ");
				
	            SelectElement selectElem1= new SelectElement(ListFieldsEnum.LfProcessDefinitionState.value(), "=",
				Integer.toString(ProcessDefinitionStatesEnum.Published.value())+sb.toString());
	            
				selectElementVector.addElement(selectElem1);
	            break;
			case 9:
	            //filters for all findable processes created by current user
                SelectElement selectElem5 =
                        new SelectElement(ListFieldsEnum.LfProcessDefinitionOwner.value(), "=", quotedUserName);
                selectElementVector.addElement(selectElem5);

                SelectElement selectElem6 =
                        new SelectElement(ListFieldsEnum.LfProcessDefinitionState.value(), "!=",
                        				   Integer.toString(ProcessDefinitionStatesEnum.Private.value()));
                selectElementVector.addElement(selectElem6);

                SelectElement selectElem7 =
                        new SelectElement(ListFieldsEnum.LfProcessDefinitionState.value(), "!=",
                        				   Integer.toString(ProcessDefinitionStatesEnum.Obsoleted.value()));
                selectElementVector.addElement(selectElem7);

      			SelectElement selectElem8 =
                        new SelectElement(ListFieldsEnum.LfProcessDefinitionState.value(), "!=",
                        				   Integer.toString(ProcessDefinitionStatesEnum.Deleted.value()));
                selectElementVector.addElement(selectElem8);
	            break;
			case 10:
	            //filters all accepted workitems of current user
				selectElem = new SelectElement(ListFieldsEnum.LfWorkItemResponsible.value(), "=",
                                           quotedUserName);
				selectElementVector.addElement(selectElem);
				selectElem = new SelectElement(ListFieldsEnum.LfWorkItemState.value(), "=",
                                           Integer.toString(WorkItemStatesEnum.Accepted.value()));
				selectElementVector.addElement(selectElem);
	            break;
			case 11:
	            //filters all activated workitems of current user
				selectElem = new SelectElement(ListFieldsEnum.LfWorkItemResponsible.value(), "=",
                                           quotedUserName);
				selectElementVector.addElement(selectElem);
	    		selectElem = new SelectElement(ListFieldsEnum.LfWorkItemState.value(), "=",
                                           Integer.toString(WorkItemStatesEnum.Active.value()));
				selectElementVector.addElement(selectElem);
	            break;
			case 12:
	            //filters all declined workitems of current user
				selectElem = new SelectElement(ListFieldsEnum.LfWorkItemResponsible.value(), "=",
                                           quotedUserName);
				selectElementVector.addElement(selectElem);
	    		selectElem = new SelectElement(ListFieldsEnum.LfWorkItemState.value(), "=",
                                           Integer.toString(WorkItemStatesEnum.Declined.value()));
				selectElementVector.addElement(selectElem);
	            break;
			case 14:
	            //filters all inactive workitems
	    		selectElem = new SelectElement(ListFieldsEnum.LfWorkItemState.value(), "=",
                                           Integer.toString(WorkItemStatesEnum.Inactive.value()));
				selectElementVector.addElement(selectElem);
	            break;
			case 15:
			{
				//only list fields 0 and 2 are allowed; map them to archived process definition fields
				if (listFieldFilters != null && listFieldFilters.length > 0) {
					for (i = 0; i < listFieldFilters.length; i++) {
						if (listFieldFilters[i].fieldId == 0)
						{
							listFieldFilters[i].fieldId = 0;
						}
						else if (listFieldFilters[i].fieldId == 2)
						{
							listFieldFilters[i].fieldId = 1;
						}
						else
						{
							//no other parameter is allowed
							ServerOperationFailed sof = new ServerOperationFailed(18084);
							sof.setParam(0, ListFieldsEnum.from_int(listFieldFilters[i].fieldId).toString());
							sof.setParam(1, FilterEnum.from_int(i).toString());
							dLog.prn(0, "openListCompositeFilter: " + sof);
							throw(sof);
						}
					}
				}
				if (listFieldSortOrder != null && listFieldSortOrder.length > 0) {
					for (i = 0; i < listFieldSortOrder.length; i++)
					{
						if (listFieldSortOrder[i].fieldId == 0)
						{
							listFieldSortOrder[i].fieldId = 0;
						}
						else if (listFieldSortOrder[i].fieldId == 2)
						{
							listFieldSortOrder[i].fieldId = 1;
						}
						else
						{
							//no other parameter is allowed
							ServerOperationFailed sof = new ServerOperationFailed(18084);
							sof.setParam(0, ListFieldsEnum.from_int(listFieldSortOrder[i].fieldId).toString());
							sof.setParam(1, FilterEnum.from_int(i).toString());
							dLog.prn(0, "openListCompositeFilter: " + sof);
							throw(sof);
						}
					}
				}
			}
			break;

			case 16:
			{
				//only list fields 5, 11, 0, 9 and 10 are allowed; map them to archived process instance fields
				if (listFieldFilters != null && listFieldFilters.length > 0) {
					for (i = 0; i < listFieldFilters.length; i++) {
						if (listFieldFilters[i].fieldId == 5)
						{
							listFieldFilters[i].fieldId = 0;
						}
						else if (listFieldFilters[i].fieldId == 11)
						{
							listFieldFilters[i].fieldId = 1;
						}
						else if (listFieldFilters[i].fieldId == 0)
						{
							listFieldFilters[i].fieldId = 2;
						}
						else if (listFieldFilters[i].fieldId == 9)
						{
							listFieldFilters[i].fieldId = 3;
						}
						else if (listFieldFilters[i].fieldId == 10)
						{
							listFieldFilters[i].fieldId = 4;
						}
						else
						{
							//no other parameter is allowed
							ServerOperationFailed sof = new ServerOperationFailed(18084);
							sof.setParam(0, ListFieldsEnum.from_int(listFieldFilters[i].fieldId).toString());
							dLog.prn(0, "openListCompositeFilter: " + sof);
							throw(sof);
						}
					}
				}
				if (listFieldSortOrder != null && listFieldSortOrder.length > 0) {
					for (i = 0; i < listFieldSortOrder.length; i++)
					{
						if (listFieldSortOrder[i].fieldId == 5)
						{
							listFieldSortOrder[i].fieldId = 0;
						}
						else if (listFieldSortOrder[i].fieldId == 11)
						{
							listFieldSortOrder[i].fieldId = 1;
						}
						else if (listFieldSortOrder[i].fieldId == 0)
						{
							listFieldSortOrder[i].fieldId = 2;
						}
						else if (listFieldSortOrder[i].fieldId == 9)
						{
							listFieldSortOrder[i].fieldId = 3;
						}
						else if (listFieldSortOrder[i].fieldId == 10)
						{
							listFieldSortOrder[i].fieldId = 4;
						}
						else
						{
							//no other parameter is allowed
							ServerOperationFailed sof = new ServerOperationFailed(18084);
							sof.setParam(0, ListFieldsEnum.from_int(listFieldSortOrder[i].fieldId).toString());
							sof.setParam(1, FilterEnum.from_int(i).toString());
							dLog.prn(0, "openListCompositeFilter: " + sof);
							throw(sof);
						}
					}
				}
			}
			break;

			case 17:
            	//filters for processes of current user that are neither draft nor published
                selectElem = new SelectElement(ListFieldsEnum.LfProcessDefinitionOwner.value(), "=", quotedUserName);
                selectElementVector.addElement(selectElem);

                selectElem = new SelectElement(ListFieldsEnum.LfProcessDefinitionState.value(), "!=",
						Integer.toString(ProcessDefinitionStatesEnum.Draft.value()));
                selectElementVector.addElement(selectElem);

				selectElem = new SelectElement(ListFieldsEnum.LfProcessDefinitionState.value(), "!=",
						Integer.toString(ProcessDefinitionStatesEnum.Published.value()));
				selectElementVector.addElement(selectElem);
	            break;

			case 20:
				//filters for all processes owned by current user
				SelectElement selectElem_1 = new SelectElement(ListFieldsEnum.LfProcessDefinitionOwner.value(), "=", quotedUserName);
				selectElementVector.addElement(selectElem_1);
				break;

			case 21:
	            //filters all process instances incurring errors no matter who participated
    	    	selectElem = new SelectElement(ListFieldsEnum.LfProcessInstanceState.value(), "=",
	                                           Integer.toString(ProcessInstanceStatesEnum.PisError.value()));
				selectElementVector.addElement(selectElem);
	            break;

			default:
				break;
		}

		boolean useGroupsWithBatching = false;
		// add the caller's list field filters
		if (listFieldFilters != null && listFieldFilters.length > 0) {
			for (i = 0; i < listFieldFilters.length; i++) {
				selectElementVector.addElement(listFieldFilters[i]);
			}
		}

		int udaTypeValueColumn = -1;
		String udaDBObjects = "";
		Vector udaDBSelects = new Vector();
		if (udaFilters != null && udaFilters.length > 0) {
			boolean success = false;
			DbConnection dbConn = null;
			try {
				dbConn = ServerEnvServices.dbAdapter.getConnection();
				NameValueStruct[] udaColMapping = dbConn.getAllUdaNameMapping();
				if (udaColMapping != null && udaColMapping.length > 0) {
					udaDBObjects = "ProcessDataSet";
					success = udaFilterUtil.getOptmizedUdaDBSelects(filterId, udaDBObjects, udaFilters, udaDBSelects, udaColMapping);
				}
			} catch (Exception e) {
				dLog.prn(1, "Unable to construct the optimized UDA filtering query due to : " + e.getMessage());
			} finally {
				closeDbConnection(dbConn);
				dbConn = null;
			}
			// fall back to one UdaValues alias per UDA filter
			if (!success) {
				for (i = 0; i < udaFilters.length; i++) {
					String udaDBObject = "UdaValues" + i;
					if (i == 0) {
						udaDBObjects = "UdaValues " + udaDBObject;
					} else {
						udaDBObjects = udaDBObjects + "," + "UdaValues " + udaDBObject;
					}
					udaDBSelects = udaFilterUtil.getUdaDBSelects(filterId, udaDBObject, udaFilters[i], udaDBSelects);
				}
			}
		}

		boolean udaSort = false;
		if (listFieldSortOrder != null && listFieldSortOrder.length > 0
				&& filterId.value() != 15 && filterId.value() != 16) {
			orderByList = listFieldSortOrder;
			int first = -1;
			for (k = 0; k < orderByList.length; k++) {
				if (orderByList[k].getSequence() == 0) {
					first = k;
					break;
				}
			}
			// a first sort key other than an ascending primary key is batched in groups by its value
			if (first >= 0 && (!ListFieldsEnum.isPrimaryKey(listFieldSortOrder[first].fieldId)
					|| ListFieldsEnum.isPrimaryKey(listFieldSortOrder[first].fieldId)
					&& !listFieldSortOrder[first].ascending)) {
				selectElementVector.addElement(new SelectElement(listFieldSortOrder[first].fieldId,
						listFieldSortOrder[first].ascending ? ">=" : "<=", "temporaryValue"));
				selectElementVector.addElement(new SelectElement(listFieldSortOrder[first].fieldId,
						listFieldSortOrder[first].ascending ? "<=" : ">=", "temporaryValue"));
				useGroupsWithBatching = true;
			}
		}

		OrderByStruct[] dbOrderByUda = null;
		if (udaSortOrder != null && udaSortOrder.length > 0) {
			udaSort = true;
			StringBuffer udaDBObjectBuf = new StringBuffer();
			if (udaDBObjects != null && !udaDBObjects.trim().equals("")) {
				udaDBObjectBuf.append(udaDBObjects);
			}
			dbOrderByUda = udaFilterUtil.getUdaOrderBys(filterId, udaDBObjectBuf, udaSortOrder, orderSequences, udaDBSelects);
			udaDBObjects = udaDBObjectBuf.toString();
			for (k = 0; k < udaSortOrder.length; k++) {
				if (udaSortOrder[k].getSequence() == 0) {
					useGroupsWithBatching = true;
					break;
				}
			}
		}

		int projectListCount = 0;
		switch (filterId.value()) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 21:
				elementType = TWFElementTypeEnum.ListFieldsEnum;
				projectListCount = 13;
				i=0;
				projectList = new int[projectListCount];
				projectList[i++] = ListFieldsEnum.LfProcessInstanceId.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstanceLabel.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstanceInitiator.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstanceState.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstancePriority.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstanceCreatedTime.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstanceParentId.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstanceClosedTime.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstanceTitle.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstanceDescription.value();
				projectList[i++] = ListFieldsEnum.LfProcessDefinitionLabel.value();
				projectList[i++] = ListFieldsEnum.LfProcessDefinitionIdentifier.value();
				projectList[i++] = ListFieldsEnum.LfUdaStringValue.value();
				dbObjects = "ProcessInstanceListView";
				// define a default sort order if none is given
				if ((listFieldSortOrder == null || listFieldSortOrder.length == 0)
						&& (udaSortOrder == null || udaSortOrder.length == 0)) {
					 orderByList = new OrderByElement[1];
					 orderByList[0] = new OrderByElement(5, true);
				}
				break;
			case 6:
			case 7:
			case 10:
			case 11:
			case 12:
			case 14:
				elementType = TWFElementTypeEnum.ListFieldsEnum;
				projectListCount = 13;
				i=0;
				projectList = new int[projectListCount];
				projectList[i++] = ListFieldsEnum.LfWorkItemId.value();
				projectList[i++] = ListFieldsEnum.LfWorkItemActivityInstanceId.value();
				projectList[i++] = ListFieldsEnum.LfWorkItemResponsible.value();
				projectList[i++] = ListFieldsEnum.LfWorkItemState.value();
				projectList[i++] = ListFieldsEnum.LfWorkItemLabel.value();
				projectList[i++] = ListFieldsEnum.LfWorkItemCreatedTime.value();
				projectList[i++] = ListFieldsEnum.LfWorkItemPriority.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstanceId.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstanceLabel.value();
				projectList[i++] = ListFieldsEnum.LfProcessInstanceTitle.value();
				projectList[i++] = ListFieldsEnum.LfProcessDefinitionLabel.value();
				projectList[i++] = ListFieldsEnum.LfProcessDefinitionIdentifier.value();
				projectList[i++] = ListFieldsEnum.LfUdaStringValue.value();
				dbObjects = "WorkItemListView";

				// define a default sort order if none is given
				if ((listFieldSortOrder == null || listFieldSortOrder.length == 0)
						&& (udaSortOrder == null || udaSortOrder.length == 0)) {
	            	orderByList = new OrderByElement[1];
					orderByList[0] = new OrderByElement(14, true);
				}
				break;
			case 8:
			case 9:
			case 17:
			case 19:
			case 20:
				projectListCount = 6;
				i = 0;
				projectList = new int[projectListCount];
				projectList[i++] = ListFieldsEnum.LfProcessDefinitionId.value();
				projectList[i++] = ListFieldsEnum.LfProcessDefinitionLabel.value();
				projectList[i++] = ListFieldsEnum.LfProcessDefinitionOwner.value();
				projectList[i++] = ListFieldsEnum.LfProcessDefinitionState.value();
				projectList[i++] = ListFieldsEnum.LfProcessDefinitionMajorVersion.value();
				projectList[i++] = ListFieldsEnum.LfProcessDefinitionMinorVersion.value();
				elementType = TWFElementTypeEnum.ListFieldsEnum;
				dbObjects = "ProcessDefinitionListView";
				// define a default sort order if none is given
				if ((listFieldSortOrder == null || listFieldSortOrder.length == 0)
						&& (udaSortOrder == null || udaSortOrder.length == 0)){
                  orderByList = new OrderByElement[1];
				  orderByList[0] = new OrderByElement(0, true);
				}
				break;

			case 15:
				projectListCount = 2;
				i = 0;
				projectList = new int[projectListCount];
				projectList[i++] = ArchivedProcessDefinitionFieldsEnum.ApdfId.value();
				projectList[i++] = ArchivedProcessDefinitionFieldsEnum.ApdfLabel.value();
				elementType = TWFElementTypeEnum.ArchivedProcessDefinitionElement;
				dbObjects = "ArchivedProcessDefinition";

				orderByList = new OrderByElement[1];
				orderByList[0] = new OrderByElement(ArchivedProcessDefinitionFieldsEnum.ApdfId.value(), true);
				break;
			case 16:
				projectListCount = 5;
				i = 0;
				projectList = new int[projectListCount];
				projectList[i++] = ArchivedProcessInstanceFieldsEnum.ApifId.value();
				projectList[i++] = ArchivedProcessInstanceFieldsEnum.ApifLabel.value();
				projectList[i++] = ArchivedProcessInstanceFieldsEnum.ProcessDefinitionId.value();
				projectList[i++] = ArchivedProcessInstanceFieldsEnum.TimeCreated.value();
				projectList[i++] = ArchivedProcessInstanceFieldsEnum.TimeCompleted.value();
				elementType = TWFElementTypeEnum.ArchivedProcessInstanceElement;
				dbObjects = "ArchivedProcessInstance";

				orderByList = new OrderByElement[1];
				orderByList[0] = new OrderByElement(ArchivedProcessInstanceFieldsEnum.ApifId.value(), true);
				break;

			default:
				break;
		}

		selectList = new SelectElement[selectElementVector.size()];
		// compose filter list
		for (i = 0; i < selectElementVector.size(); i ++) {
			selectList[i] = (SelectElement)selectElementVector.elementAt(i);
		}

		if (filterId.value() == 22 || filterId.value() == 13) {
			// these filters are listed by getCompletedWorkItems
			return getCompletedWorkItems(filterId, listFieldFilters, listFieldSortOrder);
		}

		twfFilter.select = selectList;
		twfFilter.project = projectList;
		twfFilter.orderBy = orderByList;

		itera = udaFilterUtil.getDBIterator(filterId, dbObjects, twfFilter, elementType, useGroupsWithBatching, udaDBObjects, udaDBSelects, orderSequences);

		//create iterator, and return tracking handle for it
    	iterators.put(new Long(itera.getObjectId()), itera);
		return itera.getObjectId();

	}

}
