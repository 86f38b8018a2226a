/*
 * Wraps a database-layer work item struct together with the id of its process instance, so a
 * caller gets both in one serializable object; toString nests the work item's own toString.
 */
package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * A work item with the id of its process instance.
 */
public final class WorkItemDetailStruct implements Serializable
{
	public com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct wiStruct;
	public long processInstanceId;

	public WorkItemDetailStruct()
	{
	}

	/**
	 * Stores the given work item reference without copying it; a null wiStruct is accepted and
	 * prints as null.
	 */
	public WorkItemDetailStruct(com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct wiStruct, long processInstanceId)
	{
		this.wiStruct = wiStruct;
		this.processInstanceId = processInstanceId;
	}

	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.server.dataobjects.WorkItemDetailStruct {");
		ret.append("wiStruct=").append(wiStruct).append(", ");
		ret.append("processInstanceId=").append(processInstanceId);
		ret.append("}");
		return ret.toString();
	}
}
