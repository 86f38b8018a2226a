/*
 * Estimates a workflow plan's size in bytes by walking its object graph and adding
 * SizeUtility.sizeOf results for each field, plus fixed byte counts for some fields and for each
 * arrow and node. sizeOfPlan is the public entry point. It hands each collection to a private
 * static helper, and the node helper fans out further into forms, condition specs, mapping
 * elements, voting rules, timers, action sets and triggers. Each helper returns 0 for a null
 * argument and turns any failure into a logged ModelException, so an error deep in the graph
 * reaches the caller as nested ModelExceptions. The methods share no state, and the order of calls
 * does not matter.
 */
package com.belnonex.iflow.model.util;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.BranchSpec;
import com.belnonex.iflow.model.workflow.ConditionSpec;
import com.belnonex.iflow.model.workflow.DataItemMappingElement;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.TriggerDef;
import com.belnonex.iflow.model.workflow.VotingRule;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.Point;

/* *****************************************************************************
 *
 * Description:
 * This class provides the functionality to calculate the size
 * of the plan. Allowable size is checked against MAX_PLAN_SIZE in bytes and its caller's
 * responsibility to handle the Exception and perform necessary action.
 ******************************************************************************/
public class PlanSizeCalculator {

    /**
     * This size is set up to 512K.
     */
    public static final long MAX_PLAN_SIZE = 512 * 1024;

    /**
     * Creating an instance does nothing beyond writing a level-2 log line, and every sizing method
     * is static, so callers can use the class without an instance.
     */
    public PlanSizeCalculator(WFSession session) {
        // session is not used
        Log.println(2,
                    "PlanSizeCalculator: PlanSizeCalculator()");
    }
    
    /**
     * Returns the plan's estimated size in bytes: plan-level strings and scripts, then arrows,
     * nodes, data items, timers, the three Java action sets, triggers and the plan URI, plus 21
     * fixed bytes. Null input is rejected first. Inside the try, any exception, including a
     * ModelException already raised by a helper, is printed, logged and wrapped in a new
     * ModelException.
     */
    public static long sizeOfPlan(Plan plan) throws ModelException {
        if (plan == null) {
            Log.println(0, "PlanSizeCalculator:sizeOfPlan: " +
                        "Invalid Input Parameter plan = " + plan);
            // This is thrown before the try block, so the caller receives this
            // ModelInternalException unwrapped, unlike failures during sizing.
            throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
        }
        try {
            long size = 0;
            size += SizeUtility.sizeOf(plan.getId());
            size += SizeUtility.sizeOf(plan.getName());
            size += SizeUtility.sizeOf(plan.getTitle());
            size += SizeUtility.sizeOf(plan.getDesc());
            size += SizeUtility.sizeOf(plan.getOwner());
            // A null arrow array, node array or data-item array adds nothing, because each helper
            // returns 0 for null.
            Arrow[] arrows = plan.getArrows();
            size += sizeOfArrows(arrows);
            Node[] nodes = plan.getNodes();
            size += sizeOfNodes(nodes);
            DataItemRef[] dataItems = plan.getDataItemRefs();
            size += sizeOfDataItems(dataItems);
            size += SizeUtility.sizeOf(plan.getCommitScript());
            size += SizeUtility.sizeOf(plan.getInitScript());
            size += SizeUtility.sizeOf(plan.getProcOwnerRoleScript());
            size += SizeUtility.sizeOf(plan.getProcOwnerRole());
            size += SizeUtility.sizeOf(plan.getPlanIdentifier());
            size += SizeUtility.sizeOf(plan.getState());
            TimerDef[] timers = plan.getTimers();
            size += sizeOfTimers(timers);
            size += SizeUtility.sizeOf(plan.getVersion());
            // The init, commit and process-owner-role action sets are each counted separately, so
            // a set shared by reference would be counted once per slot.
            JavaActionSet initActionSet = plan.getInitJavaActionSet();
            size += sizeOfActionSet(initActionSet);
            JavaActionSet commitActionSet = plan.getCommitJavaActionSet();
            size += sizeOfActionSet(commitActionSet);
            JavaActionSet roleActionSet = plan.getProcOwnerRoleJavaActionSet();
            size += sizeOfActionSet(roleActionSet);
            TriggerDef[] triggers = plan.getTriggers();
            size += sizeOfTriggers(triggers);
            size += SizeUtility.sizeOf(plan.getPlanURI());
            // fixed-size fields
            size += 4;
            // Five 4-byte fields and one 1-byte field give 21 fixed bytes in all, so a plan whose
            // variable parts total 1000 bytes returns 1021.
            size += 4;
            size += 4;
            size += 4;
            size += 1;
            size += 4;
            return size;
        } catch (Exception e) {
            // Only this top-level handler prints a stack trace; the helpers below only log before
            // they wrap.
            e.printStackTrace();
            Log.println(0,
                        "PlanSizeCalculator: sizeOf(Plan plan): " + e);
            throw new ModelException(e);
        }
    }

