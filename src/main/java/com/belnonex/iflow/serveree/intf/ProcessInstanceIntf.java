/*
 * Business methods of a process instance entity, adding to BaseProcessInstanceIntf. One group
 * takes a userId: reading activities, arrows, history and forms, starting sub-process work items,
 * and activating, deactivating or resetting activity instances. A second group takes none and sets
 * or reads activity and arrow states, timers, the raw data set, ActivityInfo, private data and
 * process state. Pending work is exposed through the Vector getters named ...ToPost, and abort
 * returns an EventSet.
 */
package com.belnonex.iflow.serveree.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMapping;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.server.dataobjects.MapElement;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.impl.metamodel.instancedata.ActivityInfo;
import com.belnonex.iflow.server.intf.BaseProcessInstanceIntf;
import com.belnonex.iflow.serveree.impl.metamodel.EventSet;

import java.util.Vector;

public interface ProcessInstanceIntf extends BaseProcessInstanceIntf
{
	/**
	 * This overload takes a user; getProcessDefinition() further down takes none, and both return
	 * the local ProcessDefinitionER.
	 */
	public ProcessDefinitionER getProcessDefinition(String user) throws ServerOperationFailed;
	/**
	 * Forms come back as raw bytes, keyed by aiid and userId;
	 * UserAgent.piGetFormsForActivityInstance returns the same type.
	 */
	public byte[] getFormsForActivityInstance (long aiid, String userId) throws ServerOperationFailed;
	public ProcessInstanceER getParentProcess(String user) throws ServerOperationFailed;
	/**
	 * Returns a local ElementIteratorSR, so history is walked through an iterator instead of
	 * arriving as one array.
	 */
	public ElementIteratorSR getHistory(String user) throws ServerOperationFailed;
	/**
	 * Declared void, so whatever it produces does not come back to the caller through this method.
	 */
	public void getTimeHistory(String user) throws com.belnonex.iflow.common.exceptions.ServerOperationFailed;
	public ActivityInstanceStruct getActivity(long activityInstanceId, String userId) throws ServerOperationFailed;
	public ArrowInstanceStruct getArrow(long arrowInstanceId, String userId) throws ServerOperationFailed;
	/**
	 * Takes the activity id, the sub-process definition id and MapElement data, and returns a
	 * long.
	 */
	public long subProcessWorkItem(long activityId, long subProcessDefinitionId, MapElement[] data, String userId) throws ServerOperationFailed;
	public void activateActivityInstance(long activityInstanceId, String userId) throws ServerOperationFailed;
	public void deactivateActivityInstance(long activityInstanceId, String userId) throws ServerOperationFailed;
	/**
	 * Property changes arrive as ProcessInstanceAVLElement entries, the same type used when the
	 * instance is created.
	 */
	public void modifyProcessInstanceProperties(ProcessInstanceAVLElement[] piVariables, String userId)
		throws ServerOperationFailed;
	public void resetActivityInstance(long activityInstanceId, String userId) throws ServerOperationFailed;
	/**
	 * Returns only the definition id as a long, whereas getProcessDefinition returns the entity
	 * itself.
	 */
	public long getProcDefId() throws ServerOperationFailed;
	/**
	 * Unlike most methods here, these Vector getters declare no checked exception. getVmsToPost
	 * appears here but not on ProcessDefinitionIntf.
	 */
	public Vector getEnactmentsToPost();
	public Vector getNotificationsToPost();
	public Vector getVmsToPost();
    /**
     * The Hashtable of changed fields is applied for the given DbObjectTypeEnum, whereas
     * updateForEnactment takes no arguments.
     */
    public void smartUpdateForEnactment(DbObjectTypeEnum dbObjType, java.util.Hashtable changedFields) throws ServerOperationFailed;
    public Vector getSQNotificationsToPost();

