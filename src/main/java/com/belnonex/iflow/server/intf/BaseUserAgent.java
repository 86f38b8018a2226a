package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.common.ActDeactStateStruct;
import com.belnonex.iflow.common.ObjectIDRange;
import com.belnonex.iflow.common.ProcessEditStruct;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.wfapp.WFAppManifest;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcDefVersionHistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.SearchStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;
import com.belnonex.iflow.dmsadapter.dataobjects.Entity;
import com.belnonex.iflow.model.workflow.TriggerResult;
import com.belnonex.iflow.server.dataobjects.FilterEnum;
import com.belnonex.iflow.server.dataobjects.IteratorElement;
import com.belnonex.iflow.server.dataobjects.MapElement;
import com.belnonex.iflow.server.dataobjects.OrderByElement;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.dataobjects.SelectElement;
import com.belnonex.iflow.server.dataobjects.TWFFilter;
import com.belnonex.iflow.server.dataobjects.TimerStatusAtt;
import com.belnonex.iflow.server.dataobjects.UdaOrderByElement;
import com.belnonex.iflow.server.dataobjects.UdaSelectElement;
import com.belnonex.iflow.server.dataobjects.UserAgentInfo;
import com.belnonex.iflow.server.dataobjects.WorkItemDetailStruct;

import java.rmi.RemoteException;
import java.util.Properties;

/**
 * UserAgent interface.<br>
 * Any services offered to the client by the server are via this interface.
 **/

public interface BaseUserAgent extends DashboardKPI, java.rmi.Remote, java.io.Serializable
{

    /**
     * Ends a client session.
     * No use cases should take place after this method is called.
     **/
    public void logout() throws java.rmi.RemoteException, ServerOperationFailed;

    /////////////////////////////////////
    //////////Process Definitions////////
    /////////////////////////////////////

    /**
     * Creates a process definition on the server.
     *
     * @param wfInput The struct used to retrieve the data of the process definition.
     * @param sessionId This value is only sent to the server if the client is running on the web server.
     * @return The identifier of the newly created process definition.
     */
    public long createProcessDefinition(ProcessDefinitionStruct wfInput, java.lang.String sessionId)
        throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Gets a list of process definition ids based on a filter.
     *
     * @param filter Only process definitions that meet this filter's conditions will be
     * 			 part of the resultset fetched from the server.
     * @param sessionId This value is only sent to the server if the client is running on the web server.
     * @return The id of the list where process definition ids will be stored. This must be
     * 		passed to calls in order to iterate through this list.
     **/
    public long getProcessDefinitionList(TWFFilter filter, String sessionId)
        throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Gets a list of process instance ids based on a filter.
     * @param filter Only process instances that meet this filter's conditions will be
     * 			part of the resultset fetched from the server.
     * @param sessionId This value is only sent to the server if the client is running on the web server.
     * @return The id of the list where process instance ids will be stored. This must be
     * 		passed to calls in order to iterate through this list.
     **/
    public long getProcessInstanceList(TWFFilter filter, String sessionId)
        throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Gets a list of working items based on a filter.
     * @param filter Only work items that meet this filter's conditions will be
     * 			part of the resultset fetched from the server.
     * @param sessionId This value is only sent to the server if the client is running on the web server.
     * @return The id of the list where work item data will be stored. This must be
     * 		passed to calls in order to iterate through this list.
     **/
    public long getWorkItemList(TWFFilter filter, String sessionId)
        throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Gets the process definition struct based on the definition id.
     * @param procDefId The process definition id
     * @param sessionId This value is only sent to the server if the client is running on the web server.
     * @return The process definition struct.
     **/
    public ProcessDefinitionStruct getProcessDefinition(long procDefId, String sessionId)
        throws RemoteException, ServerOperationFailed;

    /**
     * Gets the id of the object containing the details of the process instance:
     * its attributes, its process owners, its activities, etc. Initially
     * the object gets filled with the basic data of the process instances
     * (process instance id, status, the aggregate object id, ...) then this object id
     * is returned. Use the function openProcessInstance to complete the loading of
     * the process instance object.
     *
     * @param procId The process instance id.
     * @param sessionId This value is only sent to the server if the client is running on the web server.
     * @return The id of the process instance object that was created on the server.
     **/
    public long getProcessInstance(long procId, String sessionId)
        throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Gets the work item detail struct from a list (the list returned by the getWorkItemList call).
     *
     * @param listId The id that was created as a result of the getWorkItemList call.
     * @param idx The index of the work item in the list. The index is zero based.
     * @param sessionId This value is only sent to the server if the client is running on the web server.
     * @return The struct object that holds the work item data.
     **/
    public WorkItemDetailStruct getWorkItem(long listId, String idx, String sessionId)
        throws RemoteException, ServerOperationFailed;

    /**
     * Gets the work item detail struct for the given work item id.
     *
     * @param wiId The work item id
     * @param sessionId This value is only sent to the server if the client is running on the web server.
     * @return The struct object that holds the work item data.
     **/
    public WorkItemDetailStruct getWorkItemWIId(long wiId, String sessionId)
        throws RemoteException, ServerOperationFailed;

    /**
     * Opens a list of process definitions, running process instances based on the
     * list type, fetch conditions, order by conditions and a selection of attribute.
     *
     * <p> Possible list types are : <ul>
     * <li> FILTER_PDLIST </li>
     * <li> FILTER_PILIST </li>
     * <li> FILTER_PILIST_PD </li>
     * <li> FILTER_PILIST_PI </li>
     * </ul>
     * </p>
     *
     * FILTER_PILIST_PD and FILTER_PILIST_PI are used for getting list for Administration use cases
     * when loading the process definitions list and the process instances list.
     *
     * @param type The type of list to be fetched. Must be one of the list types above.
     * @param selectedAtts the list of attributes to be returned.
     * @param udaSelect Select user defined attribute list
     * @param orderby List of attribute and order (ASCENDING/DESCENDING)
     * @param udaOrderby User defined attributes and order (ASCENDING/DESCENDING)
     * @param sessionId This value is only sent to the server if the client is running on the web server.
     * @return The list id.
     */
    public long openListCompositeFilter(
            FilterEnum type, SelectElement[] selectedAtts,UdaSelectElement[] udaSelect, OrderByElement[]  orderby,
            UdaOrderByElement[] udaOrderby, String sessionId)
            throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * This method is used to close the filter list
     * @param sessionId This value is only sent to the server if the client is running on the web server.
     **/
    public void closeList(long listId, String sessionId)
            throws java.rmi.RemoteException, ServerOperationFailed;


