package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;

import java.awt.Point;
import java.awt.Shape;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * A condition node: a diamond whose outgoing arrows are chosen by its condition.
 */
public class UICondition extends BaseTerminal {
	private static final int[] DX = {0, SIZE / 2 + 4, 0, -SIZE / 2 - 4};
	private static final int[] DY = {-SIZE / 2 - 4, 0, SIZE / 2 + 4, 0};

	private boolean complex;

	/**
	 * The constructor GVPane looks up by reflection when it draws a stored plan.
	 */
	public UICondition(Point p, GraphicalPane inGPane) {
		this(p, inGPane, false);
	}

	/**
	 * @param complex true for a complex condition, whose branches are expressions
	 */
	public UICondition(Point p, GraphicalPane inGPane, boolean complex) {
		super(p, inGPane);
		this.complex = complex;
		objectName = msgCat.getMsg("Condition") + " " + incrementedActivityNumber++;
	}

	String mark() {
		return complex ? "??" : "?";
	}

	Shape figure(Point c) {
		return polygon(c, DX, DY);
	}

	JDialog createDialog(JFrame parent, WFApp app) {
		if (modelObject instanceof NodeInstance)
			return new CondNodeDlg(parent, (NodeInstance)modelObject, 0, app);
		return new CondNodeDlg(parent, (Node)modelObject, app);
	}
}
