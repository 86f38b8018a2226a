/*
 * Gives each process instance column a code from 0 to 10 and one shared instance, so a column can
 * be named as an object, as ProcessInstanceAVLElement.fieldId does, and also switched on as an
 * int. from_int and value() convert between the two, and toString and equals read only the stored
 * code. The int constants, the instances and both switches are parallel lists that must change
 * together.
 */
package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * Fields of the ProcessInstance table, numbered 0 to 10. The model's edit code switches on
 * 4 (priority), 6 (label), 7 (title), 8 (description) and 10 (parent process URI).
 */
public final class ProcessInstanceFieldsEnum implements Serializable
{
	/**
	 * Each code is a case label in from_int and toString, so it must be a unique compile-time
	 * constant; a repeated number would not compile.
	 */
	public static final int _PifId = 0;
	public static final int _ParentId = 1;
	public static final int _PifState = 2;
	public static final int _Initiator = 3;
	public static final int _PifPriority = 4;
	public static final int _PifCreatedTime = 5;
	public static final int _PifLabel = 6;
	public static final int _PifTitle = 7;
	public static final int _PifDescription = 8;
	public static final int _PifAttachments = 9;
	public static final int _PifParentProcessURI = 10;
	
	/**
	 * One instance per code, created at class load and returned by from_int, so each lookup yields
	 * the same object.
	 */
	public static final ProcessInstanceFieldsEnum PifId = new ProcessInstanceFieldsEnum(_PifId);
	public static final ProcessInstanceFieldsEnum ParentId = new ProcessInstanceFieldsEnum(_ParentId);
	public static final ProcessInstanceFieldsEnum PifState = new ProcessInstanceFieldsEnum(_PifState);
	public static final ProcessInstanceFieldsEnum Initiator = new ProcessInstanceFieldsEnum(_Initiator);
	public static final ProcessInstanceFieldsEnum PifPriority = new ProcessInstanceFieldsEnum(_PifPriority);
	public static final ProcessInstanceFieldsEnum PifCreatedTime = new ProcessInstanceFieldsEnum(_PifCreatedTime);
	public static final ProcessInstanceFieldsEnum PifLabel = new ProcessInstanceFieldsEnum(_PifLabel);
	public static final ProcessInstanceFieldsEnum PifTitle = new ProcessInstanceFieldsEnum(_PifTitle);
	public static final ProcessInstanceFieldsEnum PifDescription = new ProcessInstanceFieldsEnum(_PifDescription);
	public static final ProcessInstanceFieldsEnum PifAttachments = new ProcessInstanceFieldsEnum(_PifAttachments);
	public static final ProcessInstanceFieldsEnum PifParentProcessURI = new ProcessInstanceFieldsEnum(_PifParentProcessURI);
	
	private int _value;
	protected ProcessInstanceFieldsEnum(int _vis_value)
	{
		_value = _vis_value;
	}
	public int value()
	{
		return _value;
	}
	/**
	 * Maps a code to its shared instance; an unknown code returns null.
	 */
	public static ProcessInstanceFieldsEnum from_int(int _vis_value)
	{
		// Example: from_int(10) returns PifParentProcessURI; from_int(11) reaches default and
		// returns null, so check the result before calling value().
		switch(_vis_value)
		{
			case _PifId : return PifId;
			case _ParentId : return ParentId;
			case _PifState : return PifState;
			case _Initiator : return Initiator;
			case _PifPriority : return PifPriority;
			case _PifCreatedTime : return PifCreatedTime;
			case _PifLabel : return PifLabel;
			case _PifTitle : return PifTitle;
			case _PifDescription : return PifDescription;
			case _PifAttachments : return PifAttachments;
			case _PifParentProcessURI : return PifParentProcessURI;
			default: return null;
		}
	}
	/**
	 * Returns the constant's name; an unknown code returns null.
	 */
	public String toString()
	{
		// Example: PifAttachments holds code 9 and returns the string PifAttachments.
		switch(_value)
		{
			case _PifId : return "PifId";
			case _ParentId : return "ParentId";
			case _PifState : return "PifState";
			case _Initiator : return "Initiator";
			case _PifPriority : return "PifPriority";
			case _PifCreatedTime : return "PifCreatedTime";
			case _PifLabel : return "PifLabel";
			case _PifTitle : return "PifTitle";
			case _PifDescription : return "PifDescription";
			case _PifAttachments : return "PifAttachments";
			case _PifParentProcessURI : return "PifParentProcessURI";
			default: return null;
		}
	}
	/**
	 * Equality is decided by the code alone, so a deserialized instance matches the shared one.
	 */
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null) return false;
		// Only another ProcessInstanceFieldsEnum can be equal; a ProcessDefinitionFieldsEnum with
		// the same code, such as 2, fails the instanceof test and gives false.
		if (o instanceof ProcessInstanceFieldsEnum)
		{
			return _value == ((ProcessInstanceFieldsEnum)o)._value;
		}
		return false;
	}
	/**
	 * Returning the code keeps hashCode in step with equals, and the eleven codes 0 to 10 hash
	 * without collisions.
	 */
	public int hashCode()
	{
		return _value;
	}
}
