/*
 * Resolves connection settings for an RMI-based workflow server, finds that server in an RMI
 * registry, lists the servers registered there, and creates or removes the notification adapters
 * that receive events. All state is static and shared across calls: resolveProperties writes the
 * proxy cache limits and the reconnect counter, while resolveServer and getRegistry record the
 * server host and port. createNtfxAdapter reads that host and port later, so resolveServer should
 * run first. Once createNtfxAdapter builds socket factories, they also stop destroyNtfxAdapter
 * from unexporting adapters.
 */
package com.belnonex.iflow.model.wfcore.ae;

import com.belnonex.iflow.common.Queue;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.wfcore.ClientSocketFactory;
import com.belnonex.iflow.model.wfcore.DefaultServerSocketFactory;
import com.belnonex.iflow.model.wfcore.NtfxAdapter;
import com.belnonex.iflow.model.wfcore.ProcessInstanceProxy;
import com.belnonex.iflow.server.intf.NotificationPushObserver;
import com.belnonex.iflow.server.intf.Server;
import com.belnonex.iflow.common.ErrorMessage;

import java.applet.Applet;
import java.net.InetAddress;
import java.rmi.NotBoundException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 *  Connects the model to an iFlow server over RMI.
 *
 */

public class ModelConnector
{

    /*
    *  Constructors
    *
    */

    /**
     * Creates a new model connector.
     *
     */
    public ModelConnector()
    {

    }

    /*
     * General static methods
     *
     */

    /**
     * determines consistent dispatcher java.util.properties for AE
     *
     */
    protected static synchronized Properties resolveProperties(Applet applet, Properties properties, String env[])
    	throws WFInternalException
    {
    	Log.println(2, "resolveProperties(" + applet + ", "
    			+ properties + ", " + env + ")");
        String transportType = "RMI";

        try {
		// Sets the process-wide server type before any property handling, so it is set even when
		// resolution later fails.
		SystemEnvironment.vServerType = "AE";
		
    		// Application path: properties passed in by the caller are returned unchanged. Only a
    		// null argument triggers loading from the resource bundle, and then built-in defaults.
    		if (applet == null) {	// if running as application don't know how to get defaults
    	        Properties setProperties = System.getProperties();
    	        if (properties == null) {
    		        properties = loadProperties();
    		        if (properties == null) { // no properties from properties file found
        	            String namingProvider = setProperties.getProperty(RMINAMINGPROVIDERKEY, "rmi://localhost:1099");
        	            String namingFactory = "com.sun.jndi.rmi.registry.RegistryContextFactory";
    			        properties = new Properties();
    			        properties.setProperty(RMINAMINGPROVIDERKEY, namingProvider);
    			        properties.setProperty(RMINAMINGFACTORYKEY, namingFactory);
    	                properties.setProperty(TRANSPORTTYPEKEY, transportType.trim());
    	                properties.setProperty(NOTIFICATIONTHREAD, "1");
    		        }
                }
    		} else {
                // Applet path: any properties passed in are discarded and rebuilt from applet
                // parameters. The provider URL parameter must be present, because Properties
                // rejects a null value and the resulting exception surfaces as INITIALIZE_FAILED.
                Log.println(3, "applet is NOT null");
	            // running in applet viewer or browser so use web page resources to get handle on the server
                String rmiNamingvalue = applet.getParameter(RMINAMINGPROVIDERKEY);
    			properties = new Properties();
    			properties.setProperty(RMINAMINGPROVIDERKEY,rmiNamingvalue);
                properties.setProperty(TRANSPORTTYPEKEY, transportType.trim());

                // Get the legacy Notification Dispatcher Thread workaround definition
                String ntfxThreads = applet.getParameter(NOTIFICATIONTHREAD);
                // A missing or blank parameter falls back to one dispatcher thread.
                if (ntfxThreads == null || ntfxThreads.trim().length() == 0){
                    ntfxThreads = "1";
                }
                properties.setProperty(NOTIFICATIONTHREAD,ntfxThreads);

                // set the default MAX number of structures in proxy
                String value = applet.getParameter(PROXYCACHESIZEKEY);
                // Copied only when supplied; otherwise the parse below fails and the proxy keeps
                // its current limits.
                if (value != null) {
                    properties.put(PROXYCACHESIZEKEY, value);
                }

                String serverReconnect = applet.getParameter("ServerReconnectCounter");
                if (serverReconnect != null) {
                    properties.put("ServerReconnectCounter", serverReconnect);
                }

                // whether notifications are disabled, "false" by default
                value = applet.getParameter("DisableNotification");
                if (value != null) {
                    properties.put("DisableNotification", value);
                } else {
                    // Notifications stay enabled unless the page explicitly supplies a value.
                    properties.put("DisableNotification", "false");
                }
            }
        } catch (Exception e) {
    	    // Any failure in either branch is reported as INITIALIZE_FAILED, with this method's
    	    // name as parameter 0.
    	    WFInternalException sof = new WFInternalException(ErrorMessage.INITIALIZE_FAILED, e);
            sof.setParam(0, "ModelConnector." + "resolveProperties");
            Log.println(0, "ModelConnector." + "init: " + sof);
     	    throw sof;
        }

	    // get the MAX number of structures in proxy
	    try {
	        // A missing or non-numeric value throws and is ignored. For example, "201" sets the
	        // maximum to 201 and the minimum to 100, because integer division truncates.
	        String cacheSize = properties.getProperty(PROXYCACHESIZEKEY);
	        int cacheSizeValue = Integer.parseInt(cacheSize);
	        ProcessInstanceProxy.MAX_NUMBER_OF_STRUCT = cacheSizeValue;
	        ProcessInstanceProxy.MIN_NUMBER_OF_STRUCT = cacheSizeValue / 2;
        } catch (Exception e) {
            // Use default of MAX_NUMBER_OF_STRUCT.
        }

        // This is a static field, so a missing or bad value keeps whatever an earlier call set, or
        // 30 initially.
        try {
            String serverReconnect = properties.getProperty("ServerReconnectCounter");
            SERVER_RECONNECT_CNTR = Integer.parseInt(serverReconnect);
        } catch (Exception e) {
            // Keep the current SERVER_RECONNECT_CNTR
        }
        
    
        return properties;
    }

