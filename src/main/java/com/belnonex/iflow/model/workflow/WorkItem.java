package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;

import java.util.Date;

/**
 *  
 * A work item represents a unit work for a user, typically in an iFlow Business Process. These work items may appear 
 * in a users worklist. The work item is normally created as a result of the iFlow Business Process activities or by 
 * its database trigger. A handling of work item sub-tasks is also possible to perform. Objects of WorkItem class 
 * internally implement a WorkItem and provides methods which delegate to those of WorkItem, remoting exceptions have 
 * been assigned with the exceptions of same type. As a result of this every subclass of a DataAccessor also implement 
 * DataAccessor.The subclasses of a DataAccessor implements at least two of the interfaces NamedObject, 
 * DescribedObject, AttributedObject, DataAccessor and DataItemManager from the generic um package. 
 * Resulting in common features. An important one in the handling and objects is due the different usages of the 
 * same terminology and the mapping used in the iFlow engine between these. It is called: mapping `Process`'es 
 * and `Activity Instances` in the iFlow engine to `ProcessInstances` and `WorkItem`'s in the workefficient model.
 * 
 * @see DataAccessor
 * 
 * 
 */
public interface WorkItem extends DataAccessor{
	

	/**
	 *  Priority values.
	 *  (to be used with setPriority())
	 */
	/** High priority */
	public final static int PRIORITY_HIGH = 16;
	/** Medium priority */
	public final static int PRIORITY_MEDIUM = 8;
	/** Low priority */
	public final static int PRIORITY_LOW = 0;
	
	/* for work item name (label) */
	public final static int MAX_WORK_ITEM_LABEL_LENGTH = 30;
	
	/*
	 * maximum work item duration time, max of bigint in gigantic milliseconds
	 */
	public final static long MAX_WORKITEM_DURATION = 40000000000L;
	
	/**
	 * This state is valid only for the reassignment state, directly before the object ceases to exist.
	 */
	public final static int STATE_COMPLETED = -1;
	
	/**
	 * No longer there in the actual iFlow engine
	 * This is what you get immediately after an <b>Activity</b> is started.<br>
	 * <br>
	 * The work items with this state can only be seen in Initial Worklist window to help you
	 * identify the start activity of iFlow processes that you have created. You cannot perform
	 * any action (e.g. Accept or Decline) on the work items.
	 */
 	public final static int STATE_ACTIVE = 3;
 	
 	/**
	 * This is what you get when you come to an activity which is not selected in the iFlow 
	 * processes executed and no work item(s) generated for it.
	 */
 	public final static int STATE_DEACTIVE = 4;	 	
 	
 	/**
	 * Recipient(s) have been assigned to this work item.
                DECLINE the assignment
                ACCEPT the assignment
                REASSIGN to Other user(s)
                SUSPEND or RESUME the work item
	 */
 	public final static int STATE_ASSIGNED = 5;
 	
 	/**
	 * The work item has been declined by the recipient (a recipient previously declined the assignment).
                DECLINE the assignment
                ACCEPT the assignment
                REASSIGN to other user(s)
                resume work item state
	 */
 	public final static int STATE_DECLINED = 6;
 	
 	/**
	 * This work item has no recipient at all.
	 */
 	public final static int STATE_UNASSIGNED = 7;
 	 
 	/**
	 *  The work item has been accepted by a recipient. A recipient works on with this state.
	 *  With this state, you can:
	 *  - CLOSE the work item successfully
	 * 	- Read any attachments
	 * 	- Add sub tasks to this work item's process instance
	 */
 	public final static int STATE_ACCEPTED = 8;
 	
 	

	/**
	 * This work item is waiting for the completion of another work item, because of interprocess.
	 * And this state can be caught from wfNtfxPlanInstance_WorkItemStateChanged. Within the call
	 * back the user able to get the integration work item for the current work item.
	 */
 	public final static int STATE_WAITING_FOR_PROCESS = 11;
 	
