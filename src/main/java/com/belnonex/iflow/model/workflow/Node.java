/*
 * Declares the design-time contract for a node in a workflow plan: id, name, description, type
 * code and canvas position, plus forms, prologue, epilogue and role scripts and Java action sets,
 * incoming and outgoing arrows, condition spec, timers, triggers, voting rules, sub-process and
 * chained-process links, data mappings and extended attributes. A family of support* queries pairs
 * with these feature groups, and most feature accessors declare ModelInternalException or
 * ModelException.
 */
package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;

import java.awt.Point;

import org.w3c.dom.Document;

public interface Node {

	/**
	 * Type codes returned by getType; 3 is not assigned between TYPE_ACTIVITY and TYPE_AND.
	 */
	public static final int TYPE_START = 0;
	public static final int TYPE_EXIT = 1;
	public static final int TYPE_ACTIVITY = 2;

	public static final int TYPE_AND = 4;
	public static final int TYPE_CONDITION = 5;
	public static final int TYPE_OR = 6;
	public static final int TYPE_SUB_PROCESS = 7;
	public static final int TYPE_DELAY = 8;
	public static final int TYPE_CHAINED_PROCESS = 9;
	public static final int TYPE_VOTING_ACTIVITY = 10;
	public static final int TYPE_REMOTE_SUB_PROCESS = 11;

	public static final int MAX_NODE_NAME_LENGTH = 30;
	public static final int MAX_NODE_DESCRIPTION_LENGTH = 256;
	public static final int MAX_CUSTOM_NODE_TYPE_LENGTH = 256;
	public static final int MAX_PLAN_URI_LENGTH = 2000;

	/**
	 * Numbered at 101 and 102, apart from the type codes; their names match the evaluateWhen
	 * parameter of setVotingRule.
	 */
	public static final int ON_EVERY_VOTE = 101;
	public static final int WHEN_ALL_VOTES_ARE_CAST = 102;

	/**
	 * The abstract keyword changes nothing here, since every interface method without a body is
	 * abstract.
	 */
	public abstract boolean supportConditionSpec();

	public abstract boolean supportEpilogueScript();

	public abstract boolean supportForm();

	public abstract boolean supportPrologueScript();

	public abstract boolean supportRole();

	public abstract boolean supportRoleScript();

	public abstract boolean supportSubProcess();

	public abstract boolean supportChainedProcess();

	public abstract boolean supportDelay();
	
	public abstract boolean supportTimer();
	
	/**
	 * The only support query that declares a checked exception.
	 */
	public abstract boolean supportRemoteSubProcess() throws ModelException;

	// Methods for getting
	public long getNodeId();

	public String getName();

	public String getDesc();

	public int getType();

	// Methods for setting
	public void setName(String name) throws ModelInternalException;

	public void setDesc(String desc) throws ModelInternalException;
	
	/**
	 * The matching getter is getNodeTxnStatus, not a get or is form of this name.
	 */
	public void setNodeInTxn(boolean isNodeInTxn) throws ModelInternalException;
    
    public boolean getNodeTxnStatus() throws ModelInternalException;

	/**
	 * Returns the created FormRef; getForm looks one up by the same name and declares no
	 * exception.
	 */
	public FormRef addForm(String name, String path)
			throws WFServerException, WFInternalException,
			ModelInternalException;

	public FormRef getForm(String name);

	public FormRef[] getForms() throws ModelInternalException;

	public void setForms(FormRef[] forms) throws ModelInternalException;

	public void removeForm(String name) throws WFServerException,
			WFInternalException, ModelInternalException;

	public Plan getPlan();

	public String getPlanName();

	public String getPlanTitle();

	public String getPlanDescription();

	public Point getPosition();

	public void setPosition(Point pos);

	public String getEpilogueScript() throws ModelInternalException;

	public void setEpilogueScript(String epilogueScript)
			throws ModelInternalException;

	public String getPrologueScript() throws ModelInternalException;

	public void setPrologueScript(String prologueScript)
			throws ModelInternalException;

	public String getRole() throws ModelInternalException;

	public void setRole(String role) throws ModelInternalException;

	public String getRoleScript() throws ModelInternalException;

	public void setRoleScript(String roleScript) throws ModelInternalException;

	/**
	 * Two overloads: this one takes a name, an int type code such as Arrow.TYPE_REGULAR and the
	 * target node; the next takes a String named toNodeName and the target node and declares only
	 * ModelException.
	 */
	public Arrow addArrow(String name, int type, Node toNode)
			throws WFServerException, WFInternalException,
			ModelInternalException;

	public Arrow addArrow(String toNodeName, Node toNode) throws ModelException;

	/**
	 * Returned as arrays of Arrow, each exposing getSourceNode and getTargetNode.
	 */
	public Arrow[] getIncomingArrows();

	public Arrow[] getOutgoingArrows();

	/**
	 * Removes by the long id that Arrow.getArrowId returns.
	 */
	public void removeArrow(long id) throws WFServerException,
			WFInternalException, ModelInternalException;

	/**
	 * Parameter type Node, so this overloads Object.equals rather than overriding it.
	 */
	public boolean equals(Node node);

	public ConditionSpec getConditionSpec() throws ModelInternalException;

	public void setConditionSpec(ConditionSpec conditionSpec)
			throws ModelInternalException;

	public DataItemRef[] getDataItemRefs();