    /**
     * Opens a process instance.
     *
     * Note: The closing of the client must include the closing of the process
     * instance. Use closeProcessInstance.
     *
     * @param processInstanceId Process instance.
     * @param sessionId This value is only sent to the server if the client is running on the web server.
     * @return The process instance id returned by the server.
     **/
    public long openProcessInstance(long processInstanceId, String sessionId)
        throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Closes a process instance.
     *
     * All client session must be closed by restoring first all
     * pending changes.
     *
     * @param processInstanceId Process instance .
     * @param sessionId This value is only sent to the server if the client is running on the web server.
     **/
    public void closeProcessInstance(long processInstanceId, String sessionId)
        throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Validates a given process definition on the server
     * @param pld: The process definition to be validated
     * @param sessionId This value is only sent to the server if the client is running on the web server.
     * @return a string which contains the validation result details
     */
    public String validateProcessDefinition(ProcessDefinitionStruct pld, String sessionId)
        throws java.rmi.RemoteException, ServerOperationFailed;


    /**
     * Gets the id range for the given object type
     * @param objectType The type of object for which we want the id range
     * @param maxNumOfUdaAttributes The max number of user defined attributes for the process instance (will be ignored for the other
     * object types)
     * @return an Object ID range of the requested object type
     * @throws java.rmi.RemoteException
     * @throws ServerOperationFailed
     */
    public ObjectIDRange getObjectIDRange (DbObjectTypeEnum objectType, int maxNumOfUdaAttributes) throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Deletes a process definition (that is rolled back or deletable).
     * Throws a ServerOperationFailed exception if a process instance related to this
     * process definition is still running.
     * @param processDefinitionId: The process definition id to be deleted
     * @sessionId This value is only sent to the server if the client is running on the web server.
     */
    public void deleteProcessDefinition(long processDefinitionId, String sessionId)
        throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * returns the value of the requested option defined in the
     * properties file.
     * @param section The name of the option.
     * @return The value of the option.
     **/
    public String getServerOption(String section)
        throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Returns the assigned client id for this client.
     **/
    public long getClientId()
            throws java.rmi.RemoteException, ServerOperationFailed;


    /**
     * Returns an list of all the running process instance ids for a given process definition.
     * @param processDefinitionId : the process definition id
     * @return: the process instance ids, long[]
     * @throws ServerOperationFailed, RemoteException
     */
    public long[] getProcInstsIdsForProcDef(long processDefinitionId, String sessionId) throws ServerOperationFailed, java.rmi.RemoteException;

    /**
     * Marks any process as error. This is a Maintenance use case function and therefore do not check
     * any access permission. This is to force mark the process as error and disqualify it from any more transaction.
     * @param processInstanceId : The process instance id
     * @param job : The job comment
     * @return: The process instance details
     * @throws java.rmi.RemoteException
     * @throws ServerOperationFailed
     */
    public ProcessInstanceStruct markProcessAsError(long processInstanceId, String sessionId, String job) throws ServerOperationFailed, java.rmi.RemoteException;

    /////////////////////////////////////
    //////////Process Enactment//////////
    /////////////////////////////////////


    /**
     * Starts a new process based on a process definition id.
     *
     * <p>Note: Attribute values _CDL_INIT_HISTORY_ITEM and _CDL_INIT_WORK_ITEM are special.
     * They allow the inclusion of a history and work item record in the de process history as the process was run by </p>
     * <UL>
     * 	<LI>The process initiator in the moment of starting the process. Once a history record has been created for this initiator, the process is started.</LI>
     * 	<LI>On the first wrokitem of the process towards the owner of this work item.</LI>
     * </UL>
     *
     *  <p>
     * 	These attributes are either created in two arrays, one for the History information and one for the WorkItem information.
     * 	For example, for the History, the values inside the array are like this:
     * 	<UL>
     * 		<LI>_CDL_INIT_HISTORY_ITEM.returnAddress.activityName.</LI>
     * 		<LI>_CDL_INIT_HISTORY_ITEM.returnAddress.activityId.</LI>
     * 		<LI>_CDL_INIT_HISTORY_ITEM.actorType.</LI>
     * 		<LI>_CDL_INIT_HISTORY_ITEM.actorId.</LI>
     * 		<LI>_CDL_INIT_HISTORY_ITEM.actorName.</LI>
     * 		<LI>_CDL_INIT_HISTORY_ITEM.message.</LI>
     * 	</UL>
     *  </p>
     *  <p>All these elements can be used for Data recording ulterior to the start of th eprocess. If NO listener is provided at Starting of the process, they make no effect for the execution of the flow</p>
     *
     * @param processDefinitionId The id of the process definition based on which the
     * 			process is to be started.
     *
     * @param histAtts History attributes to be stored with the history element
     *
     * @param workAtts WorkItem attributes for the starting work item
     * @param attachments These will be assigned to the process itself
     * @param sessionId This value is only sent to the server if the client is running on the web server

     * @return The process instance id for the newly created process.
     **/
    public long pdStartNewProcessWithData(
            long processDefinitionId, ProcessInstanceAVLElement[] histAtts,
            NameValueStruct[] workAtts, NameValueStruct[] attachments, String sessionId)
        throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * This function prepares a process for delayed start. It will instantiate a process,
     * and set it in Prepared or Prepared-Error state. This process can later be started
     * by others. Only the user who made it prepared can start it. However, he can also
     * set the process to be deleted by any other user upon 'StartDelayedProcess' or in
     * 'PreparedProcesses' list operation. So, users with list operation or start operation
     * can be some other user, and the actual start can be by whome ever prepared this process.
     *
     * A note about 'Prepared-Error' state. If in spite of all possible checks, an error occurs
     * e.g. during process instantiation, the process will be set to the 'Prepared-Error' state,
     * and hence remain invisible to other users.
     *
     * There is no work item or history record needed for aborting or completing the process.
     *
     * @param processDefinitionId The id of the process definition based on which the
     * 			process is to be started.
     *
     * @param sessionId This value is only sent to the server if the client is running on the web server

