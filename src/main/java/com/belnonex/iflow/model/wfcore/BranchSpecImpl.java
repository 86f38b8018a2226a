package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ConditionSplitBranchInfo;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ConditionSplitDPD;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.BranchSpec;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.common.ErrorMessage;

/****************************************************************
 *
 * The class <code>BranchSpecImpl</code> provides backing for the 
 * interface <code>com.belnonex.iflow.model.workflow.BranchSpec</code>.
 *
 ****************************************************************
 */
public class BranchSpecImpl implements BranchSpec {

	private PlanImpl _plan;

	private long _nodeId;

	private String _arrowLabel;

	private ProcessInstance _pi;

	/**
	 * Constructor
	 *
	 * @param process ProcessInstance to which this branchSpec corresponds.
	 * Process can be null
	 * @param plan Plan to which the branchSpec corresponds
	 * @param nodeId Id of the node to which this branchSpec corresponds
	 * @param arrowLabel arrowLabel of the branchSpec
	 */
	BranchSpecImpl(ProcessInstance process, PlanImpl plan, long nodeId, String arrowLabel) {
		_pi = process;
		_plan = plan;
		_nodeId = nodeId;
		_arrowLabel = arrowLabel;
	}

	/*
	 * Gets the struct that contains information about this branchspec (via its PD on the node)
	 * This struct can be modified and set back to modify branchspec on node
	 *
	 * @return ConditionSplitBranchInfo
	 */
	private ConditionSplitBranchInfo getMyStruct() throws ModelException {
		try {
			// get the definition struct of the node
			ActivityDefinitionStruct nodeStruct = _plan.getNodeStruct(_nodeId);

			// get the private data from this node
			ConditionSplitDPD condSplitDPD;
			condSplitDPD = (ConditionSplitDPD) ConditionSplitDPD
					.convertFromXML(new String(nodeStruct.privateData, "UTF-8"));

			// now find & return the struct corresponding to this branchspec
			ConditionSplitBranchInfo myStruct = condSplitDPD.getBranchInfo(_arrowLabel);
			// This is null when no branch carries _arrowLabel. The public getters and setters then
			// fail with an exception that their catch blocks swallow.
			return myStruct;
		} catch (Exception e) {
			wrapAndThrow(e);
		}
		// wrapAndThrow always throws, so this return only satisfies the compiler.
		return null;
	}

	/*
	 * Changes the info about this branchSpec on the node to the passed modifiedStruct
	 *
	 * @param myModifiedStruct ConditionSplitBranchInfo encapsulates modified information about
	 * the branchspec
	 */
	private void setMyStruct(ConditionSplitBranchInfo myModifiedStruct) throws ModelException {
		try {
			// get the definition struct of the node
			ActivityDefinitionStruct nodeStruct = _plan.getNodeStruct(_nodeId);

			// get the private data from this node
			ConditionSplitDPD condSplitDPD;
			condSplitDPD = (ConditionSplitDPD) ConditionSplitDPD
					.convertFromXML(new String(nodeStruct.privateData, "UTF-8"));

			// now find & modify the struct corresponding to this branchspec
			ConditionSplitBranchInfo myStruct = condSplitDPD.getBranchInfo(_arrowLabel);
			// The lookup key stays _arrowLabel, the label this object was built with. The copied
			// arrowLabel may differ from it, which is how a rename reaches the stored data.
			// setArrowLabel updates _arrowLabel only after the rename has been stored.
			myStruct.arrowLabel = myModifiedStruct.arrowLabel;
			myStruct.comparisionOperandValue = myModifiedStruct.comparisionOperandValue;
			myStruct.comparisionValue = myModifiedStruct.comparisionValue;
			myStruct.isDefault = myModifiedStruct.isDefault;
			condSplitDPD.modifyBranchInfo(myStruct);

			// now that the info about myBranchSpec has changed on private data, transfer the changes
			// to persistence
			String xml = ConditionSplitDPD.convertToXML(condSplitDPD);
			nodeStruct.privateData = xml.getBytes("UTF-8");
			// Only a spec bound to a process instance pushes the node struct through the proxy.
			// Otherwise only the struct returned by the plan receives the new bytes.
			if (_pi != null) {
				ProcessInstanceProxy piProxy = ((ProcessInstanceImpl) _pi).getProxy();
				piProxy.modifyActivity(nodeStruct);
			}
		} catch (Exception e) {
			wrapAndThrow(e);
		}
	}

