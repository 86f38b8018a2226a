/*
 * Pairs one process instance field code with the value to store in it, as a holder with public
 * fields and a toString for logging.
 */
package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * A changed process instance field (a ProcessInstanceFieldsEnum) with its new value.
 */
public final class ProcessInstanceAVLElement implements Serializable
{
	public ProcessInstanceFieldsEnum fieldId;
	public com.belnonex.iflow.dbadapter.dataobjects.ValueElement ve;

	public ProcessInstanceAVLElement()
	{
	}

	public ProcessInstanceAVLElement(ProcessInstanceFieldsEnum fieldId, com.belnonex.iflow.dbadapter.dataobjects.ValueElement ve)
	{
		this.fieldId = fieldId;
		this.ve = ve;
	}

	public String toString()
	{
		// fieldId prints through its own toString, e.g. fieldId=PifTitle; a null field prints as
		// null.
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement {");
		ret.append("fieldId=").append(fieldId).append(", ");
		ret.append("ve=").append(ve);
		ret.append("}");
		return ret.toString();
	}
}
