package com.belnonex.iflow.model.wfcore.ee;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.Queue;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.wfcore.JmsNtfxAdapterEE;
import com.belnonex.iflow.model.wfcore.ProcessInstanceProxy;
import com.belnonex.iflow.serveree.intf.UserAgentServiceSH;
import com.belnonex.iflow.serveree.intf.UserAgentServiceSR;

import java.applet.Applet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

public class ModelConnector
{
	protected static final String NOTIFICATIONTHREAD = "NumberOfDispatcherThread";	// name of the key in the properties file (associated value is the
							// maximum number of dispatcher allowed)
	private static final String _serverNameSuffix = "Flow"; // suffix of the server name
	
	private static final String TRANSPORTTYPEKEY = "TWFTransportType";// key in properties file containing transport type
												  
	// key in properties file containing the proxy cache size
	private static final String PROXYCACHESIZEKEY = "ProxyCacheSize";	

	// propert key namings for RMI
	private static final String RMINAMINGPROVIDERKEY = "java.naming.provider.url";
	private static final String RMINAMINGFACTORYKEY = "java.naming.factory.initial";


	// Client Properties File name (resource name) containing all the properties specific to the client
	private static final String CLIENT_PROPERTIES_FILES = "iFlowClient";
	
	private final static String AUTO_RECONNECT = "iFlowAutoReconnect";
	public static int SERVER_RECONNECT_CNTR = 30;
	
	private static Hashtable ctxtTable = new Hashtable(); // list of context

	public static boolean autoReconnect = true;

