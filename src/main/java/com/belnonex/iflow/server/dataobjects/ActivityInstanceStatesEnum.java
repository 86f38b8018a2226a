package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * Activity instance states as the engine stores them: 0 inactive, 3 active, 4 waiting for a
 * sub process, 5 closed, 6 aborted, 10 error, 11 suspended.
 */
public final class ActivityInstanceStatesEnum implements Serializable
{
	public static final int _AisInactive = 0;
	public static final int _AisActive = 3;
	public static final int _WaitingOnSubProcess = 4;
	public static final int _AisClosed = 5;
	public static final int _AisAborted = 6;
	public static final int _AisError = 10;
	public static final int _AisSuspended = 11;
	
	public static final ActivityInstanceStatesEnum AisInactive = new ActivityInstanceStatesEnum(_AisInactive);
	public static final ActivityInstanceStatesEnum AisActive = new ActivityInstanceStatesEnum(_AisActive);
	public static final ActivityInstanceStatesEnum WaitingOnSubProcess = new ActivityInstanceStatesEnum(_WaitingOnSubProcess);
	public static final ActivityInstanceStatesEnum AisClosed = new ActivityInstanceStatesEnum(_AisClosed);
	public static final ActivityInstanceStatesEnum AisAborted = new ActivityInstanceStatesEnum(_AisAborted);
	public static final ActivityInstanceStatesEnum AisError = new ActivityInstanceStatesEnum(_AisError);
	public static final ActivityInstanceStatesEnum AisSuspended = new ActivityInstanceStatesEnum(_AisSuspended);
	
	private int _value;
	protected ActivityInstanceStatesEnum(int _vis_value)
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
	public static ActivityInstanceStatesEnum from_int(int _vis_value)
	{
		switch(_vis_value)
		{
			case _AisInactive : return AisInactive;
			case _AisActive : return AisActive;
			case _WaitingOnSubProcess : return WaitingOnSubProcess;
			case _AisClosed : return AisClosed;
			case _AisAborted : return AisAborted;
			case _AisError : return AisError;
			case _AisSuspended : return AisSuspended;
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
			case _AisInactive : return "AisInactive";
			case _AisActive : return "AisActive";
			case _WaitingOnSubProcess : return "WaitingOnSubProcess";
			case _AisClosed : return "AisClosed";
			case _AisAborted : return "AisAborted";
			case _AisError : return "AisError";
			case _AisSuspended : return "AisSuspended";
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
		if (o instanceof ActivityInstanceStatesEnum)
		{
			return _value == ((ActivityInstanceStatesEnum)o)._value;
		}
		return false;
	}
	public int hashCode()
	{
		return _value;
	}
}
