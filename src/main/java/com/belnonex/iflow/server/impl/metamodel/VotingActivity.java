/*
 * Runs a voting node. Accept, decline and choice events each carry a work item id in their event
 * type, change that item's state in the database and send a state-change notification. Declines
 * and votes then re-evaluate the node's voting spec. The spec is parsed from the activity
 * definition's private data on each use, and the tally is rebuilt from the node's work items each
 * time, so the database holds all voting state between events. When a label wins, completeVoting
 * activates the matching outgoing arrow, runs the epilogue and closes the activity.
 */
package com.belnonex.iflow.server.impl.metamodel;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.definitionpd.VotingRuleDPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.VotingSpecDPD;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.dataobjects.ScriptTypesEnum;
import com.belnonex.iflow.server.dataobjects.VoteTallyStruct;
import com.belnonex.iflow.server.dataobjects.VotingModesEnum;
import com.belnonex.iflow.server.dataobjects.VotingRuleTypesEnum;
import com.belnonex.iflow.server.dataobjects.WorkItemStatesEnum;
import com.belnonex.iflow.server.impl.instancesimpl.TWFProcessInstanceImpl;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Vector;

/**
 * The voting activity: each assignee votes for an outgoing arrow ("label:workItemId") or
 * declines. The rules of the node's voting spec (majority, percentage, number of votes, in
 * order) decide the winning arrow: after every vote (mode EveryVote) or once all have voted
 * (AllVotesCast); without a winner when all have voted, the default choice is taken. A choice
 * with work item -1 decides at once: the label given, or "(none)" for the tally of the votes
 * cast so far.
 */
public class VotingActivity extends Activity
{
	private DebugLog dLog = new DebugLog("VotingActivity");

	public VotingActivity(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript,
			boolean hasEpilogScript)
	{
		super(name, type, description, hasWorkItem, hasBodyScript, hasEpilogScript);
	}

