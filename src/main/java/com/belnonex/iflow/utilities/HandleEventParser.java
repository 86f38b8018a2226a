/*
 * Extracts a source ID from an XML event document by SAX parsing. The document can come from a
 * string, an InputStream or an InputSource. Each constructor configures log4j from the
 * CONFIGDIRECTORY system property and then calls the matching load. Every load builds a factory
 * with external entities disabled and hands a SaxHandler that writes the attribute value of the
 * handleEvent element straight into this object's sourceID, which getSourceID then returns. Any
 * parse failure is logged and rethrown as a ListenerException.
 */
package com.belnonex.iflow.utilities;

import com.belnonex.iflow.clientlisteners.ListenerException;
import com.belnonex.iflow.model.util.StringUTF8InputStream;

import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class HandleEventParser {
	/**
	 * Static and reassigned by every constructor, so all instances share the logger set up by the
	 * most recent one.
	 */
	static Logger logger;
	/**
	 * @return Returns the sourceID.
	 */
	public String getSourceID() {
		return sourceID;
	}
	/**
	 * Written only by SaxHandler during parsing; it stays null when no handleEvent element with
	 * attributes was seen.
	 */
	private String sourceID;

	

	public HandleEventParser(String xmlContent) throws ListenerException {
		PropertyConfigurator.configure(System.getProperty("CONFIGDIRECTORY")
				+ "/log4j.properties");
		logger = Logger.getLogger(HandleEventParser.class.getName());
		try {
			
			
			load(xmlContent);
			
		} catch (Exception ex) {

			String error = "Error in HandleEventParser(InputStream)\n";
			logException(error, ex);
			throw new ListenerException(error + Util.stringify(ex));
		}
	
	}

	public HandleEventParser(InputStream is) throws ListenerException {
		PropertyConfigurator.configure(System.getProperty("CONFIGDIRECTORY")
				+ "/log4j.properties");
		logger = Logger.getLogger(HandleEventParser.class.getName());
		try {
			load(is);
		} catch (Exception ex) {
			String error = "Error in HandleEventParser(InputStream)\n";
			logException(error, ex);
			throw new ListenerException(error + Util.stringify(ex));
		}

	}

	public HandleEventParser(InputSource is) throws ListenerException {
		PropertyConfigurator.configure(System.getProperty("CONFIGDIRECTORY")
				+ "/log4j.properties");
		logger = Logger.getLogger(HandleEventParser.class.getName());
		try {
			load(is);
		} catch (Exception ex) {
			String error = "Error in HandleEventParser(InputSource)\n";
			logException(error, ex);
			throw new ListenerException(error + Util.stringify(ex));
		}
	}

	/*
	 * Turns off external entities and external DTD loading where the parser supports it
	 */
	private static void disableExternalEntities(SAXParserFactory spf) {
		// Each feature has its own try so that a parser rejecting one of them still gets the
		// others; rejections are silently ignored.
		try { spf.setFeature("http://xml.org/sax/features/external-general-entities", false); } catch (Exception e) {}
		try { spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false); } catch (Exception e) {}
		try { spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); } catch (Exception e) {}
	}

	public void load(String xmlContent) throws ListenerException {
		
		// The whole XML content is written to the debug log before parsing.
		logger.debug(xmlContent);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		disableExternalEntities(spf);
		try {
			SAXParser saxParser = spf.newSAXParser();
			SaxHandler h = new SaxHandler(this);
			saxParser.parse(new InputSource(new StringUTF8InputStream(
					xmlContent)), h);

		} catch (Exception ex) {
			String error = "Error in load (String)\n";
			logException(error, ex);
			throw new ListenerException(error + Util.stringify(ex));
		}
	}

	public void load(InputStream is) throws ListenerException {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		disableExternalEntities(spf);
		try {
			SAXParser saxParser = spf.newSAXParser();
			SaxHandler h = new SaxHandler(this);
			saxParser.parse(new InputSource(is), h);

		} catch (Exception ex) {
			String error = "Error in load (InputStream)\n" + Util.stringify(ex);
			logException(error, ex);
			throw new ListenerException(error + Util.stringify(ex));
		}
	}

	public void load(InputSource is) throws ListenerException {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		disableExternalEntities(spf);
		try {
			SAXParser saxParser = spf.newSAXParser();
			SaxHandler h = new SaxHandler(this);
			saxParser.parse(is, h);

		} catch (Exception ex) {
			String error = "Error in load (InputSource)\n";
			logException(error, ex);
			// Unlike the other two load methods, this message leaves out the cause's stringified
			// text; the cause is only logged through logException.
			throw new ListenerException(error);
		}
	}
	
	/*
	 * Log Exception
	 */
	static void logException(String msg,Exception e){
		logger.error(msg,e);
	}
	/**
	 * 
	 * Main Method
	 */
	public static void main(String s[])throws Exception{
		// Reads the file named by the first argument into a string, parses it and prints the
		// extracted source ID.
		InputStream is = new FileInputStream(s[0]);
		byte b[] = new byte[is.available()];
		int count=0;
		StringBuffer sb = new StringBuffer();
		while((count=is.read(b))!=-1){
			sb.append(new String(b));
		}
		HandleEventParser parser = new HandleEventParser(sb.toString());
		log("SourceID= " + parser.getSourceID());
	}
	
	static void log(String s) {
		System.out.println(s);
	}

	/**
	 * Only startElement acts; endElement and characters ignore their input.
	 */
	public static class SaxHandler extends DefaultHandler {
		/**
		 * The parser instance that receives the parsed source ID
		 */
		
		private final HandleEventParser handleEventParser;

		public SaxHandler(HandleEventParser handleEventParser) {
			this.handleEventParser = handleEventParser;
		}

		/**
		 * Takes the source ID from the attributes of the handleEvent element
		 */
		public void startElement(String nameURI, String name, String qName,
				Attributes atts) {
			
			// Matching ignores case, so HANDLEEVENT or Handleevent also count.
			if (qName.equalsIgnoreCase("handleEvent")) {
				if (atts != null)
					for (int i = 0; i < atts.getLength(); i++) {
						// Each attribute overwrites the previous one, so sourceID ends as the last
						// attribute value SAX reports for the last matching element: <handleEvent
						// sourceID="A" mode="B"> yields "B".
						handleEventParser.sourceID = atts.getValue(i);
					}

			 }
			

		}

		public void endElement(String nameURI, String name, String qName) {
			
		}

		 public void characters(char[] ch, int start, int length) {
		 	
		
		 	
		 }
		 
	}
}