	/**
	 * Converts expection to a ModelInternalException and throws it
	 * @param e Exception or one of its subclasses
	 */
	private static void wrapAndThrow(Exception e) throws ModelInternalException {
		// ModelInternalException passes through unchanged. ModelException and IflowException are
		// wrapped. Anything else is wrapped with code 18350 and an empty parameter.
		ModelInternalException newEx = null;
		if (e instanceof ModelInternalException) {
			newEx = (ModelInternalException) e;
		} else if (e instanceof ModelException) {
			newEx = new ModelInternalException(e);
		} else if (e instanceof IflowException) {
			newEx = new ModelInternalException(e);
		} else {
			newEx = new ModelInternalException(e, ErrorMessage.COMMUNICATION_TO_SERVER_FAILED, "");
		}
		throw newEx;
	}

	/**
	 * Prints a debug message in case of swallowed exceptions
	 */
	private void swallowException(Exception e) {
		Log.println(0, "BranchSpecImpl.swallowException (nodeId=" + _nodeId + ",arrowLabel=" + _arrowLabel + ") : " + e);
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.BranchSpec#getArrowLabel()
	 */
	public String getArrowLabel() {
		return (_arrowLabel);
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.BranchSpec#getComparisonOperator()
	 */
	public int getComparisonOperator() {
		// Any failure, including a missing branch, yields 0. A caller cannot tell this apart from
		// a stored operator 0. getValue and isDefault fall back to null and false in the same way.
		try {
			return (getMyStruct().comparisionOperandValue);
		} catch (Exception e) {
			swallowException(e);
		}
		return 0;
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.BranchSpec#getValue()
	 */
	public String getValue() {
		try {
			return (String) (getMyStruct().comparisionValue);
		} catch (Exception e) {
			swallowException(e);
		}
		return null;
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.BranchSpec#isDefault()
	 */
	public boolean isDefault() {
		try {
			return getMyStruct().isDefault;
		} catch (Exception e) {
			swallowException(e);
		}
		return false;
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.BranchSpec#setArrowLabel(java.lang.String)
	 */
	public void setArrowLabel(String label) {
		try {
			// sane checks
			if (!_plan.isInEditMode()) {
				throw new ModelInternalException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
			}
			if (label == null)
				return;
			// A label longer than 30 characters is cut to its first 30. For example, a
			// 35-character label keeps characters 0 to 29.
			if (label.length() > 30) {
				label = label.substring(0, 30);
			}

			// get the struct corresponding to this branchSpec
			// change the label and set it back
			ConditionSplitBranchInfo myStruct = getMyStruct();
			myStruct.arrowLabel = label;
			setMyStruct(myStruct);
			_arrowLabel = label;
		} catch (Exception e) {
			swallowException(e);
		}
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.BranchSpec#setComparisonOperator(int)
	 */
	public void setComparisonOperator(int op) {
		try {
			// sane checks
			if (!_plan.isInEditMode()) {
				throw new ModelInternalException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
			}
			// Only operators 0 through 5 are accepted. Any other value is ignored without a log
			// entry.
			if (op != 0 && op != 4 && op != 5
					&& op != 2 && op != 3 && op != 1)
				return;

			// get the struct corresponding to this branchSpec
			// change the operator and set it back
			ConditionSplitBranchInfo myStruct = getMyStruct();
			myStruct.comparisionOperandValue = op;
			setMyStruct(myStruct);
		} catch (Exception e) {
			swallowException(e);
		}
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.BranchSpec#setValue(java.lang.String)
	 */
	public void setValue(String value) {
		try {
			// sane checks
			if (value == null)
				return;
			if (!_plan.isInEditMode()) {
				throw new ModelInternalException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
			}

			// get the struct corresponding to this branchSpec
			// change the value and set it back
			ConditionSplitBranchInfo myStruct = getMyStruct();
			myStruct.comparisionValue = value;
			setMyStruct(myStruct);
		} catch (Exception e) {
			swallowException(e);
		}
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.BranchSpec#setDefault(boolean)
	 */
	public void setDefault(boolean isDefault) {
		try {
			// sane checks
			if (!_plan.isInEditMode()) {
				throw new ModelInternalException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
			}

			// get the struct corresponding to this branchSpec
			// change the default info and set it back
			ConditionSplitBranchInfo myStruct = getMyStruct();
			myStruct.isDefault = isDefault;
			setMyStruct(myStruct);
		} catch (Exception e) {
			swallowException(e);
		}
	}
}
