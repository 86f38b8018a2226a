/*
 * Declares what a process instance element offers beyond TWFElement. It covers lifecycle calls
 * such as start, suspend, resume and abort, and work-item actions keyed by a flowObjectId. It also
 * covers edit, commit and cancel calls that carry a ProcessEditStruct, and reads of activity,
 * arrow, history and timer state. Process data-set elements are read and written by name, and it
 * handles attachments, owners, assignees, subprocess linkage and email. Most methods throw
 * ServerOperationFailed, but the plain getters for process name, title, description, priority,
 * definition id and initiator declare no checked exception. Many calls come as overloads with and
 * without a user string. BaseProcessDefinitionIntf.startNewProcessWithData hands out objects of
 * this type.
 */
package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.common.ActDeactStateStruct;
import com.belnonex.iflow.common.ProcessEditStruct;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.server.dataobjects.AVLElement;
import com.belnonex.iflow.server.dataobjects.MapElement;
import com.belnonex.iflow.server.dataobjects.TimerStatusAtt;
import com.belnonex.iflow.server.impl.globalnotification.EmailMessage;
import com.belnonex.iflow.server.impl.serverimpl.TWFElement;

import java.util.Properties;

public interface BaseProcessInstanceIntf extends TWFElement {

    public void abort(String object) throws ServerOperationFailed;


    public void acceptWorkItem(long flowObjectId, String object) throws ServerOperationFailed;


    /**
     * The connector variants of accept and decline take the WorkItemStruct and a status string
     * directly instead of the user string the plain forms take.
     */
    public void acceptWorkItemForConnector(long startedFlowObjectId, WorkItemStruct workItemAtrInst, String objectStatus)
    throws ServerOperationFailed;


    public void addAttachment(String strUser, String strFileName, String strLabel)
    throws ServerOperationFailed;


    public void cancel(String user, boolean newForcedValue) throws ServerOperationFailed;


    public void cancelEditForEnactment(String user) throws ServerOperationFailed;

    public void connectorEnactmentEdit(String user, boolean forcedEdit) throws ServerOperationFailed;


    /**
     * Three commit forms, commit, commitForMulipleEdit and commitEditForEnactment, all return a
     * ProcessInstanceStruct. The last one takes the user string first and the ProcessEditStruct
     * second, the reverse of the other two.
     */
    public ProcessInstanceStruct commit(ProcessEditStruct piEdit, String user) throws ServerOperationFailed;


    public ProcessInstanceStruct commitForMulipleEdit(ProcessEditStruct piEdit, String user) throws ServerOperationFailed;


    public void activateDeactivateNode(ActDeactStateStruct actDeactNodes, String sUser) throws ServerOperationFailed; 


    public ProcessInstanceStruct commitEditForEnactment(String object, ProcessEditStruct pProcessEdit)
    throws ServerOperationFailed;


    /**
     * Connector counterpart of makeChoice: it takes an extra activity id and a credential string
     * and has no status argument.
     */
    public void connectormakeChoice(long iActID, long  flowObjectId, long maxProcessWaitTime, String ntcred)
    throws ServerOperationFailed;


    public void declineWorkItem(long flowObjectId, String object) throws ServerOperationFailed;


    public void declineWorkItemForConnector(long startedFlowObjectId, WorkItemStruct workItemAtrInst, String objectStatus)
    throws ServerOperationFailed;


    public void deleteAttachment(String strUser, String strFileName) throws ServerOperationFailed;


    /**
     * Returns an int code. The forcedEdit flag matches the one in connectorEnactmentEdit and in
     * the cancel(user, newForcedValue) overload.
     */
    public int edit(String user, boolean forcedEdit) throws ServerOperationFailed;
   
   
    public int editForEnactment(String user) throws ServerOperationFailed;


    public long[] getActiveActivities() throws ServerOperationFailed;


    public String getActivityActor(long activityId) throws ServerOperationFailed;
   
   
    public String[] getActivityAssignees(long iActId) throws ServerOperationFailed;


    public ActivityInstanceStruct getActivityInstance(long activityId) throws ServerOperationFailed;


    public String getActivityName(long activityId) throws ServerOperationFailed;
    
    public TimerStatusAtt[] getActivityTimers(long iActId, String user) throws ServerOperationFailed;    

    public ProcessInstanceStruct getAllDetails(String user) throws ServerOperationFailed;


    public AVLElement[] getAllProcessDataSetElements(String user) throws ServerOperationFailed;


    public ArrowInstanceStruct getArrowInstance(long arrowId) throws ServerOperationFailed;


    public NameValueStruct[] getAttachments(String user) throws ServerOperationFailed;


    /**
     * The fully qualified type here is the same ArrowInstanceStruct that is imported above.
     */
    public com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct[] getChoiceArrowInstances(long iActivityId, String user)
    throws ServerOperationFailed;


    /**
     * Expectations and obligations are both read per activity as ArrowInstanceStruct arrays, and
     * neither takes a user string.
     */
    public ArrowInstanceStruct[] getExpectations(long activityId) throws ServerOperationFailed;
    
    public String[] getMembers(String user) throws ServerOperationFailed;

    public ArrowInstanceStruct[] getObligations(long activityId) throws ServerOperationFailed;


    public String getOneProcessDataSetElement(String name) throws ServerOperationFailed;


    public String[] getOwners() throws ServerOperationFailed;


    public HistoryStruct[] getOutStandingEvents(String user) throws ServerOperationFailed;


