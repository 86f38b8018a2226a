/*
 * Holds one string, the choice taken when the activity is completed, and converts it to and from a
 * CompleteTimerTaskSpec element whose attribute votingChoiceField carries it. The writer always
 * sets the attribute, and the reader rejects an element that has no attributes at all. Errors are
 * logged and rethrown as PrivateDataException: conversion to XML uses
 * UNABLE_TO_CONVERT_DATA_TO_XML, and reading uses TIMER_XML_PARSING_FAILED or
 * TIMER_INVALID_ATTRIBUTES.
 */
package com.belnonex.iflow.common.server.privatedata.timers;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.common.ErrorMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Completes the activity when the timer fires, taking the given choice (the outgoing arrow, or
 * the vote of a voting activity). Stored as the attribute votingChoiceField of a
 * CompleteTimerTaskSpec element.
 */
public class CompleteTimerTaskSpec extends TimerTaskSpec {

	/**
	 * Starts empty, and convertToDom writes null as an empty attribute, so a round trip turns null
	 * into an empty string.
	 */
	public String votingChoiceField = "";
	private static DebugLog dLog = new DebugLog("CompleteTimerTaskSpec");

	public String getVotingChoiceField() {
		return votingChoiceField;
	}
	public void setVotingChoiceField(String votingChoiceField) {
		this.votingChoiceField = votingChoiceField;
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

	public static Element convertToDom(Document doc, PrivateData obj) throws PrivateDataException {
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,"convertToDom(Document, PrivateData)");
		try {
			// A PrivateData that is not a CompleteTimerTaskSpec fails this cast, and the catch
			// below turns the failure into a PrivateDataException.
			CompleteTimerTaskSpec cttSpec = (CompleteTimerTaskSpec) obj;
			Element elem = doc.createElement("CompleteTimerTaskSpec");
			// The attribute is written even when it is empty, so the element always passes the
			// attribute-count check in convertFromDomXML.
			elem.setAttribute("votingChoiceField", cttSpec.votingChoiceField == null ? "" : cttSpec.votingChoiceField);
			return elem;
		} catch (Exception e) {
			PrivateDataException sof = new PrivateDataException(ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML, e);
			dLog.prn(DebugLog.ERR,"convertToDom: "+sof.getMessage());
			throw sof;
		}
	}

	public static PrivateData convertFromXML(String xmlString) throws PrivateDataException {
		// With tracing on, the whole XML input is logged, and any failure, including one from
		// convertFromDomXML, is rewrapped under TIMER_XML_PARSING_FAILED.
		if (DebugLog.TRACE_INF) dLog.prn(DebugLog.INF,"convertFromXML (xmlString) : "+xmlString);
		try {
			Element root = DOMUtils.convertStringToDom(xmlString);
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

		if (!root.getTagName().equalsIgnoreCase("CompleteTimerTaskSpec")) {
			PrivateDataException sof = new PrivateDataException(ErrorMessage.TIMER_XML_PARSING_FAILED, root.getTagName());
			dLog.prn(DebugLog.ERR,"convertFromDomXML: "+sof.getMessage());
			throw sof;
		}
		// Only the number of attributes is checked: an element carrying some other attribute
		// passes, and votingChoiceField then reads as an empty string through DOM getAttribute.
		if(root.getAttributes().getLength()  < 1) {
			PrivateDataException sof = new PrivateDataException(ErrorMessage.TIMER_INVALID_ATTRIBUTES, ""+root.getAttributes().getLength());
			dLog.prn(DebugLog.ERR,"convertFromDomXML: "+sof.getMessage());
			throw sof;
		}
		CompleteTimerTaskSpec cttSpec = new CompleteTimerTaskSpec();
		cttSpec.votingChoiceField = root.getAttribute("votingChoiceField");
		return cttSpec;
	}
}