     * @return The process instance id for the newly created process.
     **/
    public long pdCreateProcess(long processDefinitionId, String sessionId)
        throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Tells if the process definition is locked for editing.
     *
     * @param processDefinitionId The process definition.
     * @param sessionId This value is only sent to the server if the client is running on the web server
     *
     * @return true if the process is locked, false otherwise.
     **/
    public boolean pdIsLockedForEdit(long processDefinitionId, String sessionId)
        throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Tries to lock the process definition.
     *
     * @param processDefinitionId The process definition.
     * @param sessionId This value is only sent to the server if the client is running on the web server
     * @return the process Definition Version if the process is succesfully locked or a negative value if it is not.
     *
     * @exception ServerOperationFailed
     *		  (AuthorizationCredentialsInvalid)
     *		  (AuthorizationPermissionDenied)
     **/
    public int pdEdit(long processDefinitionId, String sessionId)
        throws java.rmi.RemoteException, ServerOperationFailed;


    /**
     * Cancels editing of a process definition, merely removing the editing lock.
     *
     * @param processDefinitionId The id of the process definition.
     * @param sessionId This value is only sent to the server if the client is running on the web server
     **/
    public void pdCancel(long processDefinitionId, String sessionId)
        throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Commits the edition of the process definition. This will throw an exception if the
     * process definition is already locked.
     *
     * @param processDefinitionId The id of the process definition.
     * @param processEdit The process edit data.
     * @param sessionId This value is only sent to the server if the client is running on the web server
     * @return The process definition coming from the database
     * 		after the modifications have been made.
     **/
    public ProcessDefinitionStruct pdCommit(long processDefinitionId, ProcessDefinitionStruct processEdit, String sessionId)
            throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Tries to lock the process instance for editing.
     *
     * @param processInstanceId The process instance.
     * @param sessionId This value is only sent to the server if the client is running on the web server
     * @param multiEdit : Whether we try to open a process for multiple edit or simple edit
     * @return the result of the lock attempt.
     **/
    public int piEdit(long processInstanceId, String sessionId, boolean multiEdit)
        throws java.rmi.RemoteException, ServerOperationFailed;


    /**
    * Sets trigger state to active or inactive according to the trigger definition struct.
    * @param trigger The trigger definition struct.
    **/
    public int pdSetTriggerState(TriggerDefinitionStruct trigger, int state)
            throws java.rmi.RemoteException, ServerOperationFailed;


    /**
     * Commits the edition of the process instance.
     *
     * @param processInstanceId The process instance.
     * @param processEdit The data relative to the process that was changed,
     * 			this data is saved into the process instance.
     * @param sessionId This value is only sent to the server if the client is running on the web server
     * @return The process instance data coming from database.
     **/
    public ProcessInstanceStruct piCommit(long processInstanceId, ProcessEditStruct processEdit, String sessionId)
            throws ServerOperationFailed, java.rmi.RemoteException;

    /**
     * Commits the edition of the process instances for multiple use.
     *
     * @param processInstanceId The process instance.
     * @param processEdit The data relative to the process that was changed,
     * 			this data is saved into the process instance.
     * @param sessionId This value is only sent to the server if the client is running on the web server
     * @return The process instance data coming from database.
     **/
    public ProcessInstanceStruct piCommitForMulipleEdit(long processInstanceId, ProcessEditStruct processEdit, String sessionId)
            throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Cancels the edition of the process instance, merely removing the editing lock.
     *
     * @param processInstanceId The process instance.
     * @param sessionId This value is only sent to the server if the client is running on the web server
     **/
    public void piCancel(long processInstanceId, String sessionId, boolean multiUserEdit)
            throws java.rmi.RemoteException, ServerOperationFailed;
         /**
     * Tries to lock the process instance for enactment editing.
     * (Either attribute enacted or UDA enacted)
     *
     * @param processInstanceId The process instance.
     * @param sessionId This value is only sent to the server if the client is running on the web server
     * @return the result of the lock attempt.
     **/
    public int piEditForEnactment(long processInstanceId, String sessionId)
            throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Commits the edition of the process instance, merely removing the editing lock.
     * And also assign new values to either the process attributes of UDAAttributes.
     *
     * @param processInstanceId The process instance.
     * @param sessionId This value is only sent to the server if the client is running on the web server
     **/
    public ProcessInstanceStruct piCommitEditForEnactment(long processInstanceId, String sessionId, ProcessEditStruct pes)
            throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Cancels the edition of the process instance, merely removing the editing lock.
     *
     * @param processInstanceId The process instance.
     * @param sessionId This value is only sent to the server if the client is running on the web server
     **/
    public void piCancelEditForEnactment(long processInstanceId, String sessionId)
            throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Activates/Deactivates a node. The node can be activity/external event.
     *
     * @param processInstanceId The process instance.
     * @param state The changes to be made.
     **/
    public void piActivateDeactivateNode(long processInstanceId, ActDeactStateStruct state)
        throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Gets details about a process instance.
     *
     * @param processInstanceId The process instance.
     * @param sessionId This value is only sent to the server if the client is running on the web server
     * @return An object that holds the details about the process instance.
     **/
    public ProcessInstanceStruct piGetAllDetails(long processInstanceId, String sessionId)
        throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Resassigns a workitem within a process instance to some other user.
     *
     * @param workItem The work item to be reassigned.
     * @param processInstanceId The process in which this workitem exists.
     * @param users All users to whom this work should be reassigned
     * @param sessionId This value is only sent to the server if the client is running on the web server
     **/
    public void piReassign(long workItem, long processInstanceId, String[] users, String sessionId)
        throws java.rmi.RemoteException, ServerOperationFailed;