    private static Registry getRegistry(Properties properties) 
	throws WFInternalException
    {
	    Registry reg = null;
	    String _name = null;
	    String _port = null;
        String transportType = "RMI";
            
        try {
            String rmiNamingvalue =properties.getProperty(RMINAMINGPROVIDERKEY,"rmi://localhost:1099");
            int index = rmiNamingvalue.indexOf("//");
    	    StringTokenizer st = new StringTokenizer(rmiNamingvalue.substring(index+2), ":");
    		if (st.countTokens() != 2) {
    		    WFInternalException sof = new WFInternalException(ErrorMessage.RMI_INITIALIZATION_FAILED, rmiNamingvalue);
                Log.println(0, "ModelConnector." + "init: " + sof);
                throw sof;
            }
    	        _name = st.nextToken(); 
    	        _serverPort = st.nextToken();

    	        reg = LocateRegistry.getRegistry(_name, Integer.parseInt(_serverPort));
    	        return reg;
        } catch (Exception e) {
        	WFInternalException sof = new WFInternalException(ErrorMessage.INITIALIZE_FAILED, e);
            sof.setParam(0, "ModelConnector." + "getRegistry");
            Log.println(0, "ModelConnector." + "init: " + sof);
        throw sof;
        }

    }

    /**
     * locate the desired server in the RMI registry and attach it to the
     * given proxy.<br>
     * throws a WFInternalException if the server cannot be found.
     */
    protected static synchronized void resolveServer(String server, Properties properties, UserAgentServiceProxyImpl uasp)
       	throws WFInternalException
    {
    	// Unlike getRegistry, this method tolerates a missing port and defaults it to 1099.
    	Log.println(2, "resolveServer(" + server + ")");

        String _name = null;
        String _port = "1099";
        String transportType = "RMI";

        try {

            // For windows hostnames may be uppering case.
            // So we also match the uppering case of the hostname.
            String rmiNamingvalue = properties.getProperty(RMINAMINGPROVIDERKEY,"rmi://localhost:1099");

            int index = rmiNamingvalue.indexOf("//");
            int portIndex = rmiNamingvalue.substring(index+2).indexOf(":");
            if (portIndex > 0){
	            portIndex = portIndex + index + 2;
                _name = rmiNamingvalue.substring(index+2,portIndex);
	            _port = rmiNamingvalue.substring(portIndex + 1);
            } else {
                _name = rmiNamingvalue.substring(index+2);
            }
            // Literal port text "null" is treated as if no port were given.
            if (_port.equals("null")) {
                _port = "1099";
            }


            int portnumber = Integer.parseInt(_port);

            Registry reg = null;
	        // The server name must contain the "Flow" suffix, and the host is whatever precedes
	        // its last occurrence, so "srv1Flow" gives "srv1". Without the suffix, substring
	        // throws and the call fails as INITIALIZE_FAILED.
	        String host = server.substring(0,server.lastIndexOf(_serverNameSuffix));
            String name = server;
	        Server iflowServer = null;
	        // These shared fields are read later by serverAndClientOnSameBox and
	        // createNtfxAdapter.
	        serverHostName = host;
	        _serverPort = _port;
	        
            try {
      		    reg = LocateRegistry.getRegistry(_name, portnumber);
                iflowServer = (Server) reg.lookup(name);
            } catch (NotBoundException nbe){
                Log.println(0,ErrorMessage.BIND_TO_SERVER_FAILED, name);
                Log.println(0,"Server host name will be retried in uppercase for Windows.");
                // Retries once with the host uppercased, so "srv1Flow" becomes "SRV1Flow". If the
                // name is already uppercase, no retry happens and iflowServer stays null.
                String name2 = host.toUpperCase() + _serverNameSuffix;
                if (!name.equals(name2)){
                    try {
                       // Any failure of the retry rethrows the original NotBoundException, so
                       // callers see the first name that was tried.
                       iflowServer = (Server) reg.lookup(name2);
                    } catch (Exception ex){
                        // Throw the original exception
                        throw nbe;
                    }
                }
            }

            if (iflowServer == null) {

                // This exception is also caught by the outer handler and rewrapped as
                // INITIALIZE_FAILED, with this one as its cause.
                WFInternalException sof = new WFInternalException(ErrorMessage.BIND_TO_SERVER_FAILED, host);
                Log.println(0, "ModelConnector." + "resolveServer: " + sof);
                throw sof;
            }
	        // Reached only with a non-null server, so the proxy is never given null.
	        uasp.setWrappedObject(iflowServer);

            return;

        } catch (Exception e) {
    	    WFInternalException sof = new WFInternalException(ErrorMessage.INITIALIZE_FAILED, e);
            sof.setParam(0, "ModelConnector." + "resolveServer");
            Log.println(0, "ModelConnector." + "init: " + sof);
     	    throw sof;
        }
    }

