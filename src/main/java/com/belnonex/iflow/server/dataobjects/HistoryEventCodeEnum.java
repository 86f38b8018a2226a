package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * Event codes stored in History.eventCode. 0 is an event unknown to the meta model; 12 marks the
 * record of a completed work item, which the completed work item lists select.
 */
public final class HistoryEventCodeEnum implements Serializable
{
	public static final int _Start = 1;
	public static final int _Activate = 2;
	public static final int _CreateSubProcess = 3;
	public static final int _Exit = 4;
	public static final int _MakeChoice = 12;
	
	public static final HistoryEventCodeEnum Start = new HistoryEventCodeEnum(_Start);
	public static final HistoryEventCodeEnum Activate = new HistoryEventCodeEnum(_Activate);
	public static final HistoryEventCodeEnum CreateSubProcess = new HistoryEventCodeEnum(_CreateSubProcess);
	public static final HistoryEventCodeEnum Exit = new HistoryEventCodeEnum(_Exit);
	public static final HistoryEventCodeEnum MakeChoice = new HistoryEventCodeEnum(_MakeChoice);
	
	private int _value;
	protected HistoryEventCodeEnum(int _vis_value)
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
	public static HistoryEventCodeEnum from_int(int _vis_value)
	{
		switch(_vis_value)
		{
			case _Start : return Start;
			case _Activate : return Activate;
			case _CreateSubProcess : return CreateSubProcess;
			case _Exit : return Exit;
			case _MakeChoice : return MakeChoice;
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
			case _Start : return "Start";
			case _Activate : return "Activate";
			case _CreateSubProcess : return "CreateSubProcess";
			case _Exit : return "Exit";
			case _MakeChoice : return "MakeChoice";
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
		if (o instanceof HistoryEventCodeEnum)
		{
			return _value == ((HistoryEventCodeEnum)o)._value;
		}
		return false;
	}
	public int hashCode()
	{
		return _value;
	}
}
