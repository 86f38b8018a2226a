package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.dataobjects.IteratorElement;

import java.rmi.RemoteException;

/**
 * ConnectorUserAgent interface. This interface contains the functionality that should be already reachable from e-mail classes.
 **/

public interface ConnectorUserAgent extends UserAgent
{
	/**
	 * Creates a notification agent instance.
	 * This object can be used to retrieve notification data.
	 *
	 * @return NotificationAgent	the notification agent
	 **/
	public NotificationAgent getNotificationAgent() throws java.rmi.RemoteException, ServerOperationFailed;

	/////////////////////////////////////
	//////////Notification service///////
	/////////////////////////////////////
	/**
	 * push work items list in the notification table.
	 *
	 * @param workItemList     work items list
	 * @return An id that can be used to retrieve the data.
	 *			The users in the work item list which did no get notification are returned and get notified.
	 */
	public long pushWINotification(IteratorElement[] workItemList)
        throws java.rmi.RemoteException, ServerOperationFailed;

	/**
	 * To retrieve the user name from the UserAgent entry.
	 **/
	public String getRemoteUserName() throws java.rmi.RemoteException, ServerOperationFailed;

	/**
	 * A client program (e.g. EMail agent, SMS agent, etc) may wish to use the server to
     * retrieve information about a process instance. In the sessions of these client programs
     * no connections are made to DMS. If some data operation is required on the process instance
     * within the related EMail-item, the location element of the process instance is checked.
     * If it contains a DMS-address, then the related text data items are made available for selection.
     * This operataion retrieves the first related item. Then, if necessary, the full path of this can
     * be retrieved by calling the operation Location on it. If this also containes a DMS-address, then
     * the text contained therein can be read and potentially displayed.

	 * @param processInstanceId The process instance that must have a related EMail item.
	 * @return The process instance.
	 **/
	public TWFProcessInstance getProcInstForSMS(long processInstanceId)
		throws java.rmi.RemoteException, ServerOperationFailed;
}
