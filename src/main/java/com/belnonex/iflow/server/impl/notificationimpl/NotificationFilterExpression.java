package com.belnonex.iflow.server.impl.notificationimpl;

/**
 * A condition a notification must meet to be delivered to an observer.
 */
public interface NotificationFilterExpression extends java.io.Serializable
{
	/**
	 * @return true when data passes the filter
	 */
	public boolean evaluate(NotificationData data);
}
