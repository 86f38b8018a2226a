/*
 * Builds the connection properties for a workflow client, creates the in-process server, lists
 * servers in an RMI registry, and creates and tears down notification adapters. resolveProperties
 * turns an applet's parameters, caller-supplied properties or built-in defaults into one
 * Properties object, and also sets static tuning values. resolveServer and getListOfServers then
 * consume those properties. getRegistry sets the shared static port and firewall flag as a side
 * effect. createNtfxAdapter makes one adapter per queue, and destroyNtfxAdapter unexports an
 * adapter and closes the shared socket factories.
 */
package com.belnonex.iflow.model.wfcore.istp;

import com.belnonex.iflow.common.Queue;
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
import com.belnonex.iflow.serverle.impl.serverimpl.ServerImpl;
import com.belnonex.iflow.common.ErrorMessage;

import java.applet.Applet;
import java.net.InetAddress;
import java.net.Socket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Helper class that resolves the connection properties, the server and the
 * notification adapters.
 */
public class ModelConnector
{
  /**
   * Property key for the number of notification dispatcher threads.
   */
  protected final static String NOTIFICATIONTHREAD = "NtfxDispatcherThread";
  /* Suffix identifying server entries in the registry */
  private static final String _serverNameSuffix = "Flow";
  private static final String TRANSPORTTYPEKEY = "TWFTransportType";
  private static final String PROXYCACHESIZEKEY = "ProxyCacheSize";
  private static final String RMINAMINGPROVIDERKEY = "java.naming.provider.url";
  private static final String RMINAMINGFACTORYKEY = "java.naming.factory.initial";
  /**
   * Starts as the registry default and is overwritten with the port parsed from the naming URL
   * each time getRegistry runs.
   */
  private static String _serverPort = "1099";
  /**
   * Set to true by getRegistry when the local address text differs from its dotted form; nothing
   * shown resets it to false.
   */
  private static boolean behindFirewall = false;
  /**
   * Closed and cleared, along with sfac, by destroyNtfxAdapter.
   */
  private static ClientSocketFactory cfac = null;
  private static DefaultServerSocketFactory sfac = null;
  /**
   * Keeps 30 unless resolveProperties finds a ServerReconnectCounter value that parses as an int.
   */
  public static int SERVER_RECONNECT_CNTR = 30;
  protected static synchronized Properties resolveProperties(Applet mapplet, Properties properties, String [] args) throws WFInternalException
  {
    Log.println(2, "resolveProperties(" + mapplet + ", " + properties + ", " + args + ")");
    String transportType = "RMI";
    try
    {
       
       
       // With no applet, caller-supplied properties are kept as given; only the validation and
       // static settings below apply to them.
       if ( mapplet == null )
        {
           Properties rprops = System.getProperties();
           
           // Defaults are built only when the caller passed no properties at all.
           if ( properties == null )
           {           
             properties = new Properties();
             
             //there could be no arguments passed to the application
             String namingProvider = rprops.getProperty(RMINAMINGPROVIDERKEY,"rmi://localhost:1099");
             // JNDI initial context factory for looking up names in an RMI registry.
             String namingFactory = "com.sun.jndi.rmi.registry.RegistryContextFactory";            
             
              properties.setProperty(RMINAMINGPROVIDERKEY,namingProvider);
              properties.setProperty(RMINAMINGFACTORYKEY,namingFactory);
              properties.setProperty(TRANSPORTTYPEKEY, transportType.trim());
              properties.setProperty(NOTIFICATIONTHREAD,"1");
              properties.setProperty("RootDirectory", "C:/fujitsu/iFlowLE/Data");
              properties.setProperty("ResourceProviderClass", "com.belnonex.iflow.serverle.impl.serverimpl.IBPMLiteResourceProviderImpl");
           }
       }
       else
       {
         Log.println(3, "applet is NOT null");
         // The applet branch always replaces any passed-in properties. Properties.setProperty
         // rejects a null value, so a missing naming, RootDirectory or ResourceProviderClass
         // parameter throws here and surfaces as INITIALIZE_FAILED.
         String rmiNamingvalue  = mapplet.getParameter(RMINAMINGPROVIDERKEY);
         properties = new Properties();
          
         properties.setProperty(RMINAMINGPROVIDERKEY,rmiNamingvalue);
         properties.setProperty(TRANSPORTTYPEKEY, transportType.trim()); 
               
         
         String ntfxThreads = mapplet.getParameter(NOTIFICATIONTHREAD);
         // A missing or blank thread count falls back to "1".
         if ( ntfxThreads == null || ntfxThreads.trim().length() == 0)
            ntfxThreads = "1";
          properties.setProperty(NOTIFICATIONTHREAD,ntfxThreads);
          properties.setProperty("RootDirectory", mapplet.getParameter("RootDirectory"));
          properties.setProperty("ResourceProviderClass", mapplet.getParameter("ResourceProviderClass"));		  
         	  
         
         String serverReconnect = mapplet.getParameter("ServerReconnectCounter");		 
		 // The reconnect counter is stored only when the applet supplies it, so
		 // SERVER_RECONNECT_CNTR otherwise keeps its current value.
		 if(serverReconnect != null)
		 {
			properties.put("ServerReconnectCounter", serverReconnect); 
		 }
		 	
       }
       
       
       // A missing key gives null, and a value such as "two" fails to parse; both cases reset the
       // thread count to "1".
       try
       {
         Integer.parseInt(properties.getProperty(NOTIFICATIONTHREAD));
       }
       catch(Exception noint)
       {
         Log.println(3,NOTIFICATIONTHREAD + " parameter has no value, so setting the value to a default value 1");
         properties.setProperty(NOTIFICATIONTHREAD,"1");
       }
       

       
    }
    catch(Exception e)
    {
      // Any failure while building properties is wrapped so callers see one error code.
      WFInternalException sof = new WFInternalException(ErrorMessage.INITIALIZE_FAILED, e);
      Log.println(0, "ModelConnector.init: " + sof);
      throw sof;
    }
    
    /* Read the proxy cache size */
    try
    {
	// For example, "100" gives a maximum of 100 and a minimum of 50, and "101" also gives 50
	// through integer division. A missing or non-numeric value leaves both statics unchanged.
	String cacheSize = properties.getProperty(PROXYCACHESIZEKEY);
	int cacheSizeValue = Integer.parseInt(cacheSize);
	ProcessInstanceProxy.MAX_NUMBER_OF_STRUCT = cacheSizeValue;
	ProcessInstanceProxy.MIN_NUMBER_OF_STRUCT = cacheSizeValue/2;
    }
    catch(Exception e)
    {
    }
	
    try
    {
       String serverReconnect = properties.getProperty("ServerReconnectCounter");
       
       SERVER_RECONNECT_CNTR = Integer.parseInt(serverReconnect);
    }
    catch(Exception e)
    {
       
    }
    
    return properties;
  }
  
