package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * Kind of change a notification reports. TriggerHandler tests 0 (create), 1 (delete) and 2 (modify); the
 * client reads 5 as a state change (3 and 4 as locked and unlocked).
 */
public final class NotificationTypeEnum implements Serializable
{
	public static final int _Create = 0;
	public static final int _Delete = 1;
	public static final int _Modify = 2;
	public static final int _StateChange = 5;
	
	public static final NotificationTypeEnum Create = new NotificationTypeEnum(_Create);
	public static final NotificationTypeEnum Delete = new NotificationTypeEnum(_Delete);
	public static final NotificationTypeEnum Modify = new NotificationTypeEnum(_Modify);
	public static final NotificationTypeEnum StateChange = new NotificationTypeEnum(_StateChange);
	
	private int _value;
	protected NotificationTypeEnum(int _vis_value)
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
	public static NotificationTypeEnum from_int(int _vis_value)
	{
		switch(_vis_value)
		{
			case _Create : return Create;
			case _Delete : return Delete;
			case _Modify : return Modify;
			case _StateChange : return StateChange;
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
			case _Create : return "Create";
			case _Delete : return "Delete";
			case _Modify : return "Modify";
			case _StateChange : return "StateChange";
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
		if (o instanceof NotificationTypeEnum)
		{
			return _value == ((NotificationTypeEnum)o)._value;
		}
		return false;
	}
	public int hashCode()
	{
		return _value;
	}
}
