package com.belnonex.iflow.server.impl.notificationimpl;

import com.belnonex.iflow.server.dataobjects.ProcessDefinitionStatesEnum;

/**
 * Passes the notifications of a user's own process definitions that the user's list shows:
 * owned by the user and not private, obsoleted or deleted.
 */
public class OwnerPDNFE implements NotificationFilterExpression
{
	private String userName;

	public OwnerPDNFE(String userName)
	{
		this.userName = userName;
	}

	public boolean evaluate(NotificationData data)
	{
		if (!(data instanceof PDNotificationData) || userName == null)
			return false;
		PDNotificationData pd = (PDNotificationData)data;
		if (!userName.equals(pd.procDefOwner))
			return false;
		int s = pd.procDefState;
		return s != ProcessDefinitionStatesEnum._Private && s != ProcessDefinitionStatesEnum._Obsoleted
			&& s != ProcessDefinitionStatesEnum._Deleted;
	}
}
