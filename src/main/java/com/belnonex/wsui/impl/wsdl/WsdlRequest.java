package com.belnonex.wsui.impl.wsdl;

/**
 * A request of an operation: its SOAP message and the endpoint it is sent to.
 */
public class WsdlRequest {

	private String endpoint;
	private String requestContent;

	WsdlRequest(String endpoint) {
		this.endpoint = endpoint;
	}

	public void setRequest(String request) {
		this.requestContent = request;
	}

	public String getRequestContent() {
		return requestContent;
	}

	public String getEndpoint() {
		return endpoint;
	}
}
