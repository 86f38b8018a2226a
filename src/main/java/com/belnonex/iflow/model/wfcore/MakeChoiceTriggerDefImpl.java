package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.utilities.Util;
import com.belnonex.iflow.common.ErrorMessage;

/**
 * This class represents a model java side representation of a trigger definition object as
 * derived from a MakeChoice action.
 *
 */
public class MakeChoiceTriggerDefImpl extends TriggerDefImpl {

	/**
	 * Constructor
	 */
	MakeChoiceTriggerDefImpl(Node node, long actDefId) throws ModelException {
		super(node, actDefId);
	}

	/**
	 * Check if the trigger type is an activity trigger.
	 * MakeChoice actions always have an activity trigger.
	 *
	 * @return true if the trigger type is an activity trigger, else false.
	 */
	public boolean isActivityTrigger() throws ModelException {
		return true;
	}

	/** 
     * Checks if the trigger is active, based on the trigger state and the
     * state of the plan.
     * 
     * @return true if the trigger is active, else false.
     */
	public boolean isActive() throws ModelException {
		TriggerHelperStruct trigStruct = getMyStruct();
		return (Util.isTriggerActive(trigStruct.state, 1, plan.getState()));
	}

	/**
	 * MakeChoice actions might have a parameter.
	 *
	 * @return number 1
	 */
	public int getActionParamCount() {
		return 1;
	}

	/**
	 * Get the data type of the MakeChoice parameter of this trigger definition.
	 *
	 * @return the type of the MakeChoice parameter
	 */
	public int getActionParamType() throws ModelException {
		return 1;
	}

	/**
	 * Sets the state of this trigger definition.
	 *
	 * @return the previous state
	 */

	public int setState(int state) throws ModelException {

		TriggerHelperStruct trigStruct = getMyStruct();
		
		// Captured before validation and before the struct is changed, so the caller gets the
		// state that was in effect on entry.
		int oldState = trigStruct.state;
		
		// Check for valid range
		if ((state < 0) || (state > 2)) {
			// Only 0, 1 and 2 are accepted. This check runs before any plan-state check, so an
			// out-of-range value is reported even for a deleted plan.
			ModelException me = new ModelException(ErrorMessage.INVALID_TRIGGER_STATE1);
			me.setParam(0, state);
			throw me;
		}

		// For plan state 3 the change is accepted only while at least one process is active. Plan
		// state 4 is reported as a deleted plan and always rejected. Other plan states pass
		// through.
		switch(plan.getState()) {
			case 3 :
            if(getActiveProcessCount() == 0){
            	ModelException me = new ModelException(ErrorMessage.TRIGGER_CHANGE_DISALLOWED_PROCESSES);
            	me.setParam(0, plan.getId());
            	throw me;
            }
				break;
			case 4: {
				ModelException me = new ModelException(ErrorMessage.TRIGGER_CHANGE_DISALLOWED);
				me.setParam(0, "Plan");
				me.setParam(1, "Deleted");
				throw me;
			}
				
		}
		
		// The plan is updated first. If that call throws, the local struct keeps its old state and
		// setMyStruct is not reached.
		plan.setTriggerState(trigStruct.getTriggerDefinitionStruct(), state);
		trigStruct.state = state;
		
		setMyStruct(trigStruct);

		return oldState;
	}
}
