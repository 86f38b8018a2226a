package com.belnonex.iflow.model.bpm;

import com.belnonex.iflow.model.event.PlanListener;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.TriggerDef;

import java.io.InputStream;
import java.io.OutputStream;

import org.w3c.dom.Document;

/**
 * The <code>Plan</code> interface allows to access and define procedure and
 * structure of a business process. Furthermore this class allows managing of
 * instances (instantiation) of this process plan. Every <code>Plan</code>
 * object defines only a specific version of an existing process.
 *
 */
public interface Plan
{
  /**
   * Constant identifying a draft plan version as an <code>int</code>.
   * used in getState().
   */
  public static final int STATE_DRAFT = 0;

  /**
   * Constant identifying a public plan version as an <code>int</code>.
   * used in getState().
   * A public plan can be used by everyone
   */
  public static final int STATE_PUBLISHED = 1;

  /**
   * Constant identifying a private plan version as an <code>int</code>.
   * used in getState().
   * Private plans can only be used by the specific user/group.
   */
  public static final int STATE_PRIVATE = 2;

  /**
   * Constant identifying an obsolete version as an <code>int</code>.
   * A obsolete plan is no longer within use.
   * No new process instances of this plan can be created, and
   * running process instance handled according to the plans
   * behaviour
   */
  public static final int STATE_OBSOLETE = 3;

  /**
   * Constant identifying that the plan has been deleted as an <code>int</code>.
   */
  public static final int STATE_DELETED = 4;

  /**
   * maximum length of a plan name.
   */
  public static final int MAX_PLAN_NAME_LENGTH = 30;
  /**
   * Maximum length of a plan description. It has the same value, 256, as
   * Node.MAX_NODE_DESCRIPTION_LENGTH, so a node description is not limited more tightly than a
   * plan description.
   */
  public static final int MAX_PLAN_DESCRIPTION_LENGTH = 256;
  /**
   * Maximum length of a plan title, as used by setTitle. At 80 it is longer than
   * MAX_PLAN_NAME_LENGTH (30), so a title that fits is not always a valid name.
   */
  public static final int MAX_PLAN_TITLE_LENGTH = 80;
  /**
   * Gets the unique ID of this plan.
   *
   * @return unique ID of this <code>Plan</code>
   */
  public long getId();

  /**
   * Returns the name of the plan as a <code>String</code>.
   *
   * @return <code>String</code>
   * @exception ModelException
   */
  public String getName()
    throws ModelException;

  /**
   * Returns the title of the plan as a <code>String</code>.
   *
   * @return <code>String</code>
   * @exception ModelException
   */
  public String getTitle()
    throws ModelException;

  /**
   * Returns the description of the plan as a <code>String</code>.
   *
   * @return <code>String</code>
   * @exception ModelException
   */
  public String getDesc()
    throws ModelException;

  /**
   * Sets the name of a plan
   * (max MAX_PLAN_NAME_LENGTH characters).
   * If plan is not in edit mode, an exception is thrown.
   *
   * @param name the new name of the plan
   * @exception UnexpectedValueException , ModelException
   */
  public void setName(String name)
    throws ModelException;

  /**
   * Sets the title of a plan
   * (max MAX_PLAN_TITLE_LENGTH characters).
   * If plan is not in edit mode, an exception is thrown.
   *
   * @param title associated with this <code>Plan</code>
   * @exception NullPointerException , ModelException
   */
  public void setTitle(String title)
    throws ModelException;

  /**
   * sets the description of a plan.
   * If plan is not in edit mode, an exception is thrown.
   * @param description  the new description of the plan
   * @exception NullPointerException , ModelException
   */
  public void setDesc(String description)
    throws ModelException;

  /**
   * Returns the owner of the plan.
   *
   * @return <code>String</code>
   * @exception ModelException
   */
  public String getOwner()
    throws ModelException;

