/*
 * Holds one activity type as a serialisable record of an id, a name and a description, and
 * toString prints all three fields in declaration order.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * A row of the ActivityType table, addressed by id like ProcessTypeStruct.
 */
public final class ActivityTypeStruct implements Serializable
{
	private static final long serialVersionUID = 1L;

	public long activityTypeId;
	/**
	 * Both strings start empty, so an unset struct prints blank values rather than "null".
	 */
	public String name = "";
	public String description = "";

	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.ActivityTypeStruct {");
		ret.append("activityTypeId=").append(activityTypeId).append(", ");
		ret.append("name=").append(name).append(", ");
		ret.append("description=").append(description);
		ret.append("}");
		return ret.toString();
	}
}
