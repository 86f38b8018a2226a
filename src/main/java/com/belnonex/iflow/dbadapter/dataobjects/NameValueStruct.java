package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * A named, typed value: one user defined attribute, custom field or attachment.
 */
public final class NameValueStruct implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	public String name = "";
	/** the value and its type */
	public ValueElement ve;
	/** attribute flags (read only, tracked...) */
	public long attribute;
	public String extendedAttributes = "";

	public NameValueStruct()
	{
		ve = new ValueElement();
	}

	public NameValueStruct(String name, ValueElement ve)
	{
		this.name = name;
		this.ve = ve;
	}

	public NameValueStruct(String name, String value, int type)
	{
		this.name = name;
		this.ve = new ValueElement(value, type);
	}

	/**
	 * Returns a copy whose nested structs and struct arrays are copies too, so the copy can be
	 * changed without touching this one. Strings and byte arrays are shared.
	 */
	public NameValueStruct cloneStruct() throws Exception
	{
		NameValueStruct c = (NameValueStruct)super.clone();
		if (ve != null)
			c.ve = ve.cloneStruct();
		return c;
	}

	/**
	 * Equal when name, value, attribute flags and extended attributes all match.
	 */
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof NameValueStruct)) return false;
		NameValueStruct n = (NameValueStruct) o;
		return same(name, n.name) && (ve == null ? n.ve == null : ve.equals(n.ve))
			&& attribute == n.attribute && same(extendedAttributes, n.extendedAttributes);
	}

	public int hashCode()
	{
		return name == null ? 0 : name.hashCode();
	}

	private static boolean same(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}

	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct {");
		ret.append("name=").append(name).append(", ");
		ret.append("ve=").append(ve).append(", ");
		ret.append("attribute=").append(attribute).append(", ");
		ret.append("extendedAttributes=").append(extendedAttributes);
		ret.append("}");
		return ret.toString();
	}
}