  /**
   * set in edit mode. This method exchanges the passive model objects to there
   * active extended like <code>ActivePlan</code>. It extracts the extended attributes from the
   * passive object and store it in the active object which is registered to the server.
   * Some methods of the <code>Plan</code> object will only work in a <i>editing</i> state
   * within the <code>Plan</code>. This method will move the object into this state.
   * All following plan editor operations like changing the roles, adding or removing of
   * activities and arrows will be done on a temporary object version. In order to commit
   * plan changes to the server <code>commitEdit()</code> or <code>cancelEdit()</code> must be
   * called on the plan in editor mode. Calling this method on a plan which is already being
   * edited does not do anything.
   * <br>
   * If another user in another session has set this plan into edit mode already, an exception
   * is thrown.
   * @exception ModelException
   */
  public void startEdit()
    throws ModelException;

  /**
   * This method cancels editing this plan. That means all changes done on this plan
   * since startEdit() was called will be discarded.
   * @exception ModelException
   */

  public void cancelEdit()
    throws ModelException;
  /**
   * This method commits changes to server and exits the editing mode.
   * @exception ModelException
   */
  public void commitEdit()
    throws ModelException;

  /**
   * This method indicates whether this plan is in editing mode or not.
   * @return <code>true</code> if the plan is in editing mode
   */
  public boolean isInEditMode();

  /**
   * This method indicates whether this plan has been locked by others, eg.
   * another user is editing this plan. If so, the current user can only view the plan.
   * It is not allowed to modify the plan, eg. through startEdit().
   * @return <code>true</code> if the plan is locked by others
   * @exception ModelException
   */
  public boolean isLockedByOthers() throws ModelException;


  /**
   * Indicates whether this plan has been changed by another client's operation
   * @return <code>true</code> if it is changed, otherwise <code>false</code>.
   * @throws ModelException
   */
  public boolean isPlanChanged() throws ModelException;

  /**
   * Registers a listener on this plan; removePlanListener is its counterpart. The final modifier
   * on an interface method parameter does not bind implementations and has no effect on callers.
   */
  public void addPlanListener(final PlanListener planListener)
    throws ModelException;

  /**
   * Removes a listener registered with addPlanListener.
   */
  public void removePlanListener(PlanListener planListener)
    throws ModelException;

  /**
   * adds an arrow to a plan.
   * If plan is not in edit mode, an exception is thrown.
   * @param description java.lang.String the arrow description
   * @param arrowId long the id of the arrow
   * @param sourceNode Node the source node of the arrow
   * @param targetNode Node the target node of the arrow
   * @return Arrow the arrow that is added
   * @exception UnexpectedValueException,ModelException,DuplicateException
   */
  public Arrow addArrow(String description, long arrowId,
                        Node sourceNode, Node targetNode)
    throws ModelException;


  /**
   * Returns the arrow with the given id, the same id passed to addArrow and removeArrow. Plan
   * arrow ids are long values. Node.addArrow takes an int id, which widens to long without loss
   * when compared against these.
   */
  public Arrow getArrow(long arrowId)
    throws ModelException;

  /**
   * makes all arrows of this plan available.
   * @return Arrow[] array of Arrow objects
   * @exception ModelException
   */
  public Arrow[] getArrows()
    throws ModelException;

  /**
   * removes an arrow from a plan.
   * If plan is not in edit mode, an exception is thrown.
   * @param arrowId long id of the arrow
   * @exception UnexpectedValueException,ModelException
   */
  public void removeArrow(long arrowId)
    throws ModelException;

  /**
   * Adds a new nodes with the specified type (START, EXIT, ACTIVITY, AND, OR, CONDITION)
   * to a plan.<br>
   * If there the plan is not in edit mode, an exception is thrown.<br>
   * If the plan can't have an node of this type, an excpetion is thrown. <br>
   * If name is not unique within the actiities of the plan, an
   * exception is thrown.<br>
   *
   * @param name name of the activity
   * @param type type of the activity as specified in node
   * @return Node object representing the new activity
   * @exception UnexpectedValueException,ModelException,DuplicateException, NullPointerException
   */
  public Node addNode(String name, int type)
    throws ModelException;

  /**
   * Adds a new nodes to a plan.<br>
   * If there the plan is not in edit mode, an exception is thrown.<br>
   * If the plan can't have an node of this type, an excpetion is thrown. <br>
   * If name is not unique within the actiities of the plan, an
   * exception is thrown.<br>
   *
   * @param node the node we want to add
   * @return Node object representing the new activity
   * @exception UnexpectedValueException,ModelException,DuplicateException, NullPointerException
   */
  public Node addNode(Node node)
    throws ModelException;

