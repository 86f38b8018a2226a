package com.belnonex.iflow.server.impl.serverimpl;

import java.io.Serializable;

/**
 * What a trigger script did: started a process instance, or made a choice on an activity
 * instance of one.
 */
public class TriggerFiredEvent implements Serializable
{
	private long processInstanceId;
	private long activityInstanceId;
	private String choiceMade;

	/**
	 * A process instance was started.
	 */
	public TriggerFiredEvent(long processInstanceId)
	{
		this(processInstanceId, -1, null);
	}

	/**
	 * A choice was made on an activity instance.
	 */
	public TriggerFiredEvent(long processInstanceId, long activityInstanceId, String choiceMade)
	{
		this.processInstanceId = processInstanceId;
		this.activityInstanceId = activityInstanceId;
		this.choiceMade = choiceMade;
	}

	public long getProcessInstanceId()
	{
		return processInstanceId;
	}

	public long getActivityInstanceId()
	{
		return activityInstanceId;
	}

	public String getChoiceMade()
	{
		return choiceMade;
	}
}
