package com.belnonex.iflow.server.impl.notificationimpl;

/**
 * Passes the notifications of work items whose process definition has a given template
 * identifier.
 */
public class TINFE implements NotificationFilterExpression
{
	private String templateIdentifier;

	public TINFE(String templateIdentifier)
	{
		this.templateIdentifier = templateIdentifier;
	}

	public boolean evaluate(NotificationData data)
	{
		if (!(data instanceof WINotificationData) || templateIdentifier == null)
			return false;
		return templateIdentifier.equals(((WINotificationData)data).templateIdentifier);
	}
}
