/*
 * Executes a condition-split node in a running process: when its activity instance is inactive or
 * closed and the event is expected, it runs the node's body logic, picks one outgoing arrow and
 * activates it. handleEvent runs the body script and Java action-set in an order chosen by
 * isComplexCondition. It then parses the node's XML private data and asks evaluateBranches for an
 * arrow label. That method compares a process data-set attribute against each configured branch.
 * The matching arrow definition receives an "__Activate" event through an Arrow handler, the
 * epilogue runs, and the activity is closed with a state-change notification. Every event,
 * modified id and notification builds up in one EventSet that handleEvent returns.
 */
package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ConditionSplitBranchInfo;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ConditionSplitDPD;
import com.belnonex.iflow.commonee.ActivityFlags;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapteree.intf.DbServiceSR;
import com.belnonex.iflow.server.dataobjects.ActivityInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.ActivityTypeEnum;
import com.belnonex.iflow.server.dataobjects.ArrowTypeEnum;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.dataobjects.ScriptTypesEnum;
import com.belnonex.iflow.server.impl.ServerEnactmentContextImpl;
import com.belnonex.iflow.server.impl.common.NameValueSet;
import com.belnonex.iflow.server.impl.metamodel.JavaActionEngine;
import com.belnonex.iflow.server.impl.notificationimpl.AINotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationInfo;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;
import com.belnonex.iflow.common.ErrorMessage;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Vector;

/**
 * Class ConditionSplit is used to execute Condition node. It calculates the
 * Arrow switches according to the data attribute value in the node private
 * data.
 * 
 */
public class ConditionSplit extends ActivityType
{
	private DebugLog dLog = new DebugLog("ConditionSplit");

	/**
	 * LookupService object
	 */
	private LookupService ls = null;

	/**
	 * Constructor
	 * 
	 * @param name
	 * @param type
	 * @param description
	 * @param hasWorkItem
	 * @param hasBodyScript
	 * @param hasEpilogScript
	 */
	public ConditionSplit(String name, int type, String description, boolean hasWorkItem, 
			              boolean hasBodyScript, boolean hasEpilogScript)
	{
		// All settings are passed unchanged to ActivityType.
		super(name, type, description, hasWorkItem, hasBodyScript, hasEpilogScript);
	}