	/**
	 *  Resolve the properties applicable for connection to the server
	 *  @param applet applet object containing the properties for use with applets
	 *  @param props properties object containing the properties for use with application
	 *  @return properties filled with corresponding values.
	 *  @exception com.belnonex.iflow.model.util.WFInternalException
	 */
	protected static synchronized Properties resolveProperties(Applet applet, Properties props, String[] objectIDs) throws WFInternalException
	{
		Log.println(2, "resolveProperties(" + applet + ", " + (props == null ? null : props.keySet()) + ", " + objectIDs + ")");
		// the type of platform is set to EE
		
		SystemEnvironment.vServerType="EE";
            	
		int NTFX_DISPATCHER_THREADS_DEFAULT = 1;

		int dispThrdNo = NTFX_DISPATCHER_THREADS_DEFAULT;
												  
		if(applet == null)
		{ // is an application
				if( props == null)
					props = loadProperties();

		}
		else
		{ // is an applet
			if(props == null)
				props = new Properties();
			try
			{
				// Properties rejects null values, so a missing NamingProvider, NamingProviderURL,
				// JmsFactory, topic or UserAgentServiceName parameter throws here and is reported
				// as 18801. The other parameters are guarded by null checks.
				props.put("NamingProvider", applet.getParameter("NamingProvider"));
				props.put("NamingProviderURL", applet.getParameter("NamingProviderURL"));
				
				String value = null;
				
				// JMS naming properties are added when present
				String temp = applet.getParameter("JmsNamingProvider");
				String temp1 = applet.getParameter("JmsNamingProviderURL");
				if (temp != null)
					props.put("JmsNamingProvider", temp);
				if (temp1 != null)
					props.put("JmsNamingProviderURL", temp1);
				
				String jmsSp = applet.getParameter("JMSSpecifications");
				
				// set the JMS specification version to JMS1.0 if not explicitly set
				
				if(jmsSp == null)
					jmsSp = "JMS1.0";
				
				props.put("JMSSpecifications", jmsSp);
				
				props.put("JmsFactory", applet.getParameter("JmsFactory"));
				props.put("JmsNotificationTopic", applet.getParameter("JmsNotificationTopic"));
				props.put("JmsSQNotificationTopic", applet.getParameter("JmsSQNotificationTopic"));

				props.put("UserAgentServiceName", applet.getParameter("UserAgentServiceName"));

				value=applet.getParameter("AutheticationType");
				if(value !=null)
					props.put("AutheticationType",value);
				
				value=applet.getParameter("AuthenticationUser");
				if(value !=null)
					props.put("AuthenticationUser",value);

				value=applet.getParameter("AuthentictionPassword");
				if(value !=null)
					props.put("AuthentictionPassword",value);

				value=applet.getParameter(ModelConnector.NOTIFICATIONTHREAD);
				if(value != null)
				{
					// The value is parsed before it is stored, so a non-numeric thread count fails
					// the whole resolution with 18801.
					dispThrdNo = Integer.parseInt(value);
						props.put(ModelConnector.NOTIFICATIONTHREAD,value);
				}
				else props.put(ModelConnector.NOTIFICATIONTHREAD,NTFX_DISPATCHER_THREADS_DEFAULT+"");

				value=applet.getParameter("UrlSeparator");	
				if(value !=null)
					props.put("UrlSeparator",value);					

				value=applet.getParameter(ModelConnector.AUTO_RECONNECT);
				if(value !=null)
				{
					props.put(ModelConnector.AUTO_RECONNECT,value);
					// Boolean.valueOf is true only for "true", ignoring case, so any other text
					// turns reconnecting off. Without the parameter the flag keeps its previous
					// value.
					autoReconnect = Boolean.valueOf(value.trim()).booleanValue();
				}						

				value=applet.getParameter(ModelConnector.PROXYCACHESIZEKEY);
				if(value !=null)
					props.put(ModelConnector.PROXYCACHESIZEKEY,value);
					
					
				String serverReconnect = applet.getParameter("ServerReconnectCounter");
				if(serverReconnect!=null)
				{
					props.put("ServerReconnectCounter", serverReconnect);

				}


				// Notification stays enabled unless the parameter says otherwise.
				value=applet.getParameter("DisableNotification");
				if(value != null)
						props.put("DisableNotification",value);
				else	props.put("DisableNotification","false");

			}
			catch(Exception e)
			{
				WFInternalException sof =  new WFInternalException (ErrorMessage.INITIALIZE_FAILED, e);
				Log.println(0, "ModelConnector.init: " + sof);
				throw sof;
			}
		}
		// apply the proxy cache size if it is set
		try
		{
                         String cacheSize = null ;
			cacheSize = props.getProperty(ModelConnector.PROXYCACHESIZEKEY);
                                               // A missing key gives parseInt(null), which throws
                                               // like a non-numeric value does; the empty catch
                                               // then keeps the previous cache limits. A value of
                                               // 100 gives a maximum of 100 and a minimum of 50,
                                               // and 7 gives 7 and 3 because of integer division.
                                               int cacheSizeValue = Integer.parseInt(cacheSize);
                                               ProcessInstanceProxy.MAX_NUMBER_OF_STRUCT = cacheSizeValue;
                                               ProcessInstanceProxy.MIN_NUMBER_OF_STRUCT = cacheSizeValue/2;
		}
		catch(Exception e)
		{
		}
		// apply the server reconnect counter if it is set
		try
		{
			String serverReconnect = props.getProperty("ServerReconnectCounter");
			// If the counter is missing or not numeric, the exception is swallowed and the counter
			// keeps its current value, initially 30.
			SERVER_RECONNECT_CNTR = Integer.parseInt(serverReconnect);			
		}
		catch(Exception e)
		{
		}

		return props;
	}

	static Class userAgentServiceSHClass; // cached class of the UserAgentService home