	/**
	 * Accepting does not re-evaluate the rules, because an accepted item still counts as not voted
	 * in the tally.
	 */
	protected void handleAccept(TWFProcessInstanceImpl p, ActivityInstanceStruct al, TWFEvent evt, EventSet ret) throws Exception
	{
		long workItemId = idOfEventType(evt.eventType);
		WorkItemStruct wis = p.db().getWorkItemWIId(workItemId);
		if (wis == null)
			throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY, "work item " + workItemId);
		if (wis.state == WorkItemStatesEnum._Accepted)
			throw new ServerOperationFailed(ErrorMessage.ACCEPTED_WORKITEM, "Id = " + workItemId);
		if (wis.state == WorkItemStatesEnum._Inactive || wis.state == WorkItemStatesEnum._Voted)
			throw new ServerOperationFailed(ErrorMessage.INACTIVE_MEANS_NO_ACCEPT_DECLINE_READ, "Id: " + workItemId);
		p.db().setWorkItemState(workItemId, WorkItemStatesEnum._Accepted);
		wiNotification(p, wis, NotificationTypeEnum._StateChange, WorkItemStatesEnum._Accepted, ret);
	}

	/**
	 * A declined item leaves the voter pool, so the rules run again. A decline can be the last
	 * missing answer, or can shrink the pool enough for a percentage or majority to be met.
	 */
	protected void handleDecline(TWFProcessInstanceImpl p, ActivityInstanceStruct al, TWFEvent evt, EventSet ret) throws Exception
	{
		long workItemId = idOfEventType(evt.eventType);
		WorkItemStruct wis = p.db().getWorkItemWIId(workItemId);
		if (wis == null)
			throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY, "work item " + workItemId);
		if (wis.state == WorkItemStatesEnum._Declined)
			throw new ServerOperationFailed(ErrorMessage.DECLINED_WORKITEM, "Id = " + workItemId);
		if (wis.state == WorkItemStatesEnum._Inactive || wis.state == WorkItemStatesEnum._Voted)
			throw new ServerOperationFailed(ErrorMessage.INACTIVE_MEANS_NO_ACCEPT_DECLINE_READ, "Id = " + workItemId);
		p.db().setWorkItemState(workItemId, WorkItemStatesEnum._Declined);
		wiNotification(p, wis, NotificationTypeEnum._StateChange, WorkItemStatesEnum._Declined, ret);
		evaluateVotingRules(p, al, evt, ret);
	}

	protected void commitChoice(TWFProcessInstanceImpl p, ActivityInstanceStruct al, TWFEvent evt, EventSet ret) throws Exception
	{
		// The last colon splits the event type, so a label may itself contain colons; "a:b:42"
		// gives label "a:b" and work item 42. A non-numeric id throws NumberFormatException.
		int colon = evt.eventType.lastIndexOf(':');
		if (colon == -1)
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "ArrowLabel or WorkItemId for commitChoice not identified : " + evt.eventType);
		String label = evt.eventType.substring(0, colon);
		long workItemId = Long.parseLong(evt.eventType.substring(colon + 1).trim());
		VotingSpecDPD spec = votingSpec(p, al);
		// For "(none)" the pool shrinks to those who already voted. For example, 2 voted, 1
		// declined and 2 not voted give a pool of 4 minus 2, which is 2, so a majority needs 2
		// votes.
		if (workItemId == -1)
		{
			String winner = label;
			if (label.equals("(none)"))
			{
				VoteTallyStruct tally = tallyVotes(p, al.activityInstanceId);
				tally.voterPoolSize -= tally.numNotVoted;
				winner = findWinningChoice(spec, tally);
				if (winner == null)
					winner = getDefaultChoice(spec);
			}
			completeVoting(winner, p, al, evt, ret);
			return;
		}
		// The label must match an outgoing arrow; an unknown label fails before the work item is
		// read or changed.
		ArrowInstanceStruct[] oblgs = p.getObligations(al.activityInstanceId);
		boolean found = false;
		for (int i = 0; i < oblgs.length; i++)
			found |= label.equals(oblgs[i].label);
		if (!found)
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "Illegal event : " + evt.eventType);
		WorkItemStruct wis = p.db().getWorkItemWIId(workItemId);
		// The work item must belong to this activity instance, so a vote cannot be counted on
		// another node.
		if (wis == null || wis.activityInstanceId != al.activityInstanceId)
			throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY, "work item " + workItemId);
		// a second vote replaces the first
		if (wis.state == WorkItemStatesEnum._Declined)
			throw new ServerOperationFailed(ErrorMessage.INACTIVE_MEANS_NO_ACCEPT_DECLINE_READ, "Id = " + workItemId);
		// State and choice are written in one updateWorkItem call, so tallyVotes finds a choice on
		// each Voted item.
		wis.state = WorkItemStatesEnum._Voted;
		wis.choice = label;
		p.db().updateWorkItem(wis);
		wiNotification(p, wis, NotificationTypeEnum._StateChange, WorkItemStatesEnum._Voted, ret);
		evaluateVotingRules(p, al, evt, ret);
	}

	private void evaluateVotingRules(TWFProcessInstanceImpl p, ActivityInstanceStruct al, TWFEvent evt, EventSet ret) throws Exception
	{
		VotingSpecDPD spec = votingSpec(p, al);
		VoteTallyStruct tally = tallyVotes(p, al.activityInstanceId);
		// In AllVotesCast mode nothing is decided while any item is neither voted nor declined.
		// Once none remain, the first rule met wins, or else the default choice. A mode that is
		// neither of the two decides nothing and leaves the node open.
		if (spec.evaluateRulesMode == VotingModesEnum._AllVotesCast)
		{
			if (tally.numNotVoted == 0)
			{
				String winner = findWinningChoice(spec, tally);
				completeVoting(winner == null ? getDefaultChoice(spec) : winner, p, al, evt, ret);
			}
		}
		else if (spec.evaluateRulesMode == VotingModesEnum._EveryVote)
		{
			// Each vote or decline checks the rules. A winner closes the node at once, while the
			// default is taken only once nobody is left to vote.
			String winner = findWinningChoice(spec, tally);
			if (winner != null)
				completeVoting(winner, p, al, evt, ret);
			else if (tally.numNotVoted == 0)
				completeVoting(getDefaultChoice(spec), p, al, evt, ret);
		}
	}

	/**
	 * The winning arrow is activated and the activity closes as on a choice.
	 */
	private void completeVoting(String winner, TWFProcessInstanceImpl p, ActivityInstanceStruct al, TWFEvent evt, EventSet ret)
			throws Exception
	{
		ArrowInstanceStruct[] oblgs = p.getObligations(al.activityInstanceId);
		long choice = -1;
		// If several arrows share the winner's label, the last one in the obligations array is
		// taken. A label with no arrow, such as a default choice naming none, throws.
		for (int i = 0; i < oblgs.length; i++)
			if (winner.equals(oblgs[i].label))
				choice = oblgs[i].arrowInstanceId;
		if (choice == -1)
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "Illegal event : " + winner);
		// The arrow is activated first, then the epilogue script and Java action set run, then the
		// activity closes. An exception in the epilogue skips closeActivity.
		activateArrow(evt, p, choice, ret);
		ActivityDefinitionStruct actDef = p.getActivityDefinition(al.activityDefinitionId);
		if (actDef != null)
			runScript(actDef.epilogueScript, ScriptTypesEnum._EpilogueScript, p, al.activityInstanceId);
		if (actDef != null && actDef.epilogueJavaActionSet != null && actDef.epilogueJavaActionSet.trim().length() > 0)
			JavaActionEngine.executeJavaActionSet(actDef.epilogueJavaActionSet, p.getEnactmentContext(al.activityInstanceId));
		closeActivity(p, al, ret);
		evt.isHandled = EventHandledTypeEnum._Handled;
	}

	private static VotingSpecDPD votingSpec(TWFProcessInstanceImpl p, ActivityInstanceStruct al) throws Exception
	{
		ActivityDefinitionStruct actDef = p.getActivityDefinition(al.activityDefinitionId);
		// The XML is decoded as UTF-8 on every call. A null private data array throws a
		// NullPointerException here.
		return (VotingSpecDPD) VotingSpecDPD.convertFromXML(new String(actDef.privateData, "UTF-8"));
	}

	/**
	 * Votes per label; declined work items leave the pool.
	 */
	private static VoteTallyStruct tallyVotes(TWFProcessInstanceImpl p, long actInstId) throws Exception
	{
		VoteTallyStruct t = new VoteTallyStruct();
		WorkItemStruct[] wis = p.db().getActivityWorkItems(actInstId);
		// numberOfAssignees counts every work item, and the pool leaves out declined ones. For
		// example, Voted(A), Voted(B), Declined and Accepted give 2 voted, 1 declined, 1 not voted
		// and a pool of 3.
		t.numberOfAssignees = wis.length;
		for (int i = 0; i < wis.length; i++)
		{
			if (wis[i].state == WorkItemStatesEnum._Voted)
			{
				t.incrementVoteCount(wis[i].choice);
				t.numVoted++;
			}
			else if (wis[i].state == WorkItemStatesEnum._Declined)
				t.numDeclined++;
			else
				t.numNotVoted++;
		}
		t.voterPoolSize = t.numVoted + t.numNotVoted;
		return t;
	}

	/**
	 * The first rule met: number of votes, percentage of the pool (rounded up), or more than half
	 * of the pool; null when none is.
	 */
	static String findWinningChoice(VotingSpecDPD spec, VoteTallyStruct tally)
	{
		Vector rules = spec.votingRuleVec;
		// Rules are tried in spec order and the first one met wins, so an earlier rule takes
		// precedence even when a later label has more votes.
		for (int i = 0; i < rules.size(); i++)
		{
			VotingRuleDPD vr = (VotingRuleDPD) rules.elementAt(i);
			int votes = tally.getVoteCount(vr.arrowLabel);
			int threshold = 0;
			// NumberOf uses the rule's threshold regardless of pool size. A type other than the
			// three leaves the threshold at 0, which any count of zero or more meets.
			if (vr.type == VotingRuleTypesEnum._NumberOf)
				threshold = vr.threshold;
			else if (vr.type == VotingRuleTypesEnum._Percentage && tally.voterPoolSize == 0)
				continue;
			else if (vr.type == VotingRuleTypesEnum._Percentage)
				threshold = (int) Math.ceil((vr.threshold / 100.0) * tally.voterPoolSize);
			else if (vr.type == VotingRuleTypesEnum._Majority)
				threshold = tally.voterPoolSize / 2 + 1;
			if (votes >= threshold)
				return vr.arrowLabel;
		}
		return null;
	}

	private static String getDefaultChoice(VotingSpecDPD spec) throws ServerOperationFailed
	{
		// A blank default choice falls back to the label of the first rule. With no rules at all,
		// the vote cannot close and fails.
		if (spec.defaultChoice != null && spec.defaultChoice.trim().length() > 0)
			return spec.defaultChoice;
		if (spec.votingRuleVec.size() > 0)
			return ((VotingRuleDPD) spec.votingRuleVec.elementAt(0)).arrowLabel;
		throw new ServerOperationFailed(ErrorMessage.NO_VOTING_RULES_FOUND);
	}
}
