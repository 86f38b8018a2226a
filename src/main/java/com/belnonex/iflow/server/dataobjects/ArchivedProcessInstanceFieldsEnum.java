/*
 * Maps archived process instance field codes 0 to 4 to one shared instance each. A code comes in
 * through from_int, which returns its instance, and goes back out through value(). toString and
 * equals read the same stored code, so adding a field needs a new int, a new instance and a case
 * in both switches.
 */
package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * Fields of the ArchivedProcessInstance table.
 */
public final class ArchivedProcessInstanceFieldsEnum implements Serializable
{
	/**
	 * The int codes are compile-time constants so they can serve as case labels in from_int and
	 * toString; two equal codes would be a duplicate label and fail to compile.
	 */
	public static final int _ApifId = 0;
	public static final int _ApifLabel = 1;
	public static final int _ProcessDefinitionId = 2;
	public static final int _TimeCreated = 3;
	public static final int _TimeCompleted = 4;
	
	public static final ArchivedProcessInstanceFieldsEnum ApifId = new ArchivedProcessInstanceFieldsEnum(_ApifId);
	public static final ArchivedProcessInstanceFieldsEnum ApifLabel = new ArchivedProcessInstanceFieldsEnum(_ApifLabel);
	public static final ArchivedProcessInstanceFieldsEnum ProcessDefinitionId = new ArchivedProcessInstanceFieldsEnum(_ProcessDefinitionId);
	public static final ArchivedProcessInstanceFieldsEnum TimeCreated = new ArchivedProcessInstanceFieldsEnum(_TimeCreated);
	public static final ArchivedProcessInstanceFieldsEnum TimeCompleted = new ArchivedProcessInstanceFieldsEnum(_TimeCompleted);
	
	private int _value;
	protected ArchivedProcessInstanceFieldsEnum(int _vis_value)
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
	public static ArchivedProcessInstanceFieldsEnum from_int(int _vis_value)
	{
		// Example: from_int(3) yields TimeCreated, and TimeCreated.value() gives 3 back;
		// from_int(5) yields null, so callers must check the result before calling value().
		switch(_vis_value)
		{
			case _ApifId : return ApifId;
			case _ApifLabel : return ApifLabel;
			case _ProcessDefinitionId : return ProcessDefinitionId;
			case _TimeCreated : return TimeCreated;
			case _TimeCompleted : return TimeCompleted;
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
			case _ApifId : return "ApifId";
			case _ApifLabel : return "ApifLabel";
			case _ProcessDefinitionId : return "ProcessDefinitionId";
			case _TimeCreated : return "TimeCreated";
			case _TimeCompleted : return "TimeCompleted";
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
		if (o instanceof ArchivedProcessInstanceFieldsEnum)
		{
			return _value == ((ArchivedProcessInstanceFieldsEnum)o)._value;
		}
		return false;
	}
	public int hashCode()
	{
		return _value;
	}
}
