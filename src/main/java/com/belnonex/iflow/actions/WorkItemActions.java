package com.belnonex.iflow.actions;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Vector;

/**
 * The built-in actions of the "Work Items" group of JavaActionDef.xml: assigning a node (in its
 * role action set), escalating it and making its choice (in its timers).
 */
public class WorkItemActions
{
	/**
	 * AssignTaskEditor: the node's work goes to the users of the comma-separated list (the users
	 * picked, or the value of the expression).
	 */
	public void assignTask(String users, ServerEnactmentContext sec) throws Exception
	{
		String[] assignees = sec.splitString(users);
		if (assignees.length == 0)
			throw new ServerOperationFailed(ErrorMessage.NO_ACTIVITY_ROLE_NAME_FOUND, sec.getActivityName());
		sec.setActivityAssignees(assignees);
	}

	/**
	 * EscalateTaskAction: the node's work goes to the users and to the members of the groups of
	 * the two comma-separated lists.
	 */
	public void escalateTask(String users, String groups, ServerEnactmentContext sec) throws Exception
	{
		Vector names = new Vector();
		add(names, sec.splitString(users));
		String[] g = sec.splitString(groups);
		for (int i = 0; i < g.length; i++)
			if (g[i].length() > 0)
				add(names, sec.getGroupMembers(g[i]));
		String[] to = new String[names.size()];
		names.copyInto(to);
		sec.escalateActivity(sec.joinString(to));
	}

	/**
	 * MakeChoiceAction: the choice (an outgoing arrow's label) on the node of the activity
	 * definition, -1 for the node the action runs for.
	 */
	public void makeChoice(String choice, String activityDefinitionId, ServerEnactmentContext sec) throws Exception
	{
		sec.makeChoiceAction(Long.parseLong(activityDefinitionId.trim()), choice);
	}

	private static void add(Vector names, String[] more)
	{
		for (int i = 0; more != null && i < more.length; i++)
			if (more[i].length() > 0 && !names.contains(more[i]))
				names.addElement(more[i]);
	}
}
