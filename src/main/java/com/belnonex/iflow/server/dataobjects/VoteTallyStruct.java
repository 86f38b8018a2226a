package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * Running count of the votes of a voting activity: votes per choice, and how many of the
 * assignees voted, declined or have not voted yet.
 */
public final class VoteTallyStruct implements Serializable
{
	public int numberOfAssignees;
	/** voters the rules are measured against */
	public int voterPoolSize;
	public int numVoted;
	public int numDeclined;
	public int numNotVoted;
	/** choice to Integer count */
	public java.util.Hashtable voteCounts = new java.util.Hashtable();

	/**
	 * Counts one more vote for choice.
	 */
	public void incrementVoteCount(String choice)
	{
		voteCounts.put(choice, Integer.valueOf(getVoteCount(choice) + 1));
	}

	/**
	 * Votes counted for choice; 0 for a choice nobody voted for.
	 */
	public int getVoteCount(String choice)
	{
		Integer n = (Integer) voteCounts.get(choice);
		return n == null ? 0 : n.intValue();
	}

	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.server.dataobjects.VoteTallyStruct {");
		ret.append("numberOfAssignees=").append(numberOfAssignees).append(", ");
		ret.append("voterPoolSize=").append(voterPoolSize).append(", ");
		ret.append("numVoted=").append(numVoted).append(", ");
		ret.append("numDeclined=").append(numDeclined).append(", ");
		ret.append("numNotVoted=").append(numNotVoted).append(", ");
		ret.append("voteCounts=").append(voteCounts);
		ret.append("}");
		return ret.toString();
	}
}
