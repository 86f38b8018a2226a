package com.belnonex.iflow.diradapter.dataobjects;

/**
 * One attribute of a directory entry or user profile: name, type and value.
 */
public class AttributeData implements java.io.Serializable
{
	public String Name;
	public String Type;
	public String ValueList;

	public AttributeData()
	{
	}

	public AttributeData(String name, String type, String valueList)
	{
		Name = name;
		Type = type;
		ValueList = valueList;
	}
}
