package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationInfo;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationObserverInfo;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The server's notification manager: observers register for a notification class, and every
 * pushed notification is handed to the notification engine with the observers it concerns.
 */
public interface NotificationAgent extends Remote
{
	/**
	 * Registers the observer and sets its observerId.
	 */
	public void register(NotificationObserverInfo observerInfo) throws RemoteException, ServerOperationFailed;

	public void unregister(long observerId) throws RemoteException, ServerOperationFailed;

	public void push(NotificationInfo notificationInfo) throws RemoteException, ServerOperationFailed;
}
