package com.belnonex.iflow.server.impl.notificationimpl;

import java.util.Vector;

import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.intf.NotificationAgent;
import com.belnonex.iflow.server.intf.NotificationPushObserver;

/**
 * A registered notification observer. observerType 1 is a remote observer reached through
 * corbaObserver, which gets NotificationEvents; any other type is an in-process observer that
 * gets the NotificationInfo itself.
 */
public class NotificationObserverInfo implements java.io.Serializable
{
	public int observerType;

	public NotificationPushObserver corbaObserver;

	public NotificationAgent observer;

	/**
	 * Class of notifications wanted; Any for all.
	 */
	public NotificationClassEnum eventClass;

	/**
	 * All of these NotificationFilterExpressions must pass for a notification to be delivered;
	 * an empty list passes everything.
	 * @element-type NotificationFilterExpression
	 */
	public Vector notificationFilterList = new Vector();

	/**
	 * Assigned on registration.
	 */
	public long observerId;

	public boolean isEventServiceObserver;
}