	/**
	 *  Get UserAgentService server stub from the server.
	 *  @param server name of the service for which the proxy is requested.
	 *  @param props properties used to connect to the server, used internally.
	 *  @param uasp the proxy which will be filled with the server stub.
	 *  @exception com.belnonex.iflow.model.util.WFInternalException
	 */ 
	protected static synchronized void resolveServer(String server,Properties props,UserAgentServiceProxyImpl uasp) throws WFInternalException
	{
		Log.println(2, "resolveServer()");
		Object obj;
	
		UserAgentServiceSH uaServiceSH = null;
		UserAgentServiceSR uasr = null;
		
		obj = null;
		// obtain the naming context
		try
		{
			String [] servers = null;
			String url = null;

			// Contexts are keyed by provider URL. When the server name is not a key,
			// getListOfServers rebuilds the whole table and the first key is used. Hashtable key
			// order is unspecified, so any reachable URL may come first.
			Context initContext = (Context) ctxtTable.get(server);

			if( initContext == null){
				// Fail-over if server is not available
				
				servers = getListOfServers(props);
				// try the first available server
				url = servers[0];
				initContext = (Context) ctxtTable.get(url);

				if(initContext == null)
				{
					WFServerException sof =  new WFServerException (ErrorMessage.BIND_TO_SERVER_FAILED, url);
					throw sof;
				}
			}

			// obtain the iFlow service home from naming service
			String str = props.getProperty("UserAgentServiceName");
			try
			{
				obj = initContext.lookup(str);
			}
			catch(Exception lookUpException)
			{
				// The table is rebuilt only if that has not already happened in this call. The
				// retry then uses the first key of that list.
				try
				{
					//Reconnect process
					if(servers == null)
					{
						servers = getListOfServers(props);
					}
					initContext = (Context) ctxtTable.get(servers[0]);
					if(initContext == null)
					{
						WFServerException sof =  new WFServerException (ErrorMessage.BIND_TO_SERVER_FAILED, url);
						throw sof;
					}

					obj = initContext.lookup(str);
				}
				catch(Exception retryLookUpException)
				{
					throw retryLookUpException;
				}

			}

			// The home class is loaded once and cached. This method is synchronized, so the lazy
			// assignment happens under the class lock. A missing class surfaces as
			// NoClassDefFoundError, which is not caught by the Exception handler below.
			uaServiceSH = (UserAgentServiceSH)PortableRemoteObject.narrow(obj, userAgentServiceSHClass == null ? (userAgentServiceSHClass = ModelConnector.classForName("com.belnonex.iflow.serveree.intf.UserAgentServiceSH")) : userAgentServiceSHClass);
			// obtain the iFlow service reference from iFlow server

			uasr = uaServiceSH.create();

			if (uasr == null){
				WFServerException sof =  new WFServerException (ErrorMessage.BIND_TO_SERVER_FAILED, "Server UserAgentService");
				throw sof;
			}
		}
		catch (Exception e)
		{
			WFInternalException wie =  new WFInternalException (e, ErrorMessage.CONNECTION_TO_SERVER_FAILED, server);
			Log.println(0, "ModelConnector.resolveServer: " + e);
			throw wie;
		}

		// This is reached only after a non-null reference was created, so on any failure the proxy
		// keeps its previous wrapped object.
		uasp.setWrappedObject(uasr);

	}

	/**
	 *  implementation for hook method of populating the proxy.
	 *  @param props properties used to connect to the server, used internally.
	 *  @param objectID consists of the naming of the server, the next available String is the external naming
	 *  @exception com.belnonex.iflow.model.util.ModelInternalException
	 */
	protected void setServerIOR(Properties props,String objectID) throws ModelInternalException {}

	protected static String[] getListOfServers(Properties props) throws Exception
	{
		Log.println(2, "getListOfServers()");
	
		populateCtxt(props);
		int size = ctxtTable.size();
		if( size > 0)
		{
			String[] servers = new String[size];
			Enumeration keys = ctxtTable.keys();
			
			// now we build the list
			for(int i = 0; i < size; i++)
				servers[i] = (String)keys.nextElement();
			return servers;
		}
		else
			return new String[]{"NO SERVER IS AVAILABLE"};
	}	

