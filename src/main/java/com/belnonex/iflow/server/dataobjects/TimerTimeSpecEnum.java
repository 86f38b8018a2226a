package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * How a timer's time value is read. The codes are the client's timer types (TimerDef.setType):
 * 0 relative, 1 absolute, 2 periodic, 3 business periodic, 4 business relative.
 */
public final class TimerTimeSpecEnum implements Serializable
{
	public static final int _RelativeTimer = 0;
	public static final int _AbsoluteTimer = 1;
	public static final int _PeriodicTimer = 2;
	public static final int _BusinessPeriodicTimer = 3;
	public static final int _BusinessRelativeTimer = 4;
	
	public static final TimerTimeSpecEnum RelativeTimer = new TimerTimeSpecEnum(_RelativeTimer);
	public static final TimerTimeSpecEnum PeriodicTimer = new TimerTimeSpecEnum(_PeriodicTimer);
	public static final TimerTimeSpecEnum AbsoluteTimer = new TimerTimeSpecEnum(_AbsoluteTimer);
	public static final TimerTimeSpecEnum BusinessRelativeTimer = new TimerTimeSpecEnum(_BusinessRelativeTimer);
	public static final TimerTimeSpecEnum BusinessPeriodicTimer = new TimerTimeSpecEnum(_BusinessPeriodicTimer);
	
	private int _value;
	protected TimerTimeSpecEnum(int _vis_value)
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
	public static TimerTimeSpecEnum from_int(int _vis_value)
	{
		switch(_vis_value)
		{
			case _RelativeTimer : return RelativeTimer;
			case _PeriodicTimer : return PeriodicTimer;
			case _AbsoluteTimer : return AbsoluteTimer;
			case _BusinessRelativeTimer : return BusinessRelativeTimer;
			case _BusinessPeriodicTimer : return BusinessPeriodicTimer;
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
			case _RelativeTimer : return "RelativeTimer";
			case _PeriodicTimer : return "PeriodicTimer";
			case _AbsoluteTimer : return "AbsoluteTimer";
			case _BusinessRelativeTimer : return "BusinessRelativeTimer";
			case _BusinessPeriodicTimer : return "BusinessPeriodicTimer";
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
		if (o instanceof TimerTimeSpecEnum)
		{
			return _value == ((TimerTimeSpecEnum)o)._value;
		}
		return false;
	}
	public int hashCode()
	{
		return _value;
	}
}
