package com.belnonex.iflow.server.impl.notificationimpl;

/**
 * This class harbors the data for a Work Item notification.
 * It is used in conjunction with the NotificationEngine
 * and the NotificationEventDispatcher classes
 * 
 * The timestamp is set once, when the object is constructed.
 */
public class WINotificationData extends NotificationData {
    //work item data
    public long activityInstanceId;
    public long processInstanceId;
    public long workItemId;
    public String responsible;
    public String activityLabel;
    public String processInstanceLabel;
    public String processInstanceTitle;
    public long timeStamp;
    public long workItemState;
    public long priority;
    
	public String templateIdentifier;
	public String processDefinitionLabel;
    public boolean isGroupWI = false;

    /**
     * Constructor for Work Item notification.
     */
    public WINotificationData(){
        // The time is in milliseconds since the epoch, taken when the object is built, not when
        // the notification is sent.
        this.timeStamp = System.currentTimeMillis(); 
	}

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
        	oos.writeObject(obj);
        }
		catch(Exception e)
        {
            // Unlike the other data classes, this catches every Exception, runtime ones included,
            // and turns each into an IOException with only the original's text.
            throw new java.io.IOException(e.toString());
        }
        baos.close();
        // oos.close() flushes buffered object data into baos, so toByteArray must follow it.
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
        // With notifications off the input is not read, and the new object's timeStamp is the
        // current time.
        if (proactiveNotificationOn == false)
            return new WINotificationData();
        java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(byteArray);
        java.io.ObjectInputStream ois = new java.io.ObjectInputStream(bais);
        // Throws ClassCastException if the bytes hold another NotificationData subtype.
        return (WINotificationData) ois.readObject();
    }
}
