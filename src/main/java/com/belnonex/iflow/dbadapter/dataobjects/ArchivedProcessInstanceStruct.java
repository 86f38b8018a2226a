/*
 * Carries one archived process instance: its id and label, the id of the process definition it
 * came from, creation and completion times, and the instance itself as XML text, with toString
 * listing all six fields.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * An archived process instance, kept as XML.
 */
public final class ArchivedProcessInstanceStruct implements Serializable
{
	private static final long serialVersionUID = 1L;

	public long id;
	public String label = "";
	public long processDefinitionId;
	/**
	 * Both times are plain longs with no unit fixed here, and each stays 0 until it is assigned.
	 */
	public long timeCreated;
	public long timeCompleted;
	public String xmlString = "";

	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.ArchivedProcessInstanceStruct {");
		ret.append("id=").append(id).append(", ");
		ret.append("label=").append(label).append(", ");
		ret.append("processDefinitionId=").append(processDefinitionId).append(", ");
		ret.append("timeCreated=").append(timeCreated).append(", ");
		ret.append("timeCompleted=").append(timeCompleted).append(", ");
		// As in the definition archive, the XML is printed in full.
		ret.append("xmlString=").append(xmlString);
		ret.append("}");
		return ret.toString();
	}
}
