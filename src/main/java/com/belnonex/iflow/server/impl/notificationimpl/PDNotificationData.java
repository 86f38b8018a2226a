package com.belnonex.iflow.server.impl.notificationimpl;

/**
 * This class harbors the data for a Process Definition notification.
 * It is used in conjunction with the NotificationEngine
 * and the NotificationEventDispatcher classes
 */
public class PDNotificationData extends NotificationData {
    
	/**
	 * @element-type long
	 */
	public long procDefId;
	
	public String procDefLabel;
	public String procDefOwner;
	/**
	 * @element-type int
	 */
	public int procDefState;
	/**
	 * @element-type int
	 */
	public int procDefMajorVersion;
	/**
    * @element-type int
    */
	public int procDefMinorVersion;
	
    
    /**
     * Converts the object passed in into a byte array
     * @parms Object
     * @return byte[]
     * @exception java.io.IOException.
     */
    public static byte[] convertToByteArray(NotificationData obj) throws java.io.IOException
    {
        // With proactive notification off, no serialization happens and the shared default bytes
        // are returned whatever obj holds.
        if (proactiveNotificationOn == false)
            return defaultNotificationBytes;

        java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
        java.io.ObjectOutputStream oos = new java.io.ObjectOutputStream(baos);
        try
        {
            // Any InvalidClassException or NotSerializableException is also an IOException; all
            // three are rethrown with only the original's text.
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
        // oos.close() flushes buffered object data into baos, so toByteArray must follow it;
        // closing baos first changes nothing.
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
            return new PDNotificationData();

        java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(byteArray);
        java.io.ObjectInputStream ois = new java.io.ObjectInputStream(bais);
        // Throws ClassCastException if the bytes hold another NotificationData subtype.
        return (PDNotificationData) ois.readObject();
    }
}
