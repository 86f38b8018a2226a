/*
 * Holds one process definition as a serializable value object. It carries its own columns and the
 * activity, arrow, timer and trigger definitions and data set definition that hang off it.
 * cloneStruct copies the struct-typed parts so they can be edited apart from the source.
 * changeDefinitionIds renumbers the whole graph through one IdAllocator and copies the new owner
 * ids into every child. equalsContent compares two instances by their serialized bytes. The
 * reference fields start non-null, and changeDefinitionIds needs that: it loops over
 * activityDefinitions, arrowDefinitions, timerDefinitions and each activity's timers with no null
 * check.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * A process definition with its nodes, arrows, timers, triggers and data set.
 */
public final class ProcessDefinitionStruct implements Serializable, Cloneable
{
	/**
	 * Fixed at 1, so serialized forms written by one build read back in another as long as the
	 * fields stay compatible. equalsContent's byte comparison also depends on both sides being
	 * written by the same class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Key of the definition. changeDefinitionIds replaces it first and then copies it into the
	 * data set, every activity, arrow, process timer and trigger. DbConnectionImpl also uses it as
	 * the owner id of the custom field rows.
	 */
	public long processDefinitionId;
	public long processTypeId;
	public String label = "";
	public String title = "";
	public String description = "";
	public String owner = "";
	/** see ProcessDefinitionStatesEnum */
	public int state;
	public String templateIdentifier = "";
	public int majorVersion;
	public int minorVersion;
	/** bumped on each change, for optimistic locking */
	public int sequenceId;
	public long creationTime;
	public String parentVersion = "";
	public String versionComment = "";
	public String initScript = "";
	public String commitScript = "";
	public String processOwnerScript = "";
	public String initJavaActionSet = "";
	public String commitJavaActionSet = "";
	public String processOwnerJavaActionSet = "";
	/**
	 * Held as raw bytes. cloneStruct shares the same array with the copy, and toString prints only
	 * its length, for example "[12]".
	 */
	public byte[] formPath = new byte[0];
	public String organization = "";
	public String processOwnerRole = "";
	public String extendedAttributes = "";
	/**
	 * Custom fields as name/value pairs. DbConnectionImpl writes each one as a UDA row keyed by
	 * processDefinitionId.
	 */
	public NameValueStruct[] customFields = new NameValueStruct[0];
	/**
	 * Its definitionId must match processDefinitionId. changeDefinitionIds sets it, and
	 * DbConnectionImpl sets it again before storing.
	 */
	public DataSetDefinitionStruct dataset = new DataSetDefinitionStruct();
	public ActivityDefinitionStruct[] activityDefinitions = new ActivityDefinitionStruct[0];
	public ArrowDefinitionStruct[] arrowDefinitions = new ArrowDefinitionStruct[0];
	public ProcessTimerDefinitionStruct[] timerDefinitions = new ProcessTimerDefinitionStruct[0];
	public TriggerDefinitionStruct[] triggerDefinitions = new TriggerDefinitionStruct[0];

