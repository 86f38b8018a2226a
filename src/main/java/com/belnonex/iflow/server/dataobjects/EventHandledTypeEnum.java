package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * Values of History.isHandled: 0 new, 1 handled, 2 discarded, 3 failed, 4 record only,
 * 5 held while the process is suspended, 6 kept for analytics only.
 */
public final class EventHandledTypeEnum implements Serializable
{
	public static final int _New = 0;
	public static final int _Handled = 1;
	public static final int _Discarded = 2;
	public static final int _Failed = 3;
	public static final int _RecordOnly = 4;
	public static final int _Suspended = 5;
	public static final int _AnalyticsOnly = 6;
	
	public static final EventHandledTypeEnum New = new EventHandledTypeEnum(_New);
	public static final EventHandledTypeEnum Handled = new EventHandledTypeEnum(_Handled);
	public static final EventHandledTypeEnum Discarded = new EventHandledTypeEnum(_Discarded);
	public static final EventHandledTypeEnum Failed = new EventHandledTypeEnum(_Failed);
	public static final EventHandledTypeEnum RecordOnly = new EventHandledTypeEnum(_RecordOnly);
	public static final EventHandledTypeEnum Suspended = new EventHandledTypeEnum(_Suspended);
	public static final EventHandledTypeEnum AnalyticsOnly = new EventHandledTypeEnum(_AnalyticsOnly);
	
	private int _value;
	protected EventHandledTypeEnum(int _vis_value)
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
	public static EventHandledTypeEnum from_int(int _vis_value)
	{
		switch(_vis_value)
		{
			case _New : return New;
			case _Handled : return Handled;
			case _Discarded : return Discarded;
			case _Failed : return Failed;
			case _RecordOnly : return RecordOnly;
			case _Suspended : return Suspended;
			case _AnalyticsOnly : return AnalyticsOnly;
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
			case _New : return "New";
			case _Handled : return "Handled";
			case _Discarded : return "Discarded";
			case _Failed : return "Failed";
			case _RecordOnly : return "RecordOnly";
			case _Suspended : return "Suspended";
			case _AnalyticsOnly : return "AnalyticsOnly";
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
		if (o instanceof EventHandledTypeEnum)
		{
			return _value == ((EventHandledTypeEnum)o)._value;
		}
		return false;
	}
	public int hashCode()
	{
		return _value;
	}
}
