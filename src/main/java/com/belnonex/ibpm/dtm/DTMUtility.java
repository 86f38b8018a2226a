package com.belnonex.ibpm.dtm;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.model.bpm.BPMBase;
import com.belnonex.iflow.model.bpm.BPMSession;
import com.belnonex.iflow.model.bpmcore.BPMSessionImpl;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;

import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Utility methods for logging in to the server and obtaining the document
 * repository.
 */

public class DTMUtility {

	/**
	 * ResourceBundle base name, looked up as iFlowClient.properties on the classpath.
	 */
	protected static String SESSION_PROPERTIES = "iFlowClient";
	static BPMSession bps;
	private static String userName;
	private static String password;
	private static String hostName;
	private static String ServerType;

	/**
	 * This method Returns a DocRepository instance for the iFlow Document
	 * Repository.
	 * 
	 * @return DocRepository Document Repository
	 * @throws Exception
	 */
	public static DocRepository getDocRepositoty() throws Exception {

		login();
		// Requires the session to be a BPMSessionImpl, since its _wfs field is read directly.
		WFSession wfSession = ((BPMSessionImpl) bps)._wfs;
		DMS dms = WFObjectFactory.getDMS(wfSession, userName, password);
		return WFObjectFactory.getDocRepository(dms);

	}

	protected static void login() throws Exception {

		Properties sessionProps = new Properties();

//		getting login properties from the session properties file
		try {
			ResourceBundle bundle = ResourceBundle
					.getBundle(SESSION_PROPERTIES);
			String key = null;
			String keyValue = null;
			// Copies every bundle key into the properties passed to getSession. Any lookup failure
			// is rethrown with the cause kept.
			Enumeration e = bundle.getKeys();
			while (e.hasMoreElements()) {
				key = (String) e.nextElement();
				keyValue = bundle.getString(key);
				sessionProps.setProperty(key, keyValue);
			}
		} catch (Exception e) {
			throw new Exception("Could not load session properties for initialisation of session",e);
		}
		
//		getting userName,password and hostName from the system environment
		try {
			ServerType = (BaseSystemEnvironment.vServerType);
			// "AE" takes the credentials from SystemEnvironment. Any other server type takes them
			// from the commonee SystemEnvironment.
			if (ServerType.equals("AE")) {			
				userName = (SystemEnvironment.vTWFServerUserName);
				password = (SystemEnvironment.vTWFServerPassword);
				hostName = (SystemEnvironment.vTWFServerHostName);				
			}	 else {				
				userName = (com.belnonex.iflow.commonee.SystemEnvironment.vServerUserName);
				password = (com.belnonex.iflow.commonee.SystemEnvironment.vServerPassword);
				hostName = (com.belnonex.iflow.commonee.SystemEnvironment.vServerHost);
			}
			
			// Overrides any HostName key read from the bundle.
			sessionProps.put("HostName", hostName);
			bps=BPMBase.getSession(userName,password,sessionProps);			

		} catch (ModelException e) {
			throw new Exception("Could not log in user: " + userName, e);
		}

	}

}
