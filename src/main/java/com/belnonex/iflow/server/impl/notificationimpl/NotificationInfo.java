package com.belnonex.iflow.server.impl.notificationimpl;

/**
 * One notification as the engine passes it on: the payload object and its serialized bytes,
 * which are what remote observers receive.
 */
public class NotificationInfo implements java.io.Serializable
{
	public NotificationData data;

	public byte[] serializedData;
}
