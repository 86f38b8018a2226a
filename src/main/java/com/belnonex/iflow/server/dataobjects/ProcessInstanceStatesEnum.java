package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * State type backed by an int code, with one shared instance per code, built once when the class
 * loads.
 */
public final class ProcessInstanceStatesEnum implements Serializable
{
	public static final int _PisOpen  = 0;
	public static final int _PisNotRunning  = 1;
	public static final int _PisNotStarted  = 2;
	/**
	 * created.
	 */
	public static final int _Created  = 3;
	/**
	 * initialized process instance is a process instance which has not yet been started.
	 */
	public static final int _Initialized  = 4;
	/**
	 * dormant: means in a wait in wait of events.
	 */
	public static final int _Dormant  = 5;
	/**
	 * Process instance locked.
	 */
	public static final int _Locked  = 6;
	/**
	 * running: means currently running..
	 */
	public static final int _PisRunning  = 7;
	/**
	 * closed.
	 */
	public static final int _PisClosed  = 8;
	/**
	 * has finished normally
	 */
	public static final int _PisCompleted  = 9;
	/**
	 * a problem has occurred during execution 
	 */
	public static final int _PisError  = 10;
	/**
	 * process has been terminated.
	 */
	public static final int _PisAborted  = 11;
	/**
	 * Process has been suspended .
	 */
	public static final int _PisSuspend  = 12;
	
	/**
	 * Each shared instance holds the code of the matching constant. from_int and toString both
	 * switch on these codes, so a new state needs a code constant, an instance and a case in both
	 * switches.
	 */
	public static final ProcessInstanceStatesEnum PisOpen = new ProcessInstanceStatesEnum(_PisOpen);
	public static final ProcessInstanceStatesEnum PisNotRunning = new ProcessInstanceStatesEnum(_PisNotRunning);
	public static final ProcessInstanceStatesEnum PisNotStarted = new ProcessInstanceStatesEnum(_PisNotStarted);
	/**
	 * created.
	 */
	public static final ProcessInstanceStatesEnum Created = new ProcessInstanceStatesEnum(_Created);
	/**
	 * initialized process instance is a process instance which has not yet been started.
	 */
	public static final ProcessInstanceStatesEnum Initialized = new ProcessInstanceStatesEnum(_Initialized);
	/**
	 * dormant: means in a wait in wait of events.
	 */
	public static final ProcessInstanceStatesEnum Dormant = new ProcessInstanceStatesEnum(_Dormant);
	/**
	 * Process instance locked.
	 */
	public static final ProcessInstanceStatesEnum Locked = new ProcessInstanceStatesEnum(_Locked);
	/**
	 * running: means currently running..
	 */
	public static final ProcessInstanceStatesEnum PisRunning = new ProcessInstanceStatesEnum(_PisRunning);
	/**
	 * closed.
	 */
	public static final ProcessInstanceStatesEnum PisClosed = new ProcessInstanceStatesEnum(_PisClosed);
	/**
	 * has finished normally
	 */
	public static final ProcessInstanceStatesEnum PisCompleted = new ProcessInstanceStatesEnum(_PisCompleted);
	/**
	 * a problem has occurred during execution 
	 */
	public static final ProcessInstanceStatesEnum PisError = new ProcessInstanceStatesEnum(_PisError);
	/**
	 * process has been terminated.
	 */
	public static final ProcessInstanceStatesEnum PisAborted = new ProcessInstanceStatesEnum(_PisAborted);
	/**
	 * Process has been suspended.
	 */
	public static final ProcessInstanceStatesEnum PisSuspend = new ProcessInstanceStatesEnum(_PisSuspend);
	
	
	private int _value;
	/**
	 * Being protected, the constructor can also be called from code in the same package, so two
	 * distinct instances may carry the same code.
	 */
	protected ProcessInstanceStatesEnum(int _vis_value)
	{
		_value = _vis_value;
	}
	public int value()
	{
		return _value;
	}
	/**
	 * Maps a code to its shared instance. Any code outside 0 to 12 returns null, so callers must
	 * check the result.
	 */
	public static ProcessInstanceStatesEnum from_int(int _vis_value)
	{
		switch(_vis_value)
		{
			case _PisOpen : return PisOpen;
			case _PisNotRunning : return PisNotRunning;
			case _PisNotStarted : return PisNotStarted;
			case _Created : return Created;
			case _Initialized : return Initialized;
			case _Dormant : return Dormant;
			case _Locked : return Locked;
			case _PisRunning : return PisRunning;
			case _PisClosed : return PisClosed;
			case _PisCompleted : return PisCompleted;
			case _PisError : return PisError;
			case _PisAborted : return PisAborted;
			case _PisSuspend : return PisSuspend;
			default: return null;
		}
	}
	/**
	 * Returns the state name without the Pis prefix; for example, code 7 gives "Running". An
	 * unknown code returns null.
	 */
	public String toString()
	{
		switch(_value)
		{
			case _PisOpen : return "Open"; 
			case _PisNotRunning : return "NotRunning"; 
			case _PisNotStarted : return "NotStarted"; 
			case _Created : return "Created"; 
			case _Initialized : return "Initialized"; 
			case _Dormant : return "Dormant"; 
			case _Locked : return "Locked"; 
			case _PisRunning : return "Running"; 
			case _PisClosed : return "Closed"; 
			case _PisCompleted : return "Completed"; 
			case _PisError : return "Error"; 
			case _PisAborted : return "Aborted"; 
			case _PisSuspend : return "Suspend"; 
			default: return null;
		}
	}
	/**
	 * Equality is decided by the code alone, so an instance built elsewhere still matches the
	 * shared one with the same code.
	 */
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null) return false;
		if (o instanceof ProcessInstanceStatesEnum)
		{
			return _value ==     ((ProcessInstanceStatesEnum)o)._value;
		}
		return false;
	}
	public int hashCode()
	{
		return _value;
	}
}; // ProcessInstanceStatesEnum
