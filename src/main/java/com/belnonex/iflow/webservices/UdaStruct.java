package com.belnonex.iflow.webservices;

/**
 * Axis bean for one user defined attribute of a process: its name, type and value as text.
 */
public class UdaStruct implements java.io.Serializable {

	private String name;
	private String type;
	private String value;

	public UdaStruct() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
