package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * Definition of a trigger of a process (activityDefinitionId -1) or of one activity.
 */
public final class TriggerDefinitionStruct implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	public long id;
	public long processDefinitionId;
	public long activityDefinitionId;
	public String label = "";
	public String description = "";
	/** trigger conditions as XML */
	public String conditions = "";
	/** trigger actions as XML */
	public String actions = "";
	public int state;
	public int typeId;

	/**
	 * Returns a copy whose nested structs and struct arrays are copies too, so the copy can be
	 * changed without touching this one. Strings and byte arrays are shared.
	 */
	public TriggerDefinitionStruct cloneStruct() throws Exception
	{
		return (TriggerDefinitionStruct)super.clone();
	}

	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct {");
		ret.append("id=").append(id).append(", ");
		ret.append("processDefinitionId=").append(processDefinitionId).append(", ");
		ret.append("activityDefinitionId=").append(activityDefinitionId).append(", ");
		ret.append("label=").append(label).append(", ");
		ret.append("description=").append(description).append(", ");
		ret.append("conditions=").append(conditions).append(", ");
		ret.append("actions=").append(actions).append(", ");
		ret.append("state=").append(state).append(", ");
		ret.append("typeId=").append(typeId);
		ret.append("}");
		return ret.toString();
	}
}