    /**
     * Does nothing; both arguments are ignored.
     */
    protected void setServerIOR(Properties properties, String filename)
            throws ModelInternalException
    {
        // intentionally empty
    }

    /**
     * determines all IFlow servers registered in the RMI registry.
     * @return The list of server system names.
     * @throws ModelInternalException
     *             Internal error or no server found.
     */
    protected static String[] getListOfServers(Properties properties)
	throws WFServerException, WFInternalException, ModelInternalException
    {
    	Log.println(2, "getListOfServers");

        String[] serverNameArray = null;
        Vector serverNames = new Vector();

        try {
            Registry reg = getRegistry(properties);
            //
            // Get the list of recognised services on the registry
            //
            String[] list = reg.list();

            String sname = null;
            for (int i = 0; i < list.length; i++) {
            	sname = list[i];
            	Log.println(3, "getListOfServers" +
            			"[" + i + "] : " + sname);
            	if (sname.endsWith(_serverNameSuffix)) {
            		int lastSlash = sname.lastIndexOf("/");
            		if (lastSlash > 0) {
            			sname = sname.substring(lastSlash+1);
            		}
	                serverNames.addElement(sname);
            	}
            }
            // An empty result is an error rather than an empty array. Like every failure here, it
            // is rewrapped below as INITIALIZE_FAILED.
            if (serverNames.size() == 0) {
                ModelInternalException sof = new ModelInternalException(ErrorMessage.BIND_TO_SERVER_FAILED,
                        "Empty server list found");
                Log.println(0, "ModelConnector." + "getListOfServers: " + sof);
                throw sof;
            }
            
            serverNameArray = new String[serverNames.size()];
            serverNames.copyInto(serverNameArray);

            return serverNameArray;

        } catch (Exception e) {
    	    ModelInternalException sof = new ModelInternalException(ErrorMessage.INITIALIZE_FAILED, e);
            sof.setParam(0, "getListOfServers");
            Log.println(0, "ModelConnector." + "getListOfServers: " + sof);
     	    throw sof;
        }
    }

    /**
     * Unexports the given Notification Adapter so it stops servicing requests.
     * Nothing is done when a server socket factory is in use.
     *
     */
    protected static synchronized void destroyNtfxAdapter(NotificationPushObserver ntfxAdapter)
    {
        // Once createNtfxAdapter has built socket factories, adapters are never unexported here.
        // Errors are only logged, so callers never see a failure.
        try {
            // if our client is running remotely we probably want keep it around
            if (sfac != null){
                return;  //do nothing
            }

            // make it stop servicing requests
            UnicastRemoteObject.unexportObject(ntfxAdapter, true);

        } catch (Exception e) {
    	    WFServerException sof = new WFServerException(ErrorMessage.REMOVE_NTFXADAPTER_FAILED, e);
            Log.println(0, "destroyNtfxAdapter: " + sof);
            Log.printStack(0, e);
        }
    }


