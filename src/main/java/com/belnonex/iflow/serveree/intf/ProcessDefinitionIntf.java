/*
 * Business methods of a process definition entity, adding to BaseProcessDefinitionIntf. The entity
 * creates and starts process instances, and each of createProcess, createSubProc, startProcess and
 * createProcessWithData returns a local ProcessInstanceER. It checks access for a user. It also
 * exposes Vectors of enactments, notifications, SQ notifications and timer instances to post. push
 * takes a NotificationInfo and post takes a TWFEvent array.
 */
package com.belnonex.iflow.serveree.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationInfo;
import com.belnonex.iflow.server.intf.BaseProcessDefinitionIntf;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;

import java.util.Vector;

public interface ProcessDefinitionIntf extends BaseProcessDefinitionIntf
{
	public ProcessInstanceER createProcess(String user) throws ServerOperationFailed;
	/**
	 * Takes the same ProcessInstanceAVLElement, data and voucher arrays as createProcessWithData,
	 * plus the acting userId.
	 */
	public ProcessInstanceER createSubProc(ProcessInstanceAVLElement [] piVariables, NameValueStruct [] data, NameValueStruct [] vouchers, String userId) throws ServerOperationFailed;
	public ProcessInstanceER startProcess(String user) throws ServerOperationFailed;
	/**
	 * These Vector getters, like getSQNotificationsToPost, declare no checked exception, and the
	 * signatures leave their element types open.
	 */
	public Vector getEnactmentsToPost();
	public Vector getNotificationsToPost();
	public Vector getTimerInstanceToPost();
	/**
	 * The definition to check is passed in as a ProcessDefinitionStruct alongside the userId, and
	 * the result is a plain boolean.
	 */
	public boolean checkAccessPermission(ProcessDefinitionStruct proc, String userId) throws ServerOperationFailed;
    public Vector getSQNotificationsToPost();
	public ProcessInstanceER createProcessWithData(ProcessInstanceAVLElement [] piVariables, NameValueStruct [] data, NameValueStruct [] vouchers) throws ServerOperationFailed;

	public void push (NotificationInfo info) throws ServerOperationFailed;
	public void post(TWFEvent [] events) throws ServerOperationFailed;
}
