package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.common.ErrorMessage;

/**
 * The representation of a set of Java actions.<br>
 * A JavaActionSetImpl object may belong to a plan (initialization, commit or procowner action set)
 * or to a node of a plan (role, prologue or epilogue action set).
 * <p>
 * For additional details, see the "wf.model.JavaActionSet" API class.
 *
 * @see com.belnonex.iflow.model.workflow.JavaActionSet
 * @see com.belnonex.iflow.model.workflow.JavaAction
 * @see JavaActionImpl
 * @see com.belnonex.iflow.model.workflow.Node#setRoleJavaActionSet(com.belnonex.iflow.model.workflow.JavaActionSet)
 * @see com.belnonex.iflow.model.workflow.Node#setPrologueJavaActionSet(com.belnonex.iflow.model.workflow.JavaActionSet)
 * @see com.belnonex.iflow.model.workflow.Node#setEpilogueJavaActionSet(com.belnonex.iflow.model.workflow.JavaActionSet)
 * @see com.belnonex.iflow.model.workflow.Plan#setInitJavaActionSet(com.belnonex.iflow.model.workflow.JavaActionSet)
 * @see com.belnonex.iflow.model.workflow.Plan#setProcOwnerRoleJavaActionSet(com.belnonex.iflow.model.workflow.JavaActionSet)
 * @see com.belnonex.iflow.model.workflow.Plan#setCommitJavaActionSet(com.belnonex.iflow.model.workflow.JavaActionSet)
 *
 */
