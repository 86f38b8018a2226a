package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * Process definition states; the codes are the plan states of the client model
 * (draft 0, published 1, private 2, obsolete 3, deleted 4).
 */
public final class ProcessDefinitionStatesEnum implements Serializable
{
	public static final int _Draft = 0;
	public static final int _Published = 1;
	public static final int _Private = 2;
	public static final int _Obsoleted = 3;
	public static final int _Deleted = 4;
	
	public static final ProcessDefinitionStatesEnum Draft = new ProcessDefinitionStatesEnum(_Draft);
	public static final ProcessDefinitionStatesEnum Published = new ProcessDefinitionStatesEnum(_Published);
	public static final ProcessDefinitionStatesEnum Private = new ProcessDefinitionStatesEnum(_Private);
	public static final ProcessDefinitionStatesEnum Obsoleted = new ProcessDefinitionStatesEnum(_Obsoleted);
	public static final ProcessDefinitionStatesEnum Deleted = new ProcessDefinitionStatesEnum(_Deleted);
	
	private int _value;
	protected ProcessDefinitionStatesEnum(int _vis_value)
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
	public static ProcessDefinitionStatesEnum from_int(int _vis_value)
	{
		switch(_vis_value)
		{
			case _Draft : return Draft;
			case _Published : return Published;
			case _Private : return Private;
			case _Obsoleted : return Obsoleted;
			case _Deleted : return Deleted;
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
			case _Draft : return "Draft";
			case _Published : return "Published";
			case _Private : return "Private";
			case _Obsoleted : return "Obsoleted";
			case _Deleted : return "Deleted";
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
		if (o instanceof ProcessDefinitionStatesEnum)
		{
			return _value == ((ProcessDefinitionStatesEnum)o)._value;
		}
		return false;
	}
	public int hashCode()
	{
		return _value;
	}
}
