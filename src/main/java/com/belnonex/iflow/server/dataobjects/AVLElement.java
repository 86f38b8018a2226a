/*
 * Holds an attribute name and its ValueElement in public fields, as a serializable pair.
 */
package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * An attribute name with its value.
 */
public final class AVLElement implements Serializable
{
	public String name;
	public com.belnonex.iflow.dbadapter.dataobjects.ValueElement ve;

	public AVLElement()
	{
	}

	public AVLElement(String name, com.belnonex.iflow.dbadapter.dataobjects.ValueElement ve)
	{
		this.name = name;
		this.ve = ve;
	}

	/**
	 * Writes both fields inside a struct-style wrapper; StringBuffer.append writes the word null
	 * for a null name or value.
	 */
	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.server.dataobjects.AVLElement {");
		ret.append("name=").append(name).append(", ");
		ret.append("ve=").append(ve);
		ret.append("}");
		return ret.toString();
	}
}
