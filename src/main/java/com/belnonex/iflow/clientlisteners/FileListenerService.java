package com.belnonex.iflow.clientlisteners;

import com.belnonex.iflow.filelistener.FileHandler;
import com.belnonex.iflow.filelistener.FileProcessingStatusListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * FileHandler that sends each file's text, as the "request" entry, to the shared
 * ListenerController for the source id set by init(String).
 */
public class FileListenerService implements FileHandler
{
	
	private String configFile;
	private static Logger logger;
	private HashMap listenerMap;
	private String sourceId;
	
	public FileListenerService()
	{
	
	  super();
	  // Log4j is configured from CONFIGDIRECTORY/log4j.properties before the logger is fetched.
	  // The logger is static, so every new instance reassigns it.
	  PropertyConfigurator.configure(System.getProperty("CONFIGDIRECTORY")+"/log4j.properties");
	 


       logger = Logger.getLogger(FileListenerService.class.getName());
	   logger.debug("FileListenerService");
		
	}
   /**
    * 
    * Process the file received from the file monitoring service, Uses the handle Event
    * method to prepare the Response XML and by calling the ListenerController.execute, to run the 
    * Process.
    * 
    * @param filePath - The file path of the Input XML file
    */
	
	public void processFile(String filePath,Object obj)
	{
		// obj must be a FileProcessingStatusListener, or this cast throws ClassCastException.
		FileProcessingStatusListener fileProcessingStatusListener = (FileProcessingStatusListener)obj;
		try 
		{
			// sourceId stays null until init(String) has run. Until then every file ends in a
			// logged "SourceID is null" error.
			handleEvent(new File(filePath),sourceId);
		}
		catch(ListenerException le)
		{
			String error = "Error in handleEvent \n";
			logger.error(error);
            logException("error", le);
		}
	}
	public void init()
	{
		
	}
	public void init(String configXml)
	{
		logger.debug("configXML : " + configXml);
		// Expects text such as sourceid="S1">, which yields S1. The +2 steps over the '=' and the
		// opening quote, so no spaces may surround '='. The id ends at the next "\">".
		int count = configXml.indexOf("sourceid");
		// skip past sourceid="
		count = count + "sourceid".length() + 2;
        int end = configXml.indexOf("\">", count);
		sourceId = configXml.substring(count, end);
		
	}
	/**
	 * This method is called when a new file is available for processing
	 * Passes the contents of the file as a string to the ListenerController
	 * 
	 * @param File file - The XML File that is to be used as the SOAP request
	 */
	public void handleEvent(File file,String sourceIdParam) throws ListenerException
	{
		
		StringBuffer requestXML = new StringBuffer();
		String sourceID = sourceIdParam;
		try 
		{
			logger.debug("FileListenerService.handleEvent");

			
			HashMap data = new HashMap();
			
			String requestXML1 = "";
			
			requestXML1 = getFileContent(file);

			ListenerController lc = ListenerController.getListenerController();

    		if(sourceID == null)
            {
                throw new ListenerException("SourceID is null, cannot proceed with the SOAP request");
            }

			lc.init(sourceID);
			data.put("request",requestXML1);
			lc.execute(data);
			
		}

		catch(Exception e)
		{
			// Errors are logged and not rethrown, so callers see this method return normally.
			String error = "Error in handleEvent \n";
			logger.error(error);
            logException("error", e);
		}
	}
	
	String getFileContent(File file) throws ListenerException
	{
		logger.debug("FileListenerService.getFileContent("+file.getAbsolutePath()+")");
		String fileContents =null;
		
		 BufferedReader buff = null;
		 try
		 {
			 buff = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			 String text = null;
			 String text1 = "";
			 // readLine drops line endings, so each line is rejoined with "\n". Lines "a" and "b"
			 // give "a\nb\n", and an empty file gives an empty string.
			 while((text = buff.readLine()) != null)
			 {
				 text1 = text1 + text + "\n";
				 
			 }
			 fileContents = text1;
		 }
		 catch(Exception e)
		{
			String error = "Error in getting file contents during handling file listeners \n";
            logger.error(error);
            logException("error", e);
		    throw new ListenerException(error,e);
		}
		finally
		{
			if(buff != null)
			{
				try
				{
					buff.close();
				}
				catch(IOException ioe)
				{
					logException("error", ioe);
				}
			}
		}
		
		return fileContents;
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