 	/**
	 * This work item is waiting for the completion of another work item, also containing a new created
	 * child process instance. And this state can be caught from wfNtfxPlanInstance_WorkItemStateChanged.
	 */
 	public final static int STATE_WAITING_FOR_SUB_PROCESS = 12;
 	
 	/**
	 * This work item is suspended by another process or user. And this state can be caught from 
	 * wfNtfxPlanInstance_WorkItemStateChanged. 
	 */
 	public final static int STATE_SUSPENDED = 14;
 	
 	/**
	 * This work item is marked as read.
	 */
 	public final static int STATE_READ = 15;
 	
 	/**
	 * This work item is acknowledged to vote.
	 */
 	public final static int STATE_VOTED = 16; 	 
 	
	
	/**
	 * @return The ID of the work item.
	 * The ID of the work item.IDs are unique between different plans.
	 */
	public long getId();

	/**
	 * This method returns the workitem name, which may be customized in the activity element in the iFlow process.
	 * @return The name of the work item.
	 * The name of the work item (could be blank or null).
	 * If the work item has no name, it returns its auto-generated name instead.
	 */
	public String getName();
	
	/**
	 * Sets the name of this work item.
	 * 
	 * @param name
	 * 		The new name of the work item.
	 * @exception ModelInternalException (NameFormatException)
	 * 		Name format is wrong.
	 */
	public void setName(String name) throws ModelInternalException;

	/**
	 * Returns the state of the work item.
	 * @return The state of the work item.
	 * current work item states as follows,
	 * STATE_ASSIGNED                 assigned to a (user) worklist
	 * STATE_UNASSIGNED               unassigned from a worklist
	 * STATE_DECLINED                 assignment declined
	 * STATE_ACCEPTED                 assignment accepted
	 * STATE_WAITING_FOR_PROCESS                 waiting for completion of other work item in the same process instance WFInternalException (WFActivityExecutionError)
	 * @exception ModelException (RMI)
	 *           An internal exception has been thrown by the model.
	 */
	public int getState() throws ModelException;

	/**
	 * This method specifies which choice to make from a choice list. The choice can be an 
	 * "Accept" or "Reject" or "Evaluate" etc which can be customized in ActionItem after you 
	 * have created the choices when defining your iFlow processes.
	 * 
	 * @param choice
	 * 			The name of the choice to be selected.
	 * @exception WFServerException (SINotAllowed etc)
	 * 			ChooseNext failed for current(active) e-mail user's current(active) work-item.
	 * @exception WFInternalException (WFActivityExecutionError)
	 * 			An internal exception has been thrown by the user application.
	 * 			The former RemoteException could not be thrown over Java RMI anyways.
	 * @exception ModelInternalException (InvalidParameter)
	 * 			Invalid parameter.
	 */
	public void makeChoice(String choice) throws WFInternalException, WFServerException, ModelInternalException;
	
	/**
	 * This method specifies which choice to make from a choice list. The choice can be an 
	 * "Accept" or "Reject" or "Evaluate" etc which can be customized in ActionItem after you 
	 * have created the choices when defining your iFlow processes.
	 * 
	 * @param choice
	 * 			The name of the choice to be selected.
	 * @param voteCount
	 * 			To perform multiple vote on a single workitem pass the value greater than 1
	 * 			If multiple vote not neccessary invoke normal makeChoice(String choice)
	 * @exception WFServerException (SINotAllowed etc)
	 * 			ChooseNext failed for current(active) e-mail user's current(active) work-item.
	 * @exception WFInternalException (WFActivityExecutionError)
	 * 			An internal exception has been thrown by the user application.
	 * 			The former RemoteException could not be thrown over Java RMI anyways.
	 * @exception ModelInternalException (InvalidParameter)
	 * 			Invalid parameter.
	 */
	public void makeChoice(String choice, long voteCount) throws WFInternalException, WFServerException, ModelInternalException;