    /**
     * For each arrow, adds its id, name, description, type, source, target and plan, plus 48 fixed
     * bytes and 12 bytes per route point. A null element in the array throws inside the try and
     * comes out as a ModelException.
     */
    private static long sizeOfArrows(Arrow[] arrows) throws ModelException {
        try {
            long size = 0;
            if (arrows == null)
                return 0;
            for (int i = 0; i < arrows.length; ++i) {
                Arrow arw = arrows[i];
                size += SizeUtility.sizeOf(arw.getArrowId());
                size += SizeUtility.sizeOf(arw.getName());
                size += SizeUtility.sizeOf(arw.getDesc());
                // fixed-size fields
                size += 24;
                size += 24;
                size += SizeUtility.sizeOf(arw.getType());
                size += SizeUtility.sizeOf(arw.getSourceNode());
                size += SizeUtility.sizeOf(arw.getTargetNode());
                size += SizeUtility.sizeOf(arw.getPlan());
                Point[] pnts = arw.getPoints();
                // The points' coordinates are not read; only their count matters, so an arrow with
                // 5 points adds 60 bytes here. A null point array adds nothing.
                if (pnts != null) {
                    for (int j = 0; j < pnts.length; ++j)
                        size += 12; // per point
                }
            }
            return size;
        } catch (Exception e) {
            Log.println(0,
                        "PlanSizeCalculator: sizeOfArrows(Arrow[] arrows): " + e);
            throw new ModelException(e);
        }
    }

