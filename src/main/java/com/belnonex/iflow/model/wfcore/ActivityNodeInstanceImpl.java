package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.workflow.ActivityNodeInstance;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.ProcessInstance;

import java.util.Date;

/**
 * The ActivityNodeInstance that the process instance builds for its node type; all behaviour is
 * NodeInstanceImpl's but for the due date, which activities have.
 */
public class ActivityNodeInstanceImpl extends NodeInstanceImpl implements ActivityNodeInstance
{
	ActivityNodeInstanceImpl(ProcessInstance pi, long niId)
	{
		super(pi, niId);
	}

	/** The expiry time of the activity's due-date timer, or null when it has none. */
	public Date getDueDate() throws ModelException
	{
		long time = getMyStructE().dueDateExpirationTime;
		return time > 0 ? new Date(time) : null;
	}
}