	/**
	 * A null adapter is ignored.
	 */
	protected static synchronized void destroyNtfxAdapter(JmsNtfxAdapterEE jmsListener)
	{
		if(jmsListener != null)
		{
			jmsListener.closeConnection();
			}
	}

	protected static synchronized JmsNtfxAdapterEE[] createNtfxAdapter(Properties props, Queue[] eventQ  ) throws WFInternalException
	{
		Log.println(2, "createNtfxAdapter()");
		// Both notification topics are always created, so eventQ needs at least two entries. With
		// fewer, the index error is reported as 11000. With more, the extra slots stay null.
		JmsNtfxAdapterEE [] jmsListener = new JmsNtfxAdapterEE[eventQ.length];
		try 
		{
			String ntfxTopic = props.getProperty("JmsNotificationTopic");
			jmsListener[0] =  new JmsNtfxAdapterEE(props,ntfxTopic,eventQ[0]  );

			String sqNtfxTopic = props.getProperty("JmsSQNotificationTopic");
			jmsListener[1] =  new JmsNtfxAdapterEE(props,sqNtfxTopic,eventQ[1] );

			return jmsListener;
		}
		catch (Exception e)
		{
			WFInternalException sof =  new WFInternalException (ErrorMessage.CREATE_NTFXADAPTER_FAILED, e);
			Log.println(0, "ModelConnector.createNtfxAdapter: " + sof);
            // An IflowException is rethrown through the one-argument constructor instead of as
            // 11000, but the 11000 form is still logged.
            if (e instanceof IflowException)
                throw new WFInternalException(e);
			throw sof;
		}
	}

