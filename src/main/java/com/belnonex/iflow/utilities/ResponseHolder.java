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
	 * &lt;response&gt;&lt;status&gt;ok&lt;/status&gt;&lt;value&gt;4711&lt;/value&gt;...&lt;/response&gt;.
	 * Fields never set are left out.
	 */
	public String toXML() {
		StringBuffer sb = new StringBuffer("<response>");
		ClientListenerHelper.appendElement(sb, "status", status);
		ClientListenerHelper.appendElement(sb, "value", value);
		ClientListenerHelper.appendElement(sb, "type", type);
		ClientListenerHelper.appendElement(sb, "description", description);
		sb.append("</response>");
		return sb.toString();
	}
}