    /**
     * Resassigns a workitem within a process instance to some other user.
     *
     * @param workItem The work item to be reassigned.
     * @param processInstanceId The process in which this workitem exists.
     * @param user To whom this work item should be reassigned
     * @param sessionId This value is only sent to the server if the client is running on the web server
     **/
    public void piReassign(long workItem, long processInstanceId, String user, String sessionId)
        throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Starts a subprocess based on the specified work item and activity.
     *
     * @param workItemId The id of the work item where the subprocess will be started.
     * @param processInstanceId The process instance to which the work item belongs.
     * @param subProcessDefId The process definition id to be started in the work item.
     * @param parameters The parameters of the subprocess.
     * @param sessionId This value is only sent to the server if the client is running on the web server
     **/
    public long piSubProcessWorkItem(long workItemId, long processInstanceId, long subProcessDefId, MapElement[] parameters, String sessionId)
        throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Marks the completion of a sub process.
     * @param subProcessId The sub process which has completed.
     * @param workItemId The work item in which the sub process is contained.
     * @param choice The result choice.
     * @param attributes The results of the subprocess.
     * @param sessionId This value is only sent to the server if the client is running on the web server
     *
     **/
    public void piSubProcessCompleted(long subProcessId, long workItemId, String choice, Properties attributes, String sessionId)
        throws java.rmi.RemoteException, ServerOperationFailed;


    /**
     * Gets the history list of a process instance.
     * @param processInstanceId The process instance.
     * @param sessionId This value is only sent to the server if the client is running on the web server
     * @return The list id that was created with the historic data of the process instance.
     **/
    public long piGetHistory(long processInstanceId, String sessionId)
        throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Gets the "Outstanding events" of a process instance.
     * @param processInstanceId The process instance.
     * @param sessionId This value is only sent to the server if the client is running on the web server
     * @return The list of history elements that represent the outstanding events that
     * 	   are connected to this process instance.
     **/
    public HistoryStruct[] piGetOutStandingEvents(long processInstanceId, String sessionId)
        throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Gets the attachments of a process instance. The element Attachment for
     * that particular process instance is opened top get the filenames and
     * returns them as an array of NameValueStruct.
     * @param processInstanceId The id of the process instance
     * @param sessionId This value is only sent to the server if the client is running on the web server.
     * @return A list of attachment elements
     * @exception java.rmi.RemoteException, ServerOperationFailed
     */
    public NameValueStruct[] piGetAttachments(long processInstanceId, String sessionId)
        throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Starts a process instance.
     * @param processInstanceId The process instance to starting.
     * @param sessionId This value is only sent to the server if the client is running on the web server
     **/
    public void piStart(long processInstanceId, String sessionId)
        throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Aborts a process instance.
     * @param processInstanceId The process instance to be aborted.
     * @param sessionId This value is only sent to the server if the client is running on the web server
     **/
    public void piAbort(long processInstanceId, String sessionId)
        throws java.rmi.RemoteException, ServerOperationFailed;


    /**
     * Suspend a process instance.
     *
     * @param processInstanceId Process to be suspended.
     * @param sessionId This value is only sent to the server if the client is running on the web server
     **/
    public void piSuspend(long processInstanceId, String sessionId)
        throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Resume a process instance that was previously suspended.
     *
     * @param processInstanceId Process ro be resumed.
     * @param sessionId This value is only sent to the server if the client is running on the web server
     **/
    public void piResume(long processInstanceId, String sessionId)
        throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Makes the chosen choice.
     *
     * @param processId The id of the process instance.
     * @param activityId The id of the activity.
     * @param choice The chosen choice.
     * @param sessionId This value is only sent to the server if the client is running on the web server
     **/
    public void piMakeChoice(long processId, long activityId, long choice, String sessionId, long sourceId)
        throws java.rmi.RemoteException, ServerOperationFailed;

    /**
    * Mark a work item as read.
    *
    * @param piId Process instance.
    * @param workId work item id.
    * @param sessionId This value is only sent to the server if the client is running on the web server
    **/
    public void piMarkWorkItemRead(long piId, long workId, String sessionId)
        throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Suspend a workitem.
     *
     * @param piId Process instance.
     * @param workId work item id.
     * @param sessionId This value is only sent to the server if the client is running on the web server
     **/
    public void piSuspendWorkItem(long piId, long workId, String sessionId)
        throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Resume a workitem that was previously suspended.
     *
     * @param piId Process instance.
     * @param workId work item id.
     * @param sessionId This value is only sent to the server if the client is running on the web server
     **/
    public void piResumeWorkItem(long piId, long workId, String sessionId)
        throws java.rmi.RemoteException, ServerOperationFailed;


    /**
     * Accept a workitem.
     *
     * @param piId Process instance.
     * @param workId work item id.
     * @param sessionId This value is only sent to the server if the client is running on the web server
     **/
    public void piAcceptWorkItem(long piId, long workId, String sessionId)
        throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Decline a workitem.
	 * Will force the abort of a sub process for example.
	 *
     * @param piId Process instance.
     * @param workId work item id.
     * @param sessionId This value is only sent to the server if the client is running on the web server
     **/
    public void piDeclineWorkItem(long piId, long workId, String sessionId)
        throws java.rmi.RemoteException, ServerOperationFailed;


