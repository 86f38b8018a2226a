package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.utilities.Util;
import com.belnonex.iflow.common.ErrorMessage;

/** 
 * Class Implementation of a Start Process Trigger Definition.
 * 
 * The trigger state can be changed, restricted by the state of the plan.
 * 
 * @iflow.api
 * @iflow.skip
*/
public class StartProcessTriggerDefImpl extends TriggerDefImpl {
	
	/**
	 * Constructor 
	 * @param _plan parent plan
	 * @param _triggerDefId Trigger Definition ID
	 */
	StartProcessTriggerDefImpl(Plan _plan, long _triggerDefId) throws ModelException
	{
		super(_plan, _triggerDefId);
	}

	public boolean isActivityTrigger() throws ModelException {
		// A start process trigger is never an activity trigger.
		return false;
	}
	
	/**
	 * Set the trigger current dynamic state.
	 * Valid states are 0 to 2; state 1 is rejected for plans in state 2 or 3,
	 * and no state can be set for a plan in state 4.
	 * @iflow.api
	 * @param newState new state
	 * @return int old state                  
	 */
	public int setState(int newState) throws ModelException
	{
		TriggerHelperStruct trigStruct = getMyStruct();
		 int oldState = trigStruct.state;
			 // The range check runs before the plan state checks, so a value such as 5 always
			 // fails with 21042, whatever the plan state.
			 if ((newState < 0) ||
		        newState > 2)
			 {
				ModelException me = new ModelException(ErrorMessage.INVALID_TRIGGER_STATE1);
				me.setParam(0, newState);
				throw me;
			 }
		// the plan state restricts which trigger states may be set
		switch (plan.getState())
		{
		  // Plan states 2 and 3 reject only trigger state 1; states 0 and 2 are still allowed.
		  case 2:
			if (newState == 1)
			{
				ModelException me = new ModelException(ErrorMessage.INVALID_TRIGGER_STATE);
				me.setParam(0,"Active");
				me.setParam(1,"Plan");
				me.setParam(2, "Private");
				throw me;
			}
			break;
		  case 3:
			if (newState == 1)
            {
            	ModelException me = new ModelException(ErrorMessage.INVALID_TRIGGER_STATE);
            	me.setParam(0,"Active");
            	me.setParam(1,"Plan");
            	me.setParam(2, "Obsolete");
            	throw me;
            }
			break;
		  // Plan state 4 rejects every trigger state, including the current one.
		  case 4:
            {
                ModelException me = new ModelException(ErrorMessage.TRIGGER_CHANGE_DISALLOWED);
                me.setParam(0,"Plan");
                me.setParam(1, "Deleted");
                throw me;
            }
		  // Any other plan state places no restriction on the trigger state.
		  default:
		}
		 // The plan is updated before the cached struct. If setTriggerState throws, the struct
		 // keeps the old state.
		 plan.setTriggerState(trigStruct.getTriggerDefinitionStruct(), newState);
		 trigStruct.state = newState;
		 setMyStruct(trigStruct);		 
		 return oldState;
	}

	
	    
	/**
	 * Return true if the trigger is active, depending on its state and the plan state
	 * @iflow.api
	 * @return boolean state       
	 */
	    public boolean isActive ()
	     throws ModelException
	    {
	    	TriggerHelperStruct trigStruct = getMyStruct();
	    	return Util.isTriggerActive(trigStruct.state, 0, plan.getState()) ;
	    }
        
	/**
	   * return the number of action params
	   * @iflow.api
	   * @return int parameters number    
	   */
	  public int getActionParamCount() throws ModelException {
				// There are no action parameters, which matches getActionParamType always
				// throwing.
				return 0;
	   }
				
 	/**
    * Not supported for a start process trigger; always throws
    * @iflow.api
    */
   public int getActionParamType() throws ModelException 
  {
	  ModelException me = new ModelException(ErrorMessage.INVALID_PARAMETER_REQUEST);
      me.setParam(0, "StartProcess");
      throw me;
   }

}
