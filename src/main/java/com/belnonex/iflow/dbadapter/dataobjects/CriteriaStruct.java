package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * One condition of a query: field, SQL operator and value. The value is SQL text (a quoted
 * literal or a column reference) and is spliced in as it is.
 */
public final class CriteriaStruct implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String field;
	public String sqlOperator;
	public String value;

	public CriteriaStruct()
	{
	}

	public CriteriaStruct(String field, String sqlOperator, String value)
	{
		this.field = field;
		this.sqlOperator = sqlOperator;
		this.value = value;
	}

	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct {");
		ret.append("field=").append(field).append(", ");
		ret.append("sqlOperator=").append(sqlOperator).append(", ");
		ret.append("value=").append(value);
		ret.append("}");
		return ret.toString();
	}
}
