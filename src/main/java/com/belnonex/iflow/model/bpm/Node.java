package com.belnonex.iflow.model.bpm;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.ConditionSpec;
import com.belnonex.iflow.model.workflow.DataItemMappingElement;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.TriggerDef;
import com.belnonex.iflow.model.workflow.VotingRule;

import java.awt.Point;

import org.w3c.dom.Document;

/**
 * The <code>Node</code> interface represents a node in a plan. Every node within
 * a plan is connected with an object of this class.
 * <p>
 * An iFlow plan consists of different types of nodes. These can be display to the designer
 * with different graphical representations. The different possible types of plan nodes and their
 * corresponding icons within the designer are the following:
 * <p>
 * <table border="0" summary="">
 * <tr>
 * <td><b>Start node</b></td>
 * <td><b>Exit node</b></td>
 * </tr>
 *
 * <tr>
 * <td><img src="./gifs/start.gif" width="40" height="40" alt="Start node"></td>
 * <td><img src="./gifs/end.gif" width="40" height="40" alt="Exit node"></td>
 * </tr>
 *
 * <tr>
 * <td><b>Activity node</b></td>
 * <td><b>Voting activity node</b></td>
 * </tr>
 *
 * <tr>
 * <td><img src="./gifs/activity.gif" width="40" height="40" alt="Activity node"></td>
 * <td><img src="./gifs/votingactivity.gif" width="40" height="40" alt="Voting activity node"></td>
 * </tr>
 *
 * <tr>
 * <td><b>Sub process node</b></td>
 * <td><b>Chained process node</b></td>
 * </tr>
 *
 * <tr>
 * <td><img src="./gifs/subprocess.gif" width="40" height="40" alt="Sub process node"></td>
 * <td><img src="./gifs/chainedprocess.gif" width="40" height="40" alt="Chained process node"></td>
 * </tr>
 *
 * <tr>
 * <td><b>Delay node</b></td>
 * <td><b>Remote sub process node</b></td>
 * </tr>
 *
 * <tr>
 * <td><img src="./gifs/delay.gif" width="40" height="40" alt="Delay node"></td>
 * <td><img src="./gifs/remotesubprocess.gif" width="40" height="40" alt="Remote sub process node"></td>
 * </tr>
 *
 * <tr>
 * <td><b>And node</b></td>
 * <td><b>Condition node</b></td>
 * </tr>
 *
 * <tr>
 * <td><img src="./gifs/andjoin.gif" width="40" height="40" alt="And node"></td>
 * <td><img src="./gifs/condition.gif" width="40" height="40" alt="Condition node"></td>
 * </tr>
 *
 * <tr>
 * <td><b>Or node</b></td>
 * <td><b>Condition node with custom icon</b></td>
 * </tr>
 *
 * <tr>
 * <td><img src="./gifs/orjoin.gif" width="40" height="40" alt="Or node"></td>
 * <td><img src="./gifs/customcondition.gif" width="40" height="40" alt="Condition node with custom icon"></td>
 * </tr>
 * </table>
 */
public interface Node {

  /**
   * identifier for start node types.
   */
  public static final int TYPE_START = 0;
  /**
   * identifier for exit node types.
   */
  public static final int TYPE_EXIT = 1;
  /**
   * identifier for activity node types.
   */
  public static final int TYPE_ACTIVITY = 2;
  /**
   * identifier for ANDJOIN node types.
   */
  public static final int TYPE_AND = 4;
  /**
   * identifier for CONDITION node types.
   */
  public static final int TYPE_CONDITION = 5;
  /**
   * identifier for ORJOIN node types.
   */
  public static final int TYPE_OR = 6;
  /**
   * identifier for SUB PROCESS node types.
   */
  public static final int TYPE_SUB_PROCESS = 7;
  /**
   * identifier for DELAY node types.
   */
  public static final int TYPE_DELAY = 8;
  /**
   * identifier for CHAINED PROCESS node types.
   */
  public static final int TYPE_CHAINED_PROCESS = 9;
  /**
   * identifier for voting activity node types.
   */
  public static final int TYPE_VOTING_ACTIVITY = 10;
  /**
   * identifier for REMOTE SUB PROCESS node types.
   */
  public static final int TYPE_REMOTE_SUB_PROCESS = 11;