    /**
     * Tells if the process instance is locked for editing.
     *
     * @param processInstanceId The process instance.
     * @param sessionId This value is only sent to the server if the client is running on the web server
     * @return true if the process is locked, false otherwise.
     **/
    public boolean piIsLockedForEdit(long processInstanceId, String sessionId)
        throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Sets priority on to a specific WorkItem
     *
     * @param iProcessInstanceId Process Instance ID
     * @param iWorkItemId Work item ID on which the priority is to be set
     * @param iWorkItemPriority Priority to be set
     *
     * @throws java.rmi.RemoteException
     * @throws ServerOperationFailed
     */
    public void piSetWorkItemPriority(long iProcessInstanceId, long iWorkItemId,int iWorkItemPriority,String sessionId)
            throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Gets all the timers associated with a process.
     *
     * @param processId
     *            The process.
     * @param sessionId
     *            This value is only sent to the server if the client is running
     *            on the web server.
     * @return Timer availability and state data for the given process.
     **/
    public TimerStatusAtt[] piGetProcessTimers(long processId, String sessionId)
            throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Gets all the timers associated with a process and activity.
     *
     * @param processId
     *            The process.
     * @param activityId
     *            The activity.
     * @param sessionId
     *            This value is only sent to the server if the client is running
     *            on the web server.
     * @return Timer availability and state data for the given activity.
     **/

    public TimerStatusAtt[] piGetActivityTimers(long processId,long activityId, String sessionId)
            throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Update Work time for workitem with activityId
     *
     * @param workItemId
     *            WorkItemId.
     * @param sessionId
     *            This value is only sent to the server if the client is running
     *            on the web server.
     * @return void
     **/
    public void piRecodWorkTime(long processId,long workItemId, String sessionId,long duration)
            throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Method to get the sequenceId of the process.
     * @param processId : process Id
     * @return int: sequenceId
     * @throws java.rmi.RemoteException
     * @throws ServerOperationFailed
     */
    public int piGetSeqId(long processId) throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Estimates size of the list that will be retrieved.
     *
     * @param iteratorId iterator id.
     *
     * @return the estimated size.
     */
    public int eiEstimateCount(long iteratorId) throws java.rmi.RemoteException,
            ServerOperationFailed;

    /**
     * Gets the next batch of the given size from the iterator.
     *
     * @param iteratorId iterator id.
     * @param size batch size to be retrieved.
     * @return IteratorElement[] : batch of the requested size.
     */
    public IteratorElement[] eiGetNextN(long iteratorId, long size)
            throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Gets the next batch of the given size from the iterator.
     *
     * Scrolls forwards the iterator until it finds the nextId and then fetches the following elements
     *
     * @param iteratorId iterator id.
     * @param nextId id of the last element retrieved in the previous batch
     * @param batchSize batch size to be retrieved.
     * @return IteratorElement[] : batch of the requested size.
     */
    public IteratorElement[] eiGetNextBatch(long iteratorId, long nextId, int batchSize)
            throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Gets the previous batch of the given size from the iterator.
     *
     * Scrolls backwards the iterator until it finds the previousId and then fetches the preceding elements
     *
     * @param iteratorId iterator id.
     * @param previousId id of the first element retrieved in the previous batch
     * @param batchSize batch size to be retrieved.
     * @return IteratorElement[] : batch of the requested size.
     */
    public IteratorElement[] eiGetPreviousBatch(long iteratorId, long previousId, int batchSize)
            throws java.rmi.RemoteException, ServerOperationFailed;

    /////////////////////////////////////
    ////////////Document Management//////
    /////////////////////////////////////

    /**
     * Gets all documents objects for the given path.
     *
     * @param path The document path.
     * @return All documents at the specified path.
     **/
    public Entity[] dmsGetDocuments(String path)
            throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Checks out a document for editing.
     *
     * @param path     The document path.
     * @param sessionId Not used.
     **/
    public String dmsCheckOut(String path, String sessionId)
            throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Restores a document. That is, check in the latest version of the document.
     * @param path The document path.
     **/
    public void dmsCheckIn(String path, int mode)
            throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Returns the "read" root director on the server side.
     **/
    public String dmsGetReadDirectory()
            throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Returns the "write" root director on the server side.
     **/
    public String dmsGetWriteDirectory()
            throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Check in a new document.
     *
     * @param path     The path of the document to be checked in. The document has
     * 						to be stored under the write directory.
     * @param comment  The comment.
     * @param newIteration false = creates a new minor version of the document.
     * 		  				true = creates a new version of the document.
     **/
    public void dmsCheckInNew(String path, String comment, boolean newIteration)
            throws java.rmi.RemoteException, ServerOperationFailed;


    /**
     * Gets the user document directories.
     *
     * @return					The user top level document directories.
     **/
    public String[] dmsGetRootDirectories()
            throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Deletes a document directly from the repository. There is no history kept after delete.
     *
     * @param path The complete document path. Used to identify
     *             the document in the workgroup server.
     */
    public void dmsDeleteFile(String path)
            throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Opens a document for reading.
     *
     * @param path The document path on the document.
     * @param versionId The document version to be open.
     * @return The file handle.
     **/
    public int dmsOpenForReading(String path, int versionId)
            throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Opens a document for writting.
     *
     * @param path The document path.
     * @param mode 0= the document will be checked out.
     * 			   1= a new document will be created.
     * @param append false= the document will be re-created.
     * 				 true= the document will be opened for appending.
     * @return The file handler.
     **/
    public int dmsOpenForWritting(String path, int mode, boolean append)
            throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Reads the current block of bytes from the file.
     *
     * @param fileHandle The file handler.
     * @return The bytes read.
     **/
    public byte[] dmsReadFile(int fileHandle)
            throws java.rmi.RemoteException, ServerOperationFailed;


    /**
     * Writes the selected block of bytes in the open file.
     * @param fileHandle The handle to a previously opened file.
     * @param labels The pieces of bytes to be written.
     * @param blockSize The number of bytes to be written.
     **/
    public void dmsWriteToFile(int fileHandle, byte[] labels, int blockSize)
            throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Closes a file that was previously opened for reading or writting.
     *
     * @param fileHandle The handle to a previously opened file.
     * @param bCheckIn true = the file is checked in.
     * 				   false = the file is checked out.
     * @param bUnLock true = the file is unlocked..transaction ended.
     *                false = the transaction is NOT terminated.
     **/
    public void dmsCloseFile(int fileHandle, boolean bCheckIn, boolean bUnLock)
            throws java.rmi.RemoteException, ServerOperationFailed;


