package com.belnonex.iflow.model.bpm;

import com.belnonex.iflow.model.util.ModelException;

import java.util.Date;

/**
 * A <code>WorkItem</code> object represents a specific task (activity) of
 * a process instance (see <code>ProcessInstance</code>) which has to be
 * accomplished by a user or a system.
 *
 *
 */
public interface WorkItem
{

  /**
   * Priority values as returned by getPriority(); a larger number means a higher priority: LOW 0 <
   * MEDIUM 8 < HIGH 16.
   */
  public static final int PRIORITY_HIGH = 16;

  /**
   * PRIORITY_MEDIUM has the value 8, the same as STATE_ACCEPTED, and PRIORITY_HIGH has the value
   * 16, the same as STATE_VOTED. Both sets of values are plain ints, so mixing them up still
   * compiles.
   */
  public static final int PRIORITY_MEDIUM = 8;

  public static final int PRIORITY_LOW = 0;

  /**
   * maximum length of a workitem label.
   */
  public static final int MAX_WORK_ITEM_LABEL_LENGTH = 30;

  /**
   * STATE_COMPLETED is the only negative state. The state values are not contiguous (there is no 0
   * to 2, 9, 10 or 13), so getState() results are compared against these constants rather than
   * checked as a range.
   */
  public static final int STATE_COMPLETED = -1;

  /**
   * States returned by getState(); compare them with ==, since the values carry no ordering.
   */
  public static final int STATE_ACTIVE = 3;
  public static final int STATE_DEACTIVE = 4;
  public static final int STATE_ASSIGNED = 5;
  public static final int STATE_DECLINED = 6;
  public static final int STATE_UNASSIGNED = 7;
  public static final int STATE_ACCEPTED = 8;
  /**
   * STATE_WAITING_FOR_PROCESS (11) and STATE_WAITING_FOR_SUB_PROCESS (12) are distinct values and
   * are tested separately.
   */
  public static final int STATE_WAITING_FOR_PROCESS = 11;
  public static final int STATE_WAITING_FOR_SUB_PROCESS = 12;
  public static final int STATE_SUSPENDED = 14;
  public static final int STATE_READ = 15;
  public static final int STATE_VOTED = 16;
  /**
   * Gets the unique ID of this <code>WorkItem</code>, which is valid within
   * the context of the domain where this work item is stored.
   *
   * @return ID of this <code>WorkItem</code>
   */
  public long getId();

  /**
   * Gets the workitem label or name of this <code>WorkItem</code>.
   *
   * @return workitem label
   */
  public String getName();

  /**
   * Returns the state of current workitem, that can be one of the states:
   * (@see STATE_DEACTIVE,STATE_ACTIVE, STATE_COMPLETED,
   *  STATE_DECLINED, STATE_SUSPENDED, STATE_READ)
   *
   * @return int state of this <code>WorkItem</code>
   * @throws ModelException
   */
  public int getState()throws ModelException;

  /**
   * Gets the identifier of the plan within iFlow where the process instance
   * this <code>WorkItem</code> belongs to is instantaited from.
   *
   * @return iFlow plan identifier
   */

  public String getPlanIdentifier();

  /**
   * Returns the plan name under which this workitem instance is executed, like
   * defined in the designer (plan.setName()).
   *
   * @return Name of the plan this workitem is running for
   */
  public String getPlanName();

  /**
   * Gets the ID of the process instance this <code>WorkItem</code>
   * belongs to, which is unique within the domain where this work item is
   * stored.
   *
   * @return ID of the process instance
   */
  public long getProcessInstanceId();

  /**
   * Gets the name of the process instance this <code>WorkItem</code>
   * belongs to, like defined in the designer (plan.setName()).
   *
   * @return Name of the process instance
   */
  public String getProcessInstanceName();

  /**
   * Gets the title of the process instance this <code>WorkItem</code>
   * belongs to, like defined in the designer (plan.setTitle()).
   *
   * @return Title of the process instance
   */
  public String getProcessInstanceTitle();

  /**
   * Gets the id of the node instance this <code>WorkItem</code>
   * belongs to, which is unique within the context of the process instance
   * this work item belongs to.
   *
   * @return ID of the nodeinstance
   */

  public long getNodeInstanceId();

  /**
   * Gets the description of the process instance this <code>WorkItem</code>
   * belongs to, like defined in the designer (plan.setDesc()).
   *
   * @return Description of the process instance
   */
  public String getProcessInstanceDescription();

  /**
   * Returns the name of the user which is assigned to this <code>WorkItem</code>.
   * One <code>WorkItem</code> can be assigned to only one user at a time.
   * Multiple users can, however, work on one process instance at the same time
   * as their are multiple activities (and so <code>WorkItem</code>s) within
   * a process instance.
   * <p>if workitem is not assigned, null will be returned
   *
   * @return Name of the user this work item is assigned to or
   *         <code>null</code> if unassigned
   */
  public String getAssignee()throws ModelException;

  /**
   * Gets the time when  <code>WorkItem</code> was created.
   *
   * @return Time of the creation as a long
   */
  public long getCreationTime() throws ModelException;

  /**
   * Returns the priority of this <code>WorkItem</code>.
   *
   * @return an <code>int</code> representing the priority of this <code>WorkItem</code>
   */
  public int getPriority() throws ModelException;

  /**
   * Marks this <code>WorkItem</code> as read by this user.
   *
   */
  public void markAsRead() throws ModelException;

  /**
  * Allows to manipulate the control flow by specifying a data item
  * that determines a different follow-up node.
  * If an unkown dataItem is specified or the workitem does not
  * support a choice to be made by the user through a dataItem,
  * an exception will be thrown.
  */
 public void makeChoice(String dataItemName) throws ModelException;

  /**
   * Counterpart of resume(); STATE_SUSPENDED (14) is the state named for a suspended work item.
   */
  public void suspend() throws ModelException;

  /**
   * Counterpart of suspend().
   */
  public void resume() throws ModelException;

  /**
   * Counterpart of decline(); STATE_ACCEPTED (8) and STATE_DECLINED (6) are the state values named
   * for the two outcomes.
   */
  public void accept() throws ModelException;

  /**
   * Counterpart of accept().
   */
  public void decline() throws ModelException;

  /**
   * Record a worktime (in minute) for this <code>WorkItem</code>.
   * @param worktime worktime to be added
   */
  public void recordWorkTime(long worktime) throws ModelException;

  /**
   * Get Due Date
   * @return the due date
   */
  public Date getDueDate() throws ModelException;
} // end WorkItem