  /**
   * maximum length of a node name.
   */
  public static final int MAX_NODE_NAME_LENGTH = 30;
  /**
   * maximum length of a node description.
   */
  public static final int MAX_NODE_DESCRIPTION_LENGTH = 256;

  /**
   * Used for specifying that the
   * rule should be applied for each vote
   */
  public static final int ON_EVERY_VOTE = 101;

  /**
   * Used for specifying that the
   * rule should be applied after all votes
   * are cast or timeout
   */
  public static final int WHEN_ALL_VOTES_ARE_CAST = 102;

  /**
   * Returns whether this node supports delay.
   *
   * @return <code>true</code> if the node supports delay
   * @throws ModelException
   */
  public boolean supportDelay() throws ModelException;

  /**
   * Returns whether this node support timer.
   * This method returns <code>TRUE</code> if this node is -
   * <ul>
   * <li>Activity node
   * <li>Sub process node
   * <li>Chained process node
   * <li>Delay node
   * </ul>
   *
   * If this node only is START, END, And, Condition, Or, Custom type
   * then this method return <code>FALSE</code>
   * @return <code>TRUE</code> if the node support timer
   * @throws ModelException
   */
  public boolean supportTimer() throws ModelException;

  /**
   * Returns the ID of this activity.
   *
   * @return the ID of this activity
   */
  public long getNodeId();

  /**
   * returns the plan this node belongs to
   *
   * @return Plan
   * @throws ModelException
   */
  public Plan getPlan() throws ModelException;

  /**
   * returns the node name
   *
   * @return java.lang.String
   * @throws ModelException
   */
  public String getName() throws ModelException;

  /**
   * returns the node description
   *
   * @return java.lang.String
   * @throws ModelException
   */
  public String getDesc() throws ModelException;

  /**
   * returns the node type. One of <br>
   * TYPE_START, TYPE_EXIT, TYPE_ACTIVITY, TYPE_AND, TYPE_OR, TYPE_CONDITION
   *
   * @return int
   * @throws ModelException
   */
  public int getType() throws ModelException;

  /**
   * modifies the name of a node
   *
   * @param name java.lang.String
   * @throws ModelException
   */
  public void setName(String name) throws ModelException;

  /**
   * sets the description of a node
   *
   * @param description java.lang.String
   * @throws ModelException
   */
  public void setDesc(String description) throws ModelException;

  /**
   * returns whether this node support forms
   *
   * @return boolean
   * @throws ModelException
   */
  public boolean supportForm() throws ModelException;

  /**
   * adds a form to a node
   *
   * @param language specifies the montage language of the form
   * @param url specifies the location of the form
   * @return FormRef the modified form reference
   * @throws ModelException
   */
  public FormRef addForm(java.lang.String language, java.lang.String url)
      throws ModelException;

  /**
   * returns a form of the node
   *
   * @param language the montage language of the form
   * @return FormRef the form reference
   * @throws ModelException
   */
  public FormRef getForm(String language) throws ModelException;

  /**
   * returns the forms of the node
   *
   * @return FormRef[] array of FormRef
   * @throws ModelException
   */
  public FormRef[] getForms() throws ModelException;

  /**
   * sets the forms of the node
   *
   * @param formRefs FormRef[] changed array of FormRef
   * @throws ModelException
   */
  public void setForms(FormRef[] formRefs) throws ModelException;

  /**
   * removes a form from a node
   *
   * @param montage the montage language of the form
   * @throws ModelException
   */
  public void removeForm(java.lang.String montage) throws ModelException;

  /**
   * Gets the position of this node within the plan drawing area
   *
   * @return Point point representing the left upper corner position
   * @throws ModelException
   */
  public Point getPosition() throws ModelException;

  /**
   * Sets the position of this node within the plan drawing area
   *
   * @param position Point contains new position coordinate
   * @throws ModelException
   */
  public void setPosition(Point position) throws ModelException;

  /**
   * returns whether this node supports role
   *
   * @return boolean
   * @throws ModelException
   */
  public boolean supportRole() throws ModelException;

  /**
   * returns the role of the node
   *
   * @return java.lang.String the name of the role
   * @throws ModelException
   */
  public String getRole() throws ModelException;