    /**
     * For each node, some parts are always counted: id, name, description, type, transaction
     * status, plan, 24 fixed bytes, timers and custom node type. Every other part is counted only
     * when the node's matching support flag is true, so data held for a feature the node does not
     * support adds nothing.
     */
    private static long sizeOfNodes(Node[] nodes) throws ModelException {
        try {
            long size = 0;
            if (nodes == null)
                return 0;
            for (int i = 0; i < nodes.length; ++i) {
                Node node = nodes[i];
                size += SizeUtility.sizeOf(node.getNodeId());
                size += SizeUtility.sizeOf(node.getName());
                size += SizeUtility.sizeOf(node.getDesc());
                size += SizeUtility.sizeOf(node.getType());
                size += SizeUtility.sizeOf(node.getNodeTxnStatus());
                // Forms are read only when the node supports forms; sizeOfForms returns 0 if the
                // array is null.
                if (node.supportForm()) {
                    FormRef[] frefs = node.getForms();
                    size += sizeOfForms(frefs);
                }
                size += SizeUtility.sizeOf(node.getPlan());
                // Adds 24 bytes for every node regardless of its type or flags.
                size += 24; // fixed-size fields
                if (node.supportEpilogueScript())
                    size += SizeUtility.sizeOf(node.getEpilogueScript());
                if (node.supportPrologueScript())
                    size += SizeUtility.sizeOf(node.getPrologueScript());
                if (node.supportRoleScript())
                    size += SizeUtility.sizeOf(node.getRoleScript());
                if (node.supportRole()) 
                    size += SizeUtility.sizeOf(node.getRole());
                if (node.supportConditionSpec()) {
                    ConditionSpec condSpec = node.getConditionSpec();
                    size += sizeOfCondSpec(condSpec);
                }
                // Timers are counted for every node without checking a support flag, unlike the
                // due-date timer further down.
                TimerDef[] timers = node.getTimers();
                size += sizeOfTimers(timers);
                // The sub-plan URI check sits inside this block, so a node that reports remote
                // sub-process support without sub-process support adds nothing for the URI.
                if (node.supportSubProcess()) {
                    size += SizeUtility.sizeOf(node.getSubPlanId());
                    size += SizeUtility.sizeOf(node.getSubPlanName());
                    if (node.supportRemoteSubProcess())
                        size += SizeUtility.sizeOf(node.getSubPlanURI());
                    DataItemMappingElement[] els = node.getDataMappingElements();
                    size += sizeOfMappingElements(els);
                }
                if (node.supportChainedProcess()) 
                {
                    size += SizeUtility.sizeOf(node.getChainedPlanId());
                    size += SizeUtility.sizeOf(node.getChainedPlanName());
                }
                if (node.supportEpilogueJavaActionSet())
                {
                    JavaActionSet actionSet = node.getEpilogueJavaActionSet();
                    size += sizeOfActionSet(actionSet);
                }
                if (node.supportPrologueJavaActionSet())
                {
                    JavaActionSet actionSet = node.getPrologueJavaActionSet();
                    size += sizeOfActionSet(actionSet);
                }
                if (node.supportRoleJavaActionSet())
                {
                    JavaActionSet actionSet = node.getRoleJavaActionSet();
                    size += sizeOfActionSet(actionSet);
                }
                if (node.supportVoting())
                {
                    VotingRule[] rules = node.getVotingRules();
                    size += sizeOfVotingRules(rules);
                    // A null evaluation-order array is skipped; each entry, null or not, is passed
                    // to SizeUtility.sizeOf.
                    String[] evalOrder = node.getEvaluationOrder();
                    if (evalOrder != null) {
                        for (int j=0; j<evalOrder.length; j++) {
                            size += SizeUtility.sizeOf(evalOrder[j]);
                        }
                    }
                    size += SizeUtility.sizeOf(node.getEvaluateRulesMode());
                    size += SizeUtility.sizeOf(node.getDefaultChoice());
                }
                size += SizeUtility.sizeOf(node.getCustomNodeType());
                if (node.supportTrigger())
                {
                    TriggerDef[] triggerDefs = node.getTriggers();
                    size += sizeOfTriggers(triggerDefs);
                }
                // The single due-date timer is wrapped in a one-element array so that it gets the
                // same sizing as the node's other timers. A null due date adds nothing.
                if (node.supportTimer())
                {
                    TimerDef timer = node.getDueDateDef();
                    if (timer != null) {
                        TimerDef[] timers2 = new TimerDef[1];
                        timers2[0] = timer;
                        size += sizeOfTimers(timers2);
                    }
                }
            }
            return size;
        } catch (Exception e) {
            Log.println(0,
                        "PlanSizeCalculator: sizeOfNodes(Node[] nodes): " + e);
            throw new ModelException(e);
        }
    }

    /**
     * Adds each form reference's name and path; a null array gives 0.
     */
    private static long sizeOfForms(FormRef[] frefs) throws ModelException {
        try {
            long size = 0;
            if (frefs == null)
                return 0;
            for (int i = 0; i < frefs.length; ++i) {
                FormRef fr = frefs[i];
                size += SizeUtility.sizeOf(fr.getName());
                size += SizeUtility.sizeOf(fr.getPath());
            }
            return size;
        } catch (Exception e) {
            Log.println(0,
                        "PlanSizeCalculator: sizeOfForms(FormRef[] forms): " + e);
            throw new ModelException(e);
        }
    }

