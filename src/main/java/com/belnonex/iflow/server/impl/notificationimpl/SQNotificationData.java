package com.belnonex.iflow.server.impl.notificationimpl;

/**
 * Sequence number notification: tells clients that a process definition or instance they may
 * cache has changed (or gone), so that they can invalidate it. objectType is the
 * NotificationClassEnum code of the object, ProcessDefinition or ProcessInstance.
 */
public class SQNotificationData extends NotificationData {

	public int objectType;

	public long procDefId;

	public long procInstId;

	/**
	 * Sequence id of the object after the change.
	 */
	public int sequenceId;

	/**
	 * Converts the object passed in into a byte array; with proactive notification off the
	 * shared default bytes are returned.
	 */
	public static byte[] convertToByteArray(SQNotificationData obj) throws java.io.IOException
	{
		if (proactiveNotificationOn == false)
			return defaultNotificationBytes;

		java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
		java.io.ObjectOutputStream oos = new java.io.ObjectOutputStream(baos);
		oos.writeObject(obj);
		oos.close();
		return baos.toByteArray();
	}

	public String toString()
	{
		StringBuffer _ret = new StringBuffer("class com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData {");
		_ret.append("int eventClass=").append(eventClass).append(",\n");
		_ret.append("int eventType=").append(eventType).append(",\n");
		_ret.append("int objectType=").append(objectType).append(",\n");
		_ret.append("long procDefId=").append(procDefId).append(",\n");
		_ret.append("long procInstId=").append(procInstId).append(",\n");
		_ret.append("int sequenceId=").append(sequenceId).append("}");
		return _ret.toString();
	}
}
