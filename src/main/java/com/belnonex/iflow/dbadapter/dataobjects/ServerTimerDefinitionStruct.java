package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * Definition of a server wide timer (one not bound to a process or activity).
 */
public final class ServerTimerDefinitionStruct implements Serializable
{
	private static final long serialVersionUID = 1L;

	public long timerDefinitionId;
	public String label = "";
	public String description = "";
	/** the timer spec as XML */
	public String timerData = "";

	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.ServerTimerDefinitionStruct {");
		ret.append("timerDefinitionId=").append(timerDefinitionId).append(", ");
		ret.append("label=").append(label).append(", ");
		ret.append("description=").append(description).append(", ");
		ret.append("timerData=").append(timerData);
		ret.append("}");
		return ret.toString();
	}
}
