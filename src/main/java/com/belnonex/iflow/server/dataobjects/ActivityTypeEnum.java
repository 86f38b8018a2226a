/*
 * Builds a typed enum by hand for the node type codes. Each of the eleven codes 0 to 11, apart
 * from 3, has one public static final instance. from_int turns a code into that instance, and
 * value and toString turn it back into its code and name. The constructor is protected, not
 * private, so more instances with the same code can exist. equals and hashCode therefore go by the
 * code, and callers should not compare with ==.
 */
package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * Node types; the codes are the node type codes of the client model (3 is unused).
 */
public final class ActivityTypeEnum implements Serializable
{
	/**
	 * The codes match the node types on the model interfaces: StartNode is 0, SubProcessNode 7 and
	 * VotingActivityNode 10.
	 */
	public static final int _StartNode = 0;
	public static final int _ExitNode = 1;
	public static final int _ActivityNode = 2;
	/**
	 * The gap: 3 has no constant, so from_int(3) and new ActivityTypeEnum(3).toString() both
	 * return null.
	 */
	public static final int _AndJoinNode = 4;
	public static final int _ConditionSplitNode = 5;
	public static final int _AndSplitNode = 6;
	public static final int _SubProcessNode = 7;
	public static final int _DelayNode = 8;
	public static final int _ChainedProcessNode = 9;
	public static final int _VotingActivityNode = 10;
	/**
	 * The highest code; from_int returns null for any code above 11 or below 0.
	 */
	public static final int _RemoteSubProcessNode = 11;
	
	public static final ActivityTypeEnum StartNode = new ActivityTypeEnum(_StartNode);
	public static final ActivityTypeEnum ExitNode = new ActivityTypeEnum(_ExitNode);
	public static final ActivityTypeEnum ActivityNode = new ActivityTypeEnum(_ActivityNode);
	public static final ActivityTypeEnum AndJoinNode = new ActivityTypeEnum(_AndJoinNode);
	public static final ActivityTypeEnum ConditionSplitNode = new ActivityTypeEnum(_ConditionSplitNode);
	public static final ActivityTypeEnum AndSplitNode = new ActivityTypeEnum(_AndSplitNode);
	public static final ActivityTypeEnum SubProcessNode = new ActivityTypeEnum(_SubProcessNode);
	public static final ActivityTypeEnum DelayNode = new ActivityTypeEnum(_DelayNode);
	public static final ActivityTypeEnum ChainedProcessNode = new ActivityTypeEnum(_ChainedProcessNode);
	public static final ActivityTypeEnum VotingActivityNode = new ActivityTypeEnum(_VotingActivityNode);
	public static final ActivityTypeEnum RemoteSubProcessNode = new ActivityTypeEnum(_RemoteSubProcessNode);
	
	/**
	 * Set only in the constructor; equals, hashCode and toString all read it, so it must not
	 * change after creation.
	 */
	private int _value;
	protected ActivityTypeEnum(int _vis_value)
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
	public static ActivityTypeEnum from_int(int _vis_value)
	{
		// Example: a stored value 7 matches _SubProcessNode and returns the shared SubProcessNode
		// instance, whose value() gives 7 again.
		switch(_vis_value)
		{
			case _StartNode : return StartNode;
			case _ExitNode : return ExitNode;
			case _ActivityNode : return ActivityNode;
			case _AndJoinNode : return AndJoinNode;
			case _ConditionSplitNode : return ConditionSplitNode;
			case _AndSplitNode : return AndSplitNode;
			case _SubProcessNode : return SubProcessNode;
			case _DelayNode : return DelayNode;
			case _ChainedProcessNode : return ChainedProcessNode;
			case _VotingActivityNode : return VotingActivityNode;
			case _RemoteSubProcessNode : return RemoteSubProcessNode;
			default: return null;
		}
	}
	/**
	 * Returns the constant's name; an unknown code returns null.
	 */
	public String toString()
	{
		// Uses the same cases as from_int, so each known code prints the name of its constant.
		switch(_value)
		{
			case _StartNode : return "StartNode";
			case _ExitNode : return "ExitNode";
			case _ActivityNode : return "ActivityNode";
			case _AndJoinNode : return "AndJoinNode";
			case _ConditionSplitNode : return "ConditionSplitNode";
			case _AndSplitNode : return "AndSplitNode";
			case _SubProcessNode : return "SubProcessNode";
			case _DelayNode : return "DelayNode";
			case _ChainedProcessNode : return "ChainedProcessNode";
			case _VotingActivityNode : return "VotingActivityNode";
			case _RemoteSubProcessNode : return "RemoteSubProcessNode";
			default: return null;
		}
	}
	/**
	 * Equality is decided by the code alone, so a deserialized instance matches the shared one.
	 */
	public boolean equals(Object o)
	{
		// The same-reference check handles the shared instances first; otherwise the codes are
		// compared, so a copy made with code 7 equals SubProcessNode.
		if (this == o) return true;
		if (o == null) return false;
		if (o instanceof ActivityTypeEnum)
		{
			return _value == ((ActivityTypeEnum)o)._value;
		}
		return false;
	}
	public int hashCode()
	{
		// Returns the code, e.g. 11 for RemoteSubProcessNode, so that instances equal by code
		// share a hash.
		return _value;
	}
}