  private static Registry getRegistry(Properties properties) throws WFInternalException
  {
    Registry reg = null;
    String _name = null;
    String _port = null;
    String transportType = "RMI"; 
    try
    {
        String rmiNamingvalue  = properties.getProperty(RMINAMINGPROVIDERKEY,"rmi://localhost:1099");        
                  
        int index = rmiNamingvalue.indexOf("//");
        StringTokenizer st = new StringTokenizer(rmiNamingvalue.substring(index + 2), ":");
        if ( st.countTokens() != 2 )
        {
          WFInternalException sof = new WFInternalException(ErrorMessage.RMI_INITIALIZATION_FAILED, rmiNamingvalue);
          Log.println(0, "ModelConnector.init: " + sof);
          throw sof;
        }
        _name = st.nextToken();
        _serverPort = st.nextToken();
        // Opens and closes a real TCP connection only to learn which local address reaches the
        // registry host, so an unreachable host fails here.
        Socket sock = new Socket(_name, Integer.parseInt(_serverPort));
        InetAddress localAddr = sock.getLocalAddress();
        sock.close();
        // Compares the address text with the dotted string rebuilt from its raw bytes; any
        // difference marks the client as behind a firewall.
        if ( !localAddr.getHostAddress().equals(getAddressString(localAddr.getAddress())))
         behindFirewall = true;
        reg = LocateRegistry.getRegistry(_name,Integer.parseInt(_serverPort));       
        return reg;
    }
    catch(WFInternalException ie)
    {
        throw ie;
    }
    catch(Exception e)
    {
      WFInternalException sof = new WFInternalException(ErrorMessage.INITIALIZE_FAILED, e);
      Log.println(0, "ModelConnector.init: " + sof);
      throw sof;
    }
  }
  /**
   * The server name is only logged; the server is created in process from the properties. uasp is
   * updated only if construction succeeds.
   */
  protected static synchronized void resolveServer(String server, Properties properties, UserAgentServiceProxyImpl uasp) throws WFInternalException
  {
    Log.println(2, "resolveServer(" + server + ")");
    Server  iflowServer = null;
    try
    {
		iflowServer =  new ServerImpl(properties);
    }
    catch(Exception e)
    {
	  Log.printStack(0, e);
      WFInternalException sof = new WFInternalException(ErrorMessage.BIND_TO_SERVER_FAILED, e);
      Log.println(0, "ModelConnector.resolveServer: " + sof);
      throw sof; 
    }
    
    uasp.setWrappedObject(iflowServer);
  }
  
