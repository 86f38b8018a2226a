/*
 * Builds a typed enum by hand for the six ActivityInstance table fields. Each code 0 to 5 has one
 * public static final instance. from_int maps a code to that instance, and value and toString map
 * an instance back to its code and name. The constructor is protected, not private, so the shared
 * instances are not the only possible ones. equals and hashCode therefore compare the code.
 */
package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * Fields of the ActivityInstance table, numbered 0 to 5.
 */
public final class ActivityInstanceFieldsEnum implements Serializable
{
	/**
	 * The plain int codes are needed because the case labels in from_int and toString must be
	 * compile-time constants.
	 */
	public static final int _AifId = 0;
	public static final int _AifProcessInstanceId = 1;
	public static final int _ActivityDefinitionId = 2;
	public static final int _AifState = 3;
	public static final int _PrivateData = 4;
	public static final int _SubProcessInstanceId = 5;
	
	public static final ActivityInstanceFieldsEnum AifId = new ActivityInstanceFieldsEnum(_AifId);
	public static final ActivityInstanceFieldsEnum AifProcessInstanceId = new ActivityInstanceFieldsEnum(_AifProcessInstanceId);
	public static final ActivityInstanceFieldsEnum ActivityDefinitionId = new ActivityInstanceFieldsEnum(_ActivityDefinitionId);
	public static final ActivityInstanceFieldsEnum AifState = new ActivityInstanceFieldsEnum(_AifState);
	public static final ActivityInstanceFieldsEnum PrivateData = new ActivityInstanceFieldsEnum(_PrivateData);
	public static final ActivityInstanceFieldsEnum SubProcessInstanceId = new ActivityInstanceFieldsEnum(_SubProcessInstanceId);
	
	/**
	 * Set only in the constructor, so an instance's code, hash and name never change.
	 */
	private int _value;
	protected ActivityInstanceFieldsEnum(int _vis_value)
	{
		_value = _vis_value;
	}
	/**
	 * The inverse of from_int: for each shared instance f, from_int(f.value()) returns f itself.
	 */
	public int value()
	{
		return _value;
	}
	/**
	 * Maps a code to its shared instance; an unknown code returns null.
	 */
	public static ActivityInstanceFieldsEnum from_int(int _vis_value)
	{
		// Example: 3 matches _AifState and returns the shared AifState; 6 or -1 reaches default
		// and returns null, so callers must check.
		switch(_vis_value)
		{
			case _AifId : return AifId;
			case _AifProcessInstanceId : return AifProcessInstanceId;
			case _ActivityDefinitionId : return ActivityDefinitionId;
			case _AifState : return AifState;
			case _PrivateData : return PrivateData;
			case _SubProcessInstanceId : return SubProcessInstanceId;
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
			case _AifId : return "AifId";
			case _AifProcessInstanceId : return "AifProcessInstanceId";
			case _ActivityDefinitionId : return "ActivityDefinitionId";
			case _AifState : return "AifState";
			case _PrivateData : return "PrivateData";
			case _SubProcessInstanceId : return "SubProcessInstanceId";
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
		if (o instanceof ActivityInstanceFieldsEnum)
		{
			return _value == ((ActivityInstanceFieldsEnum)o)._value;
		}
		return false;
	}
	/**
	 * Returns the code itself, e.g. 4 for PrivateData, so instances that are equal by code hash
	 * alike.
	 */
	public int hashCode()
	{
		return _value;
	}
}