  /**
   * set the role of the node
   *
   * @param roleName java.lang.String name of the role
   * @throws ModelException
   */
  public void setRole(String roleName) throws ModelException;

  /**
   * returns the role actions of the node
   *
   * @return Action[] array of actions
   * @throws ModelException
   */
  public Action[] getRoleActions() throws ModelException;

  /**
   * sets a role action of the node
   *
   * @param actionType one of <br>
   *                 begin, reject, suspend, resume, ...
   * @param action changed action object
   * @throws ModelException
   */
  public void setRoleAction(int actionType, Action action)
      throws ModelException;

  /**
   * checks whether this node support prologue action
   *
   * @return boolean
   * @throws ModelException
   */
  public boolean supportPrologue() throws ModelException;

  /**
   * returns the prologue actions of the node
   *
   * @return Action[] array of actions
   * @throws ModelException
   */
  public com.belnonex.iflow.model.bpm.Action[] getPrologueActions()throws ModelException;

  /**
   * adds a prologue action to a node
   *
   * @param actionType one of <br>
   *                 begin, reject, suspend, resume, ...
   * @param action changed action object
   * @throws ModelException
   */
  public void setPrologueAction(int actionType,
      com.belnonex.iflow.model.bpm.Action action) throws ModelException;

  /**
   * checks whether this node support epilogue action
   *
   * @return boolean
   * @throws ModelException
   */
  public boolean supportEpilogue() throws ModelException;

  /**
   * returns the epilogue actions of the node
   *
   * @return Action[] array of actions
   * @throws ModelException
   */
  public com.belnonex.iflow.model.bpm.Action[] getEpilogueActions()throws ModelException;

  /**
   * adds a epilogue action to a node
   *
   * @param actionType one of <br>
   *                 begin, reject, suspend, resume, ...
   * @param action the new action object
   * @throws ModelException
   */
  public void setEpilogueAction(int actionType,
      com.belnonex.iflow.model.bpm.Action action) throws ModelException;

  /**
   * adds an arrow to a node
   *
   * @param description java.lang.String the arrow description
   * @param arrowId int the id of the arrow
   * @param targetNode Node the target node of the arrow
   * @return Arrow the arrow that is added
   * @throws ModelException
   */
  public com.belnonex.iflow.model.workflow.Arrow addArrow(String description,
      int arrowId, Node targetNode) throws com.belnonex.iflow.model.util.ModelException;

  /**
   * returns all incomming arrows of a node
   *
   * @return Arrow[] array of Arrow
   * @throws ModelException
   */
  public com.belnonex.iflow.model.workflow.Arrow[] getIncomingArrows() throws com.belnonex.iflow.model.util.ModelException;

  /**
   * returns the outgoing arrows
   *
   * @return Arrow[] the array of arrows
   * @throws ModelException
   */
  public com.belnonex.iflow.model.workflow.Arrow[] getOutgoingArrows() throws com.belnonex.iflow.model.util.ModelException;

  /**
   * removes an arrow from a node
   *
   * @param arrowId long id of the arrow
   * @throws ModelException
   */
  public void removeArrow(long arrowId) throws com.belnonex.iflow.model.util.ModelException;

  /**
   * checks whether this node supports condition
   *
   * @return boolean true if the node supports condition
   * @throws ModelException
   */
  public boolean supportConditionSpec() throws ModelException;

  /**
   * returns the condition of this activity
   *
   * @return ConditionSpec condition of the node
   * @throws ModelException
   */
  public com.belnonex.iflow.model.workflow.ConditionSpec getConditionSpec() throws com.belnonex.iflow.model.util.ModelException;

  /**
   * sets the condition specification of this node
   *
   * @param condition ConditionSpec the new condition specification
   * @throws ModelException
   */
  public void setConditionSpec(
      com.belnonex.iflow.model.workflow.ConditionSpec condition)
      throws com.belnonex.iflow.model.util.ModelException;

  /**
   * returns the data items used by this activity
   *
   * @return DataItemRef[] array of data item references
   * @throws ModelException
   */
  public com.belnonex.iflow.model.workflow.DataItemRef[] getDataItemRefs() throws com.belnonex.iflow.model.util.ModelException;

