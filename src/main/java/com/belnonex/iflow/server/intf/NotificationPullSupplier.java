package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.dataobjects.NotificationEvent;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A queue of notification events that a client pulls from, for clients that cannot be called back.
 */
public interface NotificationPullSupplier extends Remote
{
	/**
	 * Waits for and removes the oldest queued event.
	 */
	public NotificationEvent pull() throws RemoteException, ServerOperationFailed;

	public NotificationPushObserver getNotificationPushObserver() throws RemoteException, ServerOperationFailed;

	public void releaseResources() throws RemoteException, ServerOperationFailed;
}
