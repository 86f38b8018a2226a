package com.belnonex.iflow.server.impl.notificationimpl;

/**
 * This class harbors the data for a Builder Timer notification.
 * It is used in conjunction with the NotificationEngine
 * and the NotificationEventDispatcher classes
 */
public class TimerNotificationData extends NotificationData {
    
	/**
	 * @element-type long
	 */
	public long procInstId;

	/**
	 * The mail fields are plain strings carried as given.
	 */
	public String procInstLabel;
	/**
	 * @element-type int
	 */
	public int procInstState;

	public String mailFrom;
	public String mailTo;
	public String ccTo;
	public String bccTo;
	public String subject;
	public String body;

	/**
	 * Converts the object passed in into a byte array
	 * @parms Object
	 * @return byte[]
	 * @exception java.io.IOException.
	 */
	public static byte[] convertToByteArray(NotificationData obj) throws java.io.IOException
	{
		// With proactive notification off, no serialization happens and the shared default bytes
		// are returned.
		if (proactiveNotificationOn == false)
			return defaultNotificationBytes;
		
		java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
		java.io.ObjectOutputStream oos = new java.io.ObjectOutputStream(baos);
		try
		{
			// Any of the caught exceptions is rethrown as a plain IOException that carries only
			// the original's text.
			oos.writeObject(obj);
		}
		catch(java.io.InvalidClassException e1)
		{
			throw new java.io.IOException(e1.toString());
		}
		catch(java.io.NotSerializableException e2)
		{
			throw new java.io.IOException(e2.toString());
		}
		catch(java.io.IOException e)
		{
			throw new java.io.IOException(e.toString());
		}
		baos.close();
		// oos.close() must run before toByteArray so buffered object data reaches baos.
		oos.close(); 

		return baos.toByteArray();
	}

	/**
	 * Converts the byte array previously obtained from a call to
	 * convertToByteArray() to the original Object.
	 * @parms byte[]
	 * @return an Object
	 * @exception java.io.IOException, java.lang.ClassNotFoundException.
	 */
	public static NotificationData convertFromByteArray(byte [] byteArray)throws java.io.IOException, java.lang.ClassNotFoundException
	{
		// With notifications off the input is not read and a new, all-default object is returned.
		if (proactiveNotificationOn == false)
			return new TimerNotificationData();

		java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(byteArray);
		java.io.ObjectInputStream ois = new java.io.ObjectInputStream(bais);
		// Throws ClassCastException if the bytes hold another NotificationData subtype.
		return (TimerNotificationData) ois.readObject();
	}
    
}
