package com.belnonex.iflow.server.impl.notificationimpl;

/**
 * Passes the notifications about one process instance: those of the instance itself, of its
 * activities, its work items and its timers.
 */
public class OnePIAINFE extends PINFE
{
	private long procInstId;

	public OnePIAINFE(long processInstanceId)
	{
		procInstId = processInstanceId;
	}

	public boolean evaluate(NotificationData data)
	{
		if (data instanceof PINotificationData)
			return ((PINotificationData)data).procInstId == procInstId;
		if (data instanceof AINotificationData)
			return ((AINotificationData)data).processInstanceId == procInstId;
		if (data instanceof WINotificationData)
			return ((WINotificationData)data).processInstanceId == procInstId;
		if (data instanceof TimerNotificationData)
			return ((TimerNotificationData)data).procInstId == procInstId;
		return false;
	}
}
