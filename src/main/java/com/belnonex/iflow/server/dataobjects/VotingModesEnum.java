package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * When voting rules are evaluated; the codes are the client model's ON_EVERY_VOTE and
 * WHEN_ALL_VOTES_ARE_CAST.
 */
public final class VotingModesEnum implements Serializable
{
	public static final int _EveryVote = 101;
	public static final int _AllVotesCast = 102;
	
	public static final VotingModesEnum EveryVote = new VotingModesEnum(_EveryVote);
	public static final VotingModesEnum AllVotesCast = new VotingModesEnum(_AllVotesCast);
	
	private int _value;
	protected VotingModesEnum(int _vis_value)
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
	public static VotingModesEnum from_int(int _vis_value)
	{
		switch(_vis_value)
		{
			case _EveryVote : return EveryVote;
			case _AllVotesCast : return AllVotesCast;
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
			case _EveryVote : return "EveryVote";
			case _AllVotesCast : return "AllVotesCast";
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
		if (o instanceof VotingModesEnum)
		{
			return _value == ((VotingModesEnum)o)._value;
		}
		return false;
	}
	public int hashCode()
	{
		return _value;
	}
}
