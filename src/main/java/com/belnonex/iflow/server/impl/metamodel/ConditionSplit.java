/*
 * Handles an arrival, or an edit activation, on a condition split that is inactive or closed. It
 * runs the body code and asks evaluateBranches for one branch label, which comes from the parsed
 * private data and a process attribute. It then activates the single outgoing arrow with that
 * label. Any failure while choosing or activating the branch is turned into a process abort event.
 * After a successful branch it runs the epilogue and closes. The holds method decides a single
 * branch by comparing the attribute's text value with the branch's comparison value.
 */
package com.belnonex.iflow.server.impl.metamodel;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ConditionSplitBranchInfo;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ConditionSplitDPD;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.server.dataobjects.ActivityInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.server.dataobjects.ScriptTypesEnum;
import com.belnonex.iflow.server.impl.instancesimpl.TWFProcessInstanceImpl;
import com.belnonex.iflow.common.ErrorMessage;

import java.math.BigDecimal;
import java.util.Vector;

/**
 * The condition split: an arrival compares a process attribute with the value of each branch,
 * in order, and activates the arrow of the first branch that holds (else the default branch).
 * When no branch holds and there is no default, the process is aborted. The body script runs
 * before the body Java action set, except in a complex condition (on __condition): after it.
 */
public class ConditionSplit extends ActivityType
{
	private DebugLog dLog = new DebugLog("ConditionSplit");

	public ConditionSplit(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript,
			boolean hasEpilogScript)
	{
		super(name, type, description, hasWorkItem, hasBodyScript, hasEpilogScript);
	}

