package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * One data mapping between a parent process data item and a sub process data item:
 * isInput copies parent to child when the sub process starts, isOutput copies child to parent
 * when it ends.
 */
public final class MapElement implements Serializable
{
	public String parentDataItemName;
	public boolean isInput;
	public String childDataItemName;
	public boolean isOutput;

	public MapElement()
	{
	}

	public MapElement(String parentDataItemName, boolean isInput, String childDataItemName, boolean isOutput)
	{
		this.parentDataItemName = parentDataItemName;
		this.isInput = isInput;
		this.childDataItemName = childDataItemName;
		this.isOutput = isOutput;
	}

	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.server.dataobjects.MapElement {");
		ret.append("parentDataItemName=").append(parentDataItemName).append(", ");
		ret.append("isInput=").append(isInput).append(", ");
		ret.append("childDataItemName=").append(childDataItemName).append(", ");
		ret.append("isOutput=").append(isOutput);
		ret.append("}");
		return ret.toString();
	}
}
