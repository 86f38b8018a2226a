/*
 * Shows a single labelled field for the name of the process definition; the getter returns it
 * trimmed.
 */
package com.belnonex.iflow.gui.timerview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The process definition a timer starts a process of, by name.
 */
public class TemplatePanel extends JPanel {
	private JTextField nameField = new JTextField(30);

	public TemplatePanel(WFApp app, boolean editable) {
		super(new FlowLayout(FlowLayout.LEFT));
		MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
		add(new JLabel(msgCat.getMsg("Process Definition")));
		add(nameField);
		// When not editable, the name can be read but not typed over.
		nameField.setEditable(editable);
		setSize(510, 60);
	}

	public String getTemplateName() {
		// Surrounding spaces are removed, so a name typed with blanks is returned without them.
		return nameField.getText().trim();
	}

	public void setTemplateName(String name) {
		nameField.setText(name);
	}
}
