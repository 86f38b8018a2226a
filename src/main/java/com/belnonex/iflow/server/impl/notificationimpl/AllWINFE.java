package com.belnonex.iflow.server.impl.notificationimpl;

/**
 * Passes every work item notification.
 */
public class AllWINFE implements NotificationFilterExpression
{
	public boolean evaluate(NotificationData data)
	{
		return data instanceof WINotificationData;
	}
}
