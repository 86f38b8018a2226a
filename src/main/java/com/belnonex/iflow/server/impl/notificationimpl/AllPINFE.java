package com.belnonex.iflow.server.impl.notificationimpl;

/**
 * Passes every process instance notification.
 */
public class AllPINFE extends PINFE
{
	public boolean evaluate(NotificationData data)
	{
		return data instanceof PINotificationData;
	}
}
