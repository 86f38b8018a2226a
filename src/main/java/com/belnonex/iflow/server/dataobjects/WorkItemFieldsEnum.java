/*
 * Gives each WorkItem table field an int code and one shared instance per code: callers switch on
 * the underscore constants, pass instances around, and turn a stored code back into its instance
 * with from_int. The codes run 0 to 11 without gaps, and from_int and toString each list every one
 * of them.
 */
package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * Fields of the WorkItem table, numbered 0 to 11.
 */
public final class WorkItemFieldsEnum implements Serializable
{
	public static final int _ActivityInstanceId = 0;
	public static final int _Responsible = 1;
	public static final int _WifState = 2;
	public static final int _WifCreatedTime = 3;
	public static final int _WifPriority = 4;
	public static final int _WifLabel = 5;
	public static final int _WifProcessInstanceId = 6;
	public static final int _WorkItemId = 7;
	public static final int _ProcessInstanceLabel = 8;
	public static final int _ProcessDefinitionLabel = 9;
	public static final int _ProcessInstanceTitle = 10;
	/**
	 * A new field takes the next code, 12, and needs a constant, an instance and a case in both
	 * from_int and toString, or both return null for it.
	 */
	public static final int _TemplateIdentifier = 11;
	
	/**
	 * These are the only instances from_int hands out, so == works on them, but a deserialized
	 * copy is a new object and only equals matches it.
	 */
	public static final WorkItemFieldsEnum ActivityInstanceId = new WorkItemFieldsEnum(_ActivityInstanceId);
	public static final WorkItemFieldsEnum Responsible = new WorkItemFieldsEnum(_Responsible);
	public static final WorkItemFieldsEnum WifState = new WorkItemFieldsEnum(_WifState);
	public static final WorkItemFieldsEnum WifCreatedTime = new WorkItemFieldsEnum(_WifCreatedTime);
	public static final WorkItemFieldsEnum WifPriority = new WorkItemFieldsEnum(_WifPriority);
	public static final WorkItemFieldsEnum WifLabel = new WorkItemFieldsEnum(_WifLabel);
	public static final WorkItemFieldsEnum WifProcessInstanceId = new WorkItemFieldsEnum(_WifProcessInstanceId);
	public static final WorkItemFieldsEnum WorkItemId = new WorkItemFieldsEnum(_WorkItemId);
	public static final WorkItemFieldsEnum ProcessInstanceLabel = new WorkItemFieldsEnum(_ProcessInstanceLabel);
	public static final WorkItemFieldsEnum ProcessDefinitionLabel = new WorkItemFieldsEnum(_ProcessDefinitionLabel);
	public static final WorkItemFieldsEnum ProcessInstanceTitle = new WorkItemFieldsEnum(_ProcessInstanceTitle);
	public static final WorkItemFieldsEnum TemplateIdentifier = new WorkItemFieldsEnum(_TemplateIdentifier);
	
	private int _value;
	/**
	 * Protected access lets other classes of this package build an instance with any code; its
	 * toString gives null for a code outside 0 to 11.
	 */
	protected WorkItemFieldsEnum(int _vis_value)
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
	public static WorkItemFieldsEnum from_int(int _vis_value)
	{
		// For example from_int(7) returns WorkItemId, while 12 or -1 reaches default and returns
		// null, so calling value() on the result would then throw.
		switch(_vis_value)
		{
			case _ActivityInstanceId : return ActivityInstanceId;
			case _Responsible : return Responsible;
			case _WifState : return WifState;
			case _WifCreatedTime : return WifCreatedTime;
			case _WifPriority : return WifPriority;
			case _WifLabel : return WifLabel;
			case _WifProcessInstanceId : return WifProcessInstanceId;
			case _WorkItemId : return WorkItemId;
			case _ProcessInstanceLabel : return ProcessInstanceLabel;
			case _ProcessDefinitionLabel : return ProcessDefinitionLabel;
			case _ProcessInstanceTitle : return ProcessInstanceTitle;
			case _TemplateIdentifier : return TemplateIdentifier;
			default: return null;
		}
	}
	/**
	 * Returns the constant's name; an unknown code returns null.
	 */
	public String toString()
	{
		switch(_value)
		{
			case _ActivityInstanceId : return "ActivityInstanceId";
			case _Responsible : return "Responsible";
			case _WifState : return "WifState";
			case _WifCreatedTime : return "WifCreatedTime";
			case _WifPriority : return "WifPriority";
			case _WifLabel : return "WifLabel";
			case _WifProcessInstanceId : return "WifProcessInstanceId";
			case _WorkItemId : return "WorkItemId";
			case _ProcessInstanceLabel : return "ProcessInstanceLabel";
			case _ProcessDefinitionLabel : return "ProcessDefinitionLabel";
			case _ProcessInstanceTitle : return "ProcessInstanceTitle";
			case _TemplateIdentifier : return "TemplateIdentifier";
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
		if (o instanceof WorkItemFieldsEnum)
		{
			return _value == ((WorkItemFieldsEnum)o)._value;
		}
		return false;
	}
	/**
	 * The code itself is the hash, so equal instances hash alike and a deserialized instance finds
	 * an entry stored under the shared one.
	 */
	public int hashCode()
	{
		return _value;
	}
}
