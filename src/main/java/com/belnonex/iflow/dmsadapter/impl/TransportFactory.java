package com.belnonex.iflow.dmsadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.DmsOperationFailed;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.File;
import java.lang.reflect.Constructor;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.rmi.PortableRemoteObject;

/**
 * Creates the RMI DmsAdapterImpl and publishes to the centralized repository.
 */
public class TransportFactory {
		
	static private DebugLog dLog = new DebugLog("TransportFactory");
	/**
	 * Maps a Long client id to its exported DmsSession; filled by createDmsSession and emptied by
	 * destroyDmsSession.
	 */
	private static Hashtable dmsSessionIds = new Hashtable();
	/**
	 * Loaded on the first createDmsSession call and reused for later ones.
	 */
	private static Class dmsImplClass = null;	
	
    /**
     * Creates and exports a DmsAdapterImpl object using the specified transport, and
	 * publishes it into the centralized repository.
     *      
     * @throws DmsOperationFailed if an error occurend during DmsAdapter publication
     */		
	public static void createDmsAdapter() throws DmsOperationFailed {

		try {
			dLog.prn(DebugLog.AUDIT, ErrorMessage.TRANSPORT_TYPE_RMI, ""+Env.sysEnv.vRMIPort);

			// Ensure all preconditions are satisfied before creating DmsAdaptere
			if (!Env.sysEnv.vDMSFileSeparator.equals("\\") && !Env.sysEnv.vDMSFileSeparator.equals("/")){

				// Only a backslash or a forward slash is accepted; any other separator stops
				// startup.
				throw new DmsOperationFailed(ErrorMessage.DMSADAPTER_INITIALIZATION_FAILED, 
					"DMSFileSeparator="+ Env.sysEnv.vDMSFileSeparator + " is invalid.");
			}

            // A separator that does not match the host OS is only logged as a warning; startup
            // continues.
            String osName = System.getProperty("os.name");

            //Warn when the separator does not match the OS
            if (osName.startsWith("Windows")) {
                if (!Env.sysEnv.vDMSFileSeparator.equals("\\")) {
                    dLog.prn(DebugLog.WRN, ErrorMessage.FILE_SEPARATOR_ENVIRONMENT,"DMSFileSeparator="+ Env.sysEnv.vDMSFileSeparator);
                    dLog.prn(DebugLog.WRN, ErrorMessage.FORMS_AND_ATTACHMENTS_MAY_FAIL);
                }
            }else{
                if (!Env.sysEnv.vDMSFileSeparator.equals("/")) {
                    dLog.prn(DebugLog.WRN, ErrorMessage.FILE_SEPARATOR_ENVIRONMENT,"DMSFileSeparator="+ Env.sysEnv.vDMSFileSeparator);
                    dLog.prn(DebugLog.WRN, ErrorMessage.FORMS_AND_ATTACHMENTS_MAY_FAIL);
                }
            }


			if (Env.sysEnv.vDMSRoot == null) {
				throw new DmsOperationFailed(ErrorMessage.DMSADAPTER_INITIALIZATION_FAILED, "DMSRoot setting not specified.");
			}

			// We know that DMSRoot is defined, check the file system whether the 
			// root exists
			String dmsRootPath = Env.sysEnv.vDMSRoot;
			StringTokenizer tok = new StringTokenizer(dmsRootPath, ",");
			String token = null;
			while(tok.hasMoreTokens()) {
			    token = tok.nextToken().trim();

			    //check if dmsroot has http:// or db:// tag
			    if (token.toUpperCase().startsWith("HTTP://") || token.toUpperCase().startsWith("DB://")) 
			    {
			      //do not do any checking
			    }else {

  			    File root = new File(token);
  			    // The mkdirs result is ignored; the exists() check decides, so a root that already
  			    // exists passes as well as a newly created one.
  			    root.mkdirs();
  				if (!root.exists()) {
  					throw new DmsOperationFailed(ErrorMessage.DMSADAPTER_INITIALIZATION_FAILED, "Unable to create or find DMS root directories: "+token);
  				}
			    }
			}

			DmsAdapterImpl dmsAdapterImpl = new DmsAdapterImpl();
			PortableRemoteObject.exportObject(dmsAdapterImpl);

			String registryHost = Env.sysEnv.vTWFServerHostName; 
			// When the adapter host differs from the server host, a registry is created locally on
			// the RMI port and the name is bound on the adapter host; if creation throws
			// RemoteException, registryHost stays the server host.
			if (!Env.sysEnv.vTWFDDAdapterHost.equals(registryHost)) {
				try {
				    LocateRegistry.createRegistry(Env.sysEnv.vRMIPort);
					registryHost = Env.sysEnv.vTWFDDAdapterHost;
				} catch (RemoteException e) {
					if (DebugLog.TRACE_INF)
						dLog.prn("createDmsAdapter: " + e);
				}
			} 

			String dmsAdapterRmiName = "rmi://" + registryHost + ":" + Env.sysEnv.vRMIPort + "/" + Env.sysEnv.vDMSAdapterName;
			boolean retry = false;

			// The loop body runs once: success sets retry to true, and a RemoteException is
			// rethrown to the outer catch.
			while (!retry) {	
				try {
                    
					Naming.rebind(dmsAdapterRmiName, dmsAdapterImpl);
					retry = true;
				} catch (RemoteException e) {
					if (DebugLog.TRACE_INF)
						dLog.prn("createDmsAdapter: " + e);   
					throw e;
				}
			}
		}
        catch(Exception e) 
        {
			// Every exception, including a DmsOperationFailed thrown above, is wrapped again as an
			// initialization failure.
			DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.DMSADAPTER_INITIALIZATION_FAILED, e);
			dLog.prn(DebugLog.ERR, "createDmsAdapter: " + sof);
			throw sof;
        }
		
	}

	/**
	 * Create a DMS session with the RMI transport
	 */
	public static DmsSession createDmsSession(long clientId, String userId, String password) throws DmsOperationFailed {

		DmsSession dmsSessionIntf = null;
						
		try {

		    if (dmsImplClass == null) {
	            // The class must have a public (long, String, String) constructor, otherwise
	            // getConstructor throws and the call fails.
	            dmsImplClass = Class.forName(SystemEnvironment.vDmsImplClass);
		    }

			Class[] paramTypes = new Class[] { long.class, String.class, String.class };
	        Constructor dmsImplConst = dmsImplClass.getConstructor(paramTypes);

	        Object[] initAgrs = new Object[] { new Long(clientId), userId, password };
	        dmsSessionIntf = (DmsSession) dmsImplConst.newInstance(initAgrs);

	        if (dmsSessionIntf == null) {
				DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.DMSADAPTER_INITIALIZATION_FAILED, "null");
				dLog.prn(DebugLog.ERR, "createDmsSession: " + sof);
				throw sof;
	        }
	        
            // Port 0 lets RMI choose an anonymous port; the session is stored only after export
            // succeeds.
            UnicastRemoteObject.exportObject(dmsSessionIntf, 0); 
	        // A second session for the same client id replaces the earlier entry in the table.
	        dmsSessionIds.put(new Long(clientId), dmsSessionIntf);

	        return dmsSessionIntf;
    		
		} catch(Exception e){
			DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.DMSADAPTER_INITIALIZATION_FAILED, e);
			dLog.prn(DebugLog.ERR, "createDmsSession: " + sof);             
			throw sof;
		}         
 
	}

	/**
	 * Destroys a DMS session. 
	 */
	public static void destroyDmsSession(long clientId) throws DmsOperationFailed {
						
		Long id = new Long(clientId);
		DmsSession dmsSessionIntf;
		
		try{
			
    		dmsSessionIntf = (DmsSession)dmsSessionIds.remove(id);
            // With force set to true the object is unexported even if remote calls on it are still
            // in progress.
            UnicastRemoteObject.unexportObject(dmsSessionIntf, true); 
            dmsSessionIntf = null;
		} catch(Exception e){ 
	 		DmsOperationFailed sof = new DmsOperationFailed(ErrorMessage.LOGOUT_FAILED, e);
			dLog.prn(DebugLog.ERR, "destroyDmsSession: " + sof);
			throw sof;
		}	
	}

}