	/**
	 * Timers can be replaced as a whole, added one at a time (the result is returned as a
	 * TimerDef), removed, or put in a given order through reorderTimers.
	 */
	public void setTimers(TimerDef[] timers) throws ModelException;
	
	public TimerDef addTimer(TimerDef timer) throws ModelException;

	public TimerDef[] getTimers() throws ModelException;

	public void removeTimer(TimerDef timer) throws ModelException;
	
	public void reorderTimers(TimerDef[] orderedTimers) throws ModelException;
	
	/**
	 * A sub-plan is set by id, by name or by URI; the URI is bounded by MAX_PLAN_URI_LENGTH.
	 */
	public void setSubPlanId(long subPlanID) throws WFServerException,
			WFInternalException, ModelInternalException;

	public long getSubPlanId() throws ModelInternalException;

	public void setSubPlanName(String planName) throws WFServerException,
			WFInternalException, ModelInternalException;

	public String getSubPlanName() throws ModelInternalException;

	public void setSubPlanURI(String planUri) throws ModelException;
	
	public String getSubPlanURI() throws ModelException;
	
	/**
	 * direction is a plain int with no constants declared in this interface.
	 */
	public DataItemMappingElement addDataMappingElement(String parentChoice, String parentForm, int direction) throws ModelException;
	
	public DataItemMappingElement[] getDataMappingElements() throws ModelException;
	
	public void removeDataMappingElement(DataItemMappingElement requiredDIME) throws ModelException;
	
	/**
	 * Chained plans are set by id or by name, with no URI form as sub-plans have.
	 */
	public void setChainedPlanId(long chainedPlanID) throws WFServerException,
			WFInternalException, ModelInternalException;

	public long getChainedPlanId() throws ModelInternalException;

	public void setChainedPlanName(String planName) throws WFServerException,
			WFInternalException, ModelInternalException;

	public String getChainedPlanName() throws ModelInternalException;

	public boolean supportPrologueJavaActionSet();

	public boolean supportEpilogueJavaActionSet();

	public boolean supportRoleJavaActionSet();

	public JavaActionSet getEpilogueJavaActionSet()
			throws ModelInternalException;

	public void setEpilogueJavaActionSet(JavaActionSet epilogueJavaActionSet)
			throws ModelInternalException;

	public JavaActionSet getPrologueJavaActionSet()
			throws ModelInternalException;

	public void setPrologueJavaActionSet(JavaActionSet prologueJavaActionSet)
			throws ModelInternalException;

	public JavaActionSet getRoleJavaActionSet() throws ModelInternalException;

	public void setRoleJavaActionSet(JavaActionSet roleJavaActionSet)
			throws ModelInternalException;

	/**
	 * Each remove method returns a JavaActionSet, and the getters and setters above declare
	 * ModelInternalException.
	 */
	public JavaActionSet removeRoleJavaActionSet()
			throws ModelInternalException;

	public JavaActionSet removePrologueJavaActionSet()
			throws ModelInternalException;

	public JavaActionSet removeEpilogueJavaActionSet()
			throws ModelInternalException;

	public boolean supportVoting();

	public void setEvaluateRulesMode(int evaluateRulesMode) throws ModelException;

	public int getEvaluateRulesMode() throws ModelException;

	public void setDefaultChoice(String defaultChoice) throws ModelException;

	public String getDefaultChoice() throws ModelException;

	/**
	 * votingChoice names the choice, evaluateWhen matches ON_EVERY_VOTE or WHEN_ALL_VOTES_ARE_CAST
	 * by name, and castVotes is a count; getVotingRule takes a String to look one up.
	 */
	public void setVotingRule(String votingChoice, int evaluateWhen, int castVotes) throws ModelException;

	public VotingRule getVotingRule(String query) throws ModelException;

	public VotingRule[] getVotingRules() throws ModelException;

	/**
	 * Plan choices are given as a String array whose order is the evaluation order.
	 */
	public void setEvaluationOrder(String[] planChoices) throws ModelException;

	public String[] getEvaluationOrder() throws ModelException;

	public String getCustomNodeType() throws ModelInternalException;
		
	/**
	 * Declares no exception, unlike getCustomNodeType and setCustomNodeType.
	 */
	public boolean isCustomNodeType();

	public void setCustomNodeType(String customNodeType) throws ModelInternalException;	
	
	public boolean supportTrigger();
	
	/**
	 * timing is an int; getTriggers(int) takes the same kind of value, and removal goes by the
	 * long trigger ID.
	 */
	public TriggerDef addTrigger(String triggeredBy,int timing) throws  ModelException;

	public TriggerDef getTrigger(long triggerID) throws ModelException;

	public TriggerDef[] getTriggers() throws ModelException;

	public TriggerDef[] getTriggers(int timing) throws ModelException;

	public void removeTrigger(long triggerID) throws ModelException;

	public void removeTriggers() throws ModelException;

    /**
     * Takes and returns a TimerDef even though the parameter is named triggerDef.
     */
    public TimerDef setDueDateDef(TimerDef triggerDef) throws ModelException;
    
    public TimerDef getDueDateDef() throws ModelException;
	
	public Document getExtendedAttributes() throws ModelException;

	public void setExtendedAttributes(Document extendedAttributes) throws ModelException; 

	/**
	 * A separate point from getPosition, with its own getter and setter that declare
	 * ModelException.
	 */
	public Point getUpperLeftPoint() throws ModelException;

	public void setUpperLeftPoint(Point pos) throws ModelException;
	
}
