package com.belnonex.iflow.notificationadapters.emailadapter.intf;

import com.belnonex.iflow.common.exceptions.EmailOperationFailed;
import com.belnonex.iflow.server.impl.globalnotification.EmailMessage;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface of the e-mail adapter. Messages are queued and sent by its dispatcher.
 */
public interface EmailAdapter extends Remote
{
	void sendEmail(EmailMessage message) throws RemoteException, EmailOperationFailed;

	boolean isReady() throws RemoteException, EmailOperationFailed;

	void setDebugLevel(int level, String name, String adapter) throws RemoteException;
}
