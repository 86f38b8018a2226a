package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.BranchSpec;
import com.belnonex.iflow.model.workflow.ConditionSpec;
import com.belnonex.iflow.model.workflow.Node;

import java.util.Vector;

/**
 * The data a complex condition node is edited through: its branches (one per outgoing arrow,
 * from its condition spec), the UDA the branches compare, and its prologue script, which
 * computes that UDA.
 */
public class CondNodeModel {
	private Node node;
	private Vector branchInfo = new Vector();
	private String prolog;
	private String attribute;

	public CondNodeModel(Node node) {
		this.node = node;
		try {
			ConditionSpec spec = node.getConditionSpec();
			BranchSpec[] specs = spec == null ? null : spec.getBranchSpecs();
			if (spec != null)
				attribute = spec.getConditionAttribute();
			if (specs != null && specs.length > 0) {
				for (int i = 0; i < specs.length; i++) {
					BranchInfo bi = new BranchInfo();
					bi.setArrowLabel(specs[i].getArrowLabel());
					bi.setComparisonOperator(specs[i].getComparisonOperator());
					bi.setValue(specs[i].getValue());
					bi.setDefault(specs[i].isDefault());
					branchInfo.addElement(bi);
				}
			} else {
				Arrow[] out = node.getOutgoingArrows();
				for (int i = 0; out != null && i < out.length; i++) {
					BranchInfo bi = new BranchInfo();
					bi.setArrowLabel(out[i].getName());
					bi.setValue(out[i].getName());
					branchInfo.addElement(bi);
				}
			}
			prolog = node.getPrologueScript();
		} catch (ModelInternalException e) {
			Log.println(0, "CondNodeModel: " + e);
		}
		if (prolog == null)
			prolog = "";
	}

	public Vector getBranchInfo() { return branchInfo; }
	public void setBranchInfo(Vector branchInfo) { this.branchInfo = branchInfo; }
	public String getProlog() { return prolog; }
	public void setProlog(String prolog) { this.prolog = prolog; }
	public void setAttribute(String attribute) { this.attribute = attribute; }

	/**
	 * Writes the attribute, the branches and the script to the node. Returns -1, or the index of
	 * the first branch without an arrow label (nothing is written then).
	 */
	public int saveModelData() throws ModelInternalException {
		for (int i = 0; i < branchInfo.size(); i++) {
			String label = ((BranchInfo)branchInfo.elementAt(i)).getArrowLabel();
			if (label == null || label.trim().length() == 0)
				return i;
		}
		ConditionSpec spec = node.getConditionSpec();
		spec.setConditionAttribute(attribute);
		for (int i = 0; i < branchInfo.size(); i++) {
			BranchInfo bi = (BranchInfo)branchInfo.elementAt(i);
			spec.setCondBranchSpecInfo(bi.getArrowLabel(), bi.getComparisonOperator(), bi.getValue(), bi.isDefault());
		}
		node.setConditionSpec(spec);
		node.setPrologueScript(prolog);
		return -1;
	}
}