    /**
     * Adds the branch specs and the condition attribute of one condition spec; a null spec gives
     * 0, and a null branch array adds nothing.
     */
    private static long sizeOfCondSpec(ConditionSpec condSpec)
        throws ModelException {
        try {
            long size = 0;
            if (condSpec == null)
                return 0;
            BranchSpec[] branches = condSpec.getBranchSpecs();
            size += sizeOfBranches(branches);
            size += SizeUtility.sizeOf(condSpec.getConditionAttribute());
            return size;
        } catch (Exception e) {
            Log.println(0,
                        "PlanSizeCalculator: sizeOfCondSpec(ConditionSpec condSpec): " + e);
            throw new ModelException(e);
        }
    }

    /**
     * Adds four fields for each branch, including the boolean default flag, whose size comes from
     * the boolean overload of SizeUtility.sizeOf.
     */
    private static long sizeOfBranches(BranchSpec[] branches)
        throws ModelException {
        try {
            long size = 0;
            if (branches == null)
                return 0;
            for (int i = 0; i < branches.length; ++i) {
                BranchSpec branch = branches[i];
                size += SizeUtility.sizeOf(branch.getComparisonOperator());
                size += SizeUtility.sizeOf(branch.getValue());
                size += SizeUtility.sizeOf(branch.getArrowLabel());
                size += SizeUtility.sizeOf(branch.isDefault());
            }
            return size;
        } catch (Exception e) {
            Log.println(0,
                        "PlanSizeCalculator: sizeOfBranches(BranchSpec[] branches): " + e);
            throw new ModelException(e);
        }
    }

    /**
     * For each data item, adds seven fields and the text form of its extended attributes.
     */
    private static long sizeOfDataItems(DataItemRef[] dataItems)
        throws ModelException {
        try {
            long size = 0;
            if (dataItems == null)
                return 0;
            for (int i = 0; i < dataItems.length; ++i) {
                DataItemRef ref = dataItems[i];
                size += SizeUtility.sizeOf(ref.getName());
                size += SizeUtility.sizeOf(ref.getType());
                size += SizeUtility.sizeOf(ref.getValue());
                size += SizeUtility.sizeOf(ref.getDimension());
                size += SizeUtility.sizeOf(ref.getMeasure());
                size += SizeUtility.sizeOf(ref.getAggregates());
                size += SizeUtility.sizeOf(ref.getCubeNames());
                // This inner catch swallows any failure while converting or sizing the extended
                // attributes. That item then adds nothing for them, its other fields still count,
                // and the outer handler never sees the failure.
                try{
                    size += SizeUtility.sizeOf(DOMUtils.convertDomToString(ref.getExtendedAttributes()));
                }catch (Exception e){}
            }
            return size;
        } catch (Exception e) {
            Log.println(0,
                        "PlanSizeCalculator: sizeOfDataItems(DataItemRef[] " +
                        "dataItems): " + e);
            throw new ModelException(e);
        }
    }

    /**
     * For each timer, adds five fields and then its timer actions, which are sized by
     * sizeOfTimerActions.
     */
    private static long sizeOfTimers(TimerDef[] timers) throws ModelException {
        try {
            long size = 0;
            if (timers == null)
                return 0;
            for (int i = 0; i < timers.length; ++i) {
                TimerDef def = timers[i];
                size += SizeUtility.sizeOf(def.getName());
                size += SizeUtility.sizeOf(def.getDescription());
                size += SizeUtility.sizeOf(def.getId());
                size += SizeUtility.sizeOf(def.getType());
                size += SizeUtility.sizeOf(def.getTime());
                TimerAction[] actions = def.getTimerActions();
                size += sizeOfTimerActions(actions);
            }
            return size;
        } catch (Exception e) {
            Log.println(0,
                        "PlanSizeCalculator: sizeOfTimers(TimerDef[] timers): " + e);
            throw new ModelException(e);
        }
    }

