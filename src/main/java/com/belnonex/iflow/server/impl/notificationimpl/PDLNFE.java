package com.belnonex.iflow.server.impl.notificationimpl;

/**
 * Passes the notifications of work items whose process definition has a given label.
 */
public class PDLNFE implements NotificationFilterExpression
{
	private String processDefinitionLabel;

	public PDLNFE(String processDefinitionLabel)
	{
		this.processDefinitionLabel = processDefinitionLabel;
	}

	public boolean evaluate(NotificationData data)
	{
		if (!(data instanceof WINotificationData) || processDefinitionLabel == null)
			return false;
		return processDefinitionLabel.equals(((WINotificationData)data).processDefinitionLabel);
	}
}
