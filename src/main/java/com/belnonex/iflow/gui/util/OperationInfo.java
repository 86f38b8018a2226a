/*
 * Mutable holder of four strings that describe one web service operation. Each field stays null
 * until it is set.
 */
package com.belnonex.iflow.gui.util;

/**
 * One operation of a WSDL port: target method, SOAP action, endpoint and a sample request.
 */
public class OperationInfo {
	private String targetMethodName;
	private String soapActionURI;
	private String targetURL;
	private String requestSoapMessage;

	/**
	 * Reads the same field as getTargetMethodName, so setting the target method also renames the
	 * operation.
	 */
	public String getName() { return targetMethodName; }
	public String getTargetMethodName() { return targetMethodName; }
	public void setTargetMethodName(String name) { targetMethodName = name; }
	public String getSoapActionURI() { return soapActionURI; }
	public void setSoapActionURI(String uri) { soapActionURI = uri; }
	public String getTargetURL() { return targetURL; }
	public void setTargetURL(String url) { targetURL = url; }
	public String getRequestSoapMessage() { return requestSoapMessage; }
	public void setRequestSoapMessage(String msg) { requestSoapMessage = msg; }
}
