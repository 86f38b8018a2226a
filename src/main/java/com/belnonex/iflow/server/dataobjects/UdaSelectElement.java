/*
 * Holds one filter condition on a user defined attribute as public fields, set through the
 * four-argument constructor or assigned after the empty one. Unlike SelectElement it defines no
 * equals or hashCode, so two conditions with the same fields are still different keys.
 */
package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * One selection condition on a user defined attribute: name, type code, SQL operator and value.
 */
public final class UdaSelectElement implements Serializable
{
	public String udaName;
	public int udaType;
	public String operation;
	public String value;

	/**
	 * Leaves the three strings null and udaType at 0 until a caller assigns them.
	 */
	public UdaSelectElement()
	{
	}

	public UdaSelectElement(String udaName, int udaType, String operation, String value)
	{
		this.udaName = udaName;
		this.udaType = udaType;
		this.operation = operation;
		this.value = value;
	}

	/**
	 * Prints the fields in constructor order; null strings appear as the text null.
	 */
	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.server.dataobjects.UdaSelectElement {");
		ret.append("udaName=").append(udaName).append(", ");
		ret.append("udaType=").append(udaType).append(", ");
		ret.append("operation=").append(operation).append(", ");
		ret.append("value=").append(value);
		ret.append("}");
		return ret.toString();
	}
}
