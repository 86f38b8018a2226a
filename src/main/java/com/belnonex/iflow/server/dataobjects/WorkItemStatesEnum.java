/*
 * Defines work item states as a fixed set of shared instances, each wrapping an int code from 3 to
 * 16. from_int maps a code back to its shared instance, value() returns the code, and toString
 * gives a text label. Equality and hashCode both depend only on the code, so a separate object
 * holding the same code, such as a copy produced by Java deserialization, still equals the shared
 * constant.
 */
package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

public final class WorkItemStatesEnum implements Serializable
{
	/**
	 * Codes start at 3 rather than 0; from_int and toString treat any int outside 3..16 as
	 * unknown.
	 */
	public static final int _Active  = 3;
	public static final int _Inactive  = 4;
	public static final int _Assigned  = 5;
	public static final int _Declined  = 6;
	public static final int _Unassigned  = 7;
	public static final int _Accepted  = 8;
	public static final int _WisRunning  = 9;
	public static final int _Edit  = 10;
	public static final int _WaitingForProcess  = 11;
	public static final int _WaitingForSubProcess  = 12;
	public static final int _WisClosed  = 13;
	public static final int _Suspended  = 14;
	public static final int _Read  = 15;
	public static final int _Voted  = 16;
	
	/**
	 * Each constant is created once when the class initializes, and from_int hands back these same
	 * objects, so == works for instances obtained through it.
	 */
	public static final WorkItemStatesEnum Active = new WorkItemStatesEnum(_Active);
	public static final WorkItemStatesEnum Inactive = new WorkItemStatesEnum(_Inactive);
	public static final WorkItemStatesEnum Assigned = new WorkItemStatesEnum(_Assigned);
	public static final WorkItemStatesEnum Declined = new WorkItemStatesEnum(_Declined);
	public static final WorkItemStatesEnum Unassigned = new WorkItemStatesEnum(_Unassigned);
	public static final WorkItemStatesEnum Accepted = new WorkItemStatesEnum(_Accepted);
	public static final WorkItemStatesEnum WisRunning = new WorkItemStatesEnum(_WisRunning);
	public static final WorkItemStatesEnum Edit = new WorkItemStatesEnum(_Edit);
	public static final WorkItemStatesEnum WaitingForProcess = new WorkItemStatesEnum(_WaitingForProcess);
	public static final WorkItemStatesEnum WaitingForSubProcess = new WorkItemStatesEnum(_WaitingForSubProcess);
	public static final WorkItemStatesEnum WisClosed = new WorkItemStatesEnum(_WisClosed);
	public static final WorkItemStatesEnum Suspended = new WorkItemStatesEnum(_Suspended);
	public static final WorkItemStatesEnum Read = new WorkItemStatesEnum(_Read);
	public static final WorkItemStatesEnum Voted = new WorkItemStatesEnum(_Voted);
	
	/**
	 * Set only by the constructor and never changed afterwards.
	 */
	private int _value;
	/**
	 * Only code in this package can create further instances; elsewhere the constants are the only
	 * source.
	 */
	protected WorkItemStatesEnum(int _vis_value)
	{
		_value = _vis_value;
	}
	public int value()
	{
		return _value;
	}
	/**
	 * Returns null for codes with no matching case, e.g. from_int(2) or from_int(17), so callers
	 * must check the result before using it.
	 */
	public static WorkItemStatesEnum from_int(int _vis_value)
	{
		switch(_vis_value)
		{
			case _Active : return Active;
			case _Inactive : return Inactive;
			case _Assigned : return Assigned;
			case _Declined : return Declined;
			case _Unassigned : return Unassigned;
			case _Accepted : return Accepted;
			case _WisRunning : return WisRunning;
			case _Edit : return Edit;
			case _WaitingForProcess : return WaitingForProcess;
			case _WaitingForSubProcess : return WaitingForSubProcess;
			case _WisClosed : return WisClosed;
			case _Suspended : return Suspended;
			case _Read : return Read;
			case _Voted : return Voted;
			default: return null; 
		}
	}
	/**
	 * Labels are the constant names exactly, e.g. code 9 gives "WisRunning"; a code with no
	 * matching case yields null.
	 */
	public String toString()
	{
		switch(_value)
		{
			case _Active : return "Active";
			case _Inactive : return "Inactive";
			case _Assigned : return "Assigned";
			case _Declined : return "Declined";
			case _Unassigned : return "Unassigned";
			case _Accepted : return "Accepted";
			case _WisRunning : return "WisRunning";
			case _Edit : return "Edit";
			case _WaitingForProcess : return "WaitingForProcess";
			case _WaitingForSubProcess : return "WaitingForSubProcess";
			case _WisClosed : return "WisClosed";
			case _Suspended : return "Suspended";
			case _Read : return "Read";
			case _Voted : return "Voted";
			default: return null; 
		}
	}
	/**
	 * Compares codes only, so two distinct objects holding the same code are equal.
	 */
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null) return false;
		if (o instanceof WorkItemStatesEnum)
		{
			return _value ==     ((WorkItemStatesEnum)o)._value;
		}
		return false;
	}
	/**
	 * Returns the code itself, which keeps it consistent with equals: equal codes always give
	 * equal hashes.
	 */
	public int hashCode()
	{
		return _value;
	}
};
