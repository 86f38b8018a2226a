/*
 * A serializable data holder with public fields, most of which default to empty strings, arrays or
 * a fresh nested struct. cloneStruct gives a copy that owns its nested structs, and toString
 * prints one line in which byte and struct arrays appear only as their lengths.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * Definition of one node of a process definition.
 */
public final class ActivityDefinitionStruct implements Serializable, Cloneable
{
	/**
	 * Fixed, so streams written by earlier builds still deserialize as long as the fields stay
	 * compatible; changing it makes those streams unreadable.
	 */
	private static final long serialVersionUID = 1L;

	public long activityDefinitionId;
	public long processDefinitionId;
	/** node type, see ActivityTypeEnum */
	public long activityTypeId;
	/**
	 * The string fields start as "" rather than null, so toString and callers get text without a
	 * null check.
	 */
	public String label = "";
	public String description = "";
	public String role = "";
	public String roleScript = "";
	public String bodyScript = "";
	public String epilogueScript = "";
	public String roleJavaActionSet = "";
	public String bodyJavaActionSet = "";
	public String epilogueJavaActionSet = "";
	/**
	 * Byte arrays start empty, and cloneStruct shares them between the copy and the original.
	 */
	public byte[] formPath = new byte[0];
	public short posX;
	public short posY;
	/** node specific data as UTF-8 XML */
	public byte[] privateData = new byte[0];
	public long subProcessDefinitionId;
	public String subProcessDefinitionName = "";
	public String subProcessDefinitionURI = "";
	/**
	 * Unlike the other strings, customNodeType has no default and starts as null.
	 */
	public String customNodeType;
	public String extendedAttributes = "";
	public boolean inTxn;
	/**
	 * The nested dataset is a fresh struct by default, so cloneStruct copies it unless it was set
	 * to null.
	 */
	public DataSetDefinitionStruct dataset = new DataSetDefinitionStruct();
	public ActivityTimerDefinitionStruct[] timerDefinitions = new ActivityTimerDefinitionStruct[0];
	public TriggerDefinitionStruct[] triggerDefinitions = new TriggerDefinitionStruct[0];

	/**
	 * Returns a copy whose nested structs and struct arrays are copies too, so the copy can be
	 * changed without touching this one. Strings and byte arrays are shared.
	 */
	public ActivityDefinitionStruct cloneStruct() throws Exception
	{
		// super.clone copies every field shallowly: primitives are duplicated and references
		// shared. Because the class implements Cloneable this call succeeds, and the steps below
		// replace the shared struct references with copies.
		ActivityDefinitionStruct c = (ActivityDefinitionStruct)super.clone();
		if (dataset != null)
			c.dataset = dataset.cloneStruct();
		if (timerDefinitions != null)
		{
			// The copy gets a new array of the same length, so changing its slots never touches
			// the original array. A null slot stays null; two timers with the second null give a
			// copy holding a clone and a null.
			c.timerDefinitions = new ActivityTimerDefinitionStruct[timerDefinitions.length];
			for (int i = 0; i < timerDefinitions.length; i++)
				c.timerDefinitions[i] = timerDefinitions[i] == null ? null : timerDefinitions[i].cloneStruct();
		}
		if (triggerDefinitions != null)
		{
			c.triggerDefinitions = new TriggerDefinitionStruct[triggerDefinitions.length];
			for (int i = 0; i < triggerDefinitions.length; i++)
				c.triggerDefinitions[i] = triggerDefinitions[i] == null ? null : triggerDefinitions[i].cloneStruct();
		}
		return c;
	}

	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct {");
		ret.append("activityDefinitionId=").append(activityDefinitionId).append(", ");
		ret.append("processDefinitionId=").append(processDefinitionId).append(", ");
		ret.append("activityTypeId=").append(activityTypeId).append(", ");
		ret.append("label=").append(label).append(", ");
		ret.append("description=").append(description).append(", ");
		ret.append("role=").append(role).append(", ");
		ret.append("roleScript=").append(roleScript).append(", ");
		ret.append("bodyScript=").append(bodyScript).append(", ");
		ret.append("epilogueScript=").append(epilogueScript).append(", ");
		ret.append("roleJavaActionSet=").append(roleJavaActionSet).append(", ");
		ret.append("bodyJavaActionSet=").append(bodyJavaActionSet).append(", ");
		ret.append("epilogueJavaActionSet=").append(epilogueJavaActionSet).append(", ");
		// Byte arrays and struct arrays print as their length only, for example "[3]", which keeps
		// the line short; null prints as "null".
		ret.append("formPath=").append(formPath == null ? "null" : "[" + formPath.length + "]").append(", ");
		ret.append("posX=").append(posX).append(", ");
		ret.append("posY=").append(posY).append(", ");
		ret.append("privateData=").append(privateData == null ? "null" : "[" + privateData.length + "]").append(", ");
		ret.append("subProcessDefinitionId=").append(subProcessDefinitionId).append(", ");
		ret.append("subProcessDefinitionName=").append(subProcessDefinitionName).append(", ");
		ret.append("subProcessDefinitionURI=").append(subProcessDefinitionURI).append(", ");
		ret.append("customNodeType=").append(customNodeType).append(", ");
		ret.append("extendedAttributes=").append(extendedAttributes).append(", ");
		ret.append("inTxn=").append(inTxn).append(", ");
		// The dataset prints through its own toString.
		ret.append("dataset=").append(dataset).append(", ");
		ret.append("timerDefinitions=").append(timerDefinitions == null ? "null" : "[" + timerDefinitions.length + "]").append(", ");
		ret.append("triggerDefinitions=").append(triggerDefinitions == null ? "null" : "[" + triggerDefinitions.length + "]");
		ret.append("}");
		return ret.toString();
	}
}
