/*
 * Draws a sub-process figure as a 40-by-30 polygon at the given point, with a read-only,
 * transparent text area for the sub-process name placed under it. Any change to the name or the
 * position calls setLocation again, so the label moves with the figure. The right-click popup is
 * built the first time it is needed, and each item's action command holds its menu index. Choosing
 * an item sends that index to invokeDlg as a tab number, which opens a modal properties dialog.
 * After the dialog closes, a plan node's sub-plan name is read back into the label.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;

/**
 * A sub-process node: a box with double side bars and the sub-process name under it. A double
 * click opens the process it runs.
 */
public class UISubProcess extends BaseConnection {
	/**
	 * The order of these entries sets the tab numbers: entry i gets action command i, and
	 * invokeDlg receives i as the tab to open.
	 */
	private static final String[] MENU = {"General", "User-defined Attributes", "Script", "Data Mapping", "Action Set"};

	private JTextArea nameLabel;
	private JPopupMenu subPopup;

	public UISubProcess(Point p, GraphicalPane inGPane) {
		super(p, inGPane);
		setName("UISubProcess");
		// The counter's current value goes into the default name and the counter then advances, so
		// figures created one after another get different default names.
		objectName = msgCat.getMsg("Subprocess Name") + " " + incrementedActivityNumber++;
		xPoints = new int[] {0, 40, 40, 0};
		yPoints = new int[] {0, 0, 30, 30};
		shape = new GPolygon(xPoints, yPoints, p, Node.TYPE_SUB_PROCESS);
		nameLabel = new JTextArea();
		nameLabel.setEditable(false);
		nameLabel.setOpaque(false);
		nameLabel.setFont(DrawInfo.NODE_FONT);
		setLocation();
	}

	public JTextArea getNameLabel() {
		return nameLabel;
	}

	public void setSubProcessName(String name) {
		nameLabel.setText(name);
		setLocation();
	}

	public void setPosition(Point p) {
		super.setPosition(p);
		setLocation();
	}

	/**
	 * The name sits under the figure, centred on it.
	 */
	public void setLocation() {
		// Stops any call made before the constructor has assigned nameLabel, such as one through
		// the overridden setPosition while the base constructor runs.
		if (nameLabel == null)
			return;
		// The label is never narrower than the 40-pixel figure. With a preferred width of 100 and
		// a node width of 40, x is pos.x + 20 - 50 = pos.x - 30, so the label is centred on the
		// figure, 2 pixels under it and 18 pixels high.
		int w = Math.max(40, nameLabel.getPreferredSize().width);
		nameLabel.setBounds(pos.x + getNodeWidth() / 2 - w / 2, pos.y + getNodeHeight() + 2, w, 18);
	}

	UIObject getDummy() {
		UIObject ghost = new UISubProcess(new Point(100, 100), gPane);
		ghost.setPosition(new Point(pos.x, pos.y));
		// The ghost gets the same shape object as this figure, not a copy of it.
		ghost.shape = shape;
		return ghost;
	}

	public void maybeShowPopup(MouseEvent e) {
		// Built on the first popup request and reused after that, so each item gets its listener
		// only once.
		if (subPopup == null) {
			subPopup = new JPopupMenu();
			for (int i = 0; i < MENU.length; i++) {
				JMenuItem item = new JMenuItem(msgCat.getMsg(MENU[i]));
				item.setActionCommand(Integer.toString(i));
				item.addActionListener(this);
				subPopup.add(item);
			}
		}
		subPopup.show(e.getComponent(), e.getX(), e.getY());
	}

	public void actionPerformed(ActionEvent event) {
		try {
			invokeDlg(Integer.parseInt(event.getActionCommand()));
		} catch (NumberFormatException e) {
			// An action command that is not a number opens the first tab.
			invokeDlg(0);
		}
	}

	public void invokeDlg(int tabNumber) {
		try {
			SubProcessPropertiesDlg dlg;
			// A node of a running process and a plan node use different dialog constructors.
			if (modelObject instanceof NodeInstance)
				dlg = new SubProcessPropertiesDlg(WindowUtil.getFrame(this), (NodeInstance)modelObject, gPane, tabNumber);
			else
				dlg = new SubProcessPropertiesDlg(WindowUtil.getFrame(this), (Node)modelObject, gPane, tabNumber);
			WindowUtil.center(dlg);
			// On a modal dialog, setVisible blocks until the user closes it, so dispose and the
			// name refresh happen only after that.
			dlg.setModal(true);
			dlg.setVisible(true);
			dlg.dispose();
			// Only a plan node's sub-plan name is read back; an instance keeps its label.
			if (modelObject instanceof Node)
				setSubProcessName(((Node)modelObject).getSubPlanName());
		} catch (Exception e) {
			// Any failure while building or showing the dialog is reported in an error dialog
			// instead of being thrown.
			WindowUtil.errDlg(msgCat.getMsg("SUBPROCESS_NODE_PROPERTIES_KEY"), e);
		}
	}
}
