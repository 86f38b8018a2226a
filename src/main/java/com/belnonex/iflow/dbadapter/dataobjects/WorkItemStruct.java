/*
 * Describes one work item row, the link between an activity instance, its process instance and one
 * responsible, with its state, priority and display labels. It also carries a table of work list
 * attributes. toString prints every field, including the attribute table's contents.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * A work item: one assignee's share of an active activity instance.
 */
public final class WorkItemStruct implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Key of the WorkItem row. The multi-row createWorkItem overwrites it for each inserted row
	 * and restores it afterwards.
	 */
	public long workItemId;
	public long activityInstanceId;
	public long processInstanceId;
	/**
	 * Work items are selected and deleted by this value together with the activity instance id.
	 * The multi-row createWorkItem fills it from its roles array.
	 */
	public String responsible = "";
	/** see WorkItemStatesEnum */
	public int state;
	public long createdTime;
	public int priority;
	public String label = "";
	public String processInstanceLabel = "";
	public String processDefinitionLabel = "";
	public String processInstanceTitle = "";
	public String templateIdentifier = "";
	/** the choice (vote) made */
	public String choice = "";
	/** work list attributes, name to value */
	public java.util.Hashtable worklistUDAS = new java.util.Hashtable();

	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct {");
		ret.append("workItemId=").append(workItemId).append(", ");
		ret.append("activityInstanceId=").append(activityInstanceId).append(", ");
		ret.append("processInstanceId=").append(processInstanceId).append(", ");
		ret.append("responsible=").append(responsible).append(", ");
		ret.append("state=").append(state).append(", ");
		ret.append("createdTime=").append(createdTime).append(", ");
		ret.append("priority=").append(priority).append(", ");
		ret.append("label=").append(label).append(", ");
		ret.append("processInstanceLabel=").append(processInstanceLabel).append(", ");
		ret.append("processDefinitionLabel=").append(processDefinitionLabel).append(", ");
		ret.append("processInstanceTitle=").append(processInstanceTitle).append(", ");
		ret.append("templateIdentifier=").append(templateIdentifier).append(", ");
		ret.append("choice=").append(choice).append(", ");
		ret.append("worklistUDAS=").append(worklistUDAS);
		ret.append("}");
		return ret.toString();
	}
}
