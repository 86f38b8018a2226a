package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * Kinds of script an enactment context evaluates: 0 process init, 1 activity body (prologue),
 * 2 epilogue, 3 role.
 */
public final class ScriptTypesEnum implements Serializable
{
	public static final int _InitScript = 0;
	public static final int _BodyScript = 1;
	public static final int _EpilogueScript = 2;
	public static final int _RoleScript = 3;
	
	public static final ScriptTypesEnum InitScript = new ScriptTypesEnum(_InitScript);
	public static final ScriptTypesEnum BodyScript = new ScriptTypesEnum(_BodyScript);
	public static final ScriptTypesEnum EpilogueScript = new ScriptTypesEnum(_EpilogueScript);
	public static final ScriptTypesEnum RoleScript = new ScriptTypesEnum(_RoleScript);
	
	private int _value;
	protected ScriptTypesEnum(int _vis_value)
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
	public static ScriptTypesEnum from_int(int _vis_value)
	{
		switch(_vis_value)
		{
			case _InitScript : return InitScript;
			case _BodyScript : return BodyScript;
			case _EpilogueScript : return EpilogueScript;
			case _RoleScript : return RoleScript;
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
			case _InitScript : return "InitScript";
			case _BodyScript : return "BodyScript";
			case _EpilogueScript : return "EpilogueScript";
			case _RoleScript : return "RoleScript";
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
		if (o instanceof ScriptTypesEnum)
		{
			return _value == ((ScriptTypesEnum)o)._value;
		}
		return false;
	}
	public int hashCode()
	{
		return _value;
	}
}