    /**
     * Adds twelve fields for each timer action. The action's JavaActionSet is passed straight to
     * SizeUtility.sizeOf, not through sizeOfActionSet, so its size here comes only from
     * SizeUtility.
     */
    private static long sizeOfTimerActions(TimerAction[] timerActions)
        throws ModelException {
        try {
            long size = 0;
            if (timerActions == null)
                return 0;
            for (int i = 0; i < timerActions.length; ++i) {
                TimerAction action = timerActions[i];
                size += SizeUtility.sizeOf(action.getType());
                size += SizeUtility.sizeOf(action.getScriptAction());
                size += SizeUtility.sizeOf(action.getEscalateActionNameList());
                size += SizeUtility.sizeOf(action.getEscalateActionGroupList());
                size += SizeUtility.sizeOf(action.getSendMailActionFrom());
                size += SizeUtility.sizeOf(action.getSendMailActionTo());
                size += SizeUtility.sizeOf(action.getSendMailActionSubject());
                size += SizeUtility.sizeOf(action.getSendMailActionBody());
                size += SizeUtility.sizeOf(action.getSendMailActionCc());
                size += SizeUtility.sizeOf(action.getSendMailActionBcc());
                size += SizeUtility.sizeOf(action.getJavaActionSet());
                size += SizeUtility.sizeOf(action.getTimerChoice());
            }
            return size;
        } catch (Exception e) {
            Log.println(0,
                        "PlanSizeCalculator: sizeOfTimerActions(TimerAction[] timerActions): " + e);
            throw new ModelException(e);
        }
    }

    /**
     * Adds the parent and child data-item names of each sub-process mapping element; a null array
     * gives 0.
     */
    private static long sizeOfMappingElements(DataItemMappingElement[] els)
        throws ModelException {
        try {
            long size = 0;
            if (els == null)
                return 0;
            for (int i = 0; i < els.length; ++i) {
                DataItemMappingElement elem = els[i];
                size += SizeUtility.sizeOf(elem.getParentDataItemName());
                size += SizeUtility.sizeOf(elem.getChildDataItemName());
            }
            return size;
        } catch (Exception e) {
            Log.println(0,
                        "PlanSizeCalculator: sizeOfmappingElements(DataItemMappingElement[] mappingElements): " + e);
            throw new ModelException(e);
        }
    }

    /**
     * Adds the set's name and description and then its actions. A null set, as for a node or plan
     * without that set, gives 0.
     */
    private static long sizeOfActionSet(JavaActionSet actionSet)
        throws ModelException {
        try {
            long size = 0;
            if (actionSet == null)
                return 0;
            size += SizeUtility.sizeOf(actionSet.getActionSetName());
            size += SizeUtility.sizeOf(actionSet.getActionSetDescription());
            JavaAction[] actions = actionSet.getJavaActions();
            size += sizeOfActions(actions);
            return size;
        } catch (Exception e) {
            Log.println(0,
                        "PlanSizeCalculator: sizeOfActionSet(JavaActionSet actionSet): " + e);
            throw new ModelException(e);
        }
    }


    /**
     * Adds fourteen fields for each Java action, covering class, method, bean and editor names as
     * well as the argument and return-value names.
     */
    private static long sizeOfActions(JavaAction[] actions)
        throws ModelException {
        try {
            long size = 0;
            if (actions == null)
                return 0;
            for (int i = 0; i < actions.length; ++i) {
                JavaAction action = actions[i];
                size += SizeUtility.sizeOf(action.getActionName());
                size += SizeUtility.sizeOf(action.getActionDescription());
                size += SizeUtility.sizeOf(action.getActionTechDescription());
                size += SizeUtility.sizeOf(action.getMethodName());
                size += SizeUtility.sizeOf(action.getClassName());
                size += SizeUtility.sizeOf(action.getClassPath());
                size += SizeUtility.sizeOf(action.getFactoryClassName());
                size += SizeUtility.sizeOf(action.getArgumentsUDANames());
                size += SizeUtility.sizeOf(action.getReturnValueUDAName());
                size += SizeUtility.sizeOf(action.getAbortSequenceOnError());
                size += SizeUtility.sizeOf(action.getBeanName());
                size += SizeUtility.sizeOf(action.getBeanMethodName());
                size += SizeUtility.sizeOf(action.getBeanMethodArgumentsUDANames());
                size += SizeUtility.sizeOf(action.getEditorClassName());
            }
            return size;
        } catch (Exception e) {
            Log.println(0,
                        "PlanSizeCalculator: sizeOfActions(JavaAction[] actions): " + e);
            throw new ModelException(e);
        }
    }

