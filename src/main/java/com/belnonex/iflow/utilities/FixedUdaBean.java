package com.belnonex.iflow.utilities;

/**
 * One fixeduda entry of a client listener in clientlisteners.xml: a UDA name and the value it is
 * given on every process the listener starts.
 */
public class FixedUdaBean {

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
