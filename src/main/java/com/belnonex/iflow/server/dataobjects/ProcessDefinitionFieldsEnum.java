/*
 * Names each ProcessDefinition table column by a code and one shared instance, so callers can pass
 * a column as an object and still switch on its int. from_int maps a code to its instance and
 * value() maps it back. toString prints the constant name, and equals and hashCode use only the
 * code. Adding a column means adding an int constant, an instance and a case in both switches, all
 * kept in step.
 */
package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * Fields of the ProcessDefinition table, numbered 0 to 12 in column order.
 */
public final class ProcessDefinitionFieldsEnum implements Serializable
{
	/**
	 * Codes double as case labels, so each must be a distinct compile-time constant; reusing a
	 * number would not compile.
	 */
	public static final int _PdfId = 0;
	public static final int _ProcessTypeId = 1;
	public static final int _PdfLabel = 2;
	public static final int _InitScript = 3;
	public static final int _CommitScript = 4;
	public static final int _ProcessOwnerScript = 5;
	public static final int _Owner = 6;
	public static final int _PdfTitle = 7;
	public static final int _PdfDescription = 8;
	public static final int _TemplateIdentifier = 9;
	public static final int _PdfState = 10;
	/**
	 * A version is split over two columns, 11 for major and 12 for minor, so reading or changing
	 * both parts takes two field codes.
	 */
	public static final int _MajorVersion = 11;
	public static final int _MinorVersion = 12;
	
	/**
	 * Built once at class load; from_int hands out these same objects, so a lookup never creates a
	 * new instance.
	 */
	public static final ProcessDefinitionFieldsEnum PdfId = new ProcessDefinitionFieldsEnum(_PdfId);
	public static final ProcessDefinitionFieldsEnum ProcessTypeId = new ProcessDefinitionFieldsEnum(_ProcessTypeId);
	public static final ProcessDefinitionFieldsEnum PdfLabel = new ProcessDefinitionFieldsEnum(_PdfLabel);
	public static final ProcessDefinitionFieldsEnum InitScript = new ProcessDefinitionFieldsEnum(_InitScript);
	public static final ProcessDefinitionFieldsEnum CommitScript = new ProcessDefinitionFieldsEnum(_CommitScript);
	public static final ProcessDefinitionFieldsEnum ProcessOwnerScript = new ProcessDefinitionFieldsEnum(_ProcessOwnerScript);
	public static final ProcessDefinitionFieldsEnum Owner = new ProcessDefinitionFieldsEnum(_Owner);
	public static final ProcessDefinitionFieldsEnum PdfTitle = new ProcessDefinitionFieldsEnum(_PdfTitle);
	public static final ProcessDefinitionFieldsEnum PdfDescription = new ProcessDefinitionFieldsEnum(_PdfDescription);
	public static final ProcessDefinitionFieldsEnum TemplateIdentifier = new ProcessDefinitionFieldsEnum(_TemplateIdentifier);
	public static final ProcessDefinitionFieldsEnum PdfState = new ProcessDefinitionFieldsEnum(_PdfState);
	public static final ProcessDefinitionFieldsEnum MajorVersion = new ProcessDefinitionFieldsEnum(_MajorVersion);
	public static final ProcessDefinitionFieldsEnum MinorVersion = new ProcessDefinitionFieldsEnum(_MinorVersion);
	
	private int _value;
	protected ProcessDefinitionFieldsEnum(int _vis_value)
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
	public static ProcessDefinitionFieldsEnum from_int(int _vis_value)
	{
		// Example: from_int(10) returns PdfState and PdfState.value() returns 10; from_int(13) has
		// no case and returns null, which callers must handle before dereferencing.
		switch(_vis_value)
		{
			case _PdfId : return PdfId;
			case _ProcessTypeId : return ProcessTypeId;
			case _PdfLabel : return PdfLabel;
			case _InitScript : return InitScript;
			case _CommitScript : return CommitScript;
			case _ProcessOwnerScript : return ProcessOwnerScript;
			case _Owner : return Owner;
			case _PdfTitle : return PdfTitle;
			case _PdfDescription : return PdfDescription;
			case _TemplateIdentifier : return TemplateIdentifier;
			case _PdfState : return PdfState;
			case _MajorVersion : return MajorVersion;
			case _MinorVersion : return MinorVersion;
			default: return null;
		}
	}
	/**
	 * Returns the constant's name; an unknown code returns null.
	 */
	public String toString()
	{
		// For code 9 this returns TemplateIdentifier; a code added to the constants but not here
		// would print as null.
		switch(_value)
		{
			case _PdfId : return "PdfId";
			case _ProcessTypeId : return "ProcessTypeId";
			case _PdfLabel : return "PdfLabel";
			case _InitScript : return "InitScript";
			case _CommitScript : return "CommitScript";
			case _ProcessOwnerScript : return "ProcessOwnerScript";
			case _Owner : return "Owner";
			case _PdfTitle : return "PdfTitle";
			case _PdfDescription : return "PdfDescription";
			case _TemplateIdentifier : return "TemplateIdentifier";
			case _PdfState : return "PdfState";
			case _MajorVersion : return "MajorVersion";
			case _MinorVersion : return "MinorVersion";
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
		if (o instanceof ProcessDefinitionFieldsEnum)
		{
			return _value == ((ProcessDefinitionFieldsEnum)o)._value;
		}
		return false;
	}
	/**
	 * The hash equals the code, 0 to 12, which matches equals: two instances with the same code
	 * are equal and hash alike.
	 */
	public int hashCode()
	{
		return _value;
	}
}