    /**
     * Gets a document lock.
     *
     * @param path The complete document path. Used to get the document file name.
     **/
    public void dmsLock(String path)
            throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Release a document lock.
     *
     * @param path The complete document path. Used to get the document file name.
     **/
    public void dmsUnLock(String path)
            throws java.rmi.RemoteException, ServerOperationFailed;


    /////////////////////////////////////
    //////////User directory/////////////
    /////////////////////////////////////

    /**
     * Gets users list based on filters in the profile parameter.
     *
     * @param profile  The profile string. Uses the format followed by LDAP.
     *                 For instance: "(cn=al*)" gets all users whose common name starts with "al".
     * @return The names of the users matching the filters in the profile.
     **/
    public String[] dirGetUserList(String profile)
            throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Gets the user group list.
     * @return All user group names available on the user server.
     **/
    public String[] dirGetGroups()
            throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Gets the user profile.
     *
     * @param userName The user name.
     * @return The profile attributes listed on the user profile.
     **/
    public AttributeData[] dirGetUserProfile(String userName)
            throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Creates a new user profile.
     * @param userName The user name.
     * @param attributes The profile attributes.
     **/
    public void dirCreateUserProfile(String userName, AttributeData[] attributes)
            throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Update a user profile.
     * @param userName The user name.
     * @param attributes The profile attributes.
     **/
    public void dirUpdateUserProfile(String userName, AttributeData[] attributes)
            throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Gets the document directories available to a user.
     * @param userName The user name.
     * @return The document directories (top level) that the user is authorized to access.
     **/
    public String[] dirGetUserDirectories(String userName)
            throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Delete a user profile.
     * @param userName The user name.
     **/
    public void dirDeleteUserProfile(String userName)
            throws java.rmi.RemoteException, ServerOperationFailed;

    /////////////////////////////////////
    //////////Helper methods/////////////
    /////////////////////////////////////

    /**
     * Gets the caller user name. Uses the authorization credentials
     * to determine the user name.
     *
     * @return The user name of this user agent instance.
     **/
    public String getUserName() throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Checks if the logged on user can access the plan corresponding to the input process definition.
     */
    public boolean checkAccessPermission(ProcessDefinitionStruct pd, String sessionId) throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Gets the version history of a Process Definition.
     */
    public ProcDefVersionHistoryStruct[] getPlanVersionHistory(String pdName, String sessionId) throws java.rmi.RemoteException, ServerOperationFailed;

     /**
     *Processes the event based on Global Event defn.
     */
    public TriggerResult processTriggerEvent( String eventName) throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Reloads the buffered customization objects (typically globals and config data).
     **/
    public void startup(String sessionId) throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     *
     * Gets cached data.
     **/
    public void shutdown(String sessionId) throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Forces a user agent to logout.
     */
    public void forceLogout(long clientId, String sessionId) throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Retrieves the list of active user agents
     * @throws java.rmi.RemoteException
     * @throws ServerOperationFailed
     */
    public UserAgentInfo[] getAllUserAgents(String userName) throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Deleting all user agents. Will be used during Iflow restart to delete all UserAgents from the database.
     * @throws java.rmi.RemoteException
     * @throws ServerOperationFailed
     */
    public void deleteAllUserAgents(String userName) throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Unlocks a process definition locked for edit by a client that is now disconnected
     * @param processDefinitionId The id of the process definition to be unlocked
     * @param sessionId The user who's locking the process definition (session id if running in the web client)
     * @throws ServerOperationFailed
     * @throws java.rmi.RemoteException
     */
    public void unlockProcessDefinition(long processDefinitionId, String sessionId) throws ServerOperationFailed, java.rmi.RemoteException;

    /**
     * Unlocks a process instance locked for edit by a client that is now disconnected
     * @param processInstanceId The id of the process instanceto be unlocked
     * @param sessionId The user who's locking the process instance (session id if running in the web client)
     * @throws ServerOperationFailed
     * @throws java.rmi.RemoteException
     */
    public void unlockProcessInstance(long processInstanceId, String sessionId) throws ServerOperationFailed, java.rmi.RemoteException;

    /**
     * Deletes a process instance when a error occurs when immediate deletion is set as true
     * @param processInstanceId. Process Instance Id to be deleted
     * @throws java.rmi.RemoteException
     * @throws ServerOperationFailed
     */
    public void deleteProcessInstance(long processInstanceId, String sessionId) throws java.rmi.RemoteException, ServerOperationFailed;
    			
    /**
    * Archive a process definition object to the Archive Document Manager
    * @param pdId, processDefinitionId
    * @param lc, last chance archiving. Will only be called when the user is attempting to delete the process def.
    * @param sessionId
    * @return archived File version as string
    * @throws java.rmi.RemoteException
    * @throws ServerOperationFailed
    */
   public String archiveProcDef(long pdId, boolean lc, String sessionId) throws java.rmi.RemoteException, ServerOperationFailed;

   /**
    * Archive a list of process definitions to the Archive Document Manager
    * @param pdIds, array of ProcessDefinitionId
    * @param lc, last chance archiving. Will only be called when the user is attempting to delete the process def.
    * @param sessionId
    * @return array of process definition Ids that have been successfully archived
    * @throws java.rmi.RemoteException
    * @throws ServerOperationFailed
    */
   public long[] archiveMultipleProcDefs(long[] pdIds, boolean lc, String sessionId) throws java.rmi.RemoteException, ServerOperationFailed;

   /**
    * Archive a process instance object to the Archive Document Manager
    * @param piId, processInstanceId
    * @param lc, last chance archiving. Will only be called when the user is attempting to delete the process instance.
    * @param sessionId
    * @return archived File version as string
    * @throws java.rmi.RemoteException
    * @throws ServerOperationFailed
    */
   public String archiveProcInst(long piId, boolean lc, String sessionId) throws java.rmi.RemoteException, ServerOperationFailed;

