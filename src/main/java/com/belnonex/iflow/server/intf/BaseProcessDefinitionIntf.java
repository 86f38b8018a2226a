/*
 * Declares what a process definition element offers beyond TWFElement. It covers reading its
 * activities, arrows and data-set definition, editing it through edit, commit and cancel, keeping
 * process-level and per-activity form paths as name/value pairs, reading process and activity
 * timers, and listing or switching triggers. Every method reports failure by throwing
 * ServerOperationFailed. Several reads come in two overloads, one with a caller string and one
 * without. startNewProcessWithData is the only method that returns a BaseProcessInstanceIntf,
 * which links a definition to the instances started from it.
 */
package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.impl.serverimpl.TWFElement;

public interface BaseProcessDefinitionIntf extends TWFElement {

    public ActivityDefinitionStruct getActivityDefinition(long activityId, String object) throws ServerOperationFailed;


    public ArrowDefinitionStruct getArrowDefinition(long arrowId, String object) throws ServerOperationFailed;


    public void setProcessDataSetDefinition(DataSetDefinitionStruct defnStruct, String object) throws ServerOperationFailed;


    public DataSetDefinitionStruct getProcessDataSetDefinition(String object) throws ServerOperationFailed;


    public DataSetDefinitionStruct getActivityDataSetDefinition(String ntCred, long activityId, String genToolLang)
    throws ServerOperationFailed;


    public boolean isLockedForEdit(String object) throws ServerOperationFailed;


    /**
     * Returns an int code, whereas the isLockedForEdit query above answers with a boolean.
     */
    public int edit(String object) throws ServerOperationFailed;


    /**
     * Takes and returns a ProcessDefinitionStruct, the type getAllDetails also returns, so a
     * definition read there can be handed back here.
     */
    public ProcessDefinitionStruct commit(ProcessDefinitionStruct pDefn, String object) throws ServerOperationFailed;


    public void cancel(String object) throws ServerOperationFailed;


    public ProcessDefinitionStruct getAllDetails(String user)
    throws ServerOperationFailed;


    public NameValueStruct[] getFormPaths(String strUser) throws ServerOperationFailed;


    public void addFormPath(String strUser, String strName, String strPath) throws ServerOperationFailed;


    public void modifyFormPath(String strUser, String strName, String strPath) throws ServerOperationFailed;


    public void deleteFormPath(String strUser, String strName) throws ServerOperationFailed;


    /**
     * Per-activity form paths add the activity id to the user and name used by the process-level
     * form-path calls above; this level has get, modify and delete but no add.
     */
    public NameValueStruct[] getActivityFormPaths(long iActId, String strUser)
    throws ServerOperationFailed;


    public void modifyActivityFormPath(long iActId, String strUser, String strId, String strPath)
    throws ServerOperationFailed;


    public void deleteActivityFormPath(long iActId, String strObject, String strName)
    throws ServerOperationFailed;


    public ProcessTimerDefinitionStruct getProcessTimerDefinition(long iTimerDefId, String strUser)
    throws ServerOperationFailed;


    public ActivityTimerDefinitionStruct getActivityTimerDefinition(long iActId, long iTimerDefId, String user)
    throws ServerOperationFailed;


    /**
     * Takes no user string, unlike the edit calls above, and reports its outcome as a boolean.
     */
    public boolean unlockForEnactment() throws ServerOperationFailed;


    /**
     * Overloads without the caller string for getActivityDefinition, getProcessDataSetDefinition,
     * getArrowDefinition and getAllDetails start here.
     */
    public ActivityDefinitionStruct getActivityDefinition(long activityId) throws ServerOperationFailed;


    public DataSetDefinitionStruct getProcessDataSetDefinition() throws ServerOperationFailed;


    public ArrowDefinitionStruct getArrowDefinition(long arrowId) throws ServerOperationFailed;


    public void editForProcessInstance(String user) throws ServerOperationFailed;


    public void cancelEdit(String user) throws ServerOperationFailed;


    public ProcessDefinitionStruct getAllDetails() throws ServerOperationFailed;


    /**
     * Takes the starting data as ProcessInstanceAVLElement entries plus required and optional
     * name/value arrays and the starting user, and returns a BaseProcessInstanceIntf.
     */
    public BaseProcessInstanceIntf startNewProcessWithData(ProcessInstanceAVLElement[] pAVL, NameValueStruct[] pReqdNV, NameValueStruct[] pOptionalNV, String m_User)

    throws ServerOperationFailed;

    public TriggerDefinitionStruct[] getTriggerDefinitions(String user) throws ServerOperationFailed;

 public TriggerDefinitionStruct[] getActiveTriggerDefinitions(String user) throws ServerOperationFailed;

   
   /**
    * Same return type as the user-only overload above, with an ActivityDefinitionStruct added as
    * an argument.
    */
   public TriggerDefinitionStruct[] getActiveTriggerDefinitions(ActivityDefinitionStruct activityStruct, String user) throws ServerOperationFailed;

   
   /**
    * Takes the whole TriggerDefinitionStruct and the new state as an int flag, and answers with an
    * int.
    */
   public int setTriggerState(TriggerDefinitionStruct pTriggerDefn, int iStateFlag, String user) throws ServerOperationFailed;

}
