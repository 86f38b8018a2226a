/*
 * Serializes a timer task that names a Java action set, stored as one string, to and from a single
 * XML element. convertToXML wraps the element from convertToDom in a fresh document and serializes
 * it. convertFromXML parses text and passes the root to convertFromDomXML for validation and
 * rebuilding. Errors on both paths are logged and rethrown as PrivateDataException with an
 * ErrorMessage code.
 */
package com.belnonex.iflow.common.server.privatedata.timers;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.common.ErrorMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ExecuteJavaActionSetTimerTaskSpec extends TimerTaskSpec {
	
	/**
	 * Starts as null; a successful convertFromDomXML always sets it, to an empty string when the
	 * attribute is absent.
	 */
	public String javaActionSetField;
	
	private static DebugLog dLog = new DebugLog("ExecuteJavaActionSetTimerTaskSpec");

	public String getJavaActionSetField() {
		return javaActionSetField;
	}

	public void setJavaActionSetField(String javaActionSetField) {
		this.javaActionSetField = javaActionSetField;
	}

	public static String convertToXML(PrivateData obj) throws PrivateDataException {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,"convertToXML(PrivateData)");
		
		try {
			Document doc = DOMUtils.createDocument();
			doc.appendChild(convertToDom(doc, obj));
			return DOMUtils.convertDomToString(doc);
		} catch (Exception e) {
			PrivateDataException sof = new PrivateDataException(ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML, e);
			dLog.prn(DebugLog.ERR,"convertToXML: "+sof.getMessage());
			throw sof;
		}
	}
	
	public static Element convertToDom(Document doc, PrivateData obj) throws PrivateDataException {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,"convertToDom(Document, PrivateData)");
		try {
			// A PrivateData of any other type makes this cast throw, and the catch reports that as
			// UNABLE_TO_CONVERT_DATA_TO_XML.
			ExecuteJavaActionSetTimerTaskSpec spec = (ExecuteJavaActionSetTimerTaskSpec) obj;
			
			org.w3c.dom.Element elem = doc.createElement("ExecuteJavaActionSetTimerTaskSpec");
			elem.setAttribute("javaActionSetField", spec.javaActionSetField);
			return elem;
		} catch (Exception e) {
			PrivateDataException sof = new PrivateDataException(ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML, e);
			dLog.prn(DebugLog.ERR,"convertToDom: "+sof.getMessage());
			throw sof;
		}
	}
	
	public static PrivateData convertFromXML(String xmlString) throws PrivateDataException {
		if (DebugLog.TRACE_INF)  dLog.prn(DebugLog.INF,
				"convertFromXML (xmlString) : "+xmlString);
		try {
			org.w3c.dom.Element root = DOMUtils.convertStringToDom(xmlString);
			return convertFromDomXML(root);
		} 
		catch(Exception e) {
			PrivateDataException sof = new PrivateDataException(ErrorMessage.TIMER_XML_PARSING_FAILED, e);
			dLog.prn(DebugLog.ERR,"convertFromXML: "+sof.getMessage());
			throw sof;
		}	
	}
	
	public static PrivateData convertFromDomXML(Element root) throws PrivateDataException {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,"convertFromDomXML(Element)");
		
		// The match is case-insensitive and uses the same element name that convertToDom writes.
		if (!root.getTagName().equalsIgnoreCase("ExecuteJavaActionSetTimerTaskSpec")) {
			PrivateDataException sof = new PrivateDataException(ErrorMessage.TIMER_XML_PARSING_FAILED, root.getTagName());
			dLog.prn(DebugLog.ERR,"convertFromXML: "+sof.getMessage());
			throw sof;
		}
		// Exactly one attribute is required, so an element with javaActionSetField plus any extra
		// attribute is rejected with the count "2". The name of the single attribute is not
		// checked, so an element whose only attribute has another name passes and yields an empty
		// javaActionSetField.
		if(root.getAttributes().getLength()  != 1) {
			PrivateDataException sof = new PrivateDataException(ErrorMessage.TIMER_INVALID_ATTRIBUTES, ""+root.getAttributes().getLength());
			dLog.prn(DebugLog.ERR,"convertFromXML: "+sof.getMessage());
			throw sof;
		}
		try {
			ExecuteJavaActionSetTimerTaskSpec spec = new ExecuteJavaActionSetTimerTaskSpec();
			spec.javaActionSetField = root.getAttribute("javaActionSetField");
			return spec;
		} catch(Exception e) {
			PrivateDataException sof = new PrivateDataException(ErrorMessage.TIMER_XML_PARSING_FAILED, e);
			dLog.prn(DebugLog.ERR,"convertFromDomXML: "+sof.getMessage());
			throw sof;
		}
	}	
}
