package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ConditionSplitBranchInfo;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ConditionSplitDPD;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.BranchSpec;
import com.belnonex.iflow.model.workflow.ConditionSpec;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Vector;

/**
 * This class provides backing for the interface
 * {@link com.belnonex.iflow.model.workflow.ConditionSpec ConditionSpec}.
 */
public class ConditionSpecImpl implements ConditionSpec {

	/**
	 * This is a pointer to the plan instance this condition belongs to.
	 */
	private PlanImpl _plan;

	/**
	 * This is the id of the node this condition belongs to.
	 */
	private long _nodeId;
	
	/**
	 * This is the process instance if this (node,plan) combination
	 * corresponds to a runtime execution
	 */
	private ProcessInstance _pi;

	/**
	 * Constructor
	 * @param plan The pointer to <code>Plan</code> instance this object belongs to.
	 * @param nodeId The id of the node this object belongs to.
	 */
	ConditionSpecImpl(PlanImpl plan, long nodeId) {
		// _pi stays null here, so changes made through this spec never call modifyActivity.
		_plan = plan;
		_nodeId = nodeId;
	}

	/**
	 * Constructor
	 * @param process The process instance to which this conditionSpec corresponds.
	 * The PI can be null.
	 * @param plan The pointer to <code>Plan</code> instance this object belongs to.
	 * @param nodeId The id of the node this object belongs to.
	 */
	ConditionSpecImpl(ProcessInstance process, PlanImpl plan, long nodeId) {
		_pi = process;
		_plan = plan;
		_nodeId = nodeId;
	}

	private ConditionSplitDPD getMyStruct() throws ModelException {
		Log.println(2, "ConditionSpecImpl.getMyStruct");

		// get the definition struct of the node
		ConditionSplitDPD privateData = null;
		try {
			ActivityDefinitionStruct nodeStruct = _plan.getNodeStruct(_nodeId);

			// get the private data from this node
			byte[] pd = nodeStruct.privateData;
			// Empty private data means the node has no condition yet. It reads as a new
			// ConditionSplitDPD with no attribute and no branches rather than failing to parse.
			if (pd.length > 0) {
				privateData = (ConditionSplitDPD) ConditionSplitDPD
					.convertFromXML(new String(nodeStruct.privateData,"UTF-8"));
			} else {
				privateData = new ConditionSplitDPD();
			}
		} catch (Exception e) {
			// Every read failure, including a missing node struct, is reported as 18087 with the
			// cause attached.
			ModelInternalException sof = new ModelInternalException(ErrorMessage.CONVERT_FROM_BYTE_ARRAY_FAILED,e);
			Log.println(0, "ConditionSpecImpl.getMyStruct: " + sof);
			throw sof;
		}

		// A null result from the XML conversion is reported separately as 18071.
		if (privateData == null) {
			ModelInternalException sof = new ModelInternalException(ErrorMessage.GET_CONDITION_SPEC_FAILED);
			Log.println(0, "ConditionSpecImpl.getMyStruct: " + sof);
			throw sof;
		}
		return privateData;
	}

	private void setMyStruct(ConditionSplitDPD myStruct) throws ModelException {
		Log.println(2, "ConditionSpecImpl.setMyStruct");
		try {
			// get the definition struct of the node
			ActivityDefinitionStruct nodeStruct = _plan.getNodeStruct(_nodeId);
			// store the struct as private data of this node
			String xml = ConditionSplitDPD.convertToXML(myStruct);
			nodeStruct.privateData = xml.getBytes("UTF-8");
			// Persistence through the proxy happens only with a process instance. The two-argument
			// constructor leaves _pi null, so those specs only update the node struct.
			if (_pi != null) {
				ProcessInstanceProxy piProxy = ((ProcessInstanceImpl) _pi).getProxy();
				piProxy.modifyActivity(nodeStruct);
			}
		} catch (Exception e) {
			wrapAndThrow(e);
		}
	}

	/**
	 * Converts an Exception object to a ModelInternalException and throws it
	 * @param e Exception object to convert or of its subclass
	 * @throws ModelInternalException The converted exception
	 */
	private static void wrapAndThrow(Exception e) throws ModelInternalException {
		ModelInternalException newEx = null;
		if (e instanceof ModelInternalException) {
			newEx = (ModelInternalException) e;
		} else if (e instanceof ModelException) {
			newEx = new ModelInternalException(e);
		} else if (e instanceof IflowException) {
			newEx = new ModelInternalException(e);
		} else {
			newEx = new ModelInternalException(e,ErrorMessage.COMMUNICATION_TO_SERVER_FAILED,"");
		}
		throw newEx;
	}

