package com.belnonex.iflow.server.impl.notificationimpl;

import java.util.Vector;

/**
 * A queued notification together with the observers (NotificationObserverInfo) it is to be
 * delivered to.
 */
public class NotificationEventObject implements java.io.Serializable
{
	public NotificationInfo notificationInfo;

	/**
	 * @element-type NotificationObserverInfo
	 */
	public Vector observerList = new Vector();
}
