package com.belnonex.iflow.server.impl.notificationimpl;

/**
 * Base of the filter expressions on process instance notifications.
 */
public abstract class PINFE implements NotificationFilterExpression
{
	public abstract boolean evaluate(NotificationData data);
}