  /**
   * Gets the activities of a plan.<br>
   *
   * @return array of Node objects representing the activities of this plan
   * @exception ModelException
   */
  public Node[] getNodes()
    throws ModelException;

  /**
   * Returns the node with the given id, the value reported by Node.getNodeId(). It is the lookup
   * counterpart of removeNode(long), which takes the same id.
   */
  public Node getNode(long nodeId)
    throws ModelException;

  /**
   * Removes an activity from a plan.
   * @param nodeId id of the activity we want to remove
   * @exception ModelException
   */
  public void removeNode(long nodeId)
    throws ModelException;

  /**
   * Adds a new data item reference to the process definition.
   * Use "addDataItemRef(String name, String type, String initialValue,
   * boolean readable, boolean writeable, String label, String description)" for all other cases
   * @param name name of data item in process instance
   * @param type java type of data item as specifed in DataItemRef
   * @return DataItemRef configuration instance
   * @exception ModelException
   * @see DataItemRef
   */
  public com.belnonex.iflow.model.workflow.DataItemRef addDataItemRef(String name, String type)
    throws ModelException;

  /**
   * Adds a new data item reference to the process definition.
   * Use "addDataItemRef(String name, String type, String initialValue,
   * boolean readable, boolean writeable, String label, String description)" for all other cases
   * @param name name of data item in process instance
   * @param type java type of data item as specifed in DataItemRef
   * @param init  the initial value of the DataItemRef
   * @return DataItemRef configuration instance
   * @exception ModelException
   * @see DataItemRef
   */
  public com.belnonex.iflow.model.workflow.DataItemRef addDataItemRef(String name, String type, String init)
    throws ModelException;

  /**
   * Adds a new data item reference to the process definition
   *
   * @param name name of data item in process instance
   * @param type java type of data item (as specifed in DataItemRef)
   * @param initialValue specifing the initial value of the DataItemRef
   * @param readable modified readable flag
   * @param writeable modified writeable flag
   * @param label modified machine independent label
   * @param description modified description of the data item
   * @return DataItemRef configuration instance
   * @exception ModelException
   * @see DataItemRef
   */
  public com.belnonex.iflow.model.workflow.DataItemRef addDataItemRef(String name, String type, String initialValue,
      boolean readable, boolean writeable, String label, String description)
    throws ModelException;

  /**
   * returns a specific data item reference.
   * @param name name of the data item reference
   * @return DataItemRef the data item reference
   * @exception ModelException
   */
  public com.belnonex.iflow.model.workflow.DataItemRef getDataItemRef(String name)
    throws ModelException;

  /**
   * return a list of all data item references of the process.
   *
   * @return DataItemRef[] array of DataItemRef
   * @exception ModelException
   */
  public com.belnonex.iflow.model.workflow.DataItemRef[] getDataItemRefs()
    throws ModelException;

  /**
   * removes a specific data item reference.
   * @param name name of the data item.
   * @exception ModelException
   */
  public void removeDataItemRef(String name)
    throws ModelException;

  /**
   * removes all DataItemRefs contained in the process.
   * @exception ModelException
   */
  public void removeAllDataItemRefs()
    throws ModelException;

  /**
   * checks the process defintion for validation errors
   *
   * @return <code>String</code> containing the validation result
   * @exception ModelException
   */
  public String validateProcessDef()
    throws ModelException;

  /**
   * create a process instance which instantiates the plan.
   *
   * @return ProcessInstance one instantiation of this plan
   * @exception ModelException
   */
  public ProcessInstance createProcessInstance()
    throws ModelException;

  /**
   * returns the owning role of the plan's process instances.
   *
   * @return java.lang.String name of the role
   * @exception ModelException
   */
  public String getProcOwnerRole() throws ModelException;

  /**
   * returns the plan identifier.
   *
   * @return java.lang.String
   * @exception ModelException
   */
  public String getPlanIdentifier() throws ModelException;