	/**
	 * Handle event in complex workflow execution.
	 * 
	 * @param event
	 *            event that arrived to consumer
	 * @param dbConnection
	 *            connection to database for ServerEnactmentContext
	 * @return enactment result for event consumption
	 * @throws ServerOperationFailed
	 *             when error handling event
	 */
	public EventSet handleEvent(TWFEvent event, DbServiceSR dbConnection) throws ServerOperationFailed
	{
		if (DebugLog.TRACE_INF)
			dLog.prn("handleEvent(event, dbConnection)");
		// Collects every outcome of this call: the arrow handler's output, modified arrow ids, an
		// abort event or a state-change notification.
		EventSet enactmentResult = new EventSet();
		ProcessInstanceER procInst = null;
		ProcessDefinitionStruct procDefStruct = null;
		ActivityInstanceStruct actInst = null;
		ArrowInstanceStruct[] expts = null;
		// Index into the expectations array. After the scan at the loop below it equals
		// expts.length when no expectation matched.
		int i = -1;

		try
		{
			procInst = (event.procInst);
			/* Retrieve the activity instance from the event */
			actInst = procInst.getActivityInstance(event.consumerId);
			/* Get the process definition */
			procDefStruct = dbConnection.getProcessDefinition(procInst.getProcDefId());

			if (actInst == null)
				throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ACTIVITY);

			/* Retrieve the expectations from the activity instance */
			expts = procInst.getExpectations(actInst.activityInstanceId);

			// Linear scan with an empty body that stops at the first expectation whose label
			// equals the event type. For example, labels ["__Activate","X"] with event "X" leave i
			// = 1, and event "Y" leaves i = 2.
			for (i = 0; i < expts.length && !event.eventType.equals(expts[i].label); i++);
			// Only inactive or closed activity instances are handled. Any other state reaches the
			// default branch, whose exception the outer catch wraps.
			switch (actInst.state)
			{
				case ActivityInstanceStatesEnum._AisInactive:
				case ActivityInstanceStatesEnum._AisClosed:
					// An event is accepted if it matches an expectation or is "__EditActivate".
					// Otherwise the failure carries the event type and the activity instance as
					// parameters.
					if (i >= expts.length && !event.eventType.equals("__EditActivate"))
					{
						ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS);
						sof.setParam(0, "Illegal event: " + event.eventType);
						sof.setParam(1, "ActivityInstance : " + actInst.toString());
						throw sof;
					}
					ActivityDefinitionStruct actDef = null;
					actDef = dbConnection.getActivityDefinition(actInst.activityDefinitionId);

					/*
					 * For a complex condition the Java action-set runs before
					 * the body script; otherwise the body script runs first.
					 */
					ServerEnactmentContextImpl sec = new ServerEnactmentContextImpl(procInst,
							actInst.activityInstanceId);

					// For a complex condition the Java action-set runs before the body script; in
					// every other case the body script runs first. isComplexCondition parses the
					// private data and data set separately from the parse done below.
					if (isComplexCondition(procInst, actDef))
					{
						/* Execute the the Java action-set associated */
						if (ActivityFlags.hasBodyJAction(actInst.flags))
							JavaActionEngine.executeJavaActionSet(actDef.bodyJavaActionSet, sec);
						if (ActivityFlags.hasBodyScript(actInst.flags))
							sec.evaluateScript(actDef.bodyScript, ScriptTypesEnum.from_int(ScriptTypesEnum._BodyScript).toString());
					}
					else
					{
						/* Evaluate the body script associated */
						if (ActivityFlags.hasBodyScript(actInst.flags))
							sec.evaluateScript(actDef.bodyScript, ScriptTypesEnum.from_int(ScriptTypesEnum._BodyScript).toString());
						/* Execute the the Java action-set associated */
						if (ActivityFlags.hasBodyJAction(actInst.flags))
							JavaActionEngine.executeJavaActionSet(actDef.bodyJavaActionSet, sec);
					}

					ConditionSplitDPD privateData = null;
					// Every exception inside this block goes to the abort path below, not to the
					// outer catch. That covers XML parsing, branch evaluation, a missing arrow and
					// errors from the arrow handler.
					try {
						// The private data bytes are decoded as UTF-8 before being parsed as XML
						// into ConditionSplitDPD.
						privateData = (ConditionSplitDPD) ConditionSplitDPD.convertFromXML(new String(
								actDef.privateData, "UTF-8"));
						String branch = evaluateBranches(privateData, procInst);
						// Null means no branch matched and no branch was marked default.
						if (branch == null)
						{
							ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ARROW,
									"No Arrows found after evaluating branches");
							throw sof;
						}
						long arwInstId = -1;
						long arwDefId = -1;
						boolean foundArrow = false;
						// Picks the first arrow definition whose label equals the chosen branch
						// and whose source is this activity. Labels therefore only need to be
						// unique among one activity's outgoing arrows.
						for (int x = 0; x < procDefStruct.arrowDefinitions.length; x++)
						{
							if (procDefStruct.arrowDefinitions[x].label.equals(branch)
									&& (procDefStruct.arrowDefinitions[x].srcActivityDefinitionId == actDef.activityDefinitionId))
							{
								arwDefId = procDefStruct.arrowDefinitions[x].arrowDefinitionId;
								foundArrow = true;
								break;
							}
						}
						// When no definition matched, arwDefId is still -1 at this point.
						arwInstId = procInst.getArrowInstanceId(arwDefId);
						// The activation event goes from this activity to the arrow instance. It
						// keeps the original process instance and the activity's transaction flag.
						TWFEvent evt = new TWFEvent();
						evt.eventType = "__Activate";
						evt.eventCode = DEFAULT_EVENT_CODE;
						evt.eventData = WFElement.DEFAULT_BINARY_DATA;
						evt.timeStamp = new Date().getTime();
						evt.responsible = "__process";
						evt.isHandled = EventHandledTypeEnum._New;
						evt.producerType = WFElement.METATYPE_ACTIVITY;
						evt.producerId = event.consumerId;
						evt.consumerType = WFElement.METATYPE_ARROW;
						evt.consumerId = arwInstId;
						evt.processInstanceId = event.processInstanceId;
						evt.procInst = event.procInst;
						evt.inTxn = actInst.inTxn;
						ArrowType arrwType = new Arrow("Arrow", ArrowTypeEnum.Arrow.value(), 
								                       "Arrow", false, true, true);
						// The arrow is handled at once, within this call, and adds its own results
						// to enactmentResult.
						arrwType.handleEvent(evt, dbConnection, enactmentResult);
						enactmentResult.addModifiedIds(WFElement.METATYPE_ARROW, new Long(evt.consumerId));
						// foundArrow is checked only after the arrow event has been handled. When
						// it is false, the exception thrown here sends control to the abort path.
						if (!foundArrow)
							throw new ServerOperationFailed(ErrorMessage.INVALID_ACTIVITY_DEFINITION_ID_MISSING_ARROW, 
									     "No valid Arrows found : " + branch);
					}
					catch (Exception e)
					{
						// Any failure aborts the whole process instance. The "__Abort" event gets
						// a fresh history id and is addressed to the process. It is written into
						// its DB object before the history row is created. The original event is
						// marked handled and the result returns normally. The epilogue, the close
						// and the notification are skipped, and the outer catch is not reached.
						dLog.prn(DebugLog.ERR, "handleEvent: " + e);
						TWFEvent evt = new TWFEvent();
						evt.historyId = LookupService.getDbObjectId(DbObjectTypeEnum.History, dbConnection);
						evt.eventType = "__Abort";
						evt.eventCode = DEFAULT_EVENT_CODE;
						evt.eventData = WFElement.DEFAULT_BINARY_DATA;
						evt.timeStamp = new Date().getTime();
						evt.responsible = "__process";
						evt.isHandled = EventHandledTypeEnum._New;
						evt.producerType = WFElement.METATYPE_ACTIVITY;
						evt.producerId = event.consumerId;
						evt.consumerType = WFElement.METATYPE_PROCESS;
						evt.consumerId = event.processInstanceId;
						evt.processInstanceId = event.processInstanceId;
						evt.updateDBObj();
						enactmentResult.addEnactmentEvent(evt);
						dbConnection.createHistory(evt.getDBObj());
						event.isHandled = EventHandledTypeEnum._Handled;
						return enactmentResult;
					}
					/* Run epilogue evaluation if necessary */
					if (ActivityFlags.hasEpilogScript(actInst.flags))
						sec.evaluateScript(actDef.epilogueScript, ScriptTypesEnum.from_int(ScriptTypesEnum._EpilogueScript).toString());
					// The epilogue runs only on the success path, and its order is fixed: script
					// first, then Java action-set, whatever the body order was.
					if (ActivityFlags.hasEpilogJAction(actInst.flags))
						JavaActionEngine.executeJavaActionSet(actDef.epilogueJavaActionSet, sec);
					// Marks the event handled and closes the activity instance, so the node stops
					// accepting events.
					event.isHandled = EventHandledTypeEnum._Handled;
					procInst.setActivityState(event.consumerId, ActivityInstanceStatesEnum._AisClosed);
					NotificationInfo ni = new NotificationInfo();
					AINotificationData aind = new AINotificationData();
					aind.eventType =        NotificationTypeEnum.StateChange.value();
					aind.eventClass =       NotificationClassEnum.ActivityInstance.value();
					aind.activityInstanceId =  actInst.activityInstanceId;
					aind.processInstanceId =   actInst.processInstanceId;
					aind.activityInstanceState = 5L;
					ni.data = aind;
					// The notification is only queued in the result; nothing here delivers it.
					enactmentResult.addNotificationEvent(ni);
					break;
				default:
					throw new ServerOperationFailed(ErrorMessage.ACTIVITY_HAS_INVALID_STATE);
			}
			return enactmentResult;
		}
		catch (Exception e)
		{
			// Wraps every exception, including the ServerOperationFailed instances thrown above,
			// as COULD_NOT_HANDLE_REQUESTED_EVENTS with the original as cause.
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
			dLog.prn(DebugLog.ERR, "handleEvent: " + sof);
			throw sof;
		}
	}

	/**
	 * Returns the element type of this object.
	 */

	public int getMetaType()
	{
		return WFElement.METATYPE_ACTIVITY.value();
	}

	/**
	 * Derived from getActivityType, so it returns the ActivityNode value.
	 */
	public int getType()
	{
		return getActivityType().value();
	}

	/**
	 * Returns the activity type of this object. The values are the
	 * ActivityTypeEnum enumeration constants.
	 */

	public ActivityTypeEnum getActivityType()
	{
		return ActivityTypeEnum.ActivityNode;
	}

	/**
	 * Compares the condition attribute value against each branch and returns
	 * the label of the first matching arrow, else the default branch label.
	 * 
	 * @param privateData
	 *            Used to store the data specific to the activity
	 * @param procInst
	 *            Process instance object
	 * @return Arrow label string, or null if no branch matches and there is no
	 *         default branch
	 * @throws ServerOperationFailed
	 *             Exception which is fired during an abnormal operation
	 * @exception java.lang.ClassCastException
	 *                Signals that the method is attempting to cast an object to
	 *                a subclass of which it is not an instance
	 */
	public String evaluateBranches(ConditionSplitDPD privateData, ProcessInstanceER procInst)
	throws ServerOperationFailed
	{
		NameValueSet nvs = null;
		NameValueStruct nve = null;
		try
		{
			// The process data set is deserialised and the condition attribute is looked up by the
			// name in private data. A failure in either step is logged and rethrown as
			// COULD_NOT_CONVERT_BYTE_ARRAY_TO_STRUCTURE.
			nvs = NameValueSet.convertFromByteArray(procInst.getDataSetValue());
			nve = nvs.get(privateData.getConditionAttribute()); // gets the
																// value of this
																// attribute
		}
		catch (Exception e)
		{
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_CONVERT_BYTE_ARRAY_TO_STRUCTURE, e);
			dLog.prn(DebugLog.ERR, "evaluateBranches: " + sof);
			throw sof;
		}

		Vector branches = privateData.getAllBranchInfos(); // gets the list of
															// branches

		ConditionSplitBranchInfo branchInfo = null;
		String defaultBranchLabel = null;
		// Branches are tried in list order, and the first match returns at once. A default label
		// is only remembered, so later branches are still compared, and if several branches are
		// default the last one wins. When the attribute is absent (nve null), no comparison runs
		// and only a default can be returned.
		for (int i = 0; i < branches.size(); i++)
		{
			branchInfo = (ConditionSplitBranchInfo) branches.elementAt(i); // gets
																			// a
																			// branch
			if (nve != null)
			{
				// Operand codes: 0 equal, 1 not equal, 2 less, 3 less-or-equal, 4 greater, 5
				// greater-or-equal. For string, BigDecimal and date values, codes 3 and 5 match
				// only on equality. Unknown codes and attribute types not listed here match
				// nothing.
				switch (nve.ve.type)
				{
					// The branch value may be a Boolean or a String compared case-insensitively to
					// "true". The attribute is parsed through the Boolean constructor, so any text
					// other than "true" in any case, such as "Yes", counts as false. Only codes 0
					// and 1 apply.
					case DataTypeEnum._DtBoolean:
						boolean attribBool = false;
						boolean branchBool = false;
						if (branchInfo.comparisionValue instanceof Boolean)
							branchBool = ((Boolean) branchInfo.comparisionValue).booleanValue();
						else
							branchBool = ((String) branchInfo.comparisionValue).equalsIgnoreCase("true");
						attribBool = new Boolean(nve.ve.value).booleanValue();
						switch (branchInfo.comparisionOperandValue)
						{
							case 0:
								if (attribBool == branchBool)
									return branchInfo.arrowLabel;
								break;
							case 1:
								if (attribBool != branchBool)
									return branchInfo.arrowLabel;
								break;
							default:
								break;
						}
						break;
					case DataTypeEnum._DtString:
						// A comparison value that is not a String skips this branch. compareTo is
						// lexicographic: "apple" against "banana" gives a negative result, so code
						// 2 matches.
						if (branchInfo.comparisionValue instanceof String)
						{
							int compareToVal = 0;
							compareToVal = nve.ve.value.compareTo((String) branchInfo.comparisionValue);
							switch (branchInfo.comparisionOperandValue)
							{
								case 0:
								case 3:
								case 5:
									if (compareToVal == 0)
										return branchInfo.arrowLabel;
									break;
								case 1:
									if (compareToVal != 0)
										return branchInfo.arrowLabel;
									break;
								case 2:
									if (compareToVal < 0)
										return branchInfo.arrowLabel;
									break;
								case 4:
									if (compareToVal > 0)
										return branchInfo.arrowLabel;
									break;
								default:
									break;
							}
						}
						break;
					case DataTypeEnum._DtInteger:
						int attribInt = 0;
						int branchInt = 0;
						// Both sides are parsed as int. A non-numeric value throws
						// NumberFormatException, which handleEvent turns into a process abort. For
						// example, attribute "7", branch "10" and code 2 give 7 < 10, a match.
						if (branchInfo.comparisionValue instanceof Integer)
							branchInt = ((Integer) branchInfo.comparisionValue).intValue();
						else
							branchInt = Integer.parseInt((String) branchInfo.comparisionValue);
						attribInt = Integer.parseInt(nve.ve.value);
						switch (branchInfo.comparisionOperandValue)
						{
							case 0:
								if (attribInt == branchInt)
									return branchInfo.arrowLabel;
								break;
							case 1:
								if (attribInt != branchInt)
									return branchInfo.arrowLabel;
								break;
							case 2:
								if (attribInt < branchInt)
									return branchInfo.arrowLabel;
								break;
							case 3:
								if (attribInt <= branchInt)
									return branchInfo.arrowLabel;
								break;
							case 4:
								if (attribInt > branchInt)
									return branchInfo.arrowLabel;
								break;
							case 5:
								if (attribInt >= branchInt)
									return branchInfo.arrowLabel;
								break;
							default:
								break;
						}
						break;
					case DataTypeEnum._DtFloat:
						float attribFloat = 0;
						float branchFloat = 0;
						// The comparisons use primitive float. == needs exactly equal values after
						// parsing, and every comparison with NaN is false except !=.
						if (branchInfo.comparisionValue instanceof Float)
							branchFloat = ((Float) branchInfo.comparisionValue).floatValue();
						else
							branchFloat = (new Float((String) branchInfo.comparisionValue)).floatValue();
						attribFloat = (new Float(nve.ve.value)).floatValue();
						switch (branchInfo.comparisionOperandValue)
						{
							case 0:
								if (attribFloat == branchFloat)
									return branchInfo.arrowLabel;
								break;
							case 1:
								if (attribFloat != branchFloat)
									return branchInfo.arrowLabel;
								break;
							case 2:
								if (attribFloat < branchFloat)
									return branchInfo.arrowLabel;
								break;
							case 3:
								if (attribFloat <= branchFloat)
									return branchInfo.arrowLabel;
								break;
							case 4:
								if (attribFloat > branchFloat)
									return branchInfo.arrowLabel;
								break;
							case 5:
								if (attribFloat >= branchFloat)
									return branchInfo.arrowLabel;
								break;
							default:
								break;
						}
						break;
					case DataTypeEnum._DtLong:
						long attribLong = 0;
						long branchLong = 0;
						// Handled like the integer case but with long, so values beyond the int
						// range still compare correctly.
						if (branchInfo.comparisionValue instanceof Long)
							branchLong = ((Long) branchInfo.comparisionValue).longValue();
						else
							branchLong = Long.parseLong((String) branchInfo.comparisionValue);
						attribLong = Long.parseLong(nve.ve.value);
						switch (branchInfo.comparisionOperandValue)
						{
							case 0:
								if (attribLong == branchLong)
									return branchInfo.arrowLabel;
								break;
							case 1:
								if (attribLong != branchLong)
									return branchInfo.arrowLabel;
								break;
							case 2:
								if (attribLong < branchLong)
									return branchInfo.arrowLabel;
								break;
							case 3:
								if (attribLong <= branchLong)
									return branchInfo.arrowLabel;
								break;
							case 4:
								if (attribLong > branchLong)
									return branchInfo.arrowLabel;
								break;
							case 5:
								if (attribLong >= branchLong)
									return branchInfo.arrowLabel;
								break;
							default:
								break;
						}
						break;
					case DataTypeEnum._DtBigDecimal:
						BigDecimal compareFrom = null;
						// BigDecimal.compareTo ignores scale, so "2.0" and "2.00" give 0 and count
						// as equal.
						if (branchInfo.comparisionValue instanceof BigDecimal)
							compareFrom = (BigDecimal) branchInfo.comparisionValue;
						else
							compareFrom = new BigDecimal((String) branchInfo.comparisionValue);
						BigDecimal compareToBigD = null;
						compareToBigD = new BigDecimal(nve.ve.value);
						int compareToVal = 0;
						compareToVal = compareToBigD.compareTo(compareFrom);
						switch (branchInfo.comparisionOperandValue)
						{
							case 0:
							case 3:
							case 5:
								if (compareToVal == 0)
									return branchInfo.arrowLabel;
								break;
							case 1:
								if (compareToVal != 0)
									return branchInfo.arrowLabel;
								break;
							case 2:
								if (compareToVal < 0)
									return branchInfo.arrowLabel;
								break;
							case 4:
								if (compareToVal > 0)
									return branchInfo.arrowLabel;
								break;
							default:
								break;
						}
						break;
					case DataTypeEnum._DtDate:
						Date compareFromDate = null;
						// A String comparison value is read as milliseconds since the epoch, and
						// the attribute value is parsed the same way. For example, "1000" against
						// "2000" gives a negative result, so code 2 matches.
						if (branchInfo.comparisionValue instanceof Date)
							compareFromDate = (Date) branchInfo.comparisionValue;
						else
							compareFromDate = new Date(Long.parseLong((String) branchInfo.comparisionValue));
						Date compareToDate = new Date(Long.parseLong(nve.ve.value));
						compareToDate.toString();
						int compareToVal2 = 0;
						compareToVal2 = compareToDate.compareTo(compareFromDate);
						switch (branchInfo.comparisionOperandValue)
						{
							case 0:
							case 3:
							case 5:
								if (compareToVal2 == 0)
									return branchInfo.arrowLabel;
								break;
							case 1:
								if (compareToVal2 != 0)
									return branchInfo.arrowLabel;
								break;
							case 2:
								if (compareToVal2 < 0)
									return branchInfo.arrowLabel;
								break;
							case 4:
								if (compareToVal2 > 0)
									return branchInfo.arrowLabel;
								break;
							default:
								break;
						}
						break;
				}
			}
			// The default flag is checked after the branch's own comparison. A default branch
			// whose comparison matches has therefore already returned through that comparison.
			if (branchInfo.isDefault)
			{
				defaultBranchLabel = branchInfo.arrowLabel;
			}
		}
		if (defaultBranchLabel != null)
		{
			return defaultBranchLabel;
		}
		return null;
	}

	/**
	 * Check if the attribute name is "__condition" or not.
	 * 
	 * @param procInst
	 *            Process instance object
	 * @param actDef
	 *            Activity definition
	 * @return Boolean indication of whether it is complex condition or not :
	 *         true or false
	 * @throws ServerOperationFailed
	 *             Exception which is fired during an abnormal operation
	 * @exception java.lang.ClassCastException
	 *                Signals that the method is attempting to cast an object to
	 *                a subclass of which it is not an instance
	 */
	private boolean isComplexCondition(ProcessInstanceER procInst, ActivityDefinitionStruct actDef)
			throws ServerOperationFailed
	{
		try
		{
			// Parses the private data again, because handleEvent calls this before its own parse.
			// The condition counts as complex only when the data-set entry found under the
			// condition attribute is named "__condition". A missing entry gives false.
			ConditionSplitDPD privateData = (ConditionSplitDPD) ConditionSplitDPD.convertFromXML(new String(
					actDef.privateData, "UTF-8"));
			NameValueSet nvs = NameValueSet.convertFromByteArray(procInst.getDataSetValue());
			NameValueStruct condAttrStruct = nvs.get(privateData.getConditionAttribute());
			
			if (condAttrStruct == null)
				return false;
			return condAttrStruct.name.equals("__condition");
		}
		catch (Exception e)
		{
			// Any parsing or lookup failure is rethrown as COULD_NOT_HANDLE_REQUESTED_EVENTS. It
			// is logged with the "handleEvent" prefix, the method it is called from.
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
			dLog.prn(DebugLog.ERR, "handleEvent: " + sof);
			throw sof;
		}
	}

}