   /**
    * Archive a closed process instance object to the Archive Document Manager
    * @param piId, processInstanceId
    * @param lc, last chance archiving. Will only be called when the user is attempting to delete the process instance.
    * @param sessionId
    * @return archived File version as string
    * @throws RemoteException
    * @throws ServerOperationFailed
    */
   public String archiveClosedProcInst(long piId, boolean lc, String sessionId) throws java.rmi.RemoteException, ServerOperationFailed;

    /**
    * Archive a list of process instances to the Archive Document Manager
    * @param piIds, array of ProcessInstanceId
    * @param lc, last chance archiving. Will only be called when the user is attempting to delete the process def.
    * @param sessionId
    * @return array of process instance Ids that have been successfully archived
    * @throws java.rmi.RemoteException
    * @throws ServerOperationFailed
    */
   public long[] archiveMultipleProcInsts(long[] piIds, boolean lc, String sessionId) throws java.rmi.RemoteException, ServerOperationFailed;

    /**
    * Archive a list of closed process instances to the Archive Document Manager
    * @param piIds, array of ProcessInstanceId
    * @param lc, last chance archiving. Will only be called when the user is attempting to delete the process def.
    * @param sessionId
    * @return array of process instance Ids that have been successfully archived
    * @throws java.rmi.RemoteException
    * @throws ServerOperationFailed
    */
    public long[] archiveMultipleClosedProcInsts(long[] piIds, boolean lc, String sessionId) throws java.rmi.RemoteException, ServerOperationFailed;

   /**
    * Archive all closed process instance objects between a date range to the Archive Document Manager
    * @return array of archived process Id's
    * @throws RemoteException
    * @throws ServerOperationFailed
    */
   public long[] archiveClosedProcInstsByDateRange(long startDate, long endDate, boolean lc, String sessionId) throws java.rmi.RemoteException, ServerOperationFailed;

   /**
    * Retrieve an archived process definition object
    * @param pdId, processDefinitionId
    * @param sessionId
    * @return archived File version as string
    * @throws java.rmi.RemoteException
    * @throws ServerOperationFailed
    */
   public String getArchivedProcDef(long pdId, String sessionId) throws java.rmi.RemoteException, ServerOperationFailed;

   /**
    * Retrieve an archived process instance object
    * @param piId, processInstanceId
    * @param sessionId
    * @return archived File version as string
    * @throws java.rmi.RemoteException
    * @throws ServerOperationFailed
    */
   public String getArchivedProcInst(long piId, String sessionId) throws java.rmi.RemoteException, ServerOperationFailed;

   /**
    * Creates a process definition from an XML representation
    * @param processDefinitionXML
    * @param sessionId
    * @return id of newly created process definition
    * @throws ServerOperationFailed
    */
   public long createProcDefFromXML(String processDefinitionXML, String sessionId) throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Creates a process instance from an XML representation
     * @param processInstanceXML
     * @param sessionId
     * @return the newly created process instance struct
     * @throws java.rmi.RemoteException
     * @throws ServerOperationFailed
     */
    public ProcessInstanceStruct createProcInstFromXML (String processInstanceXML, String sessionId) throws java.rmi.RemoteException, ServerOperationFailed;

   /**
    * Publish a process definition.
    * @param processDefinitionId
    * @param sessionId
    * @throws ServerOperationFailed
    */
   public void publishProcessDefinition(long processDefinitionId, String sessionId) throws java.rmi.RemoteException, ServerOperationFailed;

   /**
    * Obsolete a process definition
    * @param processDefinitionId
    * @param sessionId
    * @throws java.rmi.RemoteException
    * @throws ServerOperationFailed
    */
   public void obsoleteProcessDefinition(long processDefinitionId, String sessionId) throws java.rmi.RemoteException, ServerOperationFailed;

    /**
    * Creates a new version for a process definition
    * @param sessionId
    * @return id of newly created process definition's version
    * @throws java.rmi.RemoteException
    * @throws ServerOperationFailed
    */
   public long createProcDefVersionForName(String userName, String name, String sessionId) throws java.rmi.RemoteException, ServerOperationFailed;

   /**
    * Creates a new version for a process definition
    * @param sessionId
    * @return id of newly created process definition's version
    * @throws java.rmi.RemoteException
    * @throws ServerOperationFailed
    */
   public long createProcDefVersion(String userName, String name, String version, String sessionId) throws java.rmi.RemoteException, ServerOperationFailed;
/**
    * Creates a new version for a process definition
    * @param sessionId
    * @return id of newly created process definition's version
    * @throws java.rmi.RemoteException
    * @throws ServerOperationFailed
    */
   public long createProcDefVersionFromProcDef(String userName, String name, ProcessDefinitionStruct wfInput, String sessionId) throws java.rmi.RemoteException, ServerOperationFailed;

   /**
    * This reset applies to the UserAgent, i.e to a client.
    * It is needed if during the session of a client some changes are made to its groups. With resetting
    * these changes become visible.
    * @throws java.rmi.RemoteException
    * @throws ServerOperationFailed
    */
   public void resetUsersList() throws java.rmi.RemoteException, ServerOperationFailed;

   /**
    * This reset applies to the UserAgent, i.e to a client.
    * It is needed if during the session of a client some changes are made to its groups. With resetting
    * these changes become visible.
    * @throws java.rmi.RemoteException
    * @throws ServerOperationFailed
    */
   public void resetGroupsList() throws java.rmi.RemoteException, ServerOperationFailed;

