package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * Timer types, the keys of the timer engine's type table.
 */
public final class TimerTypeEnum implements Serializable
{
	public static final int _ProcessTimer = 0;
	public static final int _ActivityTimer = 1;
	
	public static final TimerTypeEnum ProcessTimer = new TimerTypeEnum(_ProcessTimer);
	public static final TimerTypeEnum ActivityTimer = new TimerTypeEnum(_ActivityTimer);
	
	private int _value;
	protected TimerTypeEnum(int _vis_value)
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
	public static TimerTypeEnum from_int(int _vis_value)
	{
		switch(_vis_value)
		{
			case _ProcessTimer : return ProcessTimer;
			case _ActivityTimer : return ActivityTimer;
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
			case _ProcessTimer : return "ProcessTimer";
			case _ActivityTimer : return "ActivityTimer";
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
		if (o instanceof TimerTypeEnum)
		{
			return _value == ((TimerTypeEnum)o)._value;
		}
		return false;
	}
	public int hashCode()
	{
		return _value;
	}
}