	private static Properties loadProperties() throws WFInternalException
	{
		Log.println(2, "loadProperties()");

		java.util.Enumeration sElements = null;

		Properties envProps = new Properties();
		ResourceBundle sysSettings =  null;
		try
		{
			sysSettings = ResourceBundle.getBundle(ModelConnector.CLIENT_PROPERTIES_FILES);
			sElements = sysSettings.getKeys();
		
			// An empty bundle is an error, and the check at 379 rethrows it as is so it keeps code
			// 10219 and is not wrapped a second time.
			if(!sElements.hasMoreElements())
			{
				WFInternalException sof =  new WFInternalException (ErrorMessage.COULD_NOT_FIND_OR_READ_IFLOW_PROPERTIES);
				throw sof;
			}

			// Print all the properties retrieved from the property file (the password is masked).
			while(sElements.hasMoreElements())
			{
				String key = (String) sElements.nextElement();
				// The password value is masked so it never reaches the log.
				String shownValue = key.trim().equalsIgnoreCase("AuthentictionPassword") ? "****" : sysSettings.getString(key.trim());
				Log.println(2, "Read Property : " + key + " & value = " + shownValue);
			}
		}
		catch (Exception e)
		{
			WFInternalException sof =  new WFInternalException(ErrorMessage.COULD_NOT_FIND_OR_READ_IFLOW_PROPERTIES, e);
			Log.println(0, "ModelConnector.loadProperties: " + sof);
			if(e instanceof WFInternalException)
				throw (WFInternalException)e;
			throw sof;
		}
			
		try
		{
			envProps.put("NamingProvider", sysSettings.getString("NamingProvider"));
			envProps.put("NamingProviderURL", sysSettings.getString("NamingProviderURL"));

			// JMS naming properties are added when present
			String temp = isKeyPresent(sysSettings.getKeys(), "JmsNamingProvider") ? sysSettings.getString("JmsNamingProvider") : null;
			// ResourceBundle.getString throws for a missing key, so every key read here without
			// isKeyPresent must exist in the bundle, or loading fails with 10540.
			String temp1 = isKeyPresent(sysSettings.getKeys(), "JmsNamingProviderURL") ? sysSettings.getString("JmsNamingProviderURL") : null;
			if (temp != null)
				envProps.put("JmsNamingProvider", temp);
			if (temp1 != null)
				envProps.put("JmsNamingProviderURL", temp1);
			envProps.put("JMSSpecifications",sysSettings.getString("JMSSpecifications"));
			envProps.put("JmsFactory",sysSettings.getString("JmsFactory"));
			envProps.put("JmsNotificationTopic",sysSettings.getString("JmsNotificationTopic"));
			envProps.put("JmsSQNotificationTopic",sysSettings.getString("JmsSQNotificationTopic"));
			envProps.put("UserAgentServiceName",sysSettings.getString("UserAgentServiceName"));
			/*
			 * Read the optional authentication properties:
			 * AutheticationType, AuthenticationUser, AuthentictionPassword
			 */

			// Read AutheticationType
			String value = null;
			// Each check needs a fresh enumeration, because isKeyPresent consumes the one it is
			// given.
			if (isKeyPresent(sysSettings.getKeys(), "AutheticationType"))
			{
				envProps.put("AutheticationType",sysSettings.getString("AutheticationType"));
			}
			
			// Read AuthenticationUser
			if (isKeyPresent(sysSettings.getKeys(), "AuthenticationUser"))
			{
				envProps.put("AuthenticationUser",sysSettings.getString("AuthenticationUser"));
			}

			// Read AuthentictionPassword
			if (isKeyPresent(sysSettings.getKeys(), "AuthentictionPassword"))
			{
				envProps.put("AuthentictionPassword",sysSettings.getString("AuthentictionPassword"));
			}

			if (isKeyPresent(sysSettings.getKeys(), ModelConnector.NOTIFICATIONTHREAD))
			{
				envProps.put(ModelConnector.NOTIFICATIONTHREAD,sysSettings.getString(ModelConnector.NOTIFICATIONTHREAD));
			}
			else{
				envProps.put(ModelConnector.NOTIFICATIONTHREAD, "1");
			}
			if (isKeyPresent(sysSettings.getKeys(), "DeployMessageDrivenBeans"))
			{
				envProps.put("DeployMessageDrivenBeans",sysSettings.getString("DeployMessageDrivenBeans"));
			}
			if(isKeyPresent(sysSettings.getKeys(), "UrlSeparator"))
				envProps.put("UrlSeparator",sysSettings.getString("UrlSeparator"));

			if (isKeyPresent(sysSettings.getKeys(), ModelConnector.AUTO_RECONNECT))
			{
				String tmpVal=sysSettings.getString(ModelConnector.AUTO_RECONNECT);
				envProps.put(ModelConnector.AUTO_RECONNECT,tmpVal);
				autoReconnect = Boolean.valueOf(tmpVal.trim()).booleanValue();
			}

			if (isKeyPresent(sysSettings.getKeys(), "DisableNotification"))
			{
				envProps.put("DisableNotification",sysSettings.getString("DisableNotification"));
			}
			else
				envProps.put("DisableNotification","false");

		}
		catch (Exception e)
		{
			WFInternalException sof =  new WFInternalException(ErrorMessage.INVALID_VALUE_IN_IFLOW_PROPERTIES, e);
			Log.println(0, "ModelConnector.loadProperties: " + sof);
			throw sof;
		}
		return envProps;
	}

	/**
	 * A missing value throws 10228 with the property name as parameter 0.
	 */
	private static String getRequiredProperty(Properties prop, String name) throws ModelException
	{
		String res = prop.getProperty(name);
		if(res == null)
		{
			ModelException me = new ModelException(ErrorMessage.PROPERTI_MISSING_IN_PROPERTIES_LIST);
			me.setParam(0, name);
			throw me;
		}
		return res;
	}

