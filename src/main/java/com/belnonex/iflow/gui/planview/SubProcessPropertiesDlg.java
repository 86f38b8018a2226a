package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Properties of a sub-process, chained-process or remote sub-process node: General,
 * User-defined Attributes, Script, the process it runs (by name, or by URI for a remote one)
 * and Action Set.
 */
public class SubProcessPropertiesDlg extends PropertiesTabDlg {
	private Node node;
	private Plan plan;
	private ProcessInstance pi;

	public SubProcessPropertiesDlg(JFrame frame, Node node, WFApp wfApp) {
		this(frame, node, wfApp, 0);
	}

	public SubProcessPropertiesDlg(JFrame frame, NodeInstance node, WFApp wfApp) {
		this(frame, node, wfApp, 0);
	}

	public SubProcessPropertiesDlg(JFrame frame, Node node, GraphicalPane pane, int tab) {
		this(frame, node, pane.getParentApplet(), tab);
	}

	public SubProcessPropertiesDlg(JFrame frame, NodeInstance node, GraphicalPane pane, int tab) {
		this(frame, (Node)node, pane.getParentApplet(), tab);
	}

	private SubProcessPropertiesDlg(JFrame frame, final Node node, final WFApp wfApp, int tab) {
		super(frame, wfApp, "SUBPROCESS_NODE_PROPERTIES_KEY");
		this.node = node;
		this.plan = node instanceof NodeInstance ? null : node.getPlan();
		if (node instanceof NodeInstance) {
			try {
				pi = ((NodeInstance)node).getProcessInstance();
			} catch (ModelException e) {
				Log.println(0, "SubProcessPropertiesDlg: " + e);
				WindowUtil.errDlg(ErrorMessage.GET_PROCESS_INSTANCE_FAILED, e);
			}
		}
		addTab(null, "General", new TabFactory() {
			PropertiesDefaultPanel p;
			Component create() {
				p = pi != null ? new PropertiesDefaultPanel(frame(), pi, (NodeInstance)node) : new PropertiesDefaultPanel(frame(), plan, node);
				p.setWFElementName(node.getName());
				p.setDesc(node.getDesc());
				return p;
			}
			public void apply() { p.applyChanges(); }
		});
		addTab(null, "User-defined Attributes", new TabFactory() {
			TemplateElementViewer p;
			Component create() throws Exception {
				p = pi != null ? new TemplateElementViewer(pi) : new TemplateElementViewer(plan, wfApp.getWFSession());
				return p;
			}
			public void apply() { p.applyChanges(); }
		});
		addTab(null, "Script", new TabFactory() {
			ActivityScriptsPanel p;
			Component create() {
				p = pi != null ? new ActivityScriptsPanel(frame(), pi, (NodeInstance)node, wfApp.getDocRepository())
						: new ActivityScriptsPanel(frame(), plan, node, wfApp.getDocRepository());
				return p;
			}
			public void apply() { p.applyChanges(); }
		});
		addTab(null, "Data Mapping", new TabFactory() {
			JTextField field;
			Component create() throws Exception {
				field = new JTextField(subProcess(), 30);
				JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
				p.add(new JLabel(msgCat.getMsg(node.getType() == Node.TYPE_REMOTE_SUB_PROCESS ? "Process URI" : "Process Name")));
				p.add(field);
				JPanel outer = new JPanel(new BorderLayout());
				outer.add(p, BorderLayout.NORTH);
				return outer;
			}
			public void apply() throws Exception { setSubProcess(field.getText().trim()); }
		});
		addTab(null, "Action Set", new TabFactory() {
			ActivityActionSetPanel p;
			Component create() {
				p = new ActivityActionSetPanel(frame(), wfApp, node.getPlan(), node);
				return p;
			}
			public void apply() { p.applyChanges(); }
		});
		buildUI(null);
		selectTab(tab);
	}

	/**
	 * The process the node runs: a chained node's plan name, a remote node's URI, a sub-process
	 * node's plan name.
	 */
	private String subProcess() throws ModelException {
		String s;
		if (node.getType() == Node.TYPE_CHAINED_PROCESS)
			s = node.getChainedPlanName();
		else if (node.getType() == Node.TYPE_REMOTE_SUB_PROCESS)
			s = node.getSubPlanURI();
		else
			s = node.getSubPlanName();
		return s == null ? "" : s;
	}

	private void setSubProcess(String s) throws ModelException {
		if (s.equals(subProcess()))
			return;
		if (node.getType() == Node.TYPE_CHAINED_PROCESS)
			node.setChainedPlanName(s);
		else if (node.getType() == Node.TYPE_REMOTE_SUB_PROCESS)
			node.setSubPlanURI(s);
		else
			node.setSubPlanName(s);
	}

	JFrame frame() {
		return frame;
	}

	boolean isEditable() {
		return plan != null ? plan.isInEditMode() : pi != null && pi.isInStructuralEditMode();
	}
}
