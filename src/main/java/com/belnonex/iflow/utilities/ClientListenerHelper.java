/*
 * Holds one client listener entry as plain fields with getters and setters, and writes it back as
 * XML with toXML. toXML emits a clientlistener element with a sourceid attribute, one child
 * element per non-null field in a fixed order, and one fixeduda element per fixed UDA.
 * appendElement and escape are package-visible and are also used by ResponseHolder to build its
 * response XML.
 */
package com.belnonex.iflow.utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

/**
 * One clientlistener entry of clientlisteners.xml: the handler class, the plan it starts, the UDA
 * that receives the request XML, the server login and the fixed UDAs. The server properties are
 * the client properties (iFlowClient bundle) used to log in.
 */
public class ClientListenerHelper {

	private String sourceID;
	private String handlerType;
	private String templateName;
	private String dataUdaName;
	private String flowServerType;
	private String flowServerName;
	private String flowServerUserID;
	private String flowServerPassword;
	private Properties serverProperties;
	/**
	 * Starts empty and grows in insertion order through addFixedUdas. getFixedUdas returns this
	 * same collection, so a caller's changes show up in toXML.
	 */
	private Collection fixedUdas = new ArrayList();

	public String getSourceID() {
		return sourceID;
	}

	public void setSourceID(String sourceID) {
		this.sourceID = sourceID;
	}

	public String getHandlerType() {
		return handlerType;
	}

	public void setHandlerType(String handlerType) {
		this.handlerType = handlerType;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getDataUdaName() {
		return dataUdaName;
	}

	public void setDataUdaName(String dataUdaName) {
		this.dataUdaName = dataUdaName;
	}

	public String getFlowServerType() {
		return flowServerType;
	}

	public void setFlowServerType(String flowServerType) {
		this.flowServerType = flowServerType;
	}

	public String getFlowServerName() {
		return flowServerName;
	}

	public void setFlowServerName(String flowServerName) {
		this.flowServerName = flowServerName;
	}

	public String getFlowServerUserID() {
		return flowServerUserID;
	}

	public void setFlowServerUserID(String flowServerUserID) {
		this.flowServerUserID = flowServerUserID;
	}

	public String getFlowServerPassword() {
		return flowServerPassword;
	}

	public void setFlowServerPassword(String flowServerPassword) {
		this.flowServerPassword = flowServerPassword;
	}

	public Properties getServerProperties() {
		return serverProperties;
	}

	public void setServerProperties(Properties serverProperties) {
		this.serverProperties = serverProperties;
	}

	public void addFixedUdas(FixedUdaBean fixedUda) {
		fixedUdas.add(fixedUda);
	}

	public Collection getFixedUdas() {
		return fixedUdas;
	}

	/**
	 * The entry in the clientlisteners.xml form it was read from. The password is not written.
	 */
	public String toXML() {
		// A null sourceID gives sourceid="", because escape turns null into "".
		StringBuffer sb = new StringBuffer("<clientlistener sourceid=\"");
		sb.append(escape(sourceID)).append("\">");
		// Null fields produce no element. The password and serverProperties are never written.
		appendElement(sb, "handlertype", handlerType);
		appendElement(sb, "templatename", templateName);
		appendElement(sb, "dataudaname", dataUdaName);
		appendElement(sb, "servertype", flowServerType);
		appendElement(sb, "servername", flowServerName);
		appendElement(sb, "userid", flowServerUserID);
		// Each fixeduda wrapper is always written, even when its name or value is null and that
		// child is left out.
		Iterator itr = fixedUdas.iterator();
		while (itr.hasNext()) {
			// An element that is not a FixedUdaBean, added through getFixedUdas, makes this cast
			// throw ClassCastException.
			FixedUdaBean fUda = (FixedUdaBean) itr.next();
			sb.append("<fixeduda>");
			appendElement(sb, "name", fUda.getName());
			appendElement(sb, "value", fUda.getValue());
			sb.append("</fixeduda>");
		}
		sb.append("</clientlistener>");
		return sb.toString();
	}

	/** Appends &lt;name&gt;text&lt;/name&gt;, nothing when the text is null. */
	static void appendElement(StringBuffer sb, String name, String text) {
		if (text == null) {
			return;
		}
		sb.append('<').append(name).append('>');
		sb.append(escape(text));
		sb.append("</").append(name).append('>');
	}

	/**
	 * Escapes the four characters that would break an element or a double-quoted attribute;
	 * apostrophes pass through unchanged. For example, a<b & "c" becomes a&lt;b &amp;
	 * &quot;c&quot;.
	 */
	static String escape(String text) {
		if (text == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
