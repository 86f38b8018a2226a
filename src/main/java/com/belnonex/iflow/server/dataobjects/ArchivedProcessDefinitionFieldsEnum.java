package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * Fields of the ArchivedProcessDefinition table.
 */
public final class ArchivedProcessDefinitionFieldsEnum implements Serializable
{
	public static final int _ApdfId = 0;
	public static final int _ApdfLabel = 1;
	
	public static final ArchivedProcessDefinitionFieldsEnum ApdfId = new ArchivedProcessDefinitionFieldsEnum(_ApdfId);
	public static final ArchivedProcessDefinitionFieldsEnum ApdfLabel = new ArchivedProcessDefinitionFieldsEnum(_ApdfLabel);
	
	private int _value;
	protected ArchivedProcessDefinitionFieldsEnum(int _vis_value)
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
	public static ArchivedProcessDefinitionFieldsEnum from_int(int _vis_value)
	{
		switch(_vis_value)
		{
			case _ApdfId : return ApdfId;
			case _ApdfLabel : return ApdfLabel;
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
			case _ApdfId : return "ApdfId";
			case _ApdfLabel : return "ApdfLabel";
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
		if (o instanceof ArchivedProcessDefinitionFieldsEnum)
		{
			return _value == ((ArchivedProcessDefinitionFieldsEnum)o)._value;
		}
		return false;
	}
	public int hashCode()
	{
		return _value;
	}
}
