package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.event.NtfxEvent;
import com.belnonex.iflow.model.event.NtfxListener;
import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;

/**
 *  
 * Objects of WFObjectList class internally implement an ObjectList and provides methods which delegate to those of ObjectList,
 * remoting exceptions have been assigned with the exceptions of same type. This interface supports a paging mechanism.
 * 
 *
 */
public interface WFObjectList extends NtfxListener 
{
	/**
	 * The field consists ID of the plan instance
	 */
	public static final int LISTFIELD_PLAN_ID = 0;
	
	/**
	 * The field consists state of the plan
	 */
	public static final int LISTFIELD_PLAN_STATE = 1;
	
	/**
	 * The field consists name of the plan
	 */
	public static final int LISTFIELD_PLAN_NAME = 2;
	
	/**
	 * The field consists identifier of the plan instance
	 */
	public static final int LISTFIELD_PLAN_IDENTIFIER = 3;
	
	/**
	 * The field consists owner of the plan
	 */
	public static final int LISTFIELD_PLAN_OWNER = 4;
	
	
	/**
	 * The field consists id of the process
	 */
	public static final int LISTFIELD_PROCESSINSTANCE_ID = 5;
	
	/**
	 * The field consists state of the process
	 */
	public static final int LISTFIELD_PROCESSINSTANCE_STATE = 6;
	
	
	/**
	 * The field consists user-name of the initiator
	 */
	public static final int LISTFIELD_PROCESSINSTANCE_INITIATOR = 7;
	
	
	/**
	 * The field consists priority of the process
	 */
	public static final int LISTFIELD_PROCESSINSTANCE_PRIORITY = 8;
	
	/**
	 * The field consists creation time of the process
	 */
	public static final int LISTFIELD_PROCESSINSTANCE_CREATEDTIME = 9;
	
	/**
	 * The field consists closing time of the process
	 */
	public static final int LISTFIELD_PROCESSINSTANCE_CLOSEDTIME = 10;
	
	/**
	 * The field consists name of the process
	 */
	public static final int LISTFIELD_PROCESSINSTANCE_NAME = 11;
	
	/**
	 * The field consists title of the process
	 */
	public static final int LISTFIELD_PROCESSINSTANCE_TITLE = 12;
	
	/**
	 * The field consists parent-id of the process
	 */
	public static final int LISTFIELD_PROCESSINSTANCE_PARENTID = 13;
	
	/**
	 * The field consists id of the work-item
	 */
	public static final int LISTFIELD_WORKITEM_ID = 14;
	
	
	/**
	 * The field consists user-name of the assignee
	 */
	public static final int LISTFIELD_WORKITEM_ASSIGNEE = 15;
	
	
	/**
	 * The field consists state of the work-item
	 */
	public static final int LISTFIELD_WORKITEM_STATE = 16;
	
	
	/**
	 * The field consists creation time of the work-item
	 */
	public static final int LISTFIELD_WORKITEM_CREATEDTIME = 17;
	
	
	/**
	 * The field consists priority of the work-item
	 */
	public static final int LISTFIELD_WORKITEM_PRIORITY = 18;
	
	
	/**
	 * The field consists name of the work-item
	 */
	public static final int LISTFIELD_WORKITEM_NAME = 19;
	
	
	/**
	 * The field consists activity-instance-id of the work-item
	 */
	public static final int LISTFIELD_WORKITEM_ACTIVITYINSTANCEID = 20;
	
	/**
	 * <p>
	 * Field whose data type is "UserName". This field consists user-name
	 * of the process owner.
	 * </p>
	 */
	public static final int LISTFIELD_PROCESSINSTANCE_OWNER = 31;
	
	/**
	 * <p>
	 * Field whose data type is "Date".
	 * </p>
	 */
	public static final int LISTFIELD_WORKITEM_DUEDATE = 34 ;
	