	/**
	 * The name of the plan that the work item is associated with.
	 * @return The plan name.
	 */
	public String getPlanName();
	
	/**
	 * The title of the plan which the work item associated with.
	 * @return The title of the plan.
	 */
	public String getPlanTitle();
	
	/**
	 * The description of this workitem, which is obtained from the plan, the work item associated with.
	 */
	public String getPlanDescription();
	
	/**
	 * The identifier of the plan instance that the work item is associated with.
	 * This can be used for tracking and integration purposes. The value of this 
	 * identifier can be entered by the e-mail user(-sender) user when invoking the process. If not, 
	 * the value of DataAccessor.DAFIELD_NAME will be assigned automatically as the value of this identifier.
	 * @return The plan instance identifier.
	 */
	public String getPlanIdentifier();
	
	/**
	 * The process instance that the work item is associated with.
	 * @return The process instance associated with this work item.
	 * @exception WFServerException (ServerObjectNotFoundException)
	 * 			This plan instance is not of compatible type, or object not exist.
	 * @exception WFInternalException (ServerObjectNotFoundException)
	 * 			An internal exception has been thrown by the user application.
	 * 			The former RemoteException could not be thrown over Java RMI anyways.
	 * @exception ModelInternalException (ServerObjectNotFoundException)
	 * 			
	 */
	public ProcessInstance getProcessInstance()
			throws WFInternalException, WFServerException, ModelInternalException;
	
	/**
	 * Gets process instance id that the work item is associated with.
	 * 
	 * @return
	 * 			The process instance id associated with this work item.
	 */
	public long getProcessInstanceId();
	
	/**
	 * Gets process instance name that the work item is associated with.
	 * 
	 * @return
	 * 			The process instance name associated with this work item.
	 */
	public String getProcessInstanceName();


	/**
	 * Gets the title of the process instance that the work item is associated with.
	 *
	 * @return
	 * 			The process instance title associated with this work item.
	 */
	public String getProcessInstanceTitle();


	/**
	 * @deprecated not part of the default openapi anymore
	 */
	public NodeInstance getNodeInstance();


	/**
	 * @deprecated not part of the default openapi anymore
	 */
	public long getNodeInstanceId();
	
	/**
	 * Gets process instance description that the work item is associated with.
	 * 
	 * @return
	 * 			The process instance description associated with this work item.
	 */
	public String getProcessInstanceDescription();

	/**
	 * Get all the attachment(s) which has been added to this work item.
	 * @return
	 * 			An array of AttachmentRef-objects.
	 * @exception WFInternalException (WFAttachDoesNotExist)
	 * 			The file specified by the attachment does not exist.
	 * @exception WFInternalException (WFAttachGetFailed)
	 * 			The attachmentRef in the plan model is corrupt.
	 * @exception ModelInternalException (ManagedObjectNotFound)
	 * 			A ManagedObjectNotFound exception was thrown by the model.
	 */
	public AttachmentRef[] getAttachments()
			throws WFInternalException, WFServerException, ModelInternalException;
	
	/**
	 * Add an attachment by providing the filename and description.
	 * 
	 * @param fileName
	 * 			A String carrying the name and location of file at local file system.
	 * @param description
	 * 			Brief description of this attachment.
	 * @exception ModelInternalException (WFAttachGetFailed)
	 * 			An internal exception has been thrown by the CORBA runtime environment.
	 */
	public AttachmentRef addAttachment(String fileName, String description)
			throws WFInternalException, WFServerException, ModelInternalException;
	
	/**
	 * Remove an attachment from this work item.
	 * 
	 * @param fileName
	 * 			A String carrying the filename of the attachment which will be removed from value.
	 * @exception ModelInternalException (WFAttachGetFailed)
	 * 			An internal exception has been thrown by the CORBA runtime environment.
	 */
	public void removeAttachment(String fileName)
			throws WFInternalException, WFServerException, ModelInternalException;
	
