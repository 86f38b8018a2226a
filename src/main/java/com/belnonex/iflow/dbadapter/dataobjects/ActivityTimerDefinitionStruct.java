package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * Definition of a timer attached to an activity definition.
 */
public final class ActivityTimerDefinitionStruct implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	public long timerDefinitionId;
	public long activityDefinitionId;
	public String label = "";
	public String description = "";
	/** the timer spec as XML */
	public String timerData = "";
	/** true for the activity's due date timer */
	public boolean isDueDate;

	/**
	 * Returns a copy whose nested structs and struct arrays are copies too, so the copy can be
	 * changed without touching this one. Strings and byte arrays are shared.
	 */
	public ActivityTimerDefinitionStruct cloneStruct() throws Exception
	{
		return (ActivityTimerDefinitionStruct)super.clone();
	}

	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct {");
		ret.append("timerDefinitionId=").append(timerDefinitionId).append(", ");
		ret.append("activityDefinitionId=").append(activityDefinitionId).append(", ");
		ret.append("label=").append(label).append(", ");
		ret.append("description=").append(description).append(", ");
		ret.append("timerData=").append(timerData).append(", ");
		ret.append("isDueDate=").append(isDueDate);
		ret.append("}");
		return ret.toString();
	}
}