	/**
	 * The LISTFIELD_* ids above run from 0 to 20 and then jump to 31 and 34. Values in between are
	 * not defined in this interface, so callers must not enumerate fields by looping over a
	 * numeric range. These operator strings are text meant for the String operator parameter of
	 * openList, openListWithNotification and addFilter. A filter is the triple of field, operator
	 * and pattern, where the pattern is always a String, e.g. addFilter(LISTFIELD_WORKITEM_STATE,
	 * SQLOP_EQUALTO, String.valueOf(WorkItem.STATE_ACCEPTED)).
	 */
	public final static String SQLOP_EQUALTO = "=";
	public final static String SQLOP_GREATERTHAN = ">";
	public final static String SQLOP_LESSTHAN = "<";
	public final static String SQLOP_GREATERTHANOREQUALTO = ">=";
	public final static String SQLOP_LESSTHANOREQUALTO = "<=";
	public final static String SQLOP_NOTEQUALTO = "!=";
	/**
	 * LIKE and NOT LIKE are upper case, and NOT LIKE has one space between its two words. Use the
	 * constants rather than retyping the text, so the spelling always matches.
	 */
	public final static String SQLOP_LIKE = "LIKE";
	public final static String SQLOP_NOTLIKE = "NOT LIKE";
	/**
	 * IN still takes a single String pattern, because every filter method has exactly one pattern
	 * argument.
	 */
	public final static String SQLOP_IN = "IN";
	
	/**
	 * These booleans are for the ascending parameter of both addSortOrder overloads: true sorts
	 * ascending and false descending. The int overload takes one of the LISTFIELD_* ids above as
	 * its field.
	 */
	public final static boolean SORTORDER_ASCENDING = true;
	public final static boolean SORTORDER_DESCENDING = false;
 	 
	/**
	 * <p>
	 * Get an object mapped to an id corresponding to the field <b>LISTFIELD_*_ID</b>
	 * from the list specified by a list type that has been opened, i.e. <br>
	 * with methods <b>openList</b> or <b>openListWithNotification</b>.
	 * </p>
	 * @param id
	 * @return an object specified by the id
	 */
	Object getObject(long id);
	
	/**
	 * <p>
	 * Get all object(s) from the list specified by a list type that has been opened, i.e. <br>
	 * with methods <b>openList</b> or <b>openListWithNotification</b>.
	 * </p>
	 * @return an array of <b>Object</b> containing object(s)
	 */
	Object[] getAllObjects();
	
