package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.workflow.SubProcessNode;

/**
 * The SubProcessNode that PlanImpl builds for its node type; all behaviour is NodeImpl's, which
 * decides from the stored type what the node supports.
 */
public class SubProcessNodeImpl extends NodeImpl implements SubProcessNode
{
	SubProcessNodeImpl(PlanImpl plan, long id)
	{
		super(plan, id);
	}
}
