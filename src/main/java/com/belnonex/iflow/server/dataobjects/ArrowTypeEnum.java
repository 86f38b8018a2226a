package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * Arrow types. There is one.
 */
public final class ArrowTypeEnum implements Serializable
{
	public static final int _Arrow = 0;
	
	public static final ArrowTypeEnum Arrow = new ArrowTypeEnum(_Arrow);
	
	private int _value;
	protected ArrowTypeEnum(int _vis_value)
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
	public static ArrowTypeEnum from_int(int _vis_value)
	{
		switch(_vis_value)
		{
			case _Arrow : return Arrow;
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
			case _Arrow : return "Arrow";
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
		if (o instanceof ArrowTypeEnum)
		{
			return _value == ((ArrowTypeEnum)o)._value;
		}
		return false;
	}
	public int hashCode()
	{
		return _value;
	}
}
