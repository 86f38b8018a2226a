/*
 * Extends BaseUserAgent with calls a client makes on its user agent bean. They open filtered lists
 * and process instances with notification, read and change process definition details (pd prefix),
 * and work on process instance data, choices, activity instances and work item priority (pi
 * prefix). They also set properties and an EJB handle. Each method declares RemoteException and
 * ServerOperationFailed, and most take the acting userId as the last argument.
 */
package com.belnonex.iflow.serveree.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.server.dataobjects.AVLElement;
import com.belnonex.iflow.server.dataobjects.FilterEnum;
import com.belnonex.iflow.server.dataobjects.OrderByElement;
import com.belnonex.iflow.server.dataobjects.SelectElement;
import com.belnonex.iflow.server.dataobjects.UdaOrderByElement;
import com.belnonex.iflow.server.dataobjects.UdaSelectElement;
import com.belnonex.iflow.server.intf.BaseUserAgent;

import java.rmi.RemoteException;
import java.util.Properties;

public interface UserAgent extends BaseUserAgent
{
	/**
	 * Standard and Uda select and order-by elements travel in separate arrays next to the
	 * FilterEnum, and the call returns a long.
	 */
	public long openListCompositeFilterWithNtfx(FilterEnum filter, SelectElement[] selectElements, UdaSelectElement[] udaSelectElements,
												OrderByElement[] orderByElements, UdaOrderByElement[] udaOrderByElements, String userId)
												throws RemoteException,  ServerOperationFailed;
	/**
	 * Opens one process instance by id for the given user and returns a long.
	 */
	public long openProcessInstanceWithNotification (long procInstanceId, String userId) throws RemoteException, ServerOperationFailed;
	/**
	 * One of the few calls here without a userId; it maps one long id to another.
	 */
	public long getProcessInstanceObserverId(long id) throws RemoteException, ServerOperationFailed;
	/**
	 * Needs the definition id, the activity instance id and the timer id together to select one
	 * ActivityTimerDefinitionStruct.
	 */
	public ActivityTimerDefinitionStruct pdGetActivityTimerDefinition(long procDefId, long activityInstanceId, long timerId, String userId)
		throws RemoteException, ServerOperationFailed;
	public ProcessDefinitionStruct pdGetAllDetails(long procInstanceId, String userId)
		throws RemoteException, ServerOperationFailed;
	/**
	 * Replaces the process data set definition of the given definition id with the
	 * DataSetDefinitionStruct passed in.
	 */
	public void pdSetProcessDataSetDefinition(long procDefId, DataSetDefinitionStruct data, String userId)
		throws RemoteException, ServerOperationFailed;
	public long piGetProcessDefinitionId (long id, String userId) throws RemoteException, ServerOperationFailed;
	/**
	 * Matches ProcessInstanceIntf.getFormsForActivityInstance, here addressed by both the process
	 * and the activity instance id.
	 */
	public byte[] piGetFormsForActivityInstance (long procInstanceId, long actInstanceId, String userId) throws RemoteException, ServerOperationFailed;
	/**
	 * Takes no element names and returns AVLElement entries, while piGetProcessDataSetElements
	 * returns only the named ones as NameValueStruct.
	 */
	public AVLElement[] piGetAllProcessDataSetElements(long procInstanceId, String userId) throws RemoteException, ServerOperationFailed;
	public NameValueStruct [] piGetProcessDataSetElements(long procInstanceId, String [] elementNames, String userId)
		throws RemoteException, ServerOperationFailed;
	/**
	 * Writes NameValueStruct pairs, the same type piGetProcessDataSetElements returns.
	 */
	public void piSetProcessDataSetElements(long procInstanceId, NameValueStruct [] nvStructs, String userId)
		throws RemoteException, ServerOperationFailed;
	/**
	 * Returns the ArrowInstanceStruct choices of one activity instance within the process
	 * instance.
	 */
	public ArrowInstanceStruct [] piGetChoiceArrowInstances(long procInstanceId, long actInstanceId, String userId)
		throws RemoteException, ServerOperationFailed;
	/**
	 * Activate, deactivate and reset match ProcessInstanceIntf methods of the same names, with the
	 * process instance id added in front.
	 */
	public void piActivateActivityInstance(long procInstanceId, long actInstanceId, String userId)
		throws RemoteException, ServerOperationFailed;
	public void piDeactivateActivityInstance(long procInstanceId, long actInstanceId, String userId)
		throws RemoteException, ServerOperationFailed;
    public void piResetActivityInstance(long procInstanceId, long actInstanceId, String userId)
    	throws RemoteException, ServerOperationFailed;
	/**
	 * Priority is an int applied to one work item of the given process instance.
	 */
	public void piSetWorkItemPriority(long procInstanceId, long workItemId, int priority, String userId)
		throws RemoteException, ServerOperationFailed;
    /**
     * Takes a java.util.Properties object and declares no userId.
     */
    public void updateIflowProperty(Properties property) throws RemoteException, ServerOperationFailed;
    /**
     * A javax.ejb.Handle is serializable and can be turned back into an EJB reference through
     * getEJBObject.
     */
    public void setEjbHandle(javax.ejb.Handle handle) throws RemoteException, ServerOperationFailed;
}
