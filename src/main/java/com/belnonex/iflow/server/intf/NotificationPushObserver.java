package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.dataobjects.NotificationEvent;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * A client (or server-internal) observer that the notification dispatchers push events to.
 * The observer id is the one handed out by NotificationAgent.register.
 */
public interface NotificationPushObserver extends Remote
{
	public void push(NotificationEvent event) throws RemoteException, ServerOperationFailed;

	/**
	 * Pushes a batch of NotificationEvent objects.
	 */
	public void push(Vector events) throws RemoteException, ServerOperationFailed;

	public byte[] getObjectId() throws RemoteException, ServerOperationFailed;

	public void setObjectId(byte[] objectId) throws RemoteException, ServerOperationFailed;

	public long getObserverId() throws RemoteException, ServerOperationFailed;

	public void setObserverId(long observerId) throws RemoteException, ServerOperationFailed;
}