	/**
	 * Populates the context table with one naming context per provider URL;
	 * the table is used by the later lookups.
	 */
	private static void populateCtxt(Properties props) throws Exception
	{
	    Properties p = new Properties();
	    
	    // The table is rebuilt from scratch, so a URL that fails on this call drops out even if it
	    // worked before.
	    ctxtTable.clear();
	    
	    String naming = getRequiredProperty(props, "NamingProvider");
		p.put(Context.INITIAL_CONTEXT_FACTORY, naming);

		String authenticationType = props.getProperty("AutheticationType");
		String principal = props.getProperty("AuthenticationUser");
		String credential = props.getProperty("AuthentictionPassword");
		// Security settings are passed only when type, user and password are all present.
		// Otherwise the context is created without them.
		if(authenticationType != null && principal != null && credential != null)
		{
			p.put(Context.SECURITY_AUTHENTICATION, authenticationType);
			p.put(Context.SECURITY_PRINCIPAL, principal);
			p.put(Context.SECURITY_CREDENTIALS, credential);
		}
		String urls = getRequiredProperty(props, "NamingProviderURL");

		String urlSeparator = props.getProperty("UrlSeparator");

		String errMsg = "Please check URL: if " + urls + " is correct and Server is running. reason:";

		// With no separator the whole value is one URL. It gets two attempts, and the second
		// failure is rethrown.
		if ( urlSeparator == null || urlSeparator.length() <= 0 )
		{
		for(int i=0;i<2;)
			{
				try
				{
					p.put(RMINAMINGPROVIDERKEY, urls);
					Context ctxt = new InitialContext(p);
					// we populate the first table
					ctxtTable.put(urls, ctxt);
					break;
				}
				catch(Exception e)
				{
					// give up after the second failed attempt
					if(i>0)
					{
						errMsg += e;
						Log.println(0, "ModelConnector.populateCxt: " +
							ErrorMessage.getErrorString(ErrorMessage.CONNECTION_TO_SERVER_FAILED) +
							errMsg);
		
						throw e;
					}
					i++;
				}
			}				
		}
		else
		{
			// Every character of the separator acts as a delimiter and empty tokens are skipped.
			// With ";", "a;;b" yields contexts for "a" and "b".
			StringTokenizer st = new StringTokenizer(urls, urlSeparator);			
			if(st != null)
			{
			
				while (st.hasMoreTokens()) 
				{
						String url=st.nextToken();
											
						p.put(RMINAMINGPROVIDERKEY, url);										
						// Each URL gets two attempts. A URL that fails both is logged and skipped,
						// and its reason is added to errMsg.
						for(int i=0;i<2;)
						{
												// once more we try to see if it is possible to establish the connection
							try
							{
								Context ctxt = new InitialContext(p);
								// we populate the table
								ctxtTable.put(url, ctxt);
								break;
							}
							catch(Exception e)
							{
								// give up on this URL after the second failed attempt
								if(i>0)
								{
									errMsg += e;
									Log.println(0, "ModelConnector.populateCxt: " + e);
								}
								i++;
							}
						}
				}
			}
		}
		
		// The call fails only if no URL produced a context. The message then carries every
		// collected failure reason.
		if( ctxtTable.isEmpty())
			throw new ModelException ( 18351L,errMsg);
		else return;
	}


	/*
	Checks whether a key is contained in the given enumeration (case-insensitive).
	@param e enumeration of the property keys
	@param key key to look for
	*/

	private static boolean isKeyPresent(Enumeration e, String key)
	{
		boolean bRetVal =false;
		String s;
		int i =0;

		// Keys are matched ignoring case, and the enumeration is left partly or fully consumed.
		while (e.hasMoreElements())
		{
			s = (String)e.nextElement();
				if (s.equalsIgnoreCase(key))
			{
				bRetVal=true;
				break;
			}
		}
		return bRetVal;
	}

	// loads a class by name, used to fill the cached class field
	static Class classForName(String className)
	{
	 	try{
			return Class.forName(className);
		}
		catch(ClassNotFoundException exception)
		{
			// The checked lookup failure becomes an Error, so callers need no throws clause.
			throw new NoClassDefFoundError(exception.getMessage());
		}
	}	
}
