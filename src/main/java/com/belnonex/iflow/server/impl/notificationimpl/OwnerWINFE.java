package com.belnonex.iflow.server.impl.notificationimpl;

/**
 * Passes the notifications of work items assigned to one user (the responsible, matched
 * exactly as the work item lists do).
 */
public class OwnerWINFE implements NotificationFilterExpression
{
	private String userName;

	public OwnerWINFE(String userName)
	{
		this.userName = userName;
	}

	public boolean evaluate(NotificationData data)
	{
		if (!(data instanceof WINotificationData) || userName == null)
			return false;
		return userName.equals(((WINotificationData)data).responsible);
	}
}
