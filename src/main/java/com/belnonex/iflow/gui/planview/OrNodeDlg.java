/*
 * Opens the NodesDlg property dialog for an OR node, either a plan node or a node instance, with
 * the localized OR title and a NodeModel over that node.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;

import javax.swing.JFrame;

/**
 * NodesDlg for an OR node: its title and the node's model.
 */
public class OrNodeDlg extends NodesDlg {
	public OrNodeDlg(JFrame frame, Node node, WFApp app) {
		// Without a tab argument, tab 0 is passed.
		this(frame, node, 0, app);
	}

	public OrNodeDlg(JFrame frame, Node node, int tab, WFApp app) {
		super(frame, node, tab, app);
		setTitle(new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings").getMsg("OR Node Properties"));
		setModel(new NodeModel(node));
	}

	public OrNodeDlg(JFrame frame, NodeInstance node, int tab, WFApp app) {
		super(frame, node, tab, app);
		setTitle(new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings").getMsg("OR Node Properties"));
		// NodeModel takes a Node, so the instance is read through the same Node getters as a plan
		// node.
		setModel(new NodeModel(node));
	}
}
