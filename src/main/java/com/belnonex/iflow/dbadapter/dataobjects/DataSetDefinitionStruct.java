package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * The data set declared by a process or activity definition.
 */
public final class DataSetDefinitionStruct implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	/** id of the owning definition */
	public long definitionId;
	public DataSetDefinitionElementStruct[] elements = new DataSetDefinitionElementStruct[0];

	/**
	 * Returns a copy whose nested structs and struct arrays are copies too, so the copy can be
	 * changed without touching this one. Strings and byte arrays are shared.
	 */
	public DataSetDefinitionStruct cloneStruct() throws Exception
	{
		DataSetDefinitionStruct c = (DataSetDefinitionStruct)super.clone();
		if (elements != null)
		{
			c.elements = new DataSetDefinitionElementStruct[elements.length];
			for (int i = 0; i < elements.length; i++)
				c.elements[i] = elements[i] == null ? null : elements[i].cloneStruct();
		}
		return c;
	}

	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct {");
		ret.append("definitionId=").append(definitionId).append(", ");
		ret.append("elements=").append(elements == null ? "null" : "[" + elements.length + "]");
		ret.append("}");
		return ret.toString();
	}
}