  /**
   * sets Timers of this node.
   * If this node doesn't support Timer a <code>IllegalOperationException</code> is thrown.
   * @param timerDef array of TimerDef
   * @see TimerDef
   * @throws com.belnonex.iflow.model.util.ModelException
   */
  public void setTimers(TimerDef[] timerDef)
      throws com.belnonex.iflow.model.util.ModelException;

  /**
    * Add a timer-definition.
    *@param timerDef
    *@return new TimerDef
    *@throws ModelException
    */
  public TimerDef addTimer(TimerDef timerDef)
       throws com.belnonex.iflow.model.util.ModelException;

  /**
    * get all timer-definitions.
    *
    * @return Timers
    * @throws ModelException
    */
  public TimerDef[] getTimers() throws com.belnonex.iflow.model.util.ModelException;

  /**
    * Remove the timer-definition.
    *
    * @param timerDef
    * @throws ModelException
    */
  public void removeTimer(TimerDef timerDef)
       throws com.belnonex.iflow.model.util.ModelException;

  /**
    * Reorder the timers.
    *
    * @param timerDefs array of TimerDef
    * @throws ModelException
    */
  public void reorderTimers(TimerDef[] timerDefs)
       throws com.belnonex.iflow.model.util.ModelException;

/**
  * Checks whether this node supports sub process.
  *
  * @return true if the node supports sub process
  * @throws ModelException
  */
 public boolean supportSubProcess() throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Checks whether this node supports chained process.
   *
   * @return true if the node supports chained process
   * @throws ModelException
   */
  public boolean supportChainedProcess() throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Checks whether this node supports remote sub process.
   *
   * @return true if the node supports remote sub process
   * @throws ModelException
   */
  public boolean supportRemoteSubProcess() throws com.belnonex.iflow.model.util.ModelException;

  /**
   * sets the plan id of the sub process
   *
   * @param planId long the plan id of the sub process
   * @throws ModelException
   */
  public void setSubPlanId(long planId) throws com.belnonex.iflow.model.util.ModelException;

  /**
   * returns the plan id of the sub process
   *
   * @return long the plan id of the sub process
   * @throws ModelException
   */
  public long getSubPlanId() throws com.belnonex.iflow.model.util.ModelException;


  /**
   * Sets the plan name of the sub process. It sits with setSubPlanId and setSubPlanURI, which also
   * describe the sub process of this node, and with supportSubProcess(), which reports whether
   * this node supports a sub process at all. A name change made here is read back through
   * getSubPlanName().
   */
  public void setSubPlanName(String planName) throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Returns the plan name of the sub process, the counterpart of setSubPlanName. It is kept apart
   * from the plan id returned by getSubPlanId().
   */
  public String getSubPlanName() throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Sets the plan URI of the sub process. Plan reports its own URI through Plan.getPlanURI(), so
   * this is the form in which one plan can be named by another. Nodes also have
   * supportRemoteSubProcess() and the type TYPE_REMOTE_SUB_PROCESS, next to supportSubProcess()
   * and TYPE_SUB_PROCESS.
   */
  public void setSubPlanURI(String planURI) throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Returns the plan URI of the sub process, the counterpart of setSubPlanURI.
   */
  public String getSubPlanURI() throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Add a new data mapping element with the given source and target.
   *
   * @param sourceField the name of the source data item
   * @param targetField the name of the target data item
   * @param direction direction of the mapping
   * @return DataItemMappingElement the modified mapping element
   * @throws ModelException
   */
  public DataItemMappingElement addDataMappingElement(String sourceField,
      String targetField,
      int direction)
  throws ModelException;

  /**
   * returns the data mapping elemtens of this sub process
   *
   * @return DataItemMappingElement[] array of data mapping elements
   * @throws ModelException
   */
  public DataItemMappingElement[] getDataMappingElements()
      throws com.belnonex.iflow.model.util.ModelException;

  /**
   * removes a data mappingm element from a sub process node
   *
   * @param element DataItemMappingElement the data mapping element to be removed
   * @throws ModelException
   */
  public void removeDataMappingElement(
      com.belnonex.iflow.model.workflow.DataItemMappingElement element)
      throws com.belnonex.iflow.model.util.ModelException;

