package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.model.workflow.NodeInstance;

import java.awt.Point;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;

/**
 * Complex condition custom node (a condition node whose branches are expressions): its dialog
 * is ComplexCondDlg, on the Decisions or the Action Set tab.
 */
public class UIComplexCondition extends BaseCustomNode {
	public UIComplexCondition(Point p, GraphicalPane inGPane, CustomNodeType nodeType) {
		super(p, inGPane, nodeType);
		JMenuItem actions = new JMenuItem(msgCat.getMsg("Action Set"));
		actions.setActionCommand("Action Set");
		addPopupMenuItem(actions);
		setObjectName(nodeType.getName() + " " + incrementedActivityNumber++);
	}

	protected JDialog createDialog(JFrame parent, WFApp app, String tabName) {
		int tab = "Action Set".equals(tabName) ? 1 : 0;
		if (modelObject instanceof NodeInstance)
			return new ComplexCondDlg(parent, (NodeInstance)modelObject, app, tab);
		return new ComplexCondDlg(parent, getModelNode(), app, tab);
	}
}
