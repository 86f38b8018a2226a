package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;

import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * An OR node: continues when any incoming arrow arrives.
 */
public class UIOR extends BaseTerminal {
	public UIOR(Point p, GraphicalPane inGPane) {
		super(p, inGPane);
		objectName = msgCat.getMsg("OR") + " " + incrementedActivityNumber++;
	}

	String mark() {
		return "OR";
	}

	Shape figure(Point c) {
		return new Ellipse2D.Double(c.x - SIZE / 2, c.y - SIZE / 2, SIZE, SIZE);
	}

	JDialog createDialog(JFrame parent, WFApp app) {
		if (modelObject instanceof NodeInstance)
			return new OrNodeDlg(parent, (NodeInstance)modelObject, 0, app);
		return new OrNodeDlg(parent, (Node)modelObject, app);
	}
}
