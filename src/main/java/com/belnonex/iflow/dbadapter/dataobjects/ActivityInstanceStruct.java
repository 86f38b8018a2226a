/*
 * Holds the runtime state of one node of a process instance, in the same shape as the definition
 * structs. cloneStruct copies the nested dataset, custom fields and timers but shares strings and
 * byte arrays. The flags field carries ActivityFlags bits that record what the node's definition
 * holds.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * A node of a process instance.
 */
public final class ActivityInstanceStruct implements Serializable, Cloneable
{
	/**
	 * Fixed so that serialized instances from earlier builds still read while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	public long activityInstanceId;
	public long processInstanceId;
	public long activityDefinitionId;
	public String activityLabel = "";
	/** see ActivityInstanceStatesEnum */
	public int state;
	/**
	 * The byte arrays start empty and are shared, not copied, by cloneStruct.
	 */
	public byte[] privateData = new byte[0];
	public long subProcessInstanceId;
	public String subProcessInstanceURI = "";
	public long dueDateExpirationTime;
	public byte[] attachments = new byte[0];
	/**
	 * Custom fields are name-value structs, each deep-copied by cloneStruct.
	 */
	public NameValueStruct[] customFields = new NameValueStruct[0];
	public DataSetInstanceStruct dataSet = new DataSetInstanceStruct();
	public TimerInstanceStruct[] timers = new TimerInstanceStruct[0];
	/** node type */
	public long typeId;
	/** ActivityFlags bits */
	public long flags;
	public boolean inTxn;

	/**
	 * Returns a copy whose nested structs and struct arrays are copies too, so the copy can be
	 * changed without touching this one. Strings and byte arrays are shared.
	 */
	public ActivityInstanceStruct cloneStruct() throws Exception
	{
		// Shallow copy first; primitives such as state, typeId and flags need nothing more.
		ActivityInstanceStruct c = (ActivityInstanceStruct)super.clone();
		if (dataSet != null)
			c.dataSet = dataSet.cloneStruct();
		if (customFields != null)
		{
			// A new array of the same length; null slots stay null in the copy.
			c.customFields = new NameValueStruct[customFields.length];
			for (int i = 0; i < customFields.length; i++)
				c.customFields[i] = customFields[i] == null ? null : customFields[i].cloneStruct();
		}
		if (timers != null)
		{
			c.timers = new TimerInstanceStruct[timers.length];
			for (int i = 0; i < timers.length; i++)
				c.timers[i] = timers[i] == null ? null : timers[i].cloneStruct();
		}
		return c;
	}

	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct {");
		ret.append("activityInstanceId=").append(activityInstanceId).append(", ");
		ret.append("processInstanceId=").append(processInstanceId).append(", ");
		ret.append("activityDefinitionId=").append(activityDefinitionId).append(", ");
		ret.append("activityLabel=").append(activityLabel).append(", ");
		ret.append("state=").append(state).append(", ");
		ret.append("privateData=").append(privateData == null ? "null" : "[" + privateData.length + "]").append(", ");
		ret.append("subProcessInstanceId=").append(subProcessInstanceId).append(", ");
		ret.append("subProcessInstanceURI=").append(subProcessInstanceURI).append(", ");
		ret.append("dueDateExpirationTime=").append(dueDateExpirationTime).append(", ");
		ret.append("attachments=").append(attachments == null ? "null" : "[" + attachments.length + "]").append(", ");
		ret.append("customFields=").append(customFields == null ? "null" : "[" + customFields.length + "]").append(", ");
		ret.append("dataSet=").append(dataSet).append(", ");
		ret.append("timers=").append(timers == null ? "null" : "[" + timers.length + "]").append(", ");
		ret.append("typeId=").append(typeId).append(", ");
		// Flags print in decimal: BODY_SCRIPT plus TIMERS is 0x21, shown as 33.
		ret.append("flags=").append(flags).append(", ");
		ret.append("inTxn=").append(inTxn);
		ret.append("}");
		return ret.toString();
	}
}