	/**
	 * Get the form(s) which has/have been attached to this work item. Note that the 
	 * FormRef which returned is not the same as the one in the plan design 
	 * time (associated with FormRefRef). i.e. the light copy which holds only three 
	 * attributes (id, name, filename).
	 *
	 * @return
	 * 			An array of FormRef-objects.
	 * @exception ModelInternalException (ManagedObjectNotFound)
	 * 			A ManagedObjectNotFound exception was thrown by the model.
	 * @exception WFServerException (WFFormNotFound)
	 * 			Related to design time processing.
	 */
	public FormRef[] getForms() throws ModelInternalException, WFInternalException, WFServerException;
	
	/**
	 * Get all form(s) name(s) attached to this work item's activity.
	 * 
	 * @return
	 * 			An String-array of form names which attached to this work item's activity.
	 */
	public String[] getFormNames() throws ModelInternalException, WFInternalException, WFServerException;
	
	/**
	 * Get the form file name which is of a form attached to this workitem activity, given a form name.
	 * 
	 * @param formName
	 * 			form name
	 * @return
	 * 			Form file name.
	 */
	public String getFormFileName(String formName) throws ModelInternalException, WFInternalException, WFServerException;
	
	
	/**
	 * The data item(s) associated with this work item. These return only the light copy of
	 * the data item which holds only one attribute (name). 
	 * 
	 * @return 
	 * 		An array of DataItems(-light-objects) associated with this work item. 
	 */
	public DataItem[] getDataItems();

	/**
	 * Retrieves a data item of this work item.
	 */
	public DataItem[] getWorklistDataItems()  throws ModelException;
	
	/**
	 * The assignees to whom this work item is assigned or has been assigned.
	 * @return The assignees to whom this work item is assigned or has been assigned.
	 * The assignee(s) may be one user, list of users, or current user's group, role, group-role.
	 */
	public String getAssignee();

	/**
	 * Gets the creation time of the work item.
	 * @return The creation time of this work item.
	 * The creation time can be formatted based on locale.
	 */
	public long getCreationTime();
	
	/**
	 * Gets the priority of the work item.
	 * @return The priority of this work item.
	 * Priority of the work item may be one of the following, 
	 * PRIORITY_HIGH
	 * PRIORITY_LOW
	 * PRIORITY_MEDIUM
	 */
	public int getPriority();

	/**
	 * The initiator of the plan instance that the work item is associated with.
	 * @return The initiator name.
	 */
	public String getInitiator();

	/**
	 * Gets current choice list, if any. Otherwise null. Choice can be an "Accept" or "Reject"
	 * or "Evaluate" etc which can be customized in ActionItem after you have created the choices 
	 *  when defining your iFlow processes.
	 *  
	 * @return An Array of Strings representing the choices.
	 * @exception WFServerException (SINotAllowed etc)
	 * 			ChooseNext failed for current(active) e-mail user's current(active) work-item.
	 * @exception WFInternalException (WFActivityExecutionError)
	 * 			An internal exception has been thrown by the user application.
	 * 			The former RemoteException could not be thrown over Java RMI anyways.
	 * @exception ModelInternalException (InvalidParameter)
	 * 			Invalid parameter.
	 */
	public String[] getChoices() throws WFInternalException, WFServerException, ModelInternalException;

	/**
	 * Gets the list of process instance owner(s).
	 * @return An array of user names
	 */
	public String[] getProcessInstanceOwners();
	
	/**
	 * Tests if the given work item is equal to this work item. 
	 * 
	 * @param workItemId
	 * 			The work item ID.
	 * @param planName
	 * 			The plan name.
	 * @return
	 * 			True if the given work item is equal this one, otherwise false.
	 */	
	public boolean equals(long workItemId, String planName);
	
