/*
 * Carries one archived process definition as an id, a label and the whole definition as XML text,
 * and toString dumps all three fields.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * An archived process definition, kept as XML.
 */
public final class ArchivedProcessDefinitionStruct implements Serializable
{
	private static final long serialVersionUID = 1L;

	public long id;
	public String label = "";
	public String xmlString = "";

	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.ArchivedProcessDefinitionStruct {");
		ret.append("id=").append(id).append(", ");
		ret.append("label=").append(label).append(", ");
		// The XML is appended whole, so the printed text grows with the size of the archived
		// definition.
		ret.append("xmlString=").append(xmlString);
		ret.append("}");
		return ret.toString();
	}
}
