/*
 * SOAP entry point that turns an incoming envelope into a listener run. The constructor copies
 * CONFIGDIRECTORY and DCONFIGFILE from the iflowsoap bundle into system properties, which
 * ListenerController reads for log4j and for its configuration file, and then configures log4j
 * itself. handleEvent marshals the body to XML, takes the source id from it, runs
 * ListenerController.init and then execute, and writes the response XML into the response context.
 */
package com.belnonex.iflow.clientlisteners;

import com.belnonex.iflow.utilities.HandleEventParser;
import com.belnonex.iflow.utilities.ResponseHolder;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.mail.MessagingException;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.soap.Body;
import org.apache.soap.Envelope;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.util.xml.NSStack;
import org.apache.soap.util.xml.XMLJavaMappingRegistry;

public class SoapListenerService
{
	
	private String configFile;
	private static Logger logger;
	private HashMap listenerMap;
	
	public SoapListenerService()
	{
		ResourceBundle sysSettings = ResourceBundle.getBundle("iflowsoap");
		Enumeration allKeys = sysSettings.getKeys();
		while(allKeys.hasMoreElements())
		{
			String key = (String)allKeys.nextElement();
			// Keys match case-insensitively, and other keys of the bundle are ignored.
			if(key.equalsIgnoreCase("CONFIGDIRECTORY"))
				System.setProperty("CONFIGDIRECTORY", sysSettings.getString(key).trim());
			else if(key.equalsIgnoreCase("DCONFIGFILE"))
				System.setProperty("DCONFIGFILE", sysSettings.getString(key).trim());
		}
		
		System.out.println("CONFIGDIRECTORY = " + System.getProperty("CONFIGDIRECTORY"));
		System.out.println("DCONFIGFILE = " + System.getProperty("DCONFIGFILE"));
		
		PropertyConfigurator.configure(System.getProperty("CONFIGDIRECTORY")+File.separator+"log4j.properties");


       logger = Logger.getLogger(SoapListenerService.class.getName());
	   if(logger.isDebugEnabled())
       {
           logger.debug("SoapListenerServices ");
       }
	   
	  
	   init();
		
	}
	public void init()
	{
		
	}
	/**
	 * Called from the Soap Client
	 * 
	 * @param Envelope Env - SOAP Envelope
	 * @param SOAPContext reqCtx - the Soap Context of the request message 
	 * @param SOAPContext resCtx - the Soap Context of the response message 
	 *
	 */
	public void handleEvent(Envelope env,SOAPContext reqCtx,SOAPContext resCtx)throws MessagingException,IOException
	{
		
		StringBuffer requestXML = new StringBuffer();
		String sourceID = null;
		try 
		{
			if(logger.isDebugEnabled())
			{
				logger.debug("SoapListenerService.handleEvent");
			}
			
			String bodyXML = getBodyAsString(env.getBody(),reqCtx);
			HandleEventParser hep = new HandleEventParser(bodyXML);
			String urnSourceID = hep.getSourceID();
			// Keeps the trimmed text after urn:, so urn:orders gives orders.
			sourceID = urnSourceID.substring( urnSourceID.indexOf("urn:")+"urn:".length(),urnSourceID.length()).trim();
			
			ListenerController lc = ListenerController.getListenerController();

			if(sourceID == null)
            {
                throw new ListenerException("SourceID is null, cannot proceed with the SOAP request");
            }

			lc.init(sourceID);

			HashMap data = new HashMap();
			// The handler receives the body XML under the key request; execute adds the source
			// id's helper to the same map.
			data.put("request",bodyXML);
			ResponseHolder response = lc.execute(data);
			
			// The root part is the text Response= followed by the response's XML, sent as
			// text/xml.
			resCtx.setRootPart("Response= "+response.toXML(), "text/xml");	
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			String error = "Error in handleEvent \n";
			logger.error(error);
            logException("error", e);
			// Any failure, including a ListenerException from the controller, reaches the SOAP
			// caller as a MessagingException with the original cause.
			throw new MessagingException(error, e);
		}
	}
	String getBodyAsString(Body body,SOAPContext reqCtx) throws ListenerException
	{
		if(logger.isDebugEnabled())
        {
            logger.debug("SoapListenerService.getBodyAsString(Body, SOAPContext)");
        }

        String bodyXML = null;
		try 
		{
			StringWriter sw = new StringWriter();
			PrintWriter writer = new PrintWriter(sw);
			// Marshals the body with a new namespace stack and a new mapping registry, writing
			// into a StringWriter whose buffer becomes the result.
			body.marshall(null,writer,new NSStack(),new XMLJavaMappingRegistry(),reqCtx);
			bodyXML =sw.getBuffer().toString();
		}
		catch(Exception e)
		{
			String error = "Error in getBodyAsString during handling Soap Listners \n";
			logger.error(error);
            logException("error", e);
			throw new ListenerException(error,e);
		}
		return bodyXML;
	}
	static void logException(String msg, Exception e)
	{
		logger.error(msg, e);
	}

	static void log(String s)
	{
		System.out.println(s);
	}
 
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