    /**
     * Same lookup as the overload below, with the caller's user string added.
     */
    public NameValueStruct[] getProcessDataSetElements(String[] elementNames, String user)
    throws ServerOperationFailed;


    public NameValueStruct[] getProcessDataSetElements(String[] elementNames) throws ServerOperationFailed;


    public ProcessDefinitionStruct getProcessDefinitionDetails() throws ServerOperationFailed;
   
   
    public TimerStatusAtt[] getProcessTimers(String user) throws ServerOperationFailed;


    public long getState() throws ServerOperationFailed;


    public boolean isLockedForEdit(String user) throws ServerOperationFailed;


    /**
     * The lock and unlock calls for enactment take no user and return a boolean. They differ from
     * isLockedForEdit, which takes a user.
     */
    public boolean lockForEnactment() throws ServerOperationFailed;


    /**
     * Takes the new object status as a string and a maximum wait time as a long.
     */
    public void makeChoice(long activityId, long flowObjectId, String newObjectStatus, long maxProcessWaitTime)

    throws ServerOperationFailed;


    public void postMakeChoiceEvt(long activityId, String object) throws ServerOperationFailed;
    
    
    public void escalateActivity(long iParentActId, String iChildActName)
    throws ServerOperationFailed;


    public void markWorkItemRead(long flowObjectId, String userName) throws ServerOperationFailed;


    /**
     * Two reassign overloads: this one hands a work item to a list of members with a new status
     * string; the next one names a single next actor with a reason and a notification flag.
     */
    public void reassign(long flowObjectId, String members[], String newWorkItemStatus)
    throws ServerOperationFailed;


    public void reassign(String user, long flowObjectId, String nextActor, String reason, boolean sendNotification)
    throws ServerOperationFailed;


    public void recordWorkTime(long activityId, String user, long timeTaken)
    throws ServerOperationFailed;


    public void resume(String user) throws ServerOperationFailed;


    public void resumeWorkItem(long flowObjectId, String object) throws ServerOperationFailed;


    /**
     * The user comes before the activity id here, the reverse of most per-activity calls in this
     * interface.
     */
    public void setActivityActor(String user, long activityId)
    throws ServerOperationFailed;
   
   
    /**
     * Both assignee setters share the same signature, so the method name alone picks which one a
     * caller gets.
     */
    public void setActivityAssignees(long iActId, String[] assignees)
    throws ServerOperationFailed;


    public void setActivityInterSctionAssignees(long iActId,
            String[] assignees) throws ServerOperationFailed;


    /**
     * Same write as the overload below, with the caller's user string added.
     */
    public void setOneProcessDataSetElement(String name, String value, String user)

    throws ServerOperationFailed;

    public void setOneProcessDataSetElement(String name, String value) throws ServerOperationFailed;

    /**
     * The write of the process's own scripts (setProcessAttribute(name, type, value)): unlike the
     * forms above, a read-only attribute (read-only for the users) is written too.
     */
    public void setScriptProcessDataSetElement(String name, String value) throws ServerOperationFailed;


    /**
     * setOwners and setProcessOwners share the same signature, so the name alone decides which one
     * runs.
     */
    public void setOwners(String owners[]) throws ServerOperationFailed;


    public void setProcessOwners(String owners[]) throws ServerOperationFailed;


    public void setProcessDataSetElements(NameValueStruct elements[], String user)
    throws ServerOperationFailed;


    public void start() throws ServerOperationFailed;


    public void start(String user) throws ServerOperationFailed;


    public void suspend(String user) throws ServerOperationFailed;


    public void suspendWorkItem(long flowObjectId, String object) throws ServerOperationFailed;


    public boolean unlockForEnactment() throws ServerOperationFailed;


    /**
     * Takes the parent work item, the definition to start and the MapElement mappings, and returns
     * a long.
     */
    public long subProcessWorkItem(long flowObjectId, long processDefnId, MapElement[] mappings, String user) 
    throws ServerOperationFailed;


    /**
     * Inputs coming back from a subprocess arrive as a Properties object together with the
     * subprocess instance id and its status string.
     */
    public void subProcessCompleted(long subProcInstId, String processInstanceStatus, Properties mapInParams, String sDelReq) 
    throws ServerOperationFailed;
   
   
    public void setWorkItemPriority(long flowObjectId, int priority, String user) throws ServerOperationFailed;


    public void sendEmail(EmailMessage message) throws ServerOperationFailed;


    /**
     * The process name, title, description and priority setters can throw ServerOperationFailed,
     * while their getters below declare no checked exception.
     */
    public void setProcessName(String processName) throws ServerOperationFailed;


    public void setProcessTitle(String processTitle) throws ServerOperationFailed;


    public void setProcessDescription(String processDescription) throws ServerOperationFailed;


    public void setProcessPriority(int processPriority) throws  ServerOperationFailed ;


    public String getProcessName() ;


    public String getProcessTitle() ;


    public String getProcessDescription() ;


    public int getProcessPriority() ;


    public long getProcessDefinitionId();


    public String getProcessInitiator() ;
    
    
    /**
     * getLabel, getTitle and getDescription declare ServerOperationFailed, unlike getProcessName,
     * getProcessTitle and getProcessDescription above.
     */
    public String getLabel() throws ServerOperationFailed;


    public String getTitle() throws ServerOperationFailed;


    public String getDescription() throws ServerOperationFailed;
    
    /**
     * Takes a user, a boolean log flag and a process data string, and returns a String.
     */
    public String refreshWIforProcess(String user, boolean logFlag, String processData) throws ServerOperationFailed;
}
