package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.Node;

/**
 * The values NodesDlg edits for an AND, OR or condition node: name, description and the script
 * the node runs (its epilogue script), plus the notification flag and address the dialog shows.
 * saveChanges writes name, description and script to the node.
 */
public class NodeModel {
	protected Node node;
	private String propName;
	private String propDesc;
	private String script;
	private boolean notification;
	private String address = "";

	public NodeModel(Node node) {
		this.node = node;
		propName = node.getName();
		propDesc = node.getDesc() == null ? "" : node.getDesc();
		try {
			script = node.supportEpilogueScript() ? node.getEpilogueScript() : "";
		} catch (ModelInternalException e) {
			script = "";
		}
		if (script == null)
			script = "";
	}

	public String getPropName() { return propName; }
	public void setPropName(String name) { propName = name; }
	public String getPropDesc() { return propDesc; }
	public void setPropDesc(String desc) { propDesc = desc; }
	public String getScript() { return script; }
	public void setScript(String script) { this.script = script; }
	public boolean getNotification() { return notification; }
	public void setNotification(boolean notification) { this.notification = notification; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }

	/**
	 * Writes the changed values to the node.
	 */
	public void saveChanges() throws ModelInternalException {
		if (!propName.equals(node.getName()))
			node.setName(propName);
		if (!propDesc.equals(node.getDesc() == null ? "" : node.getDesc()))
			node.setDesc(propDesc);
		if (node.supportEpilogueScript() && !script.equals(node.getEpilogueScript() == null ? "" : node.getEpilogueScript()))
			node.setEpilogueScript(script);
	}
}
