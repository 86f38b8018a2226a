/*
 * Builds the email adapter, exports it for RMI, binds it under two names in an RMI registry,
 * starts its dispatcher thread and then marks the adapter ready. These steps must run in this
 * order, because the ready flag is set only after binding and the dispatcher start both succeed.
 * An empty adapter name, a registry bind failure or any other exception except IOException ends
 * the method with EMAILADAPTER_INITIALIZATION_FAILED.
 */
package com.belnonex.iflow.notificationadapters.emailadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.EmailOperationFailed;
import com.belnonex.iflow.notificationadapters.emailadapter.Env;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.IOException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.Hashtable;

import javax.rmi.PortableRemoteObject;

/**
 * TransportFactory 
 */
public class TransportFactory
{
	private static Hashtable emailAdapterIds = new Hashtable();
	
	// Create DebugLog object for class TransportFactory
	private static DebugLog dLog = new DebugLog("TransportFactory");

	public static void run()
	{
	}

	/**
	 * Create the Email Adapter, register it with the RMI naming service and start its dispatcher thread.
	 * 
	 * @param name	Adapter name
	 * @param iniFile	Ini file
	 */
	public static EmailAdapterImpl createEmailAdapter(String name, String iniFile) throws EmailOperationFailed
	{
		EmailAdapterImpl emailAdapterImpl = null;

	    try
	    {
            emailAdapterImpl = new EmailAdapterImpl(name, iniFile);
            // An empty adapter name means the adapter is not configured, which is reported through
            // the else branch.
            if(emailAdapterImpl != null && !Env.sysEnv.vSMTPAdapterName.equals(""))
            {
                // Export the adapter for remote calls
                PortableRemoteObject.exportObject(emailAdapterImpl);

                // The registry host defaults to the server host. When the adapter host differs, a
                // local registry is created on the RMI port and the adapter host is used only if
                // that creation succeeds; otherwise the failure is just traced.
                String vSMTPAdapterHost = Env.sysEnv.vTWFServerHostName;
                if( !Env.sysEnv.vSMTPAdapterHost.equals(vSMTPAdapterHost) )
                {
                    // create registry; on failure keep the server host
                    try
                    {
                        LocateRegistry.createRegistry(Env.sysEnv.vRMIPort);
                        vSMTPAdapterHost = Env.sysEnv.vSMTPAdapterHost;
                    }
                    catch (RemoteException ex)
                    {
                        if (DebugLog.TRACE_INF)
                            dLog.prn("createEmailAdapter: " + ex);
                    }
                }

                // Create URL string
	            String vAdapterURL = "rmi://" + vSMTPAdapterHost + ":" + Env.sysEnv.vRMIPort + "/" + Env.sysEnv.vSMTPAdapterName;
	            String newname = vAdapterURL + "Version=" +Env.sysEnv.vVersion + ",Build=" + Env.sysEnv.vBuild;
	            boolean started = false;
	            // The body runs once: both rebinds succeeding sets started, and a RemoteException
	            // from either one throws.
	            while (!started)
	            {
	                try
	                {
	                    // Register it with the naming service
                        Naming.rebind(vAdapterURL, emailAdapterImpl);
                        Naming.rebind(newname, emailAdapterImpl);
                        started = true;
	                }
	                catch (RemoteException e)
	                {
	                    if(DebugLog.TRACE_INF)
	                        dLog.prn("createEmailAdapter: " + e);
	                    throw new EmailOperationFailed(ErrorMessage.EMAILADAPTER_INITIALIZATION_FAILED, e);
                    }
	            }

	            // Start EmailDispatcher thread
                emailAdapterImpl.startEmailDispatcher();

                // SMTPAdapterReady is static, so the flag isReady reports is shared by all adapter
                // instances.
                emailAdapterImpl.SMTPAdapterReady = true;
            }
            else
            {
                EmailOperationFailed sof = new EmailOperationFailed(ErrorMessage.EMAILADAPTER_INITIALIZATION_FAILED, "Not specified or creation failed");
                dLog.prn(DebugLog.ERR, "createEmailAdapter: "+sof);
                throw sof;
            }
        }
        catch(IOException ce)
        {
            // An IOException, such as the dispatcher failing to connect to the SMTP host, is only
            // logged. The method then returns the adapter with the ready flag still false.
            dLog.prn(DebugLog.ERR, "createEmailAdapter: "+ce);
        }
	    catch(Exception e)
	    {
            dLog.prn(DebugLog.ERR, "createEmailAdapter: "+e);
	        // All other exceptions, including those thrown inside the try, are wrapped as
	        // EMAILADAPTER_INITIALIZATION_FAILED.
	        EmailOperationFailed edpw = new EmailOperationFailed(ErrorMessage.EMAILADAPTER_INITIALIZATION_FAILED, e);
	        throw edpw;
	    }
		return emailAdapterImpl;
	}
	
	
}
