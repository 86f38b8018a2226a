package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * Definition of one arrow between two nodes of a process definition.
 */
public final class ArrowDefinitionStruct implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	public long arrowDefinitionId;
	public long processDefinitionId;
	public long srcActivityDefinitionId;
	public long targetActivityDefinitionId;
	public String label = "";
	public String description = "";
	/** bend points of the drawn arrow */
	public String viewerScript = "";
	public String extendedAttributes = "";
	/** see ArrowTypeEnum */
	public long arrowTypeId;
	public short posX1;
	public short posY1;
	public short posX2;
	public short posY2;

	/**
	 * Returns a copy whose nested structs and struct arrays are copies too, so the copy can be
	 * changed without touching this one. Strings and byte arrays are shared.
	 */
	public ArrowDefinitionStruct cloneStruct() throws Exception
	{
		return (ArrowDefinitionStruct)super.clone();
	}

	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct {");
		ret.append("arrowDefinitionId=").append(arrowDefinitionId).append(", ");
		ret.append("processDefinitionId=").append(processDefinitionId).append(", ");
		ret.append("srcActivityDefinitionId=").append(srcActivityDefinitionId).append(", ");
		ret.append("targetActivityDefinitionId=").append(targetActivityDefinitionId).append(", ");
		ret.append("label=").append(label).append(", ");
		ret.append("description=").append(description).append(", ");
		ret.append("viewerScript=").append(viewerScript).append(", ");
		ret.append("extendedAttributes=").append(extendedAttributes).append(", ");
		ret.append("arrowTypeId=").append(arrowTypeId).append(", ");
		ret.append("posX1=").append(posX1).append(", ");
		ret.append("posY1=").append(posY1).append(", ");
		ret.append("posX2=").append(posX2).append(", ");
		ret.append("posY2=").append(posY2);
		ret.append("}");
		return ret.toString();
	}
}