    /**
    * Reassign eligible workItems of a user within a process instance to some other user or work items of some other user
    * If work items are not specified for process instance, then reassing all work items of a user
    * for that process. And, if no work items assigned to user, then reassign all work items
    * of the process instance.
    *
    * At-least one of the process instance or workItem id or work item of the user must be
    * specified for reassignment. For the process instance, the parameters are mutually exclusive,
    * for work items, reassign workitems of that user.
    *
     * @param user: assign work items from user
     * @param newUser: new user to assign work items to
     * @param processInstanceId: (optional) the process instance to reassign
     * @param workItem: (optional) the work item to reassign
     * @param forceReassign : (optional) Will try to reassign all.
     * @param sessionId: This value is only sent to the server if the client is running on the web server
    */
    public void reassign(String user, String newUser, String sessionId, long processInstanceId, long workItem, boolean forceReassign)
            throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Recovers all events in a paused- or stopped state.
     */
    public void recoverEvents(String session) throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Gets the manifest for a process definition
     * @param procIds
     * @param sessionId
     * @return WFAppManifest - manifest was created
     * @throws java.rmi.RemoteException
     * @throws ServerOperationFailed
     */
    public WFAppManifest getWFAppManifest(long[] procIds, String sessionId)
            throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Checks the manifest for a workflow application and returns a manifest with error messages. If there are no errors, the returning manifest
     * will be null.
     * @param manifest
     * @return WFAppManifest - manifest with error messages
     * @throws java.rmi.RemoteException
     * @throws ServerOperationFailed
     */
    public WFAppManifest checkWFAppManifest(WFAppManifest manifest) throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Packages a workflow application and returns the filename in the server
     * @param manifest
     * @return String - the file name where the workflow application package can be retrieved from
     * @throws java.rmi.RemoteException
     * @throws ServerOperationFailed
     */
    public String packageWFApp(WFAppManifest manifest) throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Installs a workflow application in the server
     * @param fileName - the zip file name of the workflow application
     * @return String - if there are copy errors, warnings are returned
     * @throws java.rmi.RemoteException
     * @throws ServerOperationFailed
     */
    public String installWFApp(String fileName) throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Tells if the current user has got the administration rights
     * chking for the configurations group membership
     * @return if thw owner is having the admgr group role
     * @throws java.rmi.RemoteException
     * @throws ServerOperationFailed
     */
    public boolean isAdmin() throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Method that enables the server to sync up any resources
     * with the repository (database, document store, etc).
     */
    public void syncUpWithRepository() throws java.rmi.RemoteException,ServerOperationFailed;

    /**
     * Returns an list of all the running process instance ids for a given process definition.
     * @param processDefinitionId : the process definition id
     * @return: the process instance ids, long[]
     * @throws ServerOperationFailed, RemoteException
     */
    public long[] getActiveProcessInstancesForProcDef(long processDefinitionId) throws ServerOperationFailed, java.rmi.RemoteException;

    /**
     * Returns the ids of all the process definitions in the system
     * @return: the process definition ids, long[]
     * @throws ServerOperationFailed, RemoteException
     */
    public long[] getAllProcessDefinitionIds() throws ServerOperationFailed, java.rmi.RemoteException;

    /** Refresh WorkItems of this process
    *
    * @param processInstanceId The process instance to check for WorkItems
    * @param sessionId This value is only sent to the server if the client is running on the web server
    * @param processSpecific : This is to do a process specific refresh.
    * @param refreshCreatedByForStartedProcess : This is for a started process
    * @return java.lang.String - The id of the work item list if any work item is found, null if no work item
    * @exception java.rmi.RemoteException, ServerOperationFailed
    */
   public String refreshWIforProcess (long processInstanceId , String sessionId, boolean processSpecific, String refreshCreatedByForStartedProcess) throws java.rmi.RemoteException,ServerOperationFailed;

    /**
     * This interface extends java.rmi.Remote, so every method must keep java.rmi.RemoteException
     * in its throws clause. RMI refuses to export a remote interface with a method that does not
     * declare it. When the call goes through an RMI stub, the returned array is deserialized into
     * a new array on the caller's side. Changing its elements there does not change anything on
     * the server, and every NameValueStruct in it must be serializable.
     */
    public NameValueStruct [] getOptimizedUDAList () throws java.rmi.RemoteException,ServerOperationFailed;

    /**
     * idToBeDeleted and idToBeRenamed are both plain Strings. Swapping them still compiles, and
     * the server receives the ids in the wrong roles, so callers must keep this order.
     * oldSequenceNumber is an int, so it is limited to the 32-bit signed range.
     */
    public void replaceOptimizedUDA (String idToBeDeleted, String idToBeRenamed, int oldSequenceNumber) throws java.rmi.RemoteException,ServerOperationFailed;

    /**
     * This method takes its keys as (searchId, createdBy, userGroupName). getSearch takes the same
     * three Strings as (createdBy, userGroupName, searchId). An argument list copied from one to
     * the other compiles but sends the wrong value in every position.
     */
    public void deleteSearch ( String searchId, String createdBy, String userGroupName) throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * This method takes (createdBy, userGroupName, searchId), which is the reverse of the order
     * used by deleteSearch. getAllSearchs and getDefaultSearchQuery use the same leading
     * (createdBy, userGroupName) pair. The returned struct is a deserialized copy when called
     * through RMI, so editing it changes nothing on the server until it is passed to updateSearch.
     */
    public SearchStruct getSearch ( String createdBy, String userGroupName, String searchId) throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * Through RMI the SearchStruct is serialized when the call is made. Changes made to the
     * caller's object after the call never reach the server. The return type is void, so any field
     * the server fills in on its own copy is not visible to the caller.
     */
    public void createSearch ( SearchStruct search) throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * The whole struct is sent by value. Only the state it holds at the moment of the call is
     * transmitted, and the caller's object is not updated from the server's side.
     */
    public void updateSearch ( SearchStruct search) throws java.rmi.RemoteException, ServerOperationFailed;

    /**
     * The lookup is keyed by (createdBy, userGroupName) in the same order as getSearch and
     * getDefaultSearchQuery. Both keys are Strings, so the compiler does not catch a swapped pair.
     */
    public SearchStruct [] getAllSearchs (String createdBy, String userGroupName) throws java.rmi.RemoteException, ServerOperationFailed;
    
    /**
     * The key pair is the same as getAllSearchs. This method returns a single SearchStruct rather
     * than an array.
     */
    public SearchStruct getDefaultSearchQuery  (String createdBy, String userGroupName) throws java.rmi.RemoteException, ServerOperationFailed;
}