	/**
	 * Returns a copy whose nested structs and struct arrays are copies too, so the copy can be
	 * changed without touching this one. Strings and byte arrays are shared.
	 */
	public ProcessDefinitionStruct cloneStruct() throws Exception
	{
		// super.clone copies every field shallowly, so at this point the copy still shares the
		// data set and every array. The blocks below replace those with copies; strings and
		// formPath stay shared.
		ProcessDefinitionStruct c = (ProcessDefinitionStruct)super.clone();
		// A null data set stays null in the copy, because the shallow clone already copied the
		// null.
		if (dataset != null)
			c.dataset = dataset.cloneStruct();
		if (customFields != null)
		{
			// A new array of the same length, so putting a different element into the copy's array
			// leaves this struct's array unchanged. Null slots are kept as null rather than
			// cloned.
			c.customFields = new NameValueStruct[customFields.length];
			for (int i = 0; i < customFields.length; i++)
				c.customFields[i] = customFields[i] == null ? null : customFields[i].cloneStruct();
		}
		if (activityDefinitions != null)
		{
			c.activityDefinitions = new ActivityDefinitionStruct[activityDefinitions.length];
			for (int i = 0; i < activityDefinitions.length; i++)
				c.activityDefinitions[i] = activityDefinitions[i] == null ? null : activityDefinitions[i].cloneStruct();
		}
		if (arrowDefinitions != null)
		{
			c.arrowDefinitions = new ArrowDefinitionStruct[arrowDefinitions.length];
			for (int i = 0; i < arrowDefinitions.length; i++)
				c.arrowDefinitions[i] = arrowDefinitions[i] == null ? null : arrowDefinitions[i].cloneStruct();
		}
		if (timerDefinitions != null)
		{
			c.timerDefinitions = new ProcessTimerDefinitionStruct[timerDefinitions.length];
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

	/**
	 * Gives the definition, its nodes, arrows, timers and triggers new ids taken from ida. The same
	 * old id always gets the same new id from one allocator, so arrows and triggers keep pointing
	 * at their nodes, and the ids of a process instance mapped with the same allocator
	 * (ProcessInstanceStruct.updateDefinitionIds) stay in step. Trigger activity ids of -1 (plan
	 * level) are left as they are.
	 */
	public void changeDefinitionIds(IdAllocator ida) throws Exception
	{
		// Mapped first because every loop below writes this new value into the children's
		// processDefinitionId.
		processDefinitionId = ida.getNewId(processDefinitionId);
		if (dataset != null)
			dataset.definitionId = processDefinitionId;
		for (int i = 0; i < activityDefinitions.length; i++)
		{
			ActivityDefinitionStruct ads = activityDefinitions[i];
			// The activity's id is replaced before its timers and triggers are visited, so they
			// receive the new owner id. Each element must be non-null; a null slot fails here with
			// a NullPointerException.
			ads.activityDefinitionId = ida.getNewId(ads.activityDefinitionId);
			ads.processDefinitionId = processDefinitionId;
			// An activity's data set is keyed by the activity id, not the process id.
			if (ads.dataset != null)
				ads.dataset.definitionId = ads.activityDefinitionId;
			for (int j = 0; j < ads.timerDefinitions.length; j++)
			{
				// Timer ids come from the same allocator, so the same old timer id maps to one new
				// id wherever it appears.
				ads.timerDefinitions[j].timerDefinitionId = ida.getNewId(ads.timerDefinitions[j].timerDefinitionId);
				ads.timerDefinitions[j].activityDefinitionId = ads.activityDefinitionId;
			}
			// Activity-level triggers are renumbered through the same helper as the plan-level
			// ones, so they also get this definition's new processDefinitionId.
			changeTriggerIds(ads.triggerDefinitions, ida);
		}
		for (int i = 0; i < arrowDefinitions.length; i++)
		{
			ArrowDefinitionStruct arrow = arrowDefinitions[i];
			arrow.arrowDefinitionId = ida.getNewId(arrow.arrowDefinitionId);
			arrow.processDefinitionId = processDefinitionId;
			// Arrow ends are not looked up in the activity list; they go through the allocator
			// again. This works because the activities were mapped above: if activity 10 became
			// 510, getNewId(10) yields 510 here as well, so the arrow still joins the same two
			// nodes.
			arrow.srcActivityDefinitionId = ida.getNewId(arrow.srcActivityDefinitionId);
			arrow.targetActivityDefinitionId = ida.getNewId(arrow.targetActivityDefinitionId);
		}
		for (int i = 0; i < timerDefinitions.length; i++)
		{
			// Process-level timers need only their own id and the new definition id; they have no
			// activity owner to remap.
			timerDefinitions[i].timerDefinitionId = ida.getNewId(timerDefinitions[i].timerDefinitionId);
			timerDefinitions[i].processDefinitionId = processDefinitionId;
		}
		changeTriggerIds(triggerDefinitions, ida);
	}

	private void changeTriggerIds(TriggerDefinitionStruct[] triggers, IdAllocator ida) throws Exception
	{
		// A null trigger array is accepted here, unlike the arrays walked directly in
		// changeDefinitionIds.
		if (triggers == null)
			return;
		for (int i = 0; i < triggers.length; i++)
		{
			triggers[i].id = ida.getNewId(triggers[i].id);
			// Activity triggers get the process id of this definition too, because this method
			// reads the field that changeDefinitionIds has already replaced.
			triggers[i].processDefinitionId = processDefinitionId;
			// A real activity id is mapped through the allocator, which returns the new id its
			// activity got earlier; for example 10 becomes 510 again.
			if (triggers[i].activityDefinitionId != -1)
				triggers[i].activityDefinitionId = ida.getNewId(triggers[i].activityDefinitionId);
		}
	}

	/**
	 * True when both structs hold the same content, nested structs included. The two are
	 * compared in their serialised form, so every field counts. A struct and its cloneStruct copy
	 * compare equal until one of them is changed.
	 */
	public boolean equalsContent(ProcessDefinitionStruct other)
	{
		// A null argument is never equal. It returns before serialization, which would otherwise
		// fail on null input.
		if (other == null)
			return false;
		// Same instance: equal without paying for two serializations.
		if (other == this)
			return true;
		try
		{
			// Both object graphs are written out in full and compared byte by byte. Any field
			// difference, array length or element value makes the streams differ.
			return java.util.Arrays.equals(toBytes(this), toBytes(other));
		}
		catch (java.io.IOException e)
		{
			// not comparable, so treat as changed
			return false;
		}
	}

	private static byte[] toBytes(ProcessDefinitionStruct pds) throws java.io.IOException
	{
		// In-memory stream, so nothing touches disk. A nested object that is not Serializable
		// raises an IOException here, and equalsContent treats that as not equal.
		java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
		java.io.ObjectOutputStream oos = new java.io.ObjectOutputStream(baos);
		oos.writeObject(pds);
		// Closing flushes the object stream's buffer into baos. Without it, toByteArray could miss
		// the tail of the data.
		oos.close();
		return baos.toByteArray();
	}

	public String toString()
	{
		// Prints scalar fields in full, byte and struct arrays only as their length, and the data
		// set through its own toString. A log line stays short even for large definitions.
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct {");
		ret.append("processDefinitionId=").append(processDefinitionId).append(", ");
		ret.append("processTypeId=").append(processTypeId).append(", ");
		ret.append("label=").append(label).append(", ");
		ret.append("title=").append(title).append(", ");
		ret.append("description=").append(description).append(", ");
		ret.append("owner=").append(owner).append(", ");
		ret.append("state=").append(state).append(", ");
		ret.append("templateIdentifier=").append(templateIdentifier).append(", ");
		ret.append("majorVersion=").append(majorVersion).append(", ");
		ret.append("minorVersion=").append(minorVersion).append(", ");
		ret.append("sequenceId=").append(sequenceId).append(", ");
		ret.append("creationTime=").append(creationTime).append(", ");
		ret.append("parentVersion=").append(parentVersion).append(", ");
		ret.append("versionComment=").append(versionComment).append(", ");
		ret.append("initScript=").append(initScript).append(", ");
		ret.append("commitScript=").append(commitScript).append(", ");
		ret.append("processOwnerScript=").append(processOwnerScript).append(", ");
		ret.append("initJavaActionSet=").append(initJavaActionSet).append(", ");
		ret.append("commitJavaActionSet=").append(commitJavaActionSet).append(", ");
		ret.append("processOwnerJavaActionSet=").append(processOwnerJavaActionSet).append(", ");
		ret.append("formPath=").append(formPath == null ? "null" : "[" + formPath.length + "]").append(", ");
		ret.append("organization=").append(organization).append(", ");
		ret.append("processOwnerRole=").append(processOwnerRole).append(", ");
		ret.append("extendedAttributes=").append(extendedAttributes).append(", ");
		ret.append("customFields=").append(customFields == null ? "null" : "[" + customFields.length + "]").append(", ");
		ret.append("dataset=").append(dataset).append(", ");
		ret.append("activityDefinitions=").append(activityDefinitions == null ? "null" : "[" + activityDefinitions.length + "]").append(", ");
		ret.append("arrowDefinitions=").append(arrowDefinitions == null ? "null" : "[" + arrowDefinitions.length + "]").append(", ");
		ret.append("timerDefinitions=").append(timerDefinitions == null ? "null" : "[" + timerDefinitions.length + "]").append(", ");
		ret.append("triggerDefinitions=").append(triggerDefinitions == null ? "null" : "[" + triggerDefinitions.length + "]");
		ret.append("}");
		return ret.toString();
	}
}