	/**
	 * <p>
	 * Open the list entirely specified by a list type.<br>
	 * The current(active) e-mail user may receive notification(s) from the list.
	 * 
	 *<br/>
	 *This method is only available for configured servers and require some configuration to be set. <br/>
	 *Refer SystemEnvironment for more details.
	 * 
	 * </p>
	 * 
	 * @param listType
	 * 			Permissible list types are:<br>
	 * 			wfListType_Initiate<br>
		   	 * 		wfListType_Plan<br>
		   	 * 		wfListType_ProcessInstance<br>
		   	 * 		wfListType_Worklist<br>
		   	 * 		wfListType_Process_and_Worklist<br>
	 *   	 E.g. ObjectList.wfListType_Worklist
	 * @param notify
	 * 			The implementation of WFListListener interface to receive notification(s) from the list.
	 * @exception ModelInternalException
	 * 			An internal exception has been thrown by the model.
	 * @exception WFInternalException
	 * 			An internal exception has been thrown by the user application.
	 * @exception com.belnonex.iflow.model.util.WFServerException
	 * 			Server error occured.E.g. Object(s) do not exist or access denied.
	 */
	void openListWithNotification(int listType, WFObjectListListener notify) 
			throws ModelInternalException, WFInternalException, WFServerException;
	
	
	/**
	 * <p>
	 * Open the list entirely specified by a list type.<br>
	 * </p>
	 * 
	 * @param listType
	 * 			Permissible list types are:<br>
	 * 			wfListType_Initiate<br>
		   	 * 		wfListType_Plan<br>
		   	 * 		wfListType_ProcessInstance<br>
		   	 * 		wfListType_Worklist<br>
		   	 * 		wfListType_Process_and_Worklist<br>
	 *   	 E.g. WFServerSession.wfListType_Worklist
	 * 
	 * @exception ModelInternalException
	 * 			An internal exception has been thrown by the model.
	 * @exception WFInternalException
	 * 			An internal exception has been thrown by the user application.
	 * @exception com.belnonex.iflow.model.util.WFServerException
	 * 			Server error occured.E.g. Object(s) do not exist or access denied.
	 */
	void openList(int listType) throws ModelInternalException, WFInternalException, WFServerException;
	
	
	/**
	 * <p>
	 * Open the list specified by a list type with a filter.<br>
	 * </p>
	 * @param listType
	 * 			Permissible list types are:<br>
	 * 			wfListType_Initiate<br>
		   	 * 		wfListType_Plan<br>
		   	 * 		wfListType_ProcessInstance<br>
		   	 * 		wfListType_Worklist<br>
		   	 * 		wfListType_Process_and_Worklist<br>
	 *   	 E.g. ObjectList.wfListType_Worklist
	 * @param field
	 * 			An identifier specified in <b>WFObjectList</b> to a field used in the filter.<br>
	 *    	 E.g. LIST_FIELDS.WORKITEM_STATE
	 * @param operator
	 * 			A string specifying an operator used in the filter.
	 * @param pattern
	 * 			A string (-pattern) used in the filter.
	 * @exception ModelInternalException
	 * 			An internal exception has been thrown by the model.
	 * @exception WFInternalException
	 * 			An internal exception has been thrown by the user application.
	 * @exception com.belnonex.iflow.model.util.WFServerException
	 * 			Server error occured.E.g. Object(s) do not exist or access denied.
	 */
	void openList(int listType, String field, String operator, String pattern)
			throws ModelInternalException, WFInternalException, WFServerException;
	
	
	/**
	 * <p>
	 * Open the list specified by a list type with a filter.<br>
	 * </p>
	 * @param listType
	 * 			Permissible list types are:<br>
	 * 			wfListType_Initiate<br>
		   	 * 		wfListType_Plan<br>
		   	 * 		wfListType_ProcessInstance<br>
		   	 * 		wfListType_Worklist<br>
		   	 * 		wfListType_Process_and_Worklist<br>
	 *   	 E.g. ObjectList.wfListType_Worklist
	 * @param field
	 * 			An identifier specified in <b>WFObjectList</b> to a field used in the filter.<br>
	 *    	 E.g. LIST_FIELDS.WORKITEM_STATE
	 * @param operator
	 * 			A string specifying an operator used in the filter.
	 * @param pattern
	 * 			A string (-pattern) used in the filter.
	 * @param notify
	 * 			Subscribe to the object-list for notification.
	 * @exception ModelInternalException
	 * 			An internal exception has been thrown by the model.
	 * @exception WFInternalException
	 * 			An internal exception has been thrown by the user application.
	 * @exception WFServerException
	 */
	void openListWithNotification(int listType, String field, String operator, String pattern, WFObjectListListener notify)
			throws ModelInternalException, WFInternalException, WFServerException;
	
	
	/**
	 * <p>
	 * Close an opened list.<br>
	 * After the list is closed, no events can be received via this list.<br>
	 * Moreover, if the list type is <code>Process</code>, then no <b>completed</b>
	 * process instances will be received via this list.
	 * </p>
	 * 
	 * @exception WFInternalException
	 * @exception com.belnonex.iflow.model.util.WFServerException
	 */
	void closeList() throws WFInternalException, WFServerException;
	
	
	/**
	 * @deprecated Will not work with notification adapters anymore (callback does not work).
	 * 
	 * Close an opened list and terminate this e-mail user's notification(s).
	 * After the list is closed, no events can be received via this list.<br>
	 * E.g. assign a work-item to another user. Reopen this list in the filter mode, 
	 * it should be empty. Unfortunately, the state of this work-item changed from 
	 * STATE_READ to STATE_UNASSIGENED and still exists(remained) in this list.<br>
	 * Thus this flag denotes whether the get() method of DataAccessor should verify 
	 * the existence of an object before return, true by default.
	 * This works on your own risk.
	 * </p>
	 * @param notify
	 * @throws WFInternalException
	 * @throws WFServerException
	 */
	void close(WFObjectListListener notify)
	throws WFInternalException, WFServerException;
	
	
	/**
	 * @deprecated Will not work with notification adapters anymore (callback does not work).
	 * 
	 * <p>
	 * Close an opened list and terminate this e-mail user's notification(s).
	 * After the list is closed, no events can be received via this list.<br>
	 * E.g. assign a work-item to another user. Reopen this list in the filter mode, 
	 * it should be empty. Unfortunately, the state of this work-item changed from 
	 * STATE_READ to STATE_UNASSIGENED and still exists(remained) in this list.<br>
	 * Thus this flag denotes whether the get() method of DataAccessor should verify 
	 * the existence of an object before return.
	 * This works on your own risk.
	 * </p>
	 * @param notify
	 * @throws WFInternalException
	 * @throws WFServerException
	 */
	void closeListWithNotification(WFObjectListListener notify)
	throws WFInternalException, WFServerException;
	

