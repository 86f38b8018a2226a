package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.impl.serverimpl.TWFTransaction;

import java.rmi.RemoteException;

/**
 * Nearly every mutating call takes a clientActionId; the three-array createProcessWithData
 * overload and getTxnForEnactment are the ones that do not.
 */
public interface TWFProcessDefinition extends BaseProcessDefinitionIntf {
    /**
     * Adds a new Activity Definition
     * @param addInfo - An instance of ActivityDefinitionStruct
     * @throws RemoteException - RMI Communications failure.
     */
    public long addActivityDefinition(ActivityDefinitionStruct addInfo, String clientActionId) throws RemoteException,
        ServerOperationFailed;

    /**
     * Returns nothing, so a caller that needs the stored state must read it back separately.
     */
    public void modifyActivityDefinition(ActivityDefinitionStruct modifyInfo, String clientActionId)
        throws RemoteException, ServerOperationFailed;

    /**
     * Deletes the specified Activity Definition
     *
     * @param activityDefinitionId - by the activity Id
     * @throws RemoteException - RMI Communication Error
     */
    public void deleteActivityDefinition(long activityDefinitionId, String clientActionId) throws RemoteException,
        ServerOperationFailed;

    /**
     * Adds a new Arrow Definition
     * @param addInfo - An instance of ArrowDefinitionStruct
     * @throws RemoteException - RMI Communications failure.
     */
    public long addArrowDefinition(ArrowDefinitionStruct addInfo, String clientActionId) throws RemoteException,
        ServerOperationFailed;

    /**
     * Updates the specified arrow definition
     *
     * @param modifyInfo - Arrow Definition that has to be modified
     * @throws RemoteException - RMI Communications failure.
     */
    public void modifyArrowDefinition(ArrowDefinitionStruct modifyInfo, String clientActionId) throws RemoteException,
        ServerOperationFailed;

    /**
     * Deletes the specified arrow definition
     *
     * @param arrowDefinitionId - The arrow definition id
     * @throws RemoteException - RMI Communications failure.
     */
    public void deleteArrowDefinition(long arrowDefinitionId, String clientActionId) throws RemoteException,
        ServerOperationFailed;

    /**
     * Adds a new Data Set Definition to the specified Activity Definition.
     *
     * @param addInfo - Data Set Definition to be added
     * @param activityId - The activity ID where it is to be added.
     * @throws RemoteException - Communications Error
     *
     */
    public long addActivityDataSetDefinition(DataSetDefinitionStruct addInfo, long activityId, String clientActionId)
        throws RemoteException, ServerOperationFailed;

    /**
     * Modifies an Data Set Definition of the specified Activity Definition.
     *
     * @param modifyInfo - Data Set Definition to be modified
     * @param activityId - The activity ID of the Data Set Definition.
     * @throws RemoteException - Communications Error
     *
     */
    public void modifyActivityDataSetDefinition(DataSetDefinitionStruct modifyInfo, long activityId,
        String clientActionId) throws RemoteException, ServerOperationFailed;

    /**
     * Deletes the Data Set Definition from the specified Activity Definition.
     *
     * @param dataSetName - Data Set Definition name
     * @param activityId - The activity ID of the Data Set Definition.
     * @throws RemoteException - Communications Error
     *
     */
    public void deleteActivityDataSetDefinition(String dataSetName, long activityId, String clientActionId)
        throws RemoteException, ServerOperationFailed;

    /**
     * Modifies the process definition.
     */
    public long modifyProcessDefinition(ProcessDefinitionStruct modifyInfo, String clientActionId)
        throws RemoteException, ServerOperationFailed;

    public void endProcessDefinition(String clientActionId) throws RemoteException, ServerOperationFailed;

    public TWFProcessInstance createProcess(String clientActionId) throws RemoteException, ServerOperationFailed;

    /**
     * names and values arrive as separate NameValueStruct arrays, alongside the iterator
     * properties.
     */
    public TWFProcessInstance createProcessWithData(ProcessInstanceAVLElement[] iteratorProperties,
        NameValueStruct[] names, NameValueStruct[] values, String clientActionId) throws RemoteException,
        ServerOperationFailed;

    /**
     * Both createProcess and startProcess return a TWFProcessInstance and take only a
     * clientActionId.
     */
    public TWFProcessInstance startProcess(String clientActionId) throws RemoteException, ServerOperationFailed;

    public void addActivityFormPath(long activityDefinitionId, String formName, String formPath, String clientActionId)
        throws RemoteException, ServerOperationFailed;

    public long addProcessTimerDefinition(ProcessTimerDefinitionStruct processTimerDefinitionStruct,
        String clientActionId) throws RemoteException, ServerOperationFailed;

    public void modifyProcessTimerDefinition(ProcessTimerDefinitionStruct addInfo, String clientActionId)
        throws RemoteException, ServerOperationFailed;

    public void deleteProcessTimerDefinition(long processTimerDefinitionId, String clientActionId)
        throws RemoteException, ServerOperationFailed;

    /**
     * An activity timer is identified by activity id plus timer id on delete, while a process
     * timer needs only its timer id.
     */
    public long addActivityTimerDefinition(ActivityTimerDefinitionStruct activityTimerDefinitionStruct,
        String clientActionId) throws RemoteException, ServerOperationFailed;

    public void modifyActivityTimerDefinition(ActivityTimerDefinitionStruct addInfo, String clientActionId)
        throws RemoteException, ServerOperationFailed;

    /**
     * Argument order is activityId first, then timerDefinitionId; both are long, so swapping them
     * still compiles.
     */
    public void deleteActivityTimerDefinition(long activityId, long timerDefinitionId, String clientActionId)
        throws RemoteException, ServerOperationFailed;

    /**
     * Three transaction getters: enactment takes no clientActionId, while read and write ops each
     * take one.
     */
    public TWFTransaction getTxnForEnactment() throws RemoteException, ServerOperationFailed;

    public TWFTransaction getTxnForReadOp(String clientActionId) throws RemoteException, ServerOperationFailed;

    public TWFTransaction getTxnForWriteOp(String clientActionId) throws RemoteException, ServerOperationFailed;

    /**
     * Same as the earlier createProcessWithData without clientActionId; the two differ only by
     * that last parameter.
     */
    public TWFProcessInstance createProcessWithData(ProcessInstanceAVLElement[] iteratorProperties,
        NameValueStruct[] names, NameValueStruct[] values) throws RemoteException, ServerOperationFailed;

    public void commitEdit(String clientActionId) throws RemoteException, ServerOperationFailed;

    /**
     * newController is a bare int; the same kind of value is passed to
     * TWFProcessInstance.modifyValues.
     */
    public void switchAccessController(int newController) throws RemoteException, ServerOperationFailed;
}
