/*
 * Serializes an escalation timer task, which holds a name list and a group list as plain strings,
 * to and from XML. convertToXML builds a fresh DOM document, lets convertToDom write one
 * EscalateTimerTaskSpec element with both lists as attributes, and serializes the result.
 * convertFromXML parses text into a root element and hands it to convertFromDomXML, which checks
 * the element and rebuilds the object. Each failure along either path is logged and thrown as a
 * PrivateDataException carrying an ErrorMessage code.
 */
package com.belnonex.iflow.common.server.privatedata.timers;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.common.ErrorMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EscalateTimerTaskSpec extends TimerTaskSpec {

	/**
	 * Both lists start as empty strings, so an instance written without calling the setters still
	 * produces two attributes with empty values.
	 */
	public String nameListField = "";
	public String groupListField = "";
	private static DebugLog dLog = new DebugLog("EscalateTimerTaskSpec");
	
	public String getNameList() {
		return nameListField;
	}
	public void setNameList(String nameListField) {
		this.nameListField = nameListField;
	}

	public String getGroupList() {
		return groupListField;
	}
	public void setGroupList(String groupListField) {
		this.groupListField = groupListField;
	}
	
	public static String convertToXML(PrivateData obj) throws PrivateDataException {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF, "convertToXML(PrivateData)");
		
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
	
	/**
	 * The cast fails for any PrivateData that is not an EscalateTimerTaskSpec, and the catch below
	 * reports that ClassCastException as UNABLE_TO_CONVERT_DATA_TO_XML. The element is only
	 * created, not attached, so the caller decides where it goes in doc.
	 */
	public static Element convertToDom(Document doc, PrivateData obj) throws PrivateDataException {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,"convertToDom(Document, PrivateData)");
		try {
			EscalateTimerTaskSpec ettSpec = (EscalateTimerTaskSpec) obj;
            System.out.println(ettSpec.nameListField);
            System.out.println(ettSpec.groupListField);
			org.w3c.dom.Element elem = doc.createElement("EscalateTimerTaskSpec");
            elem.setAttribute("nameListField", ettSpec.nameListField);
			elem.setAttribute("groupListField", ettSpec.groupListField);
			return elem;
		} catch (Exception e) {
			PrivateDataException sof = new PrivateDataException(ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML, e);
			dLog.prn(DebugLog.ERR,"convertToDom: "+sof.getMessage());
			throw sof;
		}
	}
	
	public static PrivateData convertFromXML(String xmlString) throws PrivateDataException {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,"convertFromXML (xmlString) : "+xmlString);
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
		
		// The tag is matched case-insensitively, so an element named escalatetimertaskspec is
		// accepted as well.
		if (!root.getTagName().equalsIgnoreCase("EscalateTimerTaskSpec")) {
			PrivateDataException sof = new PrivateDataException(ErrorMessage.TIMER_XML_PARSING_FAILED, root.getTagName());
			dLog.prn(DebugLog.ERR,"convertFromXML: "+sof.getMessage());
			throw sof;
		}
		// Only an element with no attributes at all is rejected here; unlike the other task specs,
		// one or two attributes pass, so an element carrying only nameListField is accepted.
		if(root.getAttributes().getLength()  < 1) {
			PrivateDataException sof = new PrivateDataException(ErrorMessage.TIMER_INVALID_ATTRIBUTES, ""+root.getAttributes().getLength());
			dLog.prn(DebugLog.ERR,"convertFromXML: "+sof.getMessage());
			throw sof;
		}
		try {
			EscalateTimerTaskSpec ettSpec = new EscalateTimerTaskSpec();
			
			// Under the DOM standard getAttribute returns an empty string for a missing attribute,
			// so an element with just nameListField="a,b" yields nameListField "a,b" and
			// groupListField "".
			ettSpec.nameListField = root.getAttribute("nameListField");
			if(root.getAttribute("groupListField") != null) {
				ettSpec.groupListField = root.getAttribute("groupListField");
			} else {
				ettSpec.groupListField = "";
			}
			return ettSpec;
		} catch(Exception e) {
			PrivateDataException sof = new PrivateDataException(ErrorMessage.TIMER_XML_PARSING_FAILED, e);
			dLog.prn(DebugLog.ERR,"convertFromDomXML: "+sof.getMessage());
			throw sof;
		}
	}
}
