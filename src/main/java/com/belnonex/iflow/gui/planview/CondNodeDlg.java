/*
 * Sets up the condition-node property dialog for either a plan node or a running node instance.
 * Each constructor hands the frame, node, tab number and app to NodesDlg, then sets the localized
 * title and a NodeModel built from that node.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;

import javax.swing.JFrame;

/**
 * NodesDlg for a condition node: its title and the node's model.
 */
public class CondNodeDlg extends NodesDlg {
	public CondNodeDlg(JFrame frame, Node node, WFApp app) {
		// Delegates with tab 0.
		this(frame, node, 0, app);
	}

	public CondNodeDlg(JFrame frame, Node node, int tab, WFApp app) {
		super(frame, node, tab, app);
		setTitle(new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings").getMsg("Condition Node Properties"));
		setModel(new NodeModel(node));
	}

	public CondNodeDlg(JFrame frame, NodeInstance node, int tab, WFApp app) {
		super(frame, node, tab, app);
		setTitle(new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings").getMsg("Condition Node Properties"));
		setModel(new NodeModel(node));
	}
}