	/**
	 * <p>
	 * Add as a listener to this list. The listener can then receive notification from this list.<br>
	 * Optional, only for non-local configured server.
	 * </p>
	 * @param notify
	 * 			The implementation of WFListListener interface to receive notification(s) from the list.
	 */
	void addWFObjectListListener (WFObjectListListener notify);

	
	/**
	 * <p>
	 * Remove specified listener from this list.<br>
	 * Optional, only for non-local configured server.
	 * </p>
	 * @param listener 
	 */
	void removeWFObjectListListener (WFObjectListListener listener);
	
	    

	/**
	 * @deprecated Works only for local server(s). This method does not work with remote sessions anymore. 
	 * Unsupported operation exception will be thrown.
	 * 
	 * @param event
	 */
	void receivedNtfx (NtfxEvent event);

	
	/**
	 * @deprecated This methods will be moved to the ObjectList interface.
	 * @param listType
	 * @throws ModelInternalException
	 * @throws WFInternalException
	 * @throws WFServerException
	 */
	public void openBatchedList(int listType)
			throws ModelInternalException, WFInternalException, WFServerException;

	/**
	 * @deprecated Works only for local server(s). This method does not work with remote sessions anymore. 
	 * Unsupported operation exception will be thrown.
	 * 
	 * Will not work with notification adapters anymore (callback does not work).
	 * 
	 * @param listType
	 * @param listener
	 * 
	 * @throws ModelInternalException
	 * @throws WFInternalException
	 * @throws WFServerException
	 */
	public void openBatchedListWithNotification(int listType, WFObjectListListener listener)
			throws ModelInternalException, WFInternalException, WFServerException;

	
	/**
	 * @deprecated not used by clients!!
	 */
	public Object[] getNextBatch(long id, int quantity)
			throws ModelInternalException, WFInternalException, WFServerException;


	/**
	 * @deprecated not used by clients!!
	 */
	public Object[] getPreviousBatch(long id, int quantity)
			throws ModelInternalException, WFInternalException, WFServerException;

	
	/**
	 * @deprecated This methods will be moved to the ObjectList interface.
	 * @throws ModelInternalException
	 */
	public void addFilter(int field, String operator, String pattern)
			throws ModelInternalException;

	/**
	 * @deprecated This methods will be moved to the ObjectList interface.
	 * @throws ModelInternalException
	 */
	public void addFilter(String attribute, String predicate,
			String operator, String pattern) throws ModelInternalException;

	/**
	 * @deprecated This methods will be moved to the ObjectList interface.
	 * @throws ModelInternalException
	 */
	public void addSortOrder(int field, boolean ascending)
			throws ModelInternalException;

	/**
	 * @deprecated This methods will be moved to the ObjectList interface.
	 * @throws ModelInternalException
	 */
	public void addSortOrder(String attribute, String predicate, boolean ascending)
			throws ModelInternalException;

	/**
	 * @deprecated not used by clients!!
	 */
	public Object[] getNextBatch(int quantity)
			throws ModelInternalException, WFInternalException, WFServerException;

	
	/**
	 * @deprecated This methods will be moved to the ObjectList interface.
	 * @throws ModelInternalException
	 */
	public int estimateCount() throws ModelInternalException;
	
	
}// end of interface WFObjectList
