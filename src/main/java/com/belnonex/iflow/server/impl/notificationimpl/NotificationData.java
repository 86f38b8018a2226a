package com.belnonex.iflow.server.impl.notificationimpl;

/**
 * Base of the notification payloads. It carries the class and type codes of the
 * notification (NotificationClassEnum, NotificationTypeEnum values) and, on the client side, the
 * time it was received. The payloads are sent serialized.
 */
public abstract class NotificationData implements java.io.Serializable
{
	/**
	 * NotificationClassEnum code
	 */
	public int eventClass;

	/**
	 * NotificationTypeEnum code
	 */
	public int eventType;

	/**
	 * Set by the receiving client to its local time.
	 */
	public long receivedTime;

	/**
	 * False when the server runs without proactive notification; the subclasses then skip
	 * serializing and return defaultNotificationBytes.
	 */
	public static boolean proactiveNotificationOn = true;

	/**
	 * The bytes sent in place of a payload when proactive notification is off.
	 */
	public static byte[] defaultNotificationBytes = new byte[0];
}