	/**
	 * Tests if the given work item is equal to this work item. This is a more performant 
	 * variant of .equals(long workItemId, String planName).
	 * 
	 * @param workItem
	 * 			The work item.
	 * @return
	 * 			True if the given work item is equal this one, otherwise false.
	 * @exception ModelInternalException (ManagedObjectNotFound)
	 */
	public boolean equals(WorkItem workItem);	
	
	/**
	 * Mark an work item as `read`.
	 */
	public void markAsRead() throws ModelException;
	
	/**
	 * Suspend the work item currently held by an e-mail user. 
	 * A work item can be suspended only if its state is 
	 * STATE_ACCEPTED or STATE_ASSIGNED.
	 * @exception ModelException (RMI)
	 *           An internal exception has been thrown by the user application or server.
	 */
	public void suspend() throws ModelException;
	
	/**
	 * Resume the suspended work item currently held by an e-mail user.
	 * A work item can be resumed only if its state is 
	 * STATE_SUSPENDED and Accepted(wdfWi_SavedState_OldRole) or 
	 * STATE_SUSPENDED and Assigned(wdfWi_SavedState_OldRole).
	 * @exception ModelException (RMI)
	 *           An internal exception has been thrown by the user application or server.
	 */
	public void resume() throws ModelException;
	
	/**
	 * Accept the assignment of a work item.<br>
	 * E.g. todo start processing this work item, e-mail senders can accept the work 
	 * item and start processing this work item.
	 * After accepting a work item:<br>
	 *     1. you can read any attachments<br>
	 *     2. you can access node instances and their node data.<br>
	 *     3. you can close the work item successfully<br>
	 *     4. you can add sub tasks to this work item's process instance.<br>
	 * 
	 * @exception ModelException (RMI)
	 *           An internal exception has been thrown by the user application or server.
	 */
	public void accept() throws ModelException;
	
	/**
	 * Decline the assignment of a work item. It is still in the worklist of an e-mail user. 
	 * E.g. if you want to cancel a work item before processing it, you can select 
	 * "Decline" to remove it from your work list , or if you do not understand the 
	 * action you have to perform, you have to decline it. After clicking "Decline":
	 *     no action can be requested for it.
	 *     still receive any notification for it.
	 *     To perform any action on this work item, select "Accept".
	 * The work item is still in the Initiator's work list. To cancel the process instance, 
	 * you have to select "Cancel" in the Initiator's work list window.
	 * 
	 * @exception ModelException (RMI)
	 *           An internal exception has been thrown by the user application or server.
	 */
	public void decline() throws ModelException;
	
	/**
	 * This function allows an e-mail user to reassign a work item held by this client to 
	 * other(s).After this work item has been forwarded, the receiving state turns from 
	 * WFWorkItemState_Assigned to WFWorkItemState_UnAssigned,and the forwarding list 
	 * contains the names of the e-mail recipient(s) and e-mail sender's own name. E.g. 
	 * if this e-mail user thinks other(s) is/are better at dealing with this work item, 
	 * (s)he can forward it to them. After forwarding:<br>
	 *     1. you can still read any attachments<br>
	 *     2. this work item is in others' worklist(s).<br>
	 *     3. you can re-assign or re-accept the work item after forwarding.<br>
	 * No matter how many users this work item has been forwarded to, there is only one 
	 * work item instance. 
	 * 
	 * @param recipients
	 *            An array of key who represent the recipient.
	 * @exception ModelException (RMI)
	 *           An internal exception has been thrown by the server.
	 */	
	public void reassignTo(String[] recipients) throws ModelException;
	
	/**
	 * This function retrieves id of sub process for the activity instance if any.
	 * version (latest or the process specified).
	 * @return the sub process instance ID, In case this started process is completed immediately 
	 * as a return value of this method is the process instance ID. And in case the work item is 
	 * waiting for a process finish, the return value is also the process instance ID which means
	 * the work item is currently waiting for the completion of this process.
	 * @exception ModelException (RMI)
	 *           An internal exception has been thrown by the server.
	 */	
	public long getSubProcessId() throws ModelException;
	