  /**
   * sets the owner of the plan.<br>
   * The owners are associated with their pass word<br>
   * The password is used as an authentication mechanism.
   * When using the Administration Interface, the plan author
   * would have to pass a name and password to perform administration
   * tasks like changing owner or role.
   * If plan is not in edit mode, an exception is thrown.
   * @param owner new ower of the plan
   * @exception UnexpectedValueException , ModelException
   */
  public void setOwner(String owner) throws ModelException;

  /**
   * sets the name of the owning role of the plan's process instances.<br>
   * If plan is not in edit mode, an exception is thrown.
   * @param role of the ownig role (usually "Administrator")
   * @exception NullPointerException ModelException
   */
  public void setProcOwnerRole(String role) throws ModelException;

  /**
   * sets an identifier for the plan.<br>
   * This identifier can be used to reference the plan by another root plan.<br>
   * It must be set before the validation of the plan can commence.<br>
   * If plan is not in edit mode, an exception is thrown.
   * @param identifier name of the plan id
   * @exception ModelException
   */
  public void setPlanIdentifier(String identifier) throws ModelException;

  /**
   * Returns the state of current plan, that can be one of the states:
   * {@link #STATE_DRAFT}, {@link #STATE_PUBLISHED}, {@link #STATE_OBSOLETE}.
   * @return the state of the plan
   * @exception ModelException
   */
  public int getState()throws ModelException;


  /**
   * Sets Timers of this plan.
   * This method overwrite existed timers. The ID of TimerDefs will NOT be changed.
   * TimerDefs that contain a start node are not allowed for this method
   * and caused a <code>IllegalOperationException</code>.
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
    * @return array containing all timers
    * @throws ModelException
    */
  public TimerDef[] getTimers() throws com.belnonex.iflow.model.util.ModelException;

 /**
    * Get a timer which has either a startnode
    * or no starnode and the requested ID.
    * The return value is <code>null</code>
    * if the requested timer is not existed.
    * @param timeDefId ID of requested Timer
    * @return the requested Timer
    * @throws ModelException
    */
  public TimerDef getTimer(long timeDefId) throws com.belnonex.iflow.model.util.ModelException;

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
    * @param timerDefs array of TimerDef expected
    * @throws ModelException
    */
  public void reorderTimers(TimerDef[] timerDefs)
       throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Returns the version of the plan.
   *
   * @return version of this plan
   * @throws com.belnonex.iflow.model.util.ModelException
   */
  public String getVersion() throws com.belnonex.iflow.model.util.ModelException;

  /**
   * returns the init actions of the process
   *
   * @return Action[] array of actions
   * @exception ModelException
   */
  public com.belnonex.iflow.model.bpm.Action[] getInitActions()
    throws ModelException;

  /**
   * sets the init actions of the process
   * If plan is not in edit mode, an exception is thrown.
   * @param actionType one of <br>
   *                 Action.ACTION_BEGINN, Action.ACTION_FINISH
   * @param action modified action object
   * @exception ModelException
   */
  public void setInitAction(int actionType,
      com.belnonex.iflow.model.bpm.Action action)
    throws ModelException;

  /**
   * returns the owners actions of the process
   *
   * @return Action[] array of actions
   * @exception ModelException
   */
  public com.belnonex.iflow.model.bpm.Action[] getOwnersActions()
    throws ModelException;

  /**
   * sets the process owner actions of the process
   * If plan is not in edit mode, an exception is thrown.
   * @param actionType one of <br>
   *                 Action.ACTION_BEGINN, Action.ACTION_FINISH
   * @param action modified action object
   * @exception ModelException
   */
  public void setOwnersAction(int actionType,
      com.belnonex.iflow.model.bpm.Action action)
    throws ModelException;

  /**
   *
   * returns the exit actions of the process
   *
   * @return Action[] array of actions
   * @exception ModelException
   */
  public com.belnonex.iflow.model.bpm.Action[] getExitActions()
    throws ModelException;

  /**
   * sets the exit actions of the process
   * If plan is not in edit mode, an exception is thrown.
   * @param actionType one of <br>
   *                 action.ACTION_BEGINN, action.ACTION_FINISH
   * @param action modified action object
   * @exception ModelException
   */
  public void setExitAction(int actionType,
      com.belnonex.iflow.model.bpm.Action action)
    throws ModelException;