	private void swallowException(Exception e) {
		Log.println(0,
				"ConditionSpecImpl.swallowException: " + _nodeId + "): " + e);
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.ConditionSpec#getConditionAttribute()
	 */
	public String getConditionAttribute() {
		Log.println(2, "ConditionSpecImpl.getConditionAttribute");
		try {
			return getMyStruct().getConditionAttribute();
		} catch (Exception e) {
			swallowException(e);
			// On failure the attribute reads as null, the same as when no attribute is set.
			return null;
		}
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.ConditionSpec#setConditionAttribute(java.lang.String)
	 */
	public void setConditionAttribute(String attributeName) {
		Log.println(2, "ConditionSpecImpl.setConditionAttribute");

		try {
			// some sanity checks
			if (!_plan.isInEditMode()) {
				ModelInternalException sof = new ModelInternalException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
				Log.println(0, "ConditionSpecImpl.setConditionAttribute: " + sof);
				throw sof;
			}
			if (attributeName == null)
				return;
			// An attribute name longer than 64 characters is cut to its first 64 before it is
			// stored.
			if (attributeName.length() > 64) {
				attributeName = attributeName.substring(0, 64);
			}

			// get the struct corresponding to this conditionspec
			// and set the attribute name in it. Set the conditionspec
			// back with the new attribute.
			ConditionSplitDPD myStruct = getMyStruct();
			myStruct.setConditionAttribute(attributeName);
			setMyStruct(myStruct);
		} catch (Exception e) {
			swallowException(e);
		}
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.ConditionSpec#getEvalOrder()
	 */
	public BranchSpec[] getEvalOrder() {
		Log.println(2, "ConditionSpecImpl.getEvalOrder");
		// The evaluation order is the order in which branch infos are stored in the private data.
		return getBranchSpecs();
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.ConditionSpec#getBranchSpecs()
	 */
	public BranchSpec[] getBranchSpecs() {
		Log.println(2, "ConditionSpecImpl.getBranchSpecs");

		try {
			ConditionSplitDPD myStruct = getMyStruct();
			Vector bsVector = myStruct.getAllBranchInfos();
			int length = bsVector.size();
			BranchSpec[] bsArray = new BranchSpec[length];
			for (int i = 0; i < length; i++) {
				ConditionSplitBranchInfo branchInfo = (ConditionSplitBranchInfo) bsVector
						.elementAt(i);
				// Each BranchSpecImpl keeps only the label and rereads the private data on every
				// call, so it sees later changes to its branch.
				bsArray[i] = new BranchSpecImpl(_pi, _plan, _nodeId, branchInfo.arrowLabel);
			}
			return bsArray;
		} catch (Exception e) {
			swallowException(e);
			// On failure this returns null, not an empty array.
			return null;
		}
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.ConditionSpec#getBranchSpec(java.lang.String)
	 */
	public BranchSpec getBranchSpec(String arrowLabel) throws ModelInternalException {
		Log.println(2, "ConditionSpecImpl.getBranchSpec");

		// sane checks
		if (arrowLabel == null) {
			// A null label is rejected before the try, so it reaches the caller directly. Lookup
			// failures below are rethrown through wrapAndThrow.
			throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
		}
		try {
			// getMyStruct gets a struct corresponding to this condition spec
			// Get the corresponding BranchSpec by passing the corresponding
			// struct
			ConditionSplitDPD myStruct = getMyStruct();
			ConditionSplitBranchInfo branchInfo = myStruct
					.getBranchInfo(arrowLabel);
			if (branchInfo == null) {
				ModelInternalException sof = new ModelInternalException(ErrorMessage.BRANCHSPEC_NOT_FOUND, arrowLabel);
				Log.println(0, "ConditionSpecImpl.getBranchSpec: " + sof);
				throw sof;
			}
			return new BranchSpecImpl(_pi,_plan, _nodeId, branchInfo.arrowLabel);
		} catch (Exception e) {
			wrapAndThrow(e);
			return null;
		}
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.ConditionSpec#addBranchSpec(java.lang.String,
	 *      int, java.lang.String, boolean)
	 */
	public BranchSpec addBranchSpec(String arrowLabel, int op, String value, boolean isDefault) {
		Log.println(2, "ConditionSpecImpl.addBranchSpec");
		try {
			// some sanity checks
			if (!_plan.isInEditMode()) {
				ModelInternalException sof = new ModelInternalException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
				Log.println(0, "ConditionSpecImpl.addBranchSpec: " + sof);
				throw sof;
			}

			// try to get the branch corresponding to arrowLabel
			ConditionSplitDPD myStruct = getMyStruct();
			ConditionSplitBranchInfo branchInfo = myStruct.getBranchInfo(arrowLabel);
			// An existing branch with this label is left as stored. The returned spec then shows
			// the stored op, value and default, not the arguments passed in.
			if (branchInfo == null) {
				// this branch doesn't exist. So, add it to myStruct and save
				// privatedata
				myStruct.addBranchInfo(arrowLabel,isDefault,op,value);
				setMyStruct(myStruct);
			}

			// Now return a branch corresponding to arrowLabel
			return new BranchSpecImpl(_pi,_plan, _nodeId, arrowLabel);
		} catch (Exception e) {
			swallowException(e);
		}
		return null;
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.ConditionSpec#removeBranchSpec(java.lang.String)
	 */
	public void removeBranchSpec(String arrowLabel) throws ModelInternalException {
		Log.println(2, "ConditionSpecImpl.removeBranchSpec");
		try {
			// some sanity checks
			if (!_plan.isInEditMode()) {
				ModelInternalException sof = new ModelInternalException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
				Log.println(0, "ConditionSpecImpl.removeBranchSpec: " + sof);
				throw sof;
			}
			if (arrowLabel == null) {
				ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
				Log.println(0, "ConditionSpecImpl.removeBranchSpec: " + sof);
				throw sof;
			}
			// The label must name an outgoing arrow of the node, or the call fails with 19508. A
			// branch absent from the private data is then simply skipped.
			Node node = _plan.getNode(_nodeId);
			Arrow[] outgoingArrows = node.getOutgoingArrows();
			boolean found = false;
			for (int i = 0; i < outgoingArrows.length; i++) {
				if (outgoingArrows[i].getName().equals(arrowLabel)) {
					found = true;
					break;
				}
			}
			if (found == false) {
				ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
				Log.println(0, "ConditionSpecImpl.removeBranchSpec: " + sof);
				throw sof;
			}

			// get the struct corresponding to your conditionspec
			// delete the branchSpec &, set the conditionspec back
			ConditionSplitDPD myStruct = getMyStruct();
			ConditionSplitBranchInfo branchInfo = myStruct
					.getBranchInfo(arrowLabel);
			// If the branch isn't there in the first place, no need to
			// delete it.
			if (branchInfo != null) {
				myStruct.deleteBranchInfo(arrowLabel);
				setMyStruct(myStruct);
			}
		} catch (Exception e) {
			wrapAndThrow(e);
		}
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.ConditionSpec#setCondBranchSpecInfo(java.lang.String,
	 *      int, java.lang.String, boolean)
	 */
	public void setCondBranchSpecInfo(String arrowLabel, int op, String value, boolean isDefault)
			throws ModelInternalException {
		Log.println(2, "ConditionSpecImpl.setCondBranchSpecInfo");

		// some sanity checks
		if (arrowLabel == null) {
			ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
			Log.println(0, "ConditionSpecImpl.setCondBranchSpecInfo: " + sof);
			throw sof;
		}
		// A label over 30 characters is rejected here with its name, value and limit as
		// parameters. BranchSpecImpl.setArrowLabel truncates instead.
		if (arrowLabel.length() > Arrow.MAX_ARROW_NAME_LENGTH) {
			ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
			sof.setParam(0, "Arrow name");
			sof.setParam(1, arrowLabel);
			sof.setParam(2, Integer.toString(Arrow.MAX_ARROW_NAME_LENGTH));
			Log.println(0, "ConditionSpecImpl.setCondBranchSpecInfo: " + sof);
			throw sof;
		}
		if (op != 0 && op != 4 && op != 5
				&& op != 2 && op != 3 && op != 1) {
			ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
			Log.println(0, "ConditionSpecImpl.setCondBranchSpecInfo: " + sof);
			throw sof;
		}
		if (value == null) {
			throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
		}

		try {
			if (!_plan.isInEditMode()) {
				ModelInternalException sof = new ModelInternalException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
				Log.println(0, "ConditionSpecImpl.setCondBranchSpecInfo: " + sof);
				throw sof;
			}

			// get the struct corresponding to this conditionSpec and set the
			// branchInfo.
			ConditionSplitDPD myStruct = getMyStruct();
			ConditionSplitBranchInfo branchInfo = myStruct
					.getBranchInfo(arrowLabel);
			// we can set info about only the branches that already are part
			// of this conditionspec
			if (branchInfo != null) {
				// Change the branch with new information
				branchInfo.comparisionOperandValue = op;
				branchInfo.comparisionValue = value;
				branchInfo.isDefault = isDefault;

				myStruct.modifyBranchInfo(branchInfo);
				setMyStruct(myStruct);
			}
		} catch (Exception e) {
			wrapAndThrow(e);
		}
	}

	/**
	 * @see com.belnonex.iflow.model.workflow.ConditionSpec#setEvalOrder(com.belnonex.iflow.model.workflow.BranchSpec[])
	 */
	public void setEvalOrder(BranchSpec[] order) {
		Log.println(2, "ConditionSpecImpl.setEvalOrder");
		try {
			// check for the enviroment and the sanity of the input
			if (!_plan.isInEditMode()) {
				ModelInternalException sof = new ModelInternalException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
				Log.println(0, "ConditionSpecImpl.setEvalOrder: " + sof);
				throw sof;
			}
			if (order == null) {
				ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
				Log.println(0, "ConditionSpecImpl.setEvalOrder: " + sof);
				throw sof;
			}
			for (int i = 0; i < order.length; i++) {
				if (order[i] == null) {
					ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
					Log.println(0, "ConditionSpecImpl.setEvalOrder: " + sof);
					throw sof;
				}
			}

			boolean found = false;
			Node node = _plan.getNode(_nodeId);
			Arrow[] outgoingArrows = node.getOutgoingArrows();
			// Together with the loop below, this makes order cover every outgoing arrow exactly
			// once when arrow names are unique. For arrows A, B, C, the order [A, A, B] fails
			// because C is never found.
			if (order.length != outgoingArrows.length) {
				ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
				Log.println(0, "ConditionSpecImpl.setEvalOrder: " + sof);
				throw sof;
			}
			for (int i = 0; i < outgoingArrows.length; i++) {
				found = false;
				for (int j = 0; j < order.length; j++) {
					if (outgoingArrows[i].getName().equals(order[j].getArrowLabel())) {
						found = true;
						break;
					}
				}
				if (found == false) {
					ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
					Log.println(0, "ConditionSpecImpl.setEvalOrder: " + sof);
					throw sof;
				}
			}

			// get the struct of this conditionspec,
			// set end clear out all its branchSpecs.
			// Now set branchSpecs passed in thru the input parameter.

			// get the struct corresponding to this conditionSpec
			ConditionSplitDPD myStruct = getMyStruct();

			// delete all the existing branchinfos to clear out the existing
			// branchinfos
			Vector bsVector = myStruct.getAllBranchInfos();
			int length = bsVector.size();
			for (int i = 0; i < length; i++) {
				ConditionSplitBranchInfo branchInfo = (ConditionSplitBranchInfo) bsVector
						.elementAt(i);
				myStruct.deleteBranchInfo(branchInfo.arrowLabel);
			}

			// now add the passed branchinfos to the struct
			BranchSpec bs = null;
			length = order.length;
			for (int i = 0; i < length; i++) {
				bs = order[i];
				myStruct.addBranchInfo(bs.getArrowLabel(), bs.isDefault(), bs
						.getComparisonOperator(), bs.getValue());
			}

			// set the condspec struct back on persistence store
			setMyStruct(myStruct);
		} catch (Exception e) {
			swallowException(e);
		}
	}

	/*
	 * Renames the branch oldLabel to newLabel in the private data of the node
	 *
	 * @param oldLabel current arrow label of the branch
	 * @param newLabel new arrow label of the branch
	 */
	void modifyBranchSpec(String oldLabel, String newLabel) {
		Log.println(2, "ConditionSpecImpl.modifyBranchSpec");

		try {
			ConditionSplitDPD myStruct = getMyStruct();
			ConditionSplitBranchInfo branchInfo = myStruct
					.getBranchInfo(oldLabel);
			if (branchInfo != null) {
				// The new label comes first in this call. When oldLabel has no branch, nothing is
				// stored.
				myStruct.modifyBranchName(newLabel,oldLabel);
				setMyStruct(myStruct);
			}
		} catch (Exception e) {
			swallowException(e);
		}
	}
}
