package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * Kind of server element a list or lookup addresses. The codes are the ones the
 * IdlEnumToDBFieldName switches use; 4 to 6 have no element.
 */
public final class TWFElementTypeEnum implements Serializable
{
	public static final int _ProcessDefinitionElement = 0;
	public static final int _ProcessInstanceElement = 1;
	public static final int _ActivityInstanceElement = 2;
	public static final int _WorkItemElement = 3;
	public static final int _ArchivedProcessDefinitionElement = 7;
	public static final int _ArchivedProcessInstanceElement = 8;
	/** fields given as ListFieldsEnum codes */
	public static final int _ListFieldsEnum = 9;
	
	public static final TWFElementTypeEnum ProcessDefinitionElement = new TWFElementTypeEnum(_ProcessDefinitionElement);
	public static final TWFElementTypeEnum ProcessInstanceElement = new TWFElementTypeEnum(_ProcessInstanceElement);
	public static final TWFElementTypeEnum ActivityInstanceElement = new TWFElementTypeEnum(_ActivityInstanceElement);
	public static final TWFElementTypeEnum WorkItemElement = new TWFElementTypeEnum(_WorkItemElement);
	public static final TWFElementTypeEnum ArchivedProcessDefinitionElement = new TWFElementTypeEnum(_ArchivedProcessDefinitionElement);
	public static final TWFElementTypeEnum ArchivedProcessInstanceElement = new TWFElementTypeEnum(_ArchivedProcessInstanceElement);
	public static final TWFElementTypeEnum ListFieldsEnum = new TWFElementTypeEnum(_ListFieldsEnum);
	
	private int _value;
	protected TWFElementTypeEnum(int _vis_value)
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
	public static TWFElementTypeEnum from_int(int _vis_value)
	{
		switch(_vis_value)
		{
			case _ProcessDefinitionElement : return ProcessDefinitionElement;
			case _ProcessInstanceElement : return ProcessInstanceElement;
			case _ActivityInstanceElement : return ActivityInstanceElement;
			case _WorkItemElement : return WorkItemElement;
			case _ArchivedProcessDefinitionElement : return ArchivedProcessDefinitionElement;
			case _ArchivedProcessInstanceElement : return ArchivedProcessInstanceElement;
			case _ListFieldsEnum : return ListFieldsEnum;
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
			case _ProcessDefinitionElement : return "ProcessDefinitionElement";
			case _ProcessInstanceElement : return "ProcessInstanceElement";
			case _ActivityInstanceElement : return "ActivityInstanceElement";
			case _WorkItemElement : return "WorkItemElement";
			case _ArchivedProcessDefinitionElement : return "ArchivedProcessDefinitionElement";
			case _ArchivedProcessInstanceElement : return "ArchivedProcessInstanceElement";
			case _ListFieldsEnum : return "ListFieldsEnum";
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
		if (o instanceof TWFElementTypeEnum)
		{
			return _value == ((TWFElementTypeEnum)o)._value;
		}
		return false;
	}
	public int hashCode()
	{
		return _value;
	}
}
