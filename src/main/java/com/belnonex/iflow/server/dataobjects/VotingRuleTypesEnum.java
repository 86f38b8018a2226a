package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * Voting rule types as the voting activity evaluates them: 0 majority of the pool,
 * 1 percentage of the pool, 2 a fixed number of votes.
 */
public final class VotingRuleTypesEnum implements Serializable
{
	public static final int _Majority = 0;
	public static final int _Percentage = 1;
	public static final int _NumberOf = 2;
	
	public static final VotingRuleTypesEnum Majority = new VotingRuleTypesEnum(_Majority);
	public static final VotingRuleTypesEnum Percentage = new VotingRuleTypesEnum(_Percentage);
	public static final VotingRuleTypesEnum NumberOf = new VotingRuleTypesEnum(_NumberOf);
	
	private int _value;
	protected VotingRuleTypesEnum(int _vis_value)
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
	public static VotingRuleTypesEnum from_int(int _vis_value)
	{
		switch(_vis_value)
		{
			case _Majority : return Majority;
			case _Percentage : return Percentage;
			case _NumberOf : return NumberOf;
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
			case _Majority : return "Majority";
			case _Percentage : return "Percentage";
			case _NumberOf : return "NumberOf";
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
		if (o instanceof VotingRuleTypesEnum)
		{
			return _value == ((VotingRuleTypesEnum)o)._value;
		}
		return false;
	}
	public int hashCode()
	{
		return _value;
	}
}
