package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapteree.intf.DbServiceSR;

import java.util.Hashtable;

/**
 * The handler of one kind of process: it holds the handlers of its node kinds (activityTypes)
 * and arrow kinds (arrowTypes), keyed by the type value (Long).
 */
public abstract class ProcessType implements WFElement
{
	protected String name;
	protected int type;
	protected String description;
	protected boolean hasInitScript;
	protected boolean hasCommitScript;
	protected boolean hasProcessOwnerScript;

	protected Hashtable activityTypes;
	protected Hashtable arrowTypes;

	public ProcessType(String name, int type, String description, boolean hasInitScript, boolean hasCommitScript,
			boolean hasProcessOwnerScript)
	{
		this.name = name;
		this.type = type;
		this.description = description;
		this.hasInitScript = hasInitScript;
		this.hasCommitScript = hasCommitScript;
		this.hasProcessOwnerScript = hasProcessOwnerScript;
	}

	public abstract EventSet handleEvent(TWFEvent event, DbServiceSR dbs) throws ServerOperationFailed;

	/**
	 * Ends the process instance of a failed event, recording the message.
	 */
	public abstract EventSet terminate(TWFEvent event, DbServiceSR dbs, String message) throws ServerOperationFailed;

	/**
	 * Tells the handler which event of the dispatcher it serves (for its log).
	 */
	public abstract void setCount(long count);

	public ActivityType getActivityType(long typeId)
	{
		return (ActivityType) activityTypes.get(Long.valueOf(typeId));
	}
}