public class JavaActionSetImpl extends JavaActionSet
  implements com.belnonex.iflow.model.workflow.JavaActionSet {

  private Plan _plan = null;    // parent plan
  private long _nodeId = -1;    // parent Node identifier
  private int _actionType = -1; // type of action JAS

  private boolean setAction = false;

  /**
   * Constructs a JavaActionSetImpl object from a common JavaActionSet object.
   *
   * @param commonJas reference to the common JavaActionSet object.
   *
   */
  public JavaActionSetImpl(JavaActionSet commonJas){
     super(commonJas);
  }

  /**
   * Constructs a JavaActionSetImpl object.
   *
   * @param name            name of the newly-constructed object.
   * @param description     description of the newly-constructed object.
   */
  public JavaActionSetImpl(String name, String description){
     super(name, description);
  }

  /**
   * Constructs a JavaActionSetImpl object.
   *
   * @param name            name of the newly-constructed object.
   * @param description     description of the newly-constructed object.
   * @param javaActions array of JavaActions
   *
   * @exception ClassCastException <em>javaActions</em> specified a non-JavaActionImpl object.
   */
  public JavaActionSetImpl(String name, String description, JavaAction[] javaActions){
     super(name, description, (JavaActionImpl[])javaActions);
  }

  /**
   * Constructs a JavaActionSetImpl object.
   */
  public JavaActionSetImpl(){
     super();
  }

  /**
   * Returns the array of the JavaActionImpl objects included in the JavaActionSetImpl object.
   *
   * @return    the array of the JavaActionImpl objects.
   *
   * @see com.belnonex.iflow.model.workflow.JavaAction
   */
  public JavaAction[] getJavaActions(){
     Log.println(2, "JavaActionSetImpl.getJavaActions");

     com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction[] ja = null;
     ja = getJavaActionsArray();

     JavaAction[] jvapi = new JavaAction[ja.length];
     for (int i = 0; i < ja.length; i++){
        jvapi[i] = new JavaActionImpl(ja[i]);
     }

     return jvapi;
  }

  /**
   * Sets the JavaActionImpl objects array to the JavaActionSetImpl object specified by the user.
   *
   * @param javaActions reference to the array of the JavaActionImpl objects.
   */
  public void setJavaActions(com.belnonex.iflow.model.workflow.JavaAction[] javaActions){
     Log.println(2, "JavaActionSetImpl.setJavaActions");

     if (javaActions == null) return;

     // check array
     for (int i = 0; i < javaActions.length; i++){
        if (javaActions[i] == null) return;
     }

     // cast api JA to jvaaction JA
     com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction[] ja = new com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction[javaActions.length];
     for (int i = 0; i < javaActions.length; i++){
        ja[i] = (com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction) javaActions[i];
     }

     // set to array
     super.setJavaActionsArray(ja);

     setAction = true;

     // update in parent plan
     setMyData();
  }

  /**
   * Creates a group of JavaActionImpl objects.
   *
   * @param count number of objects to be created.
   *
   * @return    created group of JavaActionImpl objects, or <code>null</code> if <em>count</em> is out of range.
   *
   * @see com.belnonex.iflow.model.workflow.JavaAction
   */
  public JavaAction[] createJavaActions(int count){
     Log.println(2, "JavaActionSetImpl.createJavaActions");

     if (count < 0 || count > 371){
        return null;
     }

     JavaAction[] jva = new JavaActionImpl[count];
     for (int i = 0; i < count; i++){
        jva[i] = new JavaActionImpl(this);
     }

     // mark as not set
     setAction = false;

     return jva;
  }

//----------------------------------------------------------------
// protected internal methods
//----------------------------------------------------------------

/**
 * This method registers own parent plan.
 *
 * @param plan  reference to Plan object.
 *
 * @see com.belnonex.iflow.model.workflow.Plan
 *
 */
  synchronized void setPlan(Plan plan){
     _plan = plan;
  }

  /**
   * This method registers parent node.
   *
   * @param nodeId node identifier.
   *
   */
  synchronized void setNodeId(long nodeId){
     _nodeId = nodeId;
  }

  /**
   * This method registers the action type.
   *
   * @param type JAS action type.
   *
   */
  synchronized void setType(int type){
     _actionType = type;
  }

  /**
   * This method updates itself in own parent plan.
   * Usually it called from own set'ers.
   *
 */
  private void setMyData(){
     Log.println(2, "JavaActionSetImpl.setMyData");

     try{

        // if not contained - nothing to do
        if (contained()){

           if (_nodeId == -1){          // action defined on the plan

              switch(_actionType){
                 case 0:                // init
                    _plan.setInitJavaActionSet(this);
                    break;

                 case 1:                // commit
                    _plan.setCommitJavaActionSet(this);
                    break;

                 case 2:                // procowner
                    _plan.setProcOwnerRoleJavaActionSet(this);
                    break;

                 default:
                 {
                    // internal error
                    ModelInternalException mie = new ModelInternalException(ErrorMessage.SETJAVAACTIONFAILED);
                    mie.setParam(0, _plan.getId());
                    mie.setParam(1, _nodeId);
                    throw mie;
                 }

              }
           }

           else{  // action defined on a node

              Node node = _plan.getNode(_nodeId);

              switch (_actionType){
                 case 3:            // role
                    node.setRoleJavaActionSet(this);
                    break;

                 case 4:            // prologue
                    node.setPrologueJavaActionSet(this);
                    break;

                 case 5:            // epilogue
                    node.setEpilogueJavaActionSet(this);
                    break;

                 default:
                 {
                    // internal error
                    ModelInternalException mie = new ModelInternalException(ErrorMessage.SETJAVAACTIONFAILED);
                    mie.setParam(0, _plan.getId());
                    mie.setParam(1, _nodeId);
                    throw mie;
                 }
              }
           }
        }

     }catch(Exception e){
        swallowException(e, "setMyData()");
     }
  }

//----------------------------------------------------------------
// private methods
//----------------------------------------------------------------

/**
 * The common exception handling method.
 *
 * @param e exception to be handled.
 *
 * @param methodName the name of the method from which <em>e</em> is thrown.
 *
   */
  private void swallowException(Exception e, String methodName)
  {
	  Log.println(0, "JavaActionSetImpl.swallowException: "+methodName+e);
  }

  /**
   * Identifies whether this JavaActionSet belongs to a plan.
   *
   * @return    <code>true</code> if the parent plan is set, <code>false</code> otherwise.
   *
   * @see com.belnonex.iflow.model.workflow.Plan
   */
  private boolean contained(){
     Log.println(2, "JavaActionSetImpl.contained");

     boolean ret = false;

     if (_plan != null){
        ret = true;
     }

     return ret;
  }

  public boolean isActionSet()
  {
     Log.println(2, "JavaActionSetImpl.isActionSet");
	  return setAction;

  }





	/**
	 * Sets the JavaAction to the JavaActionSet object specified by the user.
	 * <p>
	 * When the given JavaAction has the same name as a JavaAction in the JavaActionSet,
	 * that entry is replaced by the given JavaAction. Otherwise the array is left unchanged.
	 * @param javaAction an instance of an existing JavaAction
	 */
	public void setJavaAction(JavaAction javaAction)
	{
		Log.println(2, "JavaActionSetImpl.setJavaAction");

		//Get its length and the name of the new JavaAction
		int count = javaActions.length;
		String actionName = javaAction.getActionName();

		// replace the first action with the same name
		for (int i = 0; i < count; i++)
		{
			if (actionName.equals(javaActions[i].getActionName()))
			{
				javaActions[i] = (com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction) javaAction;
				break;
			}
		}

		// update in parent plan
		setMyData();
	}
}
