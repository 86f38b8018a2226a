package com.belnonex.iflow.server.impl.notificationimpl;

import com.belnonex.iflow.server.dataobjects.ProcessDefinitionStatesEnum;

/**
 * Passes the notifications of a user's inactive process definitions: owned by the user and
 * neither draft nor published.
 */
public class OwnerIPDNFE implements NotificationFilterExpression
{
	private String userName;

	public OwnerIPDNFE(String userName)
	{
		this.userName = userName;
	}

	public boolean evaluate(NotificationData data)
	{
		if (!(data instanceof PDNotificationData) || userName == null)
			return false;
		PDNotificationData pd = (PDNotificationData)data;
		return userName.equals(pd.procDefOwner) && pd.procDefState != ProcessDefinitionStatesEnum._Draft
			&& pd.procDefState != ProcessDefinitionStatesEnum._Published;
	}
}
