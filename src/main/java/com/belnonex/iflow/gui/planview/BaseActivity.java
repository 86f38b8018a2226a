package com.belnonex.iflow.gui.planview;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
 * A node shown as a Swing child of the pane with two editable text fields, the role above the
 * name. Its position is its centre. Names and roles are limited to the model's 30 characters.
 */
public abstract class BaseActivity extends UIObject implements FocusListener, KeyListener {
	/** size of an activity; grown once to fit the node font */
	static int WIDTH1 = 100;
	static int HEIGHT1 = 60;
	static final int MAX_TEXT = 30;

	protected JTextArea roleNameField;
	protected JTextArea nameField;
	protected JScrollPane rolePane;
	protected JScrollPane namePane;
	protected Cursor oldCursor;

	public BaseActivity(Point p, GraphicalPane inGPane) {
		super(p, inGPane);
		setLayout(null);
		objectName = msgCat.getMsg("ActivityName") + " " + incrementedActivityNumber++;
		roleName = "";
		roleNameField = new JTextArea();
		nameField = new JTextArea();
		roleNameField.setFont(DrawInfo.NODE_FONT);
		nameField.setFont(DrawInfo.NODE_FONT);
		roleNameField.setLineWrap(true);
		nameField.setLineWrap(true);
		rolePane = new JScrollPane(roleNameField, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		namePane = new JScrollPane(nameField, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		rolePane.setBorder(null);
		namePane.setBorder(null);
	}

	/**
	 * The area is centred on the position.
	 */
	public void setPosition(Point p) {
		super.setPosition(p);
		area = new Rectangle(pos.x - getNodeWidth() / 2, pos.y - getNodeHeight() / 2, getNodeWidth(), getNodeHeight());
	}

	public int getNodeWidth() {
		return WIDTH1;
	}

	public int getNodeHeight() {
		return HEIGHT1;
	}

	public JTextArea getNameField() {
		return nameField;
	}

	public JTextArea getRoleNameField() {
		return roleNameField;
	}

	public void setRoleName(String name) {
		roleName = name == null ? "" : name;
	}

	/**
	 * Refuses a typed character that would make the field longer than the model allows, and the
	 * line breaks a name cannot hold.
	 */
	protected void limitText2(JTextArea field, KeyEvent event) {
		char c = event.getKeyChar();
		if (c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c) && c != '\n')
			return;
		if (c == '\n' || field.getText().length() - selectionLength(field) >= MAX_TEXT) {
			event.consume();
			Toolkit.getDefaultToolkit().beep();
		}
	}

	private static int selectionLength(JTextArea field) {
		return field.getSelectionEnd() - field.getSelectionStart();
	}

	/**
	 * A double click in a field selects its whole text, ready to be typed over.
	 */
	protected void handleDoubleClicks2(JTextArea field, MouseEvent event) {
		if (event.getClickCount() == 2 && field.isEnabled()) {
			field.requestFocus();
			field.selectAll();
		}
	}

	/**
	 * Enter in a field ends its edit: the focus moves on and the text goes to the model.
	 */
	public void keyPressed(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.VK_ENTER) {
			event.consume();
			((JTextArea)event.getSource()).transferFocus();
		}
	}
}
