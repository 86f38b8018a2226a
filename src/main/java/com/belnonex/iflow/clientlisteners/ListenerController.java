/*
 * Holds one shared controller that looks up a listener's configuration by source id and runs the
 * handler class it names. The instance is built when the class initializes, and its constructor
 * configures log4j from CONFIGDIRECTORY and sets the static logger. Callers get it from
 * getListenerController, call init with a source id, then call execute. init loads the
 * ClientListenerHelper and server properties into the instance's fields, and execute uses whatever
 * init stored last. Failures are logged and rethrown as ListenerException.
 */
package com.belnonex.iflow.clientlisteners;

import com.belnonex.iflow.utilities.ClientListenerHelper;
import com.belnonex.iflow.utilities.ConfigParser;
import com.belnonex.iflow.utilities.ResponseHolder;
import com.belnonex.iflow.utilities.StartProcessWithUDA;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class ListenerController
{
	
	
	/**
	 * Created eagerly; logger is declared below without an initializer, so the value the
	 * constructor assigns during this initializer is kept.
	 */
	static ListenerController controller = new ListenerController();
    private static Logger logger;
    private ClientListenerHelper clientListenerHelper;
    ConfigParser parser;
    String configFile;
    String sourceID;
    String requestXML2;
	
	public void init(String sourceID) throws ListenerException
	{
		if(logger.isDebugEnabled())
        {
            logger.debug("init(String)");
        }
		
		this.sourceID = sourceID;
		try
		{
		    // Parses the configuration file for this source id, takes that source's helper, then
		    // attaches the properties of the iFlowClient bundle to it.
		    String configFile = getConfigFile();
		    parser = new ConfigParser(configFile,sourceID);
		    clientListenerHelper = parser.getClientListenerHelper(sourceID);

            Properties serverProperties = getServerProperties(clientListenerHelper.getFlowServerType());
            System.err.println(serverProperties.toString());
            clientListenerHelper.setServerProperties(serverProperties);

            
		    if(clientListenerHelper == null)
		    {
		         throw new ListenerException("ClientListenerHelper for sourceID "+sourceID+" is null, cannot proceed any further..");
		    }
			
		}
		catch(Exception e)
		{
			String error = "Error in init: Listener Controller \n";
			logger.error(error);
            logException(error, e);
			e.printStackTrace();
			// The ListenerException carries only the message; the original cause appears only in
			// the log and the stack trace.
			throw new ListenerException(error);
		}
	}	
	
	/**
	 * Invokes the HandlerType class
	 * 
	 * @param eventData - The event data, including the request XML
	 */
	public ResponseHolder execute(HashMap eventData) throws ListenerException
	{
		
		
		if(logger.isDebugEnabled())
        {
            logger.debug("execute(requestXML)");
        }
		
		ResponseHolder response = null;
		try
		{
		    String handlerType;
		    
		    handlerType = clientListenerHelper.getHandlerType();
	        
	        // The helper's handler type is a fully qualified class name; each call makes a new
	        // instance through its no-argument constructor, and it must be a StartProcessWithUDA.
	        Class cls = Class.forName(handlerType);
	        StartProcessWithUDA requestHandler = (StartProcessWithUDA) cls.newInstance();
	        // The helper goes into the caller's map under the source id, next to entries such as
	        // request, so the handler can find its configuration.
	        eventData.put(sourceID,clientListenerHelper);
	
	        response = requestHandler.execute(eventData);    

			
		}
		catch(Exception e)
		{
			String error = "Error in execute: ListenerController \n";
			logger.error(error);
            logException(error, e);
			e.printStackTrace();
			throw new ListenerException(error);
		}
		return response;
	}
	
	/**
	 * 
	 * Gets the Configuration file path, from system property
	 * 
	 * @return String - The absolute path of Configuration file
	 */
	
	String getConfigFile() throws ListenerException
	{
	    if(logger.isDebugEnabled())
        {
            logger.debug("getConfigFile()");
        }

        String configPath = "";
        String configFileName= "";
        String configFilePath = "";
        try
        {
            configPath = System.getProperty("CONFIGDIRECTORY");
            configFileName = System.getProperty("DCONFIGFILE");
            // Joined with a forward slash: CONFIGDIRECTORY /etc/iflow and DCONFIGFILE
            // listeners.xml give /etc/iflow/listeners.xml.
            configFilePath = configPath+"/"+configFileName; 
        }
        catch(Exception e)
	     {
	        String error = "Error in getConfigFile() \n";
	        error = error + ": The JVM parameter(s) CONFIGDIRECTORY and/or CONFIGFILE is not set.";
	        logger.error(error);
            logException(error, e);
	        throw new ListenerException(error);
	     }
        return configFilePath;
	}


    Properties getServerProperties(String serverType) throws ListenerException
    {
        Properties serverProperties = new Properties();
        try
        {

            // Copies every key of the iFlowClient bundle found on the classpath; a missing bundle
            // throws MissingResourceException, which is reported as ListenerException.
            ResourceBundle rb = ResourceBundle.getBundle("iFlowClient");
            Enumeration keyEnum = rb.getKeys();

            while (keyEnum.hasMoreElements()) 
            {
                String key = (String)keyEnum.nextElement();
                String value = rb.getString(key);
				serverProperties.setProperty(key,value);
			}
        }
        catch(Exception e)
		{
			String error = "Error in getServerProperties(serverType) \n";
            error       += ": make sure the CLASSPATH consists of iFlowClient.properties file.";
            
			logger.error(error);
            logException(error, e);
			throw new ListenerException(error);
		}
        return serverProperties;
    }

	/**
	 * Private constructor
	 *
	 */
	private ListenerController()
	{
		
		super();
		
		PropertyConfigurator.configure(System.getProperty("CONFIGDIRECTORY")+File.separator+"log4j.properties");


       logger = Logger.getLogger(ListenerController.class.getName());
	   if(logger.isDebugEnabled())
       {
           logger.debug("ListenerController");
       }
		
	}

	/**
		 * Returns the shared ListenerController
		 * 
		 * @return ListenerController The ListenerController Instance
		 */
		public static ListenerController getListenerController()
		{
			return controller;
		}

       static void logException(String msg, Exception e)
       {
           logger.error(msg, e);
       }

       static void log(String s)
       {
           System.out.println(s);
       }

       /**
        * Loads a class by name, turning ClassNotFoundException into NoClassDefFoundError.
        */
       static Class class$ (String s) {
           try {
               return Class.forName(s);
           }
           catch(ClassNotFoundException cnf)
           {
               throw new NoClassDefFoundError(cnf.getMessage());
           }
       }

}