	/**
	 * This function sets id of sub Plan Instance for the activity instance if any.
	 * version (latest or the process specified).
	 * @param planVersionId: the Plan Id of sub Plan Instance.
	 * @exception ModelException (RMI)
	 *           An internal exception has been thrown by the server.
	 */	
	public void setSubPlanId(long planVersionId) throws ModelException;
	
	/**
	 * This function retrieves id of sub plan(imported) for the activity instance if any.
	 * version (latest or the process specified).
	 * @return the sub plan id, <br> -1 if activity contain no sub plan<br>
	 *  			 		      0 if activity contain a sub plan which is not set.<br>
	 *  			 		     >0 if activity contain a sub plan version which is set.<br>
	 * @exception ModelException (RMI)
	 *           An internal exception has been thrown by the server.
	 */	
	public long getSubPlanId() throws ModelException;
	

	/**
	 * Start a sub process which is set by design for this work item's activity.
	 * @return the process instance ID.
	 * @exception ModelException (RMI)
	 *           An internal exception has been thrown by the server.
	 */	
	public long startSubProcess() throws ModelException;
	
	/**
	 * Change priority for the work item.
	 * @param priority one of the following: 
	 * PRIORITY_HIGH / PRIORITY_LOW / PRIORITY_MEDIUM
	 * @exception ModelException (RMI)
	 *           An internal exception has been thrown by the server.
	 */	
	public void setPriority(int priority) throws ModelException;
	
	/**
	 * This is a convenience method to start a process by this work item (start-ad-hoc process without adding activity). 
	 * The started new process, instantly starting a sub process and specify which version (default or the passed
	 * version id).
	 * @param uniqueID: version id of the sub plan which should be started. If -1 use the defaut plan.
	 ** @exception WFServerException (SINoPermission)
	 * 			E.g. caller does not have permission to trigger sub processes of the related iFlow process.
	 * @exception ModelException (RMI)
	 *           An internal exception has been thrown by the server.
	 */	
	public long startSubProcess(long uniqueID) throws ModelException;
	
	/**
	 * Initialize additional(surrogated) mapping element that the work item is associated with.
	 * @param sourceDataItemName
	 * @param alias
	 * @param mapType
	 * @return An additional(surrogated) mapping element.
	 */	
	public DataItemMappingElement addDataMappingElement(String sourceDataItemName,
			String alias,
			int mapType)
					throws ModelException;

	/**
	 * Gets additional(surrogated) mapping element(s) that the work item is associated with.
	 * @return A vector of additional(surrogated) mapping elements
	 */	
	public DataItemMappingElement[] getDataMappingElements() throws ModelException;
	
	/**
	 * Remove one of the additional(surrogated) mapping element that the work item is associated with.
	 * @param additional(surrogated) mapping element.
	 */	
	public void removeDataMappingElement(DataItemMappingElement inMappingRule)
					throws ModelException;
	
	
	/**
	 * <p>
	 * Record the working time for this work item.
	 * Actual working time is really the summary of its `endTime`'s and `startTime`'s.
	 * </p>
	 * @param inWorkingSample
	 * 			The working time consists of interval(s) with a start and end time.
     * Moreover, each interval should not be smaller than 1 second.
     * Such intervals are to be saved in the database.
     * measured in the string MIUnit.wfManagedIntervalFormat().
	 * @exception ModelInternalException
	 */
	public void recordWorkTime(long inWorkingSample) throws ModelException;
	
	/**
	 *  
	 * <p>This method returns the due date of the work item.
	 * @return
	 *			The due of the work item.
	 *			The due date should be null if its corresponding attribute 
	 *			`iFlowID`.`workitem`.`due_date` has the same value.
	 * </p>
	 */
	public Date getDueDate() throws ModelException;
}
