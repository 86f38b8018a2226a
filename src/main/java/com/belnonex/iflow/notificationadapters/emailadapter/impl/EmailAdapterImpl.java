package com.belnonex.iflow.notificationadapters.emailadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.Queue;
import com.belnonex.iflow.common.exceptions.EmailOperationFailed;
import com.belnonex.iflow.notificationadapters.emailadapter.intf.EmailAdapter;
import com.belnonex.iflow.server.impl.globalnotification.EmailMessage;

import java.io.IOException;
import java.rmi.RemoteException;

/**
 * EmailAdapterImpl
 */
public class EmailAdapterImpl implements EmailAdapter
{
    public Queue msgQueue;
    public static boolean SMTPAdapterReady = false;

	// Create DebugLog object for class EmailAdapterImpl
	public static DebugLog dLog = new DebugLog("EmailAdapterImpl");
    /**
     * Constructor
     */
    public EmailAdapterImpl(String name, String iniFile) throws IOException
    {
        msgQueue = new Queue();
    }

    /**
     * Method responsible for starting email dispatcher thread
     */
	public void startEmailDispatcher() throws IOException, EmailOperationFailed
	{
        Thread emaildispatcher = new Thread(new EmailDispatcher(this));
		emaildispatcher.start();
	}
    
    /**
     * SendEmail method. Is called from rmi client, adds email to message queue
     * 
     * @param messageStruct   Message struct. Filled by rmi client, and read by the thread inside EmailDispatcher 
     */
	public void sendEmail(EmailMessage messageStruct)
            throws RemoteException, EmailOperationFailed
	{
		if(DebugLog.TRACE_INF)
		{
			dLog.prn("Send email. Subject: "+messageStruct.subject);
		}
        
		msgQueue.append(messageStruct);
	}

    /**
     * Is Ready method. Is called from rmi client to check if adapter is ready to receive communication.
     * 
     * @return true if SMTPAdapterReady is true; false otherwise.
     *         SMTPAdapterReady is set to true after createEmailAdapter is successfully executed.
     */
    public boolean isReady() throws RemoteException, EmailOperationFailed
    {
        return SMTPAdapterReady;
    }
 
    /**
     * Sets the debug filter level
     *
     * @param  level Required debug filter level
     */
    public void setDebugLevel(int level, String name, String adapter)
            throws RemoteException
    {
        DebugLog.setDebugLevel(level, name, adapter);

        // Trace
        dLog.prn(DebugLog.AUDIT, "setDebugLevel: " + level + " " + name + " " + adapter);
    }
}
