package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * A value held as text together with its data type code (see DataTypeEnum); also one
 * column of a row in an IteratorSet.
 */
public final class ValueElement implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	public String value = "";
	/** data type code */
	public int type;

	public ValueElement()
	{
	}

	public ValueElement(String value, int type)
	{
		this.value = value;
		this.type = type;
	}

	/**
	 * Returns a copy whose nested structs and struct arrays are copies too, so the copy can be
	 * changed without touching this one. Strings and byte arrays are shared.
	 */
	public ValueElement cloneStruct() throws Exception
	{
		return (ValueElement)super.clone();
	}

	/**
	 * Equal when the types match and the texts are equal (both null counts as equal).
	 */
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof ValueElement)) return false;
		ValueElement v = (ValueElement) o;
		return type == v.type && (value == null ? v.value == null : value.equals(v.value));
	}

	public int hashCode()
	{
		return (value == null ? 0 : value.hashCode()) * 31 + type;
	}

	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.ValueElement {");
		ret.append("value=").append(value).append(", ");
		ret.append("type=").append(type);
		ret.append("}");
		return ret.toString();
	}
}
