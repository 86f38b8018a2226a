/*
 * Holds one arrow type as a serialisable id, name and description, and toString prints the three
 * fields in declaration order.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * A row of the ArrowType table, addressed by id like ProcessTypeStruct.
 */
public final class ArrowTypeStruct implements Serializable
{
	private static final long serialVersionUID = 1L;

	public long arrowTypeId;
	/**
	 * Both strings default to empty, so an unset struct prints blank values.
	 */
	public String name = "";
	public String description = "";

	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.ArrowTypeStruct {");
		ret.append("arrowTypeId=").append(arrowTypeId).append(", ");
		ret.append("name=").append(name).append(", ");
		ret.append("description=").append(description);
		ret.append("}");
		return ret.toString();
	}
}