  /**
   * sets the plan id of the chained process
   *
   * @param planId long the plan id of the chained process
   * @throws ModelException
   */
  public void setChainedPlanId(long planId)
      throws com.belnonex.iflow.model.util.ModelException;

  /**
   * returns the plan id of the chained process
   *
   * @return long the plan id of the chained process
   * @throws ModelException
   */
  public long getChainedPlanId()
      throws com.belnonex.iflow.model.util.ModelException;


  /**
   * Sets the plan name of the chained process. It is the counterpart of getChainedPlanName and
   * stands next to setChainedPlanId, which sets the plan id of the same chained process.
   * supportChainedProcess() reports whether this node supports a chained process.
   */
  public void setChainedPlanName(String planName)
      throws com.belnonex.iflow.model.util.ModelException;

  /**
   * returns the plan name of the chained process
   *
   * @return java.lang.String the pan name of the chained process
   * @throws ModelException
   */
  public String getChainedPlanName()
      throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Checks whether this node supports voting.
   *
   * @return <code>true</code> if supported
   * @throws ModelException
   */
  public boolean supportVoting()
      throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Sets the mode of evaluation rules. It determines when the
   * votes are evaluated.
   * @see #ON_EVERY_VOTE
   * @see #WHEN_ALL_VOTES_ARE_CAST
   * @param mode
   * @throws ModelException
   */
  public void setEvaluateRulesMode(int mode)
      throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Returns mode of evaluation rules
   * @see #ON_EVERY_VOTE
   * @see #WHEN_ALL_VOTES_ARE_CAST
   * @return mode
   * @throws ModelException
   */
  public int getEvaluateRulesMode()
      throws com.belnonex.iflow.model.util.ModelException;

  /**
   * set the default choice of voting node.
   * The supported choices are output data item names.
   *
   * @param defaultChoice
   * @throws ModelException
   */
  public void setDefaultChoice(String defaultChoice)
      throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Return default choice.
   * @return the default choice
   * @throws ModelException
   */
  public String getDefaultChoice() throws com.belnonex.iflow.model.util.ModelException;


  /**
   * Sets a voting rule for a given output data item name.
   * @param dataItemName name of output data item
   * @param min minimum number of vote count
   * @param max maximum number of vote count
   * @throws ModelException
   */
  public void setVotingRule(String dataItemName, int min, int max)
      throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Returns the voting rule for given data item name.
   * @return VotingRule
   * @throws ModelException
   */
  public VotingRule getVotingRule(String dataItemName)
      throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Returns the voting rules for all choices of this voting node.
   * @return array of VotingRule
   * @throws ModelException
   */
  public VotingRule[] getVotingRules()
      throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Sets the evaluation order for this voting node. The choices of a voting node are output data
   * item names, as stated for setDefaultChoice, and setVotingRule attaches a min/max vote count to
   * each such name. The array order is the order being set, so entries earlier in the array come
   * first. supportVoting() reports whether this node supports voting, and setEvaluateRulesMode
   * decides when the rules are evaluated: ON_EVERY_VOTE (101) or WHEN_ALL_VOTES_ARE_CAST (102).
   */
  public void setEvaluationOrder(String[] evaluationOrder)
      throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Returns the evaluation order set through setEvaluationOrder, as an array of names.
   */
  public String[] getEvaluationOrder()
      throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Returns the Custom node type of a node. A null value is returned
   * for iFlow standard node types
   *
   * @return java.lang.String the Custom node type of a node.
   * @throws ModelException
   */
  public String getCustomNodeType()
      throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Returns true if this node represents a custom node type. It returns false if
   * this node represents a standard iFlow node type.
   *
   * @return boolean true if this node represents a custom node type.
   * @throws ModelException
   */
  public boolean isCustomNodeType() throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Sets the Custom node type of a node. Custom node types are used, e.g. for
   * 'Mail node type', 'Database node type', etc. To amend the the standard iFlow node types,
   * set this value to null
   *
   * @param customNodeType - the custom node-type
   * @throws ModelException
   */
  public void setCustomNodeType(String customNodeType)
      throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Returns whether this node supports trigger.
   * Every Nodes (<code>TYPE_START</code>, <code>TYPE_EXIT</code>, <code>TYPE_ACTIVITY</code>, <code>TYPE_AND</code>, <code>TYPE_OR</code>, <code>TYPE_CONDITION</code>)
   * support trigger.
   * @return <code>true</code>
   * @throws ModelException
   */
  public boolean supportTrigger() throws ModelException;