  protected void setServerIOR(Properties properties,String iorFilename) throws ModelInternalException
  {
  }
  
  /**
   * Lists registry names ending in "Flow" and strips any path prefix, so "iflow/MyFlow" becomes
   * "MyFlow". A leading slash at index 0 is kept because lastSlash must exceed 0.
   */
  protected static String[] getListOfServers(Properties properties) throws WFServerException, WFInternalException, ModelInternalException
  {
    Log.println(2, "getListOfServers");
    String[] serverNameArray = null;
    Vector serverNames = new Vector();
    
    try
    {
      Registry  reg = getRegistry(properties);
      String[] list = reg.list();
      String sname = null;
      for ( int i = 0; i < list.length; i++)
      {
        sname = list[i];
        Log.println(3,"getListOfServers[" + i + "] : " + sname);
        if ( sname.endsWith(_serverNameSuffix) )
        {
          /*
           * The name may have a path prepended.. so make sure you get only the name of the server
           */
          int lastSlash = sname.lastIndexOf("/");
          if ( lastSlash > 0 )
            sname = sname.substring(lastSlash + 1);
          serverNames.addElement(sname);
        }
                 
      }
    }
    catch(Exception e)
    {
      // Every failure, including one from getRegistry, is rewrapped as BIND_TO_SERVER_FAILED.
      ModelInternalException sof = new ModelInternalException(ErrorMessage.BIND_TO_SERVER_FAILED, e);
      Log.println(0, "ModelConnector.getListOfServers: " + sof);
      throw sof;
    }
    
    // An empty result is treated as an error, so callers never receive a zero-length array.
    if ( serverNames.size() == 0 )
    {
       ModelInternalException sof = new ModelInternalException(ErrorMessage.BIND_TO_SERVER_FAILED, "Empty server list found");
       Log.println(0,"ModelConnector.getListOfServers: " + sof);
       throw sof;
    }
      
    serverNameArray = new String[serverNames.size()];
    serverNames.copyInto(serverNameArray);
    return serverNameArray;
  }
  
  /**
   * Method to destroy the notification adapter used for notifications from the server.
   * @param ntfxAdapter the notification adapter used.
   */
  protected static synchronized void destroyNtfxAdapter(NotificationPushObserver ntfxAdapter)
  {
    // Errors are logged and not thrown. If unexporting fails, the socket factories are left open.
    try
    {
       // Forcing the unexport drops the adapter even if remote calls are still in progress.
       UnicastRemoteObject.unexportObject(ntfxAdapter, true);
       if ( sfac != null )
       {
          sfac.close();
          sfac = null;
       }
       if ( cfac != null )
       {
          cfac.close();
          cfac = null;
       }
    }
    catch(Exception e)
    {
      WFServerException sof = new WFServerException(ErrorMessage.REMOVE_NTFXADAPTER_FAILED, e);
      Log.println(0, "destroyNtfxAdapter: " + sof);
      Log.printStack(0, e);
    }
  }
  /**
   * Creates one notification adapter per notification queue.
   * @param properties the connection properties.
   * @param eventQ the Notification Queue objects.
   */
  protected static synchronized NotificationPushObserver[] createNtfxAdapter(Properties properties, Queue[] eventQ)
    throws WFInternalException
  {
    Log.println(2, "createNtfxAdapter()");
    // Adapter i serves eventQ[i], and an empty queue array yields an empty result. If any
    // constructor fails, the whole call fails and no partial array is returned.
    NtfxAdapter[] ntfxAdapter = new NtfxAdapter[eventQ.length];
    try
    {
      for ( int i = 0; i < eventQ.length; i++)
         ntfxAdapter[i] = new  NtfxAdapter(eventQ[i]);
      return  ntfxAdapter;
    }
    catch(Exception e)
    {
      WFInternalException sof = new WFInternalException(ErrorMessage.CREATE_NTFXADAPTER_FAILED, e);
      Log.println(0, "ModelConnector.createNtfxAdapter: " + sof);
      throw sof;
    }
    
  }
  /**
   * Masking with 0xff turns signed bytes into 0–255, so byte -64 prints as 192. Only the first
   * four bytes are read.
   */
  private static String getAddressString(byte[] address)
  {
    return (address[0] & 0xff) + "." + (address[1] & 0xff) + "." + (address[2] & 0xff) + "." + (address[3] & 0xff);
  }
}
