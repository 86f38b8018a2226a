package com.belnonex.iflow.server.impl.notificationimpl;

/**
 * Passes the notifications of work items whose process instance has a given label.
 */
public class PILNFE implements NotificationFilterExpression
{
	private String processInstanceLabel;

	public PILNFE(String processInstanceLabel)
	{
		this.processInstanceLabel = processInstanceLabel;
	}

	public boolean evaluate(NotificationData data)
	{
		if (!(data instanceof WINotificationData) || processInstanceLabel == null)
			return false;
		return processInstanceLabel.equals(((WINotificationData)data).processInstanceLabel);
	}
}
