package com.belnonex.iflow.server.impl.notificationimpl;

/**
 * This class harbors the data for an Activity notification.
 * It is used in conjunction with the NotificationEngine
 * and the NotificationEventDispatcher classes
 */
public class AINotificationData extends NotificationData {
    
    /**
    * @element-type long
    */
    public long activityInstanceId;
    /**
    * @element-type long
    */
    public long processInstanceId;
    /**
    * @element-type long
    */
    public long activityInstanceState;
    
    
    /**
     * Converts the object passed in into a byte array
     * @parms Object
     * @return byte[]
     * @exception java.io.IOException.
     */
    public static byte[] convertToByteArray(NotificationData obj) throws java.io.IOException
    {
        // With proactive notification off, no serialization happens and every caller gets the same
        // shared default bytes, whatever obj holds.
        if (proactiveNotificationOn == false)
            return defaultNotificationBytes;
                
        // The stream header is written when the ObjectOutputStream is built, so even a failed
        // writeObject leaves bytes in baos; they are discarded because the method throws.
        java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
        java.io.ObjectOutputStream oos = new java.io.ObjectOutputStream(baos);
        try
        {
            oos.writeObject(obj);
        }
        catch(java.io.InvalidClassException e1)
        {
            // Each failure is rethrown as a plain IOException carrying only the original's text,
            // so callers cannot tell the subtypes apart or reach the original exception.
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
        // oos.close() flushes buffered object data into baos, so toByteArray must run after it;
        // closing baos first has no effect on a ByteArrayOutputStream.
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
        // With notifications off the input is ignored and a new, all-default object is returned,
        // so a null or empty array is accepted here.
        if (proactiveNotificationOn == false)
            return new AINotificationData();

        java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(byteArray);
        java.io.ObjectInputStream ois = new java.io.ObjectInputStream(bais);
        // Throws ClassCastException if the bytes hold another NotificationData subtype; a null
        // array fails before reading, and a truncated one fails in the stream constructor.
        return (AINotificationData) ois.readObject();
    }
    
    /**
     * This function is used to get a string representation
     *    of some of the data attributes of this object
     * @return a string
     */
    public String toString() 
	{
		// Lists only the three ids and the state; the inherited eventClass and eventType are left
		// out.
		StringBuffer _ret = new StringBuffer("class com.belnonex.iflow.server.impl.notificationimpl.AINotificationData {");
		_ret.append("\n");
		_ret.append("long actInstId=");
		_ret.append(activityInstanceId);
		_ret.append(",\n");
		_ret.append("long procInstId=");
		_ret.append(processInstanceId);
		_ret.append(",\n");
		_ret.append("long actInstState=");
		_ret.append(activityInstanceState);
		_ret.append("}");
		return _ret.toString();
	}
}
