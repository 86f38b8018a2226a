package com.belnonex.iflow.utilities;

/**
 * The result a client listener handler returns: status ("ok" or "error"), the value (the new
 * process id), its Java type and a description (the handler's log).
 */
public class ResponseHolder {

	private String status;
	private String value;
	private String type;
	private String description;

	public void setStatus(String status) {
		this.status = status;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The response as XML, for example
	 * &lt;response&gt;&lt;status&gt;ok&lt;/status&gt;&lt;returnvalue&gt;4711&lt;/returnvalue&gt;...&lt;/response&gt;
	 * (a SOAP client such as the QA SoapTest reads the process id from returnvalue). Fields never
	 * set are left out.
	 */
	public String toXML() {
		StringBuffer sb = new StringBuffer("<response>");
		ClientListenerHelper.appendElement(sb, "status", status);
		ClientListenerHelper.appendElement(sb, "returnvalue", value);
		ClientListenerHelper.appendElement(sb, "type", type);
		ClientListenerHelper.appendElement(sb, "description", description);
		sb.append("</response>");
		return sb.toString();
	}
}
