/*
 * Holds a timer's time value as an opaque string plus an integer timer type taken from
 * TimerTimeSpecEnum, and converts it to and from XML. The type picks both the element name and the
 * attribute carrying the string: RelativeTimerTimeSpec with relTimeField, PeriodicTimerTimeSpec
 * with perTimeField, AbsoluteTimerTimeSpec with absTimeField, and the two business variants with
 * timeField. convertToXML and convertFromXML wrap convertToDom and convertFromDomXML with document
 * creation and parsing, and ServerTimer calls the DOM-level methods directly for its nested time
 * element.
 */
package com.belnonex.iflow.common.server.privatedata.timers;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.server.dataobjects.TimerTimeSpecEnum;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TimerTimeSpec implements PrivateData, Serializable {
 
	public String timeField;
	/**
	 * Compared against TimerTimeSpecEnum values; convertFromDomXML only produces one of the five
	 * values it recognises.
	 */
	public int timerType;
  
	private static DebugLog dLog = new DebugLog("TimerTimeSpec");
  
	/**
	 * The only constructor, so every instance starts with both a time string and a type.
	 */
	public TimerTimeSpec(String timeField, int timerType) {
		this.timeField = timeField;
		this.timerType = timerType;
	}
  
	public String getTimeInterval() { return timeField; }
  
	public void setTimeInterval(String relTimeFieldInMillis) { this.timeField = relTimeFieldInMillis; }
  
	public void setTimerType( int timerType ) { this.timerType = timerType; }
  
	public int getTimerType() { return this.timerType; }
  
   
  	public static String convertToXML ( TimerTimeSpec obj ) throws PrivateDataException {
		if ( DebugLog.TRACE_INF )  dLog.prn ( DebugLog.INF, "convertToXML(PrivateData)" ) ;
		try{
		  Document doc = DOMUtils.createDocument();
		  doc.appendChild(convertToDom(doc,obj));
		  return DOMUtils.convertDomToString( doc ) ;
		}catch (Exception e){
		  PrivateDataException sof = new PrivateDataException(ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML, e);
		  dLog.prn ( DebugLog.ERR, "convertToXML: " + sof.getMessage() ) ;
		  throw sof;
		}
    
  }
  
	/**
	 * Example: type RelativeTimer with timeField "5000" yields <RelativeTimerTimeSpec
	 * relTimeField="5000"/>. When the type matches none of the five branches, no element is
	 * created and null is returned.
	 */
	public static Element convertToDom (Document doc, TimerTimeSpec rttSpec) throws PrivateDataException {
		if ( DebugLog.TRACE_INF )  dLog.prn ( DebugLog.INF, "convertToDom(Document, TimerTimeSpec )" );
		try {
			Element elem =  null ;
			if(rttSpec.getTimerType() == TimerTimeSpecEnum.RelativeTimer.value()){
				elem = doc.createElement("RelativeTimerTimeSpec");
				elem.setAttribute("relTimeField", rttSpec.timeField);
			}else if(rttSpec.getTimerType() == TimerTimeSpecEnum.PeriodicTimer.value()){
				elem = doc.createElement("PeriodicTimerTimeSpec");
				elem.setAttribute("perTimeField", rttSpec.timeField);
			}else if(rttSpec.getTimerType() == TimerTimeSpecEnum.AbsoluteTimer.value()){
				elem = doc.createElement("AbsoluteTimerTimeSpec");
				elem.setAttribute("absTimeField", rttSpec.timeField);
			}else if(rttSpec.getTimerType() == TimerTimeSpecEnum.BusinessPeriodicTimer.value()){
				// Both business variants share the attribute name timeField, so only the element
				// name tells them apart when read back.
				elem = doc.createElement("BusinessPeriodicTimerTimeSpec");
				elem.setAttribute("timeField", rttSpec.timeField);
			}else if(rttSpec.getTimerType() == TimerTimeSpecEnum.BusinessRelativeTimer.value()){
				elem = doc.createElement("BusinessRelativeTimerTimeSpec");
				elem.setAttribute("timeField", rttSpec.timeField);
			}
			return elem;
		}catch (Exception e){
			PrivateDataException sof = new PrivateDataException (ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML, e);
			dLog.prn ( DebugLog.ERR, "convertToDom: " + sof.getMessage() ) ;
			throw sof;
		}
	}
	
	public static TimerTimeSpec convertFromXML ( String xmlString ) throws PrivateDataException {
		if ( DebugLog.TRACE_INF ) dLog.prn ( DebugLog.INF, "convertFromXML (xmlString) : " + xmlString ) ;
		try {
			Element root = DOMUtils.convertStringToDom( xmlString );
			return convertFromDomXML( root );
		}catch (Exception e){
			PrivateDataException sof = new PrivateDataException (ErrorMessage.TIMER_XML_PARSING_FAILED, e);
			dLog.prn ( DebugLog.ERR, "convertFromXML: " + sof ) ;
			throw sof;
		}
	}
  
	public static TimerTimeSpec convertFromDomXML ( Element root )  throws PrivateDataException {
		if ( DebugLog.TRACE_INF ) dLog.prn ( DebugLog.INF, "convertFromDomXML(Element)" ) ;

		// The attribute count is checked before the tag, so an empty element of any name fails
		// with TIMER_INVALID_ATTRIBUTES rather than a tag error.
		if(root.getAttributes().getLength() < 1){
			PrivateDataException sof = new PrivateDataException(ErrorMessage.TIMER_INVALID_ATTRIBUTES, "" + root.getAttributes().getLength());
			dLog.prn(DebugLog.ERR, "convertFromXML: " + sof) ;
			throw sof;
		}

	  	try{
			TimerTimeSpec rttSpec = null;
			String tagName = root.getTagName();
			// Stays -1 only when no branch below matched, which the check after the chain turns
			// into an error.
			int timerType = -1;
			String timeField = "";
			if (tagName.equalsIgnoreCase("RelativeTimerTimeSpec")) {
				timerType = TimerTimeSpecEnum.RelativeTimer.value();
				timeField = root.getAttribute ("relTimeField");
			} else if (tagName.equalsIgnoreCase("PeriodicTimerTimeSpec")) {
				timerType = TimerTimeSpecEnum.PeriodicTimer.value();
				timeField = root.getAttribute ("perTimeField");
			} else if (tagName.equalsIgnoreCase("AbsoluteTimerTimeSpec")) {
				timeField = root.getAttribute ("absTimeField");
				timerType = TimerTimeSpecEnum.AbsoluteTimer.value();
			} else if (tagName.equalsIgnoreCase("BusinessRelativeTimerTimeSpec")) {
				timeField = root.getAttribute ("timeField");
				timerType = TimerTimeSpecEnum.BusinessRelativeTimer.value();
			} else if (tagName.equalsIgnoreCase("BusinessPeriodicTimerTimeSpec")) {
				timeField = root.getAttribute ("timeField");
				timerType = TimerTimeSpecEnum.BusinessPeriodicTimer.value();
			}
			// This throw is inside the try, so the catch below replaces it with an equivalent
			// exception carrying the tag name; an unknown tag reports TIMER_XML_PARSING_FAILED
			// with the tag either way.
			if(timerType == -1){
				PrivateDataException sof = new PrivateDataException(ErrorMessage.TIMER_XML_PARSING_FAILED, root.getTagName());
				dLog.prn(DebugLog.ERR, "convertFromDomXML: " + sof) ;
				throw sof;
			}
			rttSpec = new TimerTimeSpec(timeField,timerType);
			return rttSpec;
		} catch (Exception e){
			// The tag name, not the caught exception, goes into the new exception, so callers
			// learn which element failed but not the underlying cause.
			PrivateDataException sof = new PrivateDataException (ErrorMessage.TIMER_XML_PARSING_FAILED, root.getTagName());
			dLog.prn ( DebugLog.ERR, "convertFromDomXML: " + sof ) ;
			throw sof;
		}
  	}
	  
}
