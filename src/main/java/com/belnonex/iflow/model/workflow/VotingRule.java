package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

/**
 * A voting rule of a voting activity: the choice (arrow) and the threshold that selects it.
 */
public interface VotingRule {
	public String getArrowName() throws ModelException;

	public int getThreshold() throws ModelException;

	public int getVotingRuleType() throws ModelException;
}
