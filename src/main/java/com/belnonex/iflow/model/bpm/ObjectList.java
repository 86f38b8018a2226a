package com.belnonex.iflow.model.bpm;

import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.ProcessInstance;

/**
 *  <code>ObjectList</code> contain a list of WorkItem or ProcessInstance.
 */
public interface ObjectList
{

  /**
  * returns true if there are more list items
  *@return boolean
  *@throws ModelException
  */
  public boolean hasNext() throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Returns the next workitem in the objectlist.
   * If the last object in the list is reached returns null.
   *@return WorkItem
   *@throws ModelException
  */
  public com.belnonex.iflow.model.bpm.WorkItem nextWorkItem() throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Returns the next processinstance in the objectlist.
   * If the last object in the list is reached returns null.
   *@return ProcessInstance
   *@throws ModelException
  */
  public ProcessInstance nextProcessInstance() throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Returns the next definition in the objectlist.
   * If the last object in the list is reached returns null.
   *@return Plan - the next definition
   *@throws ModelException
  */

  public com.belnonex.iflow.model.workflow.Plan nextPlan() throws com.belnonex.iflow.model.util.ModelException;

  /**
   * Destroys the list on client side.
  */
  public void closeList();

  /**
    * Add a list-listener
    * @param listener
    * @exception ModelException
   */
  public void addListener(WFObjectListListener listener) throws ModelException;

  /**
   * Remove the list-listener
   * @param listener
   * @exception ModelException
   */
  public void removeListener(WFObjectListListener listener) throws ModelException;

} // end ObjectList
