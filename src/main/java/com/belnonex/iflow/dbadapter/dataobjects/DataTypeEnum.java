package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * Types of user defined attributes, with the codes the client model converts to
 * (boolean 0, string 1, integer 2, float 3, long 4, double 5, big decimal 8, date 9).
 */
public final class DataTypeEnum implements Serializable
{
	public static final int _DtBoolean = 0;
	public static final int _DtString = 1;
	public static final int _DtInteger = 2;
	public static final int _DtFloat = 3;
	public static final int _DtLong = 4;
	public static final int _DtDouble = 5;
	public static final int _DtBigDecimal = 8;
	public static final int _DtDate = 9;
	
	public static final DataTypeEnum DtBoolean = new DataTypeEnum(_DtBoolean);
	public static final DataTypeEnum DtString = new DataTypeEnum(_DtString);
	public static final DataTypeEnum DtInteger = new DataTypeEnum(_DtInteger);
	public static final DataTypeEnum DtFloat = new DataTypeEnum(_DtFloat);
	public static final DataTypeEnum DtLong = new DataTypeEnum(_DtLong);
	public static final DataTypeEnum DtDouble = new DataTypeEnum(_DtDouble);
	public static final DataTypeEnum DtBigDecimal = new DataTypeEnum(_DtBigDecimal);
	public static final DataTypeEnum DtDate = new DataTypeEnum(_DtDate);
	
	private int _value;
	protected DataTypeEnum(int _vis_value)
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
	public static DataTypeEnum from_int(int _vis_value)
	{
		switch(_vis_value)
		{
			case _DtBoolean : return DtBoolean;
			case _DtString : return DtString;
			case _DtInteger : return DtInteger;
			case _DtFloat : return DtFloat;
			case _DtLong : return DtLong;
			case _DtDouble : return DtDouble;
			case _DtBigDecimal : return DtBigDecimal;
			case _DtDate : return DtDate;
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
			case _DtBoolean : return "BOOLEAN";
			case _DtString : return "STRING";
			case _DtInteger : return "INTEGER";
			case _DtFloat : return "FLOAT";
			case _DtLong : return "LONG";
			case _DtDouble : return "DOUBLE";
			case _DtBigDecimal : return "BIGDECIMAL";
			case _DtDate : return "DATE";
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
		if (o instanceof DataTypeEnum)
		{
			return _value == ((DataTypeEnum)o)._value;
		}
		return false;
	}
	public int hashCode()
	{
		return _value;
	}
}
