/*
 * Carries the recipients, sender, subject and body of a mail timer task as six public string
 * fields and converts them to and from XML. convertToXML builds a fresh DOM document, lets
 * convertToDom write one SendMailTimerTaskSpec element holding each field as a same-named
 * attribute, and serializes it. convertFromXML parses a string and hands the root element to
 * convertFromDomXML, which reads the same six attribute names back into a new instance. The
 * accessors and the static converters touch the same fields, so a value set through setCCTo is
 * what convertToDom writes as ccToField.
 */
package com.belnonex.iflow.common.server.privatedata.timers;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.server.privatedata.PrivateData;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.common.ErrorMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SendMailTimerTaskSpec extends TimerTaskSpec {

	public String ccToField;
	public String bccToField;
	public String mailToField;
	public String mailFromField;
	public String mailSubjectField;
	public String mailBodyField;
	
	/**
	 * Shared by every instance and by the static converters; each converter logs its entry only
	 * when DebugLog.TRACE_INF is set, and each catch logs an error before rethrowing.
	 */
	private static DebugLog dLog = new DebugLog("SendMailTimerTaskSpec");
	
	public SendMailTimerTaskSpec() {}

	public String getCCTo() {
		return ccToField;
	}
	
	public void setCCTo(String ccToField) {
		this.ccToField = ccToField;
	}
	
	public String getBCCTo() {
		return bccToField;
	}
	
	public void setBCCTo(String bccToField) {
		this.bccToField = bccToField;
	}
	
	public String getMailFrom() {
		return mailFromField;
	}
	
	public void setMailFrom(String mailFromField) {
		this.mailFromField = mailFromField;
	}
	
	public String getMailTo() {
		return mailToField;
	}
	
	public void setMailTo(String mailToField) {
		this.mailToField = mailToField;
	}
	
	public String getMailSubject() {
		return mailSubjectField;
	}
	
	public void setMailSubject(String mailSubjectField) {
		this.mailSubjectField = mailSubjectField;
	}
	
	public String getMailBody() {
		return mailBodyField;
	}
	
	public void setMailBody(String mailBodyField) {
		this.mailBodyField = mailBodyField;
	}

	/**
	 * Any failure, including one already reported by convertToDom, is rewrapped here under
	 * UNABLE_TO_CONVERT_DATA_TO_XML with the original as cause, so callers get a single exception
	 * type.
	 */
	public static String convertToXML ( PrivateData obj ) throws PrivateDataException {
		if ( DebugLog.TRACE_INF ) dLog.prn ( DebugLog.INF, "convertToXML(PrivateData)" ) ;
		try{
			Document doc = DOMUtils.createDocument();
			doc.appendChild(convertToDom(doc,obj));
			return DOMUtils.convertDomToString( doc ) ;
		}catch (Exception e) {
			PrivateDataException sof = new PrivateDataException (ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML, e);
			dLog.prn ( DebugLog.ERR, "convertToXML: " + sof.getMessage() ) ;
			throw sof;
		}
	}
  
	public static Element convertToDom (Document doc, PrivateData obj) throws PrivateDataException{
		if ( DebugLog.TRACE_INF )  dLog.prn ( DebugLog.INF, "convertToDom(Document, PrivateData)" );
		try {
			// The cast is inside the try, so passing any other PrivateData type ends in a
			// ClassCastException that the catch turns into UNABLE_TO_CONVERT_DATA_TO_XML.
			SendMailTimerTaskSpec smttSpec = (SendMailTimerTaskSpec)obj;
		
			Element elem = doc.createElement("SendMailTimerTaskSpec");
			elem.setAttribute("mailToField", smttSpec.mailToField);
			elem.setAttribute("ccToField", smttSpec.ccToField);
			elem.setAttribute("bccToField",smttSpec.bccToField);
			elem.setAttribute("mailFromField", smttSpec.mailFromField);
			elem.setAttribute("mailSubjectField", smttSpec.mailSubjectField);
			elem.setAttribute("mailBodyField", smttSpec.mailBodyField);

			return elem;
		  } catch(Exception e){
			PrivateDataException sof = new PrivateDataException( ErrorMessage.UNABLE_TO_CONVERT_DATA_TO_XML, e);
			dLog.prn ( DebugLog.ERR, "convertToDom: " + sof.getMessage() ) ;
			throw sof;
		  }
	}

	public static PrivateData convertFromXML ( String xmlString ) throws PrivateDataException {
		// The guard keeps the whole XML string from being concatenated into a log message when
		// tracing is off.
		if ( DebugLog.TRACE_INF ) dLog.prn ( DebugLog.INF, "convertFromXML (xmlString) : " + xmlString ) ;
		try {
			Element root = DOMUtils.convertStringToDom( xmlString );
			return convertFromDomXML( root );
		}catch (Exception e){
			PrivateDataException sof = new PrivateDataException (ErrorMessage.TIMER_XML_PARSING_FAILED, e);
			dLog.prn ( DebugLog.ERR, "convertFromXML: " + sof.getMessage() ) ;
			throw sof;
		}
	}

	public static PrivateData convertFromDomXML ( Element root )  throws PrivateDataException {
		if ( DebugLog.TRACE_INF ) dLog.prn ( DebugLog.INF, "convertFromDomXML(Element)" ) ;
	  
		// These two checks sit outside the try and throw directly; when reached through
		// convertFromXML they are wrapped once more as TIMER_XML_PARSING_FAILED. The tag match
		// ignores case, so sendmailtimertaskspec is accepted too.
		if ( !root.getTagName().equalsIgnoreCase("SendMailTimerTaskSpec") ){
			PrivateDataException sof = new PrivateDataException (ErrorMessage.TIMER_XML_PARSING_FAILED, root.getTagName());
			dLog.prn ( DebugLog.ERR, "convertFromXML: " + sof ) ;
			throw sof;
		}
	  
		// Only an element with no attributes at all is rejected; a single attribute of any name is
		// enough to pass.
		if ( root.getAttributes().getLength() < 1 ) {
			PrivateDataException sof = new PrivateDataException(ErrorMessage.TIMER_INVALID_ATTRIBUTES, "" + root.getAttributes().getLength());
			dLog.prn(DebugLog.ERR, "convertFromXML: " + sof);
			throw sof;
		}

		try{
			SendMailTimerTaskSpec smttSpec = new SendMailTimerTaskSpec();
		  
			// Under the DOM rules getAttribute gives an empty string, not null, for an absent
			// attribute, so every field of the result is non-null even when the element carried
			// only some of the six names.
			smttSpec.mailToField = root.getAttribute ("mailToField");		
			smttSpec.ccToField = root.getAttribute("ccToField");
			smttSpec.bccToField = root.getAttribute("bccToField");
			smttSpec.mailFromField= root.getAttribute ("mailFromField");
			smttSpec.mailSubjectField = root.getAttribute("mailSubjectField");
			smttSpec.mailBodyField = root.getAttribute("mailBodyField");
	  
			return smttSpec;
		}catch (Exception e){
			PrivateDataException sof = new PrivateDataException (ErrorMessage.TIMER_XML_PARSING_FAILED, e);
			dLog.prn (DebugLog.ERR, "convertFromDomXML: " + sof.getMessage() ) ;
			throw sof;
		}
	}
}
