package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * One selection condition of a filter: a field (a field enum code), an SQL operator and a value
 * given as SQL text.
 */
public final class SelectElement implements Serializable
{
	public int fieldId;
	public String operation;
	public String value;

	public SelectElement()
	{
	}

	public SelectElement(int fieldId, String operation, String value)
	{
		this.fieldId = fieldId;
		this.operation = operation;
		this.value = value;
	}

	/**
	 * Equal when field, operation and value all match.
	 */
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof SelectElement)) return false;
		SelectElement s = (SelectElement) o;
		return fieldId == s.fieldId && same(operation, s.operation) && same(value, s.value);
	}

	public int hashCode()
	{
		return fieldId;
	}

	private static boolean same(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}

	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.server.dataobjects.SelectElement {");
		ret.append("fieldId=").append(fieldId).append(", ");
		ret.append("operation=").append(operation).append(", ");
		ret.append("value=").append(value);
		ret.append("}");
		return ret.toString();
	}
}
