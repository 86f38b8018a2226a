package com.belnonex.iflow.utilities;

import com.belnonex.iflow.clientlisteners.ListenerException;

import java.io.File;
import java.util.HashMap;
import java.util.Objects;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Description: Parses the clientlisteners.xml file and collects the entries
 * belonging to a given source ID.
 */
public class ConfigParser
{
	/**
	 * Shared by all instances and by Handler. Every constructor configures log4j from
	 * CONFIGDIRECTORY and reassigns this field, so a constructor must run before load or Handler
	 * logs anything.
	 */
	static Logger logger;
	String sourceID;	
	/**
	 * Holds the last attribute value read from a clientlistener element. Nested elements are
	 * captured only while it equals sourceID.
	 */
	String tSourceID;
	
    /**
     * Stores the structure of the config file. It is a HashMap implementation. The 
     * key in the HashMap is sourceID where as the value is ClientListenerHelper
     * reference
     */
    HashMap listenerMap ;
    
	/**
	 * Constructor
	 */	
	public ConfigParser() {
		listenerMap = new HashMap();
		// If CONFIGDIRECTORY is unset, string concatenation gives the path
		// "null/log4j.properties". This constructor leaves sourceID null.
		PropertyConfigurator.configure(System.getProperty("CONFIGDIRECTORY") +"/log4j.properties");
		logger = Logger.getLogger(ConfigParser.class.getName());
	}
	 
	/**
	 * Constructor
	 * @param filepath - Path of the configuration file
	 * @param sourceID - Source ID whose entries are collected
	 * @throws ListenerException
	 */	
	public ConfigParser(String filepath,String sourceID) throws ListenerException {
		PropertyConfigurator.configure(System.getProperty("CONFIGDIRECTORY") +"/log4j.properties");
		logger = Logger.getLogger(ConfigParser.class.getName());
		this.sourceID=sourceID;
		if(logger.isDebugEnabled()){logger.debug("ConfigParser(String)");}
		listenerMap = new HashMap();
		try{
			// Entries are stored as each matching clientlistener closes, so any that closed before
			// a parse failure stay in listenerMap.
			load(filepath);
		}
		catch(Exception e)
		{
			String error = "Error in ConfigParser(String) \n";
			error = error + Util.stringify(e);
			throw new ListenerException(error);
		}
		
	}
	
	/**
	 * This method will return the Handler type given a source ID
	 * @param sourceid - SourceID of the client look up
	 * @return handler type
	 */
	public String getHandlerType(String sourceid)	{
		// Returns null for any ID not in the map. The parser itself stores only the sourceID given
		// at construction.
		ClientListenerHelper listenerBean = (ClientListenerHelper)listenerMap.get(sourceid);
		if(listenerBean!=null)
		{
			return listenerBean.getHandlerType();
		}
		return null;
	}
	
	/**
	 * This method will return the TemplateName given a source ID
	 * @param sourceid - SourceID of the client look up
	 * @return Template Name
	 */
	public String getTemplateName(String sourceid)	{
		ClientListenerHelper listenerBean = (ClientListenerHelper)listenerMap.get(sourceid);
		if(listenerBean!=null)
		{
			return listenerBean.getTemplateName();
		}
		return null;
	}
	
	/**
	 * This method will return the DataUdaname  given a source ID
	 * @param sourceid - SourceID of the client look up
	 * @return Data UDA Name
	 */
	public String getDataUdaName(String sourceid)	{
		ClientListenerHelper listenerBean = (ClientListenerHelper)listenerMap.get(sourceid);
		if(listenerBean!=null)
		{
			return listenerBean.getDataUdaName();
		}
		return null;
	}
	
