package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * Class of object a notification is about. Any is used by observers that take every class.
 */
public final class NotificationClassEnum implements Serializable
{
	public static final int _Any = 0;
	public static final int _ProcessDefinition = 1;
	public static final int _ProcessInstance = 2;
	public static final int _ActivityInstance = 3;
	public static final int _WorkItem = 4;
	public static final int _SequenceId = 5;
	
	public static final NotificationClassEnum Any = new NotificationClassEnum(_Any);
	public static final NotificationClassEnum ProcessDefinition = new NotificationClassEnum(_ProcessDefinition);
	public static final NotificationClassEnum ProcessInstance = new NotificationClassEnum(_ProcessInstance);
	public static final NotificationClassEnum ActivityInstance = new NotificationClassEnum(_ActivityInstance);
	public static final NotificationClassEnum WorkItem = new NotificationClassEnum(_WorkItem);
	public static final NotificationClassEnum SequenceId = new NotificationClassEnum(_SequenceId);
	
	private int _value;
	protected NotificationClassEnum(int _vis_value)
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
	public static NotificationClassEnum from_int(int _vis_value)
	{
		switch(_vis_value)
		{
			case _Any : return Any;
			case _ProcessDefinition : return ProcessDefinition;
			case _ProcessInstance : return ProcessInstance;
			case _ActivityInstance : return ActivityInstance;
			case _WorkItem : return WorkItem;
			case _SequenceId : return SequenceId;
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
			case _Any : return "Any";
			case _ProcessDefinition : return "ProcessDefinition";
			case _ProcessInstance : return "ProcessInstance";
			case _ActivityInstance : return "ActivityInstance";
			case _WorkItem : return "WorkItem";
			case _SequenceId : return "SequenceId";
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
		if (o instanceof NotificationClassEnum)
		{
			return _value == ((NotificationClassEnum)o)._value;
		}
		return false;
	}
	public int hashCode()
	{
		return _value;
	}
}
