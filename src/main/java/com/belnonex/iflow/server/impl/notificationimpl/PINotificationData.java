package com.belnonex.iflow.server.impl.notificationimpl;

/**
 * This class harbors the data for a Process Instance notification.
 * It is used in conjunction with the NotificationEngine
 * and the NotificationEventDispatcher classes
 */
public class PINotificationData extends NotificationData {
    
	/**
	 * @element-type long
	 */
	public long procInstId;
	
	public String procInstLabel;
	/**
	 * @element-type int
	 */
	public int procInstState;
	public String procInstOwner;
	public String procInstInitiator;
	
	/**
	 * @element-type int
	 */
	public int priority;
	
	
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
			// Every failure here surfaces to the caller as a plain IOException that carries only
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
		// toByteArray must come after oos.close(), which pushes buffered object data into baos.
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
		if (proactiveNotificationOn == false)
			return new PINotificationData();

		// A null array fails before reading; bytes holding another NotificationData subtype raise
		// ClassCastException.
		java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(byteArray);
		java.io.ObjectInputStream ois = new java.io.ObjectInputStream(bais);
		return (PINotificationData) ois.readObject();
	}
    
	/**
	 * This function is used to get a string representation
	 *    of some of the data attributes of this object
	 * @return a string
	 */
	public String toString() 
	{
		// Unlike the other data classes, this also prints the inherited eventClass and eventType;
		// null strings print as "null".
		StringBuffer _ret = new StringBuffer("class com.belnonex.iflow.server.impl.notificationimpl.PINotificationData {");
		_ret.append("\n");
		_ret.append("int eventClass=");
		_ret.append(eventClass);
		_ret.append(",\n");
		_ret.append("int eventType=");
		_ret.append(eventType);
		_ret.append(",\n");
		_ret.append("long procInstId=");
		_ret.append(procInstId);
		_ret.append(",\n");
		// Label, owner and initiator are printed as stored, with no quoting or escaping.
		_ret.append("String procInstLabel=");
		_ret.append(procInstLabel);
		_ret.append(",\n");
		_ret.append("int procInstState=");
		_ret.append(procInstState);
		_ret.append(",\n");
		_ret.append("String procInstOwner=");
		_ret.append(procInstOwner);
		_ret.append(",\n");
		_ret.append("String procInstInitiator=");
		_ret.append(procInstInitiator);
		_ret.append(",\n");
		_ret.append("int priority=");
		_ret.append(priority);
		_ret.append("}");
		return _ret.toString();
	}
	
}