    /**
     * This method will parse the given file and fill the listenerMap.
     * @param filepath - Path of the clientlisteners.xml
     */
	public void load(String filepath) throws ListenerException{
	    if(logger.isDebugEnabled()){logger.debug("load(String)");}
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser saxParser = spf.newSAXParser();			
			Handler h = new Handler(this );
			// A failure of any kind is rethrown as ListenerException carrying the stringified
			// cause.
			saxParser.parse(new File(filepath), h); 
		}
		catch(Exception ex){
			String error = "Error in load(String) \n";
			error = error + Util.stringify(ex);
			logger.error("load(String)", ex);
			throw new ListenerException(error);
		}
	}
	
	/**
	 * This method will return a ClientListenerHelper object based upon the sourceID
	 * @param sourceID - A string that will be used in looking up the hash table for the
	 * particular client
	 * @return ClientListenerHelper
	 */
	public ClientListenerHelper getClientListenerHelper(String sourceID) throws ListenerException
	{
		ClientListenerHelper listenerBean=null;
		if(logger.isDebugEnabled()){logger.debug("getClientListenerHelper(String)");}
		synchronized(this)
		{
			listenerBean=(ClientListenerHelper)listenerMap.get(sourceID);
		}
		return listenerBean;
	}
	
	
	static void log(String s) {
		System.out.println(s);
	}

	public static void main(String arg[])
	{
		try
		{
			ConfigParser m = new ConfigParser(arg[0], arg[1]);
			ClientListenerHelper cl = m.getClientListenerHelper(arg[1]);
			// cl is null when the file has no matching entry, and the NullPointerException that
			// follows is printed by the catch below.
			log(cl.toXML());
		}
		catch(Exception e)
		{
 			e.printStackTrace();
		}
	}	
	/**
	 * Getter method for listenerMap.
	 * @return listenerMap
	 */
	public HashMap getListenerMap() {
		// Returns the map itself, so changes made by the caller show up in later lookups.
		return listenerMap;
	}
	 
	/**
	 * SAX callbacks that fill listenerMap. State is kept across callbacks, so one Handler serves
	 * one parse.
	 */
	static class Handler extends DefaultHandler {
    	private String currentElement;
	    private ClientListenerHelper clientListener;
	    private FixedUdaBean fixedUda;
	    private String actionName;   
	    private final StringBuffer text = new StringBuffer();
		private final ConfigParser configParser;

		Handler(ConfigParser configParser) {
			this.configParser = configParser;
			if(logger.isDebugEnabled()){logger.debug("Handler()");}
			currentElement = null;
			clientListener = null;
			fixedUda = null;
			actionName = null;  
		}

        /**
         * This method creates the beans for the clientlistener and fixeduda elements
         * and records the source ID of the current client listener
         * @param nameURI - A name of the element
         * @param name - The local name of the element
         * @param qName - The full element name
         * @param atts - The attribute list of the element
         */		
		public void startElement(String nameURI, String name, String qName, Attributes atts) {
		    // currentElement is never cleared on endElement, so text after a closing tag is still
		    // attributed to the last opened element.
		    currentElement = qName;		    
		    text.setLength(0);
		    if(qName.equals("clientlistener")){
		    	clientListener = new ClientListenerHelper();
			   	if(atts!=null)
				 	for(int i=0;i<atts.getLength();i++)
					 {		
						 // Each attribute value overwrites tSourceID. With several attributes, the
						 // last one decides whether nested elements are captured, even if an
						 // earlier one set the listener's source ID.
						 configParser.tSourceID = atts.getValue(i);
						 if(configParser.tSourceID.equals(configParser.sourceID))
						 {
						 if(logger.isDebugEnabled()){logger.debug("SourceID " + configParser.tSourceID);}
				    	 clientListener.setSourceID(configParser.tSourceID);	
				    	}
					 }						
		    }
		    	    	
		    // A fixeduda bean is created only inside a matching listener, and endElement adds it
		    // to that listener.
		    if(qName.equals("fixeduda") && Objects.equals(configParser.sourceID, configParser.tSourceID)){
		    	fixedUda = new FixedUdaBean();
		    }
		  	    
		}
  
        /**
         * This method will add the key - value pair in the hash table. If an 
         * element already exists then the older element will be replaced by this one
         * @param nameURI - A name of the element
         * @param name - The local name of the element
         * @param qName - The full element name
         */		
		public void endElement(String nameURI, String name, String qName) {
		    text.setLength(0);
		    // A later clientlistener with the same ID replaces the earlier entry.
		    if(qName.equals("clientlistener")&& Objects.equals(configParser.sourceID, configParser.tSourceID)){
		    	  configParser.listenerMap.put(clientListener.getSourceID(), clientListener);
		    }
		    if(qName.equals("fixeduda") && Objects.equals(configParser.sourceID, configParser.tSourceID)){
		    	  clientListener.addFixedUdas(fixedUda);
		    }
		}

        /**
         * This function will fill the fields of the current bean with the corresponding value
         * @param ch - the character array of the element
         * @param start - start position
         * @param length - length of the string
         */		
		public void characters(char[] ch, int start, int length) {
	     	text.append(ch, start, length);
	     	String value = text.toString().trim();
	    	// Whitespace-only text, such as indentation between tags, is dropped so it never
	    	// overwrites a field of the element still named by currentElement.
	    	if(value.length()==0)return;
	    	// Text is stored only while the current listener matches sourceID.
	    	boolean flag = Objects.equals(configParser.sourceID, configParser.tSourceID);
		    if(value.length() != 0)
		    {
			    value=value.trim();
		
		    	if(currentElement.equals("handlertype")&&flag)
			    	clientListener.setHandlerType(value);
		    	
		    	if(currentElement.equals("templatename")&&flag)
			    	clientListener.setTemplateName(value);
		    	
		    	if(currentElement.equals("dataudaname")&&flag)
			    	clientListener.setDataUdaName(value);
		    	
		    	if(currentElement.equals("servertype")&&flag)
	    			clientListener.setFlowServerType(value);
	
	    		if(currentElement.equals("servername")&&flag)
	    			clientListener.setFlowServerName(value);
	    	
	    		if(currentElement.equals("userid")&&flag)
	    			clientListener.setFlowServerUserID(value);
	   		
	    		if(currentElement.equals("password")&&flag)
	    			clientListener.setFlowServerPassword(value);
		    		
		    	// name and value fill the current fixeduda bean, not the listener.
		    	if(currentElement.equals("name")&&flag)
		    	{
		    		fixedUda.setName(value);
		    	}
			    	
		    	if(currentElement.equals("value")&&flag)
		    	{
		    				fixedUda.setValue(value);
		    	}

		    }
		}
	}

}