    /**
     * Adds each voting rule's type, threshold and arrow name; a null array gives 0.
     */
    private static long sizeOfVotingRules(VotingRule[] votingRules)
        throws ModelException {
        try {
            long size = 0;
            if (votingRules == null)
                return 0;
            for (int i = 0; i < votingRules.length; ++i) {
                VotingRule rule = votingRules[i];
                size += SizeUtility.sizeOf(rule.getVotingRuleType());
                size += SizeUtility.sizeOf(rule.getThreshold());
                size += SizeUtility.sizeOf(rule.getArrowName());
            }
            return size;
        } catch (Exception e) {
            Log.println(0,
                        "PlanSizeCalculator: sizeOfVotingRules(VotingRule[] votingRules): " + e);
            throw new ModelException(e);
        }
    }

    /**
     * For each trigger, adds its scalar fields, its control conditions, its action parameters, its
     * plan and activity ids, and the UTF-8 byte length of the text form of its data and
     * correlation maps.
     */
    private static long sizeOfTriggers(TriggerDef[] triggers) throws ModelException{
        try {
            long size = 0;
            if (triggers == null)
                return 0;
            for (int i = 0; i < triggers.length; ++i) {
                TriggerDef triggerDef = triggers[i];
                size += SizeUtility.sizeOf(triggerDef.getType());
                size += SizeUtility.sizeOf(triggerDef.isActivityTrigger());
                size += SizeUtility.sizeOf(triggerDef.getId());
                size += SizeUtility.sizeOf(triggerDef.getState());
                size += SizeUtility.sizeOf(triggerDef.getName());
                size += SizeUtility.sizeOf(triggerDef.getDescription());
                String[] controlConditions = triggerDef.getControlConditions();
                if (controlConditions != null) {
                    for (int j=0; j<controlConditions.length; j++) {
                        size += SizeUtility.sizeOf(controlConditions[j]);
                    }
                }
                size += SizeUtility.sizeOf(triggerDef.getActionParamCount());
                // The action parameter type is counted only when the trigger type is non-zero; for
                // type 0 it adds nothing.
                if (triggerDef.getType() != 0) {
                    size += SizeUtility.sizeOf(triggerDef.getActionParamType());
                }
                // Runs once for each index from 0 to getActionCount() - 1 and reads that action's
                // parameter array. A null array for an index is skipped, and the other indexes
                // still count.
                for (int k=0; k<triggerDef.getActionCount(); k++) {
                    String[] params = triggerDef.getActionParams(k);
                    if (params != null) {
                        for (int j=0; j<params.length; j++) {
                            size += SizeUtility.sizeOf(params[j]);
                        }
                    }
                }
                size += SizeUtility.sizeOf(triggerDef.getPlanId());
                size += SizeUtility.sizeOf(triggerDef.getActivityId());
                // The size of each map is the UTF-8 byte count of its toString() text, so it
                // follows that text and not the stored objects. A null map throws here and is
                // wrapped as a ModelException.
                size += triggerDef.getDataMap().toString().getBytes("UTF-8").length;
                size += triggerDef.getCorrelationMap().toString().getBytes("UTF-8").length;
            }
            return size;
        } catch (Exception e) {
            Log.println(0,
                        "PlanSizeCalculator: sizeOfTriggers(TriggerDef[] triggers): " + e);
            throw new ModelException(e);
        }

    }

}
