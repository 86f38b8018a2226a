package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;

import java.awt.Point;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The start node: a circle labelled "Start". A plan has exactly one; it cannot be deleted.
 */
public class UIStart extends BaseTerminal {
	private JTextArea nameLabel;

	public UIStart(Point p, GraphicalPane inGPane) {
		super(p, inGPane);
		objectName = "Start";
		nameLabel = new JTextArea(msgCat.getMsg("Start"));
		nameLabel.setEditable(false);
		nameLabel.setOpaque(false);
		nameLabel.setFont(DrawInfo.NODE_FONT);
		nameLabel.setSize(56, 20);
		// the label covers the middle of the circle: it passes the mouse on to the canvas, which
		// selects, moves or connects the node
		nameLabel.setFocusable(false);
		nameLabel.setHighlighter(null);
		MouseAdapter toPane = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				gPane.dispatchEvent(SwingUtilities.convertMouseEvent(nameLabel, e, gPane));
			}

			public void mouseReleased(MouseEvent e) {
				gPane.dispatchEvent(SwingUtilities.convertMouseEvent(nameLabel, e, gPane));
			}

			public void mouseDragged(MouseEvent e) {
				gPane.dispatchEvent(SwingUtilities.convertMouseEvent(nameLabel, e, gPane));
			}
		};
		nameLabel.addMouseListener(toPane);
		nameLabel.addMouseMotionListener(toPane);
		setLocation();
	}

	public JTextArea getNameLabel() {
		return nameLabel;
	}

	/**
	 * The label sits in the circle.
	 */
	public void setLocation() {
		int w = nameLabel.getPreferredSize().width;
		nameLabel.setBounds(pos.x - w / 2, pos.y - 10, w, 20);
	}

	Shape figure(Point c) {
		return new Ellipse2D.Double(c.x - SIZE / 2, c.y - SIZE / 2, SIZE, SIZE);
	}

	JDialog createDialog(JFrame parent, WFApp app) throws Exception {
		if (modelObject instanceof NodeInstance)
			return new StartNodeDlg(parent, (NodeInstance)modelObject, app);
		return new StartNodeDlg(parent, (Node)modelObject, app);
	}
}