    /**
     * Creates a new Notification Adapter for the given Event Queue .
     *
     */
    protected static synchronized NotificationPushObserver[]  createNtfxAdapter(Properties properties, Queue[] eventQ, String rmiExPortStr)
    	throws WFInternalException
    {
    	// Returns one adapter per queue, in queue order; an empty queue array yields an empty
    	// result. A null array fails before the try block, so it is not wrapped.
    	NtfxAdapter[] ntfxAdapter = null;

    	Log.println(2, "createNtfxAdapter(rmiExPort) + " + rmiExPortStr);

        ntfxAdapter = new NtfxAdapter[eventQ.length];

        try {
            // When client and server share a host, the export port string is never parsed.
            // Otherwise a non-numeric value throws and is reported as CREATE_NTFXADAPTER_FAILED,
            // and a value of 0 or less selects the plain constructor.
            if (serverAndClientOnSameBox() || (Integer.parseInt(rmiExPortStr) <= 0)){
    	        for (int i=0; i<eventQ.length; i++){
                    ntfxAdapter[i] = new NtfxAdapter(eventQ[i]);
    	    	}
            } else {
	            // Both factories are created once, using the port recorded in _serverPort rather
	            // than rmiExPortStr. They are then reused by every later call for the life of the
	            // class.
	            if (cfac == null){
                    cfac = new ClientSocketFactory(Integer.parseInt(_serverPort));
	            }
	            if (sfac == null){
                    sfac = new DefaultServerSocketFactory(Integer.parseInt(_serverPort));
	            }
    	        for (int i=0; i<eventQ.length; i++){
                    ntfxAdapter[i] = new NtfxAdapter(eventQ[i],cfac,sfac);
    	    	}
    	    }

            return ntfxAdapter;

        } catch (Exception e){
    	    WFInternalException sof = new WFInternalException(ErrorMessage.CREATE_NTFXADAPTER_FAILED, e);
            Log.println(0, "ModelConnector." + "createNtfxAdapter: " + sof);
            throw sof;
        }
    }

    //Utility method
    private static String getAddressString(byte[] address)
    {
        // Formats the first four bytes as dotted decimal. Masking with 0xff turns signed bytes
        // into 0 to 255, so (byte)-64 prints as 192. The array needs at least four elements.
        return "" + (address[0] & 0xff ) + "." + (address[1] & 0xff ) + "." +
               (address[2] & 0xff ) + "." + (address[3] & 0xff );
    }

    private static boolean serverAndClientOnSameBox() throws Exception
    {
        // The comparison ignores case and uses serverHostName, which stays "localhost" until
        // resolveServer has run.
        String clientHostName = InetAddress.getLocalHost().getHostName();
        return (clientHostName.equalsIgnoreCase(serverHostName));
    }

    private static Properties loadProperties() {
	try {
	String transportType = "RMI";

	// A missing bundle or key throws, which makes this method return null so resolveProperties
	// falls back to its defaults.
	ResourceBundle rb = ResourceBundle.getBundle("iFlowClient");
	
	Properties envP = new Properties();
	envP.put(RMINAMINGPROVIDERKEY, rb.getString(RMINAMINGPROVIDERKEY));
	envP.put(RMINAMINGFACTORYKEY, rb.getString(RMINAMINGFACTORYKEY));

    envP.setProperty(TRANSPORTTYPEKEY, transportType.trim());
    envP.setProperty(NOTIFICATIONTHREAD, "1");

	return envP;
	} catch (Exception e) {
	    return null;
	}
    }

    protected static final String NOTIFICATIONTHREAD = "NtfxDispatcherThread";
    /**
     * Marks server entries in the registry and is stripped from a server name to get its host.
     */
    private static final String _serverNameSuffix = "Flow";
    private static final String TRANSPORTTYPEKEY = "TWFTransportType";
    private static final String PROXYCACHESIZEKEY = "ProxyCacheSize";
    private static final String RMINAMINGPROVIDERKEY = "java.naming.provider.url";
    private static final String RMINAMINGFACTORYKEY = "java.naming.factory.initial";

    /**
     * Written by getRegistry and resolveServer, and read when creating the socket factories.
     */
    private static String _serverPort = "1099";
    /**
     * Built lazily by createNtfxAdapter; a non-null server factory also makes destroyNtfxAdapter
     * skip unexporting.
     */
    private static ClientSocketFactory cfac = null;
    private static DefaultServerSocketFactory sfac = null;

    /**
     * Compared with the local host name to choose how adapters are exported.
     */
    private static String serverHostName = "localhost";

    //Number of server reconnect attempts
    public static int SERVER_RECONNECT_CNTR = 30;
}