	public Vector getTimerInstanceToPost();
	public ProcessDefinitionER getProcessDefinition() throws ServerOperationFailed;
	/**
	 * Returns an EventSet rather than void, so the caller receives the events that aborting the
	 * instance yields.
	 */
	public EventSet abort() throws ServerOperationFailed;
	/**
	 * Maps srcData, described by srcDataDef, onto destDataDef through the DataMapping. The boolean
	 * direction chooses which way the mapping runs, and the mapped values are returned as a
	 * NameValueStruct array.
	 */
	public NameValueStruct [] resolveDataMapping(DataMapping dm, DataSetDefinitionStruct srcDataDef, NameValueStruct [] srcData, DataSetDefinitionStruct destDataDef, boolean direction) throws ServerOperationFailed;
	public boolean isOwnerOrAssignee(String userId) throws ServerOperationFailed;
	/**
	 * Activity and arrow states are plain ints keyed by instance id, and this interface puts no
	 * bounds on their values.
	 */
	public void setActivityState (long activityInstanceId, int state) throws ServerOperationFailed;
	public int getActivityState (long activityInstanceId) throws ServerOperationFailed;
	public void setArrowState (long arrowInstanceId, int state) throws ServerOperationFailed;
	public int getArrowState (long arrowInstanceId) throws ServerOperationFailed;
	public void updateForEnactment() throws ServerOperationFailed;
	/**
	 * Process timers are replaced as one TimerInstanceStruct array, while activity timers are set
	 * per activity instance id.
	 */
	public void setProcessTimers(TimerInstanceStruct [] timers) throws ServerOperationFailed;
	public void setActivityTimers(long activityInstanceId, TimerInstanceStruct [] timers) throws ServerOperationFailed;
	public int getPriority() throws ServerOperationFailed;
	/**
	 * The data set travels as raw bytes; setDataSetValue writes it and getDataSetValue reads it
	 * back.
	 */
	public void setDataSetValue(byte [] dataSet) throws ServerOperationFailed;
	public byte [] getDataSetValue() throws ServerOperationFailed;
	/**
	 * ActivityInfo is read and written per activity instance id as a whole object.
	 */
	public ActivityInfo getActivityInfo(long activityInstanceId) throws ServerOperationFailed;
	public void setActivityInfo(long activityInstanceId, ActivityInfo info) throws ServerOperationFailed;
	public String getInitiator() throws ServerOperationFailed;
	/**
	 * Lookup is keyed by the arrow definition id, as ConditionSplit looks up its branch's arrow.
	 */
	public long getArrowInstanceId(long arrowDefinitionId) throws ServerOperationFailed;
	/**
	 * Process state is an int, like activity and arrow states.
	 */
	public void setProcessState(int state) throws ServerOperationFailed;
	/**
	 * A sub-process link can be stored on an activity instance either as a numeric id or as a URI
	 * string.
	 */
	public void setActivitySubProcId(long activityInstanceId, long procId) throws ServerOperationFailed;
	public void setActivitySubProcURI(long activityInstanceId, String procURI) throws ServerOperationFailed;
	/**
	 * Owners come back joined into one comma-separated String.
	 */
	public String getCommaSeparatedOwners() throws ServerOperationFailed;
	public ActivityInstanceStruct [] getActivities() throws ServerOperationFailed;
	public long getParentId() throws ServerOperationFailed;
	public void setActivityPrivateData(long activityInstanceId, byte [] privateData) throws ServerOperationFailed;
	/**
	 * getTypeId and getFlags declare no ServerOperationFailed, unlike most methods here.
	 */
	public long getTypeId();
	public long getFlags();
	public void deleteProcessWorkItems() throws ServerOperationFailed;
	/**
	 * Both the due date and the closed time are passed as long values.
	 */
	public void setActivityDueDateExp(long activityInstanceId, long dueDate) throws ServerOperationFailed;
	public void setClosedTime(long closedTime) throws ServerOperationFailed;
}