  /**
   * Add a trigger-definition to plan. This method can be only invoked in edit
   * mode.
   * <p>
   * The trigger-name is unique in this plan. If the name is duplicate with
   * existed trigger, a <code>DuplicateException</code> is thrown. Trigger type
   * should be <code>TriggerDef.TYPE_INIT/OWNER_ACTION/EXIT_ACTION</code> but
   * unexpected value cause to exception.
   *
   * @param triggerName the trigger name
   * @param triggerType the trigger type
   * @return new Trigger object (TriggerDef)
   * @throws UnexpectedValueException if trigger type in not supported.
   * @throws ModelException if plan is not in edit mode
   * @throws DuplicateException if Trigger is duplicate (with trigger-type)
   * @throws NullPointerException if <code>triggerName</code> is
   *           <code>null</code>
   * @see TriggerDef
   */
  public TriggerDef addTrigger(String triggerName, int triggerType)
      throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Get a trigger definition.
   *
   * @param triggerId the ID of requested trigger
   * @return TriggerDef the definition which has specified ID
   * @throws ModelException
   */
  public TriggerDef getTrigger(long triggerId)
  throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Get all trigger-definitions.
   * @return array of TriggerDef. If this plan dosn't have any trigger the
   * array is empty
   * @throws ModelException
   * @see TriggerDef
   */
  public TriggerDef[] getTriggers() throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Get all trigger-definitions for specified type. If the type is not
   * supported <code>TYPE_INIT</code>, <code>TYPE_OWNER_ACTION</code>,
   * <code>TYPE_EXIT_ACTION</code> or <code>TYPE_INIT_AND_OWNER_ACTION</code>, a
   * <code>UnexpectedValueException</code> is thrown.
   *
   * @param triggerType request trigger type
   * @return array of TriggerDef. If this plan doesn't have any trigger the
   *         array is empty.
   * @throws ModelException
   * @throws UnexpectedValueException unsupported trigger type was presumed
   * @see TriggerDef
   */
  public TriggerDef[] getTriggers(int triggerType) throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Removes the trigger with the given id, the same id that getTrigger(long) looks up. addTrigger
   * is documented to work only in edit mode, so startEdit() comes first for changes to triggers.
   */
  public void removeTrigger(long triggerId)
  throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Removes all trigger definitions of this plan, whatever their type (TYPE_INIT,
   * TYPE_OWNER_ACTION, TYPE_EXIT_ACTION and the other types named for getTriggers(int)). After
   * this call, getTriggers() is documented to return an empty array rather than null.
   */
  public void removeTriggers()
  throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Converts this plan to XPDL format.
   *
   * @param outStream stream the XPDL is written to
   * @throws ModelException
   */
  public void convertToXPDL(OutputStream outStream)
  throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Converts this plan to BPEL format.
   *
   * @param outStream stream the BPEL is written to
   * @throws ModelException
   */
  public void convertToBPEL(OutputStream outStream)
  throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Converts this plan to a document in XPDL format.
   *
   * @return document in XPDL format
   * @throws ModelException
   */
  public Document convertToXPDLDom()
  throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Creates new plan of XPDL.
   * If there is already a plan, this plan will be deleted.
   *
   * @param inStream stream in XPDL format
   */
  public void convertFromXPDL(InputStream inStream)
  throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Creates new plan of XPDL.
   * If there is already a plan, this plan will be deleted.
   *
   * @param xpdlDom document in XPDL format
   */
  public void convertFromXPDLDom(Document xpdlDom)
  throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Creates new plan of BPEL.
   * If there is already a plan, this plan will be deleted.
   *
   * @param inStream stream in BPEL format
   */
  public void convertFromBPEL(InputStream inStream)
  throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Returns plan URI of this plan
   * @return the plan URI
   */
  public String getPlanURI() throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Returns extended attributes of this plan
   * @return Document representing attributes of this plan
   */
  public Document getExtendedAttributes()
    throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Sets extended attributes of this plan
   * @param attributes Document representing attributes of this plan
   */
  public void setExtendedAttributes(Document attributes)
    throws com.belnonex.iflow.model.util.ModelException;

} // end Plan