	public EventSet handleEvent(TWFEvent event, TWFProcessInstanceImpl p) throws Exception
	{
		if (DebugLog.TRACE_INF) dLog.prn("handleEvent(" + event.eventType + ")");
		EventSet ret = new EventSet();
		ActivityInstanceStruct actInst = p.getActivityInstance(event.consumerId);
		if (actInst == null)
			throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY);
		ArrowInstanceStruct[] expts = p.getExpectations(actInst.activityInstanceId);
		// A split that is still active is rejected.
		if (actInst.state != ActivityInstanceStatesEnum._AisInactive && actInst.state != ActivityInstanceStatesEnum._AisClosed)
			throw new ServerOperationFailed(ErrorMessage.ACTIVITY_HAS_INVALID_STATE);
		if (findExpectation(expts, event.eventType) >= expts.length && !ACTIVATE_EVENT_FROM_EDIT.equals(event.eventType))
			throw new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, "Illegal event: " + event.eventType);
		ActivityDefinitionStruct actDef = p.getActivityDefinition(actInst.activityDefinitionId);
		// a complex condition (on the data item __condition) runs its Java action set before its script
		boolean complex = "__condition".equals(((ConditionSplitDPD) ConditionSplitDPD.convertFromXML(new String(actDef.privateData, "UTF-8")))
				.getConditionAttribute()) && p.getDataSet().get("__condition") != null;
		// In the complex case the body action set runs before the body script and is skipped at
		// the check inside the try; otherwise it runs after the script.
		if (complex)
			JavaActionEngine.executeJavaActionSet(actDef.bodyJavaActionSet, p.getEnactmentContext(actInst.activityInstanceId));
		// This runs outside the try, so a script failure propagates instead of aborting the
		// process.
		runScript(actDef.bodyScript, ScriptTypesEnum._BodyScript, p, actInst.activityInstanceId);
		// Everything in this block, including parse errors from holds, ends in the abort below.
		try
		{
			if (!complex && actDef.bodyJavaActionSet != null && actDef.bodyJavaActionSet.trim().length() > 0)
				JavaActionEngine.executeJavaActionSet(actDef.bodyJavaActionSet, p.getEnactmentContext(actInst.activityInstanceId));
			ConditionSplitDPD privateData = (ConditionSplitDPD) ConditionSplitDPD.convertFromXML(new String(actDef.privateData, "UTF-8"));
			String branch = evaluateBranches(privateData, p);
			// Null means no branch held and there was no default.
			if (branch == null)
				throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ARROW, "No Arrows found after evaluating branches");
			ArrowInstanceStruct[] oblgs = p.getObligations(actInst.activityInstanceId);
			long arwInstId = -1;
			// If several outgoing arrows share the label, the last one wins. With labels "yes" and
			// "no" and branch "no", the arrow of "no" is chosen.
			for (int x = 0; x < oblgs.length; x++)
				if (oblgs[x].label.equals(branch))
					arwInstId = oblgs[x].arrowInstanceId;
			if (arwInstId == -1)
				throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ARROW, "No valid Arrows found : " + branch);
			activateArrow(event, p, arwInstId, ret);
		}
		catch (Exception e)
		{
			// no branch to take: the process is aborted
			dLog.prn(DebugLog.ERR, "handleEvent: " + e);
			// A fresh set drops whatever the failed attempt had added. The instance is not closed
			// and the epilogue does not run.
			ret = new EventSet();
			ret.addEnactmentEvent(processEvent(event, PROCESS_ABORT_EVENT_TYPE));
			event.isHandled = EventHandledTypeEnum._Handled;
			return ret;
		}
		runScript(actDef.epilogueScript, ScriptTypesEnum._EpilogueScript, p, actInst.activityInstanceId);
		if (actDef.epilogueJavaActionSet != null && actDef.epilogueJavaActionSet.trim().length() > 0)
			JavaActionEngine.executeJavaActionSet(actDef.epilogueJavaActionSet, p.getEnactmentContext(actInst.activityInstanceId));
		p.setActivityState(event.consumerId, ActivityInstanceStatesEnum._AisClosed);
		aiNotification(actInst, ActivityInstanceStatesEnum._AisClosed, ret);
		event.isHandled = EventHandledTypeEnum._Handled;
		return ret;
	}

	/**
	 * The label of the branch taken, or null. Branches are tried in order; the value's type is
	 * the attribute's: 0 boolean, 1 string, 2 int, 3 float, 4 long, 8 decimal, 9 date (millis).
	 * Operators: 0 ==, 1 !=, 2 &lt;, 3 &lt;=, 4 &gt;, 5 &gt;=; for strings, decimals and dates 3 and
	 * 5 test equality only.
	 */
	public String evaluateBranches(ConditionSplitDPD privateData, TWFProcessInstanceImpl procInst) throws Exception
	{
		// Stays null when no attribute is named or the data set lacks it; then no branch can hold
		// and only a default can be chosen.
		NameValueStruct nve = null;
		try
		{
			// a node saved without its own condition names no attribute: only its default branch holds
			if (privateData.getConditionAttribute() != null)
				nve = procInst.getDataSet().get(privateData.getConditionAttribute());
		}
		catch (Exception e)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_CONVERT_BYTE_ARRAY_TO_STRUCTURE, e);
			dLog.prn(DebugLog.ERR, "evaluateBranches: " + sof);
			throw sof;
		}
		// A default branch does not stop the scan. With branches A (== 1), B (default) and C (==
		// 3) and an attribute of 3, C is returned.
		Vector branches = privateData.getAllBranchInfos();
		String defaultBranchLabel = null;
		for (int i = 0; i < branches.size(); i++)
		{
			ConditionSplitBranchInfo branchInfo = (ConditionSplitBranchInfo) branches.elementAt(i);
			if (nve != null && holds(nve, branchInfo))
				return branchInfo.arrowLabel;
			if (branchInfo.isDefault)
				defaultBranchLabel = branchInfo.arrowLabel;
		}
		return defaultBranchLabel;
	}

	private static boolean holds(NameValueStruct nve, ConditionSplitBranchInfo b)
	{
		Object v = b.comparisionValue;
		// A null comparison value becomes the empty string.
		String bs = v == null ? "" : v.toString();
		int cmp;
		boolean ordered = false;
		switch (nve.ve.type)
		{
			case DataTypeEnum._DtBoolean:
				// Only "true", in any case, reads as true. Only operators 0 and 1 apply; any other
				// operator gives false.
				boolean attribBool = Boolean.valueOf(nve.ve.value).booleanValue();
				boolean branchBool = v instanceof Boolean ? ((Boolean) v).booleanValue() : bs.equalsIgnoreCase("true");
				if (b.comparisionOperandValue == 0)
					return attribBool == branchBool;
				if (b.comparisionOperandValue == 1)
					return attribBool != branchBool;
				return false;
			case DataTypeEnum._DtString:
				// A branch holds for a string attribute only when its value is a String. compareTo
				// is lexicographic and case-sensitive.
				if (!(v instanceof String))
					return false;
				cmp = nve.ve.value.compareTo(bs);
				break;
			case DataTypeEnum._DtInteger:
				// A value that does not parse throws, which aborts the process in handleEvent.
				cmp = Integer.compare(Integer.parseInt(nve.ve.value.trim()), v instanceof Integer ? ((Integer) v).intValue() : Integer.parseInt(bs.trim()));
				ordered = true;
				break;
			case DataTypeEnum._DtFloat:
				cmp = Float.compare(Float.parseFloat(nve.ve.value.trim()), v instanceof Float ? ((Float) v).floatValue() : Float.parseFloat(bs.trim()));
				ordered = true;
				break;
			case DataTypeEnum._DtLong:
				cmp = Long.compare(Long.parseLong(nve.ve.value.trim()), v instanceof Long ? ((Long) v).longValue() : Long.parseLong(bs.trim()));
				ordered = true;
				break;
			case DataTypeEnum._DtBigDecimal:
				// compareTo ignores scale, so "2.0" equals "2.00". Decimals are left unordered, so
				// operators 3 and 5 test equality, while 2 and 4 still compare.
				cmp = new BigDecimal(nve.ve.value.trim()).compareTo(v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(bs.trim()));
				break;
			case DataTypeEnum._DtDate:
				// A date is compared as milliseconds, taken from a Date or parsed from the value's
				// text.
				cmp = Long.compare(Long.parseLong(nve.ve.value.trim()),
						v instanceof java.util.Date ? ((java.util.Date) v).getTime() : Long.parseLong(bs.trim()));
				break;
			default:
				return false;
		}
		switch (b.comparisionOperandValue)
		{
			case 0:
				return cmp == 0;
			case 1:
				return cmp != 0;
			case 2:
				return cmp < 0;
			case 3:
				// For unordered types, "abc" against "abd" gives cmp < 0, yet 3 is false because
				// only equality counts.
				return ordered ? cmp <= 0 : cmp == 0;
			case 4:
				return cmp > 0;
			case 5:
				return ordered ? cmp >= 0 : cmp == 0;
			default:
				return false;
		}
	}
}