  /**
   * Add a trigger-definition to Node.
   * The trigger-name
   * is unique in this node. If the name is duplicate with existed trigger,
   * a <code>DuplicateException</code> is thrown. Trigger type should be <code>TriggerDef.TYPE_BEFORE_ACTION</code>
   * or <code>TriggerDef.TYPE_AFTER_ACTION</code> but unexpected value cause to exception.
   *
   * @param triggerName the trigger name
   * @param triggerType the trigger type
   * @return new Trigger object (TriggerDef)
   * @throws ModelException
   * @throws DuplicateException if Trigger is duplicate
   * @see TriggerDef
   */
  public TriggerDef addTrigger(String triggerName, int triggerType)
       throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Get a trigger definition.
   * @param triggerId the ID of requested trigger
   * @return TriggerDef the definition which has specified ID
   * @throws ModelException
   */
  public TriggerDef getTrigger(long triggerId)
  throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Get all trigger-definitions.
   * @return array of TriggerDef. If this node dosn't have any trigger the
   * array is empty.
   * @throws ModelException
   * @see #getTriggers(int)
   */
  public TriggerDef[] getTriggers() throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Get all trigger-definitions for specified type.
   * If the type is not supported (<code>TriggerDef.TYPE_BEFORE_ACTION</code>
   * or <code>TriggerDef.TYPE_AFTER_ACTION</code>) a <code>UnexpectedValueException</code>
   * is thrown.
   * @param triggerType request trigger type
   * @return array of TriggerDef. If this node doesn't have any trigger the
   * array is empty.
   * @throws ModelException
   * @throws UnexpectedValueException unsupported trigger type was presumed
   * @see TriggerDef
   */
  public TriggerDef[] getTriggers(int triggerType) throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Removes the trigger with the given id, the same id that getTrigger(long) looks up. Trigger ids
   * are long values, while trigger names given to addTrigger must be unique within the node.
   */
  public void removeTrigger(long triggerId)
  throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Removes all trigger definitions of this node, of both TriggerDef.TYPE_BEFORE_ACTION and
   * TriggerDef.TYPE_AFTER_ACTION. After this call, getTriggers() and getTriggers(int) are
   * documented to return an empty array rather than null when the node has no triggers.
   */
  public void removeTriggers()
  throws com.belnonex.iflow.model.util.ModelException;


  /**
   * Set the duedate Timer to this node.
   * If this node doesn't support Duedate an <code>IllegalOperationException</code>
   * is thrown. If this node already has a duedate timer, that will replaced
   * with the new timer <code>dueDate</code>. The return value is null if
   * there are no duedate timers were set to this node before.
   * @param dueDate new DueDate Timer
   * @return the replaced duedate timer
   * @throws ModelException
   * @see #getDueDateDef()
   * @see #supportTimer()
   */
  public TimerDef setDueDateDef(TimerDef dueDate)
      throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Returns the duedate Timer of this node.
   * @return null if this node doesn't have a duedate.
   * @throws ModelException
   * @see #setDueDateDef(TimerDef)
   * @see #supportTimer()
   */
  public TimerDef getDueDateDef()
  throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Returns extended attributes of this node
   * @return Document representing attributes of this node
   */
  public Document getExtendedAttributes()
    throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Sets extended attributes of this node
   * @param attributes Document representing attributes of this node
   */
  public void setExtendedAttributes(Document attributes)
    throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Gets the upper left corner position for the node within the plan drawing area.
   * This point will be used to set diagram elements based on the point top-down, left-right.
   *
   * @return point that represents the left top corner position of the node
   * @throws ModelException
   */
  public Point getUpperLeftPoint() throws ModelException;

  /**
   * Sets the upper left corner position for the node.
   * This point will be used to set diagram elements based on the point top-down, left-right.
   * @param ulPoint new point
   * @throws ModelException
   */
  public void setUpperLeftPoint(Point ulPoint) throws ModelException;
}
