/*
 * Defines a fixed set of database object kinds as shared instances of a hand-written enum class,
 * each wrapping an int code. from_int maps a code to its shared instance, and toString maps an
 * instance to its name. createFromString inverts toString by scanning every code from 0 to the
 * highest one and comparing names. equals and hashCode go by the code alone. The codes run from 0
 * to 17 with no constant for 2, so from_int(2) returns null.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * Kinds of database object, used to address updates and to key history producers and
 * consumers. Arrow type is 0 and activity type 3.
 */
public final class DbObjectTypeEnum implements Serializable
{
	public static final int _ArrowType = 0;
	public static final int _ArrowDefinition = 1;
	public static final int _ActivityType = 3;
	public static final int _ActivityDefinition = 4;
	public static final int _ActivityInstance = 5;
	public static final int _ProcessType = 6;
	public static final int _ProcessDefinition = 7;
	public static final int _ProcessInstance = 8;
	public static final int _WorkItem = 9;
	public static final int _History = 10;
	public static final int _TimerType = 11;
	public static final int _ProcessTimer = 12;
	public static final int _ActivityTimer = 13;
	public static final int _TimerInstance = 14;
	public static final int _ProcessDataSet = 15;
	public static final int _ArchivedProcessDefinition = 16;
	/**
	 * This is the highest code and the upper bound of the scan in createFromString, so a new
	 * constant with a larger code must also widen that loop, or it can never be found by name.
	 */
	public static final int _ArchivedProcessInstance = 17;
	
	/**
	 * Each instance is created once here, and from_int always returns these same objects.
	 */
	public static final DbObjectTypeEnum ArrowType = new DbObjectTypeEnum(_ArrowType);
	public static final DbObjectTypeEnum ArrowDefinition = new DbObjectTypeEnum(_ArrowDefinition);
	public static final DbObjectTypeEnum ActivityType = new DbObjectTypeEnum(_ActivityType);
	public static final DbObjectTypeEnum ActivityDefinition = new DbObjectTypeEnum(_ActivityDefinition);
	public static final DbObjectTypeEnum ActivityInstance = new DbObjectTypeEnum(_ActivityInstance);
	public static final DbObjectTypeEnum ProcessType = new DbObjectTypeEnum(_ProcessType);
	public static final DbObjectTypeEnum ProcessDefinition = new DbObjectTypeEnum(_ProcessDefinition);
	public static final DbObjectTypeEnum ProcessInstance = new DbObjectTypeEnum(_ProcessInstance);
	public static final DbObjectTypeEnum WorkItem = new DbObjectTypeEnum(_WorkItem);
	public static final DbObjectTypeEnum History = new DbObjectTypeEnum(_History);
	public static final DbObjectTypeEnum TimerType = new DbObjectTypeEnum(_TimerType);
	public static final DbObjectTypeEnum ProcessTimer = new DbObjectTypeEnum(_ProcessTimer);
	public static final DbObjectTypeEnum ActivityTimer = new DbObjectTypeEnum(_ActivityTimer);
	public static final DbObjectTypeEnum TimerInstance = new DbObjectTypeEnum(_TimerInstance);
	public static final DbObjectTypeEnum ProcessDataSet = new DbObjectTypeEnum(_ProcessDataSet);
	public static final DbObjectTypeEnum ArchivedProcessDefinition = new DbObjectTypeEnum(_ArchivedProcessDefinition);
	public static final DbObjectTypeEnum ArchivedProcessInstance = new DbObjectTypeEnum(_ArchivedProcessInstance);
	
	/**
	 * The code of this instance, which no method here changes after construction.
	 */
	private int _value;
	/**
	 * Being protected in a final class, this constructor can be called only from within this
	 * package, so other code gets instances through the constants or from_int.
	 */
	protected DbObjectTypeEnum(int _vis_value)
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
	public static DbObjectTypeEnum from_int(int _vis_value)
	{
		switch(_vis_value)
		{
			case _ArrowType : return ArrowType;
			case _ArrowDefinition : return ArrowDefinition;
			case _ActivityType : return ActivityType;
			case _ActivityDefinition : return ActivityDefinition;
			case _ActivityInstance : return ActivityInstance;
			case _ProcessType : return ProcessType;
			case _ProcessDefinition : return ProcessDefinition;
			case _ProcessInstance : return ProcessInstance;
			case _WorkItem : return WorkItem;
			case _History : return History;
			case _TimerType : return TimerType;
			case _ProcessTimer : return ProcessTimer;
			case _ActivityTimer : return ActivityTimer;
			case _TimerInstance : return TimerInstance;
			case _ProcessDataSet : return ProcessDataSet;
			case _ArchivedProcessDefinition : return ArchivedProcessDefinition;
			case _ArchivedProcessInstance : return ArchivedProcessInstance;
			// Any unlisted code, such as 2, a negative value or anything above 17, yields null, so
			// callers must check the result.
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
			// Each name is spelled exactly like its constant, and createFromString depends on
			// these strings.
			case _ArrowType : return "ArrowType";
			case _ArrowDefinition : return "ArrowDefinition";
			case _ActivityType : return "ActivityType";
			case _ActivityDefinition : return "ActivityDefinition";
			case _ActivityInstance : return "ActivityInstance";
			case _ProcessType : return "ProcessType";
			case _ProcessDefinition : return "ProcessDefinition";
			case _ProcessInstance : return "ProcessInstance";
			case _WorkItem : return "WorkItem";
			case _History : return "History";
			case _TimerType : return "TimerType";
			case _ProcessTimer : return "ProcessTimer";
			case _ActivityTimer : return "ActivityTimer";
			case _TimerInstance : return "TimerInstance";
			case _ProcessDataSet : return "ProcessDataSet";
			case _ArchivedProcessDefinition : return "ArchivedProcessDefinition";
			case _ArchivedProcessInstance : return "ArchivedProcessInstance";
			// This line is reached only by an instance built inside this package with an unlisted
			// code.
			default: return null;
		}
	}
	/**
	 * Inverse of toString: returns the shared instance whose name equals s, or null.
	 */
	public static DbObjectTypeEnum createFromString(String s)
	{
		// For example, createFromString("ProcessType") tries code 0, then 1, skips 2 because
		// from_int returns null, and then tries 3, 4 and 5 before matching at 6.
		for (int i = 0; i <= _ArchivedProcessInstance; i++)
		{
			DbObjectTypeEnum e = from_int(i);
			// The null check skips the gap at code 2. Because String.equals is case sensitive,
			// "processtype" finds nothing, and a null s matches no name.
			if (e != null && e.toString().equals(s))
				return e;
		}
		// Reached for a null, unknown or differently cased name.
		return null;
	}
	/**
	 * Equality is decided by the code alone, so a deserialized instance matches the shared one.
	 */
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null) return false;
		if (o instanceof DbObjectTypeEnum)
		{
			return _value == ((DbObjectTypeEnum)o)._value;
		}
		return false;
	}
	public int hashCode()
	{
		// Using the code itself as the hash keeps hashCode consistent with equals, since equal
		// instances share a code.
		return _value;
	}
}
