/*
 * Pairs a field name with a direction flag to form one sort key of a query, and toString prints
 * both values.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * One sort key of a query.
 */
public final class OrderByStruct implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String field;
	public boolean ascending;

	/**
	 * With this constructor, field stays null and ascending stays false, and toString shows
	 * "field=null".
	 */
	public OrderByStruct()
	{
	}

	public OrderByStruct(String field, boolean ascending)
	{
		this.field = field;
		this.ascending = ascending;
	}

	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.OrderByStruct {");
		ret.append("field=").append(field).append(", ");
		ret.append("ascending=").append(ascending);
		ret.append("}");
		return ret.toString();
	}
}
