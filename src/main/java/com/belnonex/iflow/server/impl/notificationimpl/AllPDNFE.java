package com.belnonex.iflow.server.impl.notificationimpl;

import com.belnonex.iflow.server.dataobjects.ProcessDefinitionStatesEnum;

/**
 * Passes the process definition notifications a user's list of all process definitions
 * shows: published definitions, and drafts the user owns (owner compared ignoring case, as the
 * list query does).
 */
public class AllPDNFE implements NotificationFilterExpression
{
	private String userName;

	public AllPDNFE(String userName)
	{
		this.userName = userName;
	}

	public boolean evaluate(NotificationData data)
	{
		if (!(data instanceof PDNotificationData))
			return false;
		PDNotificationData pd = (PDNotificationData)data;
		if (pd.procDefState == ProcessDefinitionStatesEnum._Published)
			return true;
		return pd.procDefState == ProcessDefinitionStatesEnum._Draft
			&& userName != null && userName.equalsIgnoreCase(pd.procDefOwner);
	}
}
