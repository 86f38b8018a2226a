package com.belnonex.iflow.server.impl.notificationimpl;

/**
 * The notification engine as the server's agents use it.
 */
public interface NotificationEngineIntf
{
	/**
	 * Queues a notification for delivery to the observers it names.
	 */
	public void postNotification(NotificationEventObject neo);

	/**
	 * Starts the dispatcher threads.
	 */
	public void start();
}
