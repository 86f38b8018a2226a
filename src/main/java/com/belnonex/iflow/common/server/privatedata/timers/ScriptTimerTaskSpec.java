/*
 * Serializes a timer task that carries a script as a single string, to and from one
 * ScriptTimerTaskSpec XML element whose only attribute is scriptField. convertToXML and
 * convertFromXML wrap convertToDom and convertFromDomXML with document creation, serialization and
 * parsing through DOMUtils. Each failure is logged and thrown as PrivateDataException with an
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

public class ScriptTimerTaskSpec extends TimerTaskSpec {
	
	
	/**
	 * Null until it is set through setScript or convertFromDomXML.
	 */
	public String scriptField;
	
	private static DebugLog dLog = new DebugLog("ScriptTimerTaskSpec");
	
	
	public String getScript() {
		return scriptField;
	}

	public void setScript(String script) {
		this.scriptField = script;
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
			// Casting a PrivateData of another type throws, and the catch turns that into
			// UNABLE_TO_CONVERT_DATA_TO_XML.
			ScriptTimerTaskSpec sttSpec = (ScriptTimerTaskSpec) obj;
			
			org.w3c.dom.Element elem = doc.createElement("ScriptTimerTaskSpec");
			elem.setAttribute("scriptField", sttSpec.scriptField);	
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
		
		if (!root.getTagName().equalsIgnoreCase("ScriptTimerTaskSpec")) {
			PrivateDataException sof = new PrivateDataException(ErrorMessage.TIMER_XML_PARSING_FAILED, root.getTagName());
			dLog.prn(DebugLog.ERR,"convertFromDomXML: "+sof);
			throw sof;
		}
		// Exactly one attribute is required: an element with scriptField and a second attribute
		// fails with count "2", and one with no attributes fails with "0". The attribute's name is
		// not checked, so a lone attribute under another name gives an empty script.
		if(root.getAttributes().getLength()  != 1) {
			PrivateDataException sof = new PrivateDataException(ErrorMessage.TIMER_INVALID_ATTRIBUTES, ""+root.getAttributes().getLength());
			dLog.prn(DebugLog.ERR,"convertFromDomXML: "+sof);
			throw sof;
		}
		try {
			ScriptTimerTaskSpec sttSpec = new ScriptTimerTaskSpec();
			// Under the DOM standard getAttribute never yields null, so scriptField holds a string
			// here even when the attribute is missing or empty.
			sttSpec.scriptField = root.getAttribute("scriptField");
			return sttSpec;
		} catch(Exception e) {
			PrivateDataException sof = new PrivateDataException(ErrorMessage.TIMER_XML_PARSING_FAILED, e);
			dLog.prn(DebugLog.ERR,"convertFromDomXML: "+sof.getMessage());
			throw sof;
		}
	}


}
