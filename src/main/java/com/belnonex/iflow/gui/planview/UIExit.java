package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;

/**
 * An exit node: a double circle with an editable name; no arrow leaves it.
 */
public class UIExit extends BaseTerminal {
	private JTextField nameField;

	public UIExit(Point p, GraphicalPane inGPane) {
		super(p, inGPane);
		objectName = msgCat.getMsg("Exit") + " " + incrementedActivityNumber++;
		nameField = new JTextField(objectName);
		nameField.setFont(DrawInfo.NODE_FONT);
		nameField.setHorizontalAlignment(JTextField.CENTER);
		nameField.setEnabled(inGPane.editMode);
		nameField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				rename(nameField.getText().trim());
			}
		});
		setLocation();
	}

	/**
	 * Gives the model node the edited name; an empty name is refused and the old one shown again.
	 */
	void rename(String name) {
		if (name.length() == 0 || name.equals(objectName)) {
			nameField.setText(objectName);
			return;
		}
		try {
			if (modelObject instanceof Node)
				((Node)modelObject).setName(name);
			objectName = name;
		} catch (ModelInternalException e) {
			Log.println(0, "UIExit.rename: " + e);
			WindowUtil.errDlg(ErrorMessage.ERROR_SETTING_NAME_OR_DESCRIPTION, e);
			nameField.setText(objectName);
		}
	}

	public JTextField getNameField() {
		return nameField;
	}

	public void setObjectName(String name) {
		super.setObjectName(name);
		if (nameField != null)
			nameField.setText(name);
	}

	public void setLocation() {
		nameField.setBounds(pos.x - 28, pos.y - 10, 56, 20);
	}

	public void setLocation(Graphics2D g2) {
		setLocation();
	}

	void setFieldsEnabled(boolean enabled) {
		nameField.setEnabled(enabled);
	}

	Shape figure(Point c) {
		Area a = new Area(new Ellipse2D.Double(c.x - SIZE / 2 - 4, c.y - SIZE / 2 - 4, SIZE + 8, SIZE + 8));
		a.subtract(new Area(new Ellipse2D.Double(c.x - SIZE / 2, c.y - SIZE / 2, SIZE, SIZE)));
		a.add(new Area(new Ellipse2D.Double(c.x - SIZE / 2 + 1, c.y - SIZE / 2 + 1, SIZE - 2, SIZE - 2)));
		return a;
	}

	/**
	 * An exit has no property dialog: its name is edited in place.
	 */
	JDialog createDialog(JFrame parent, WFApp app) {
		return null;
	}
}
