/*
 * Offers a combo holding NONE followed by the names of the node's outgoing arrows. The field
 * choice remembers the last value passed to setChoice, so populateChoices can select it again
 * after rebuilding the items. getChoice reads whatever the combo shows.
 */
package com.belnonex.iflow.gui.timerview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.Node;

import java.awt.FlowLayout;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The choice a timer completes its activity with: one of the activity's outgoing arrows, or
 * "(none)".
 */
public class CompletePanel extends JPanel {
	static final String NONE = "(none)";

	private Node node;
	private JComboBox choices = new JComboBox();
	private String choice = NONE;

	public CompletePanel(JFrame frame, Node node, boolean editable) {
		super(new FlowLayout(FlowLayout.LEFT));
		this.node = node;
		MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
		add(new JLabel(msgCat.getMsg("Choice")));
		add(choices);
		choices.setEnabled(editable);
		populateChoices();
		setSize(510, 60);
	}

	/**
	 * Fills the list with the node's arrows and selects the current choice.
	 */
	public void populateChoices() {
		choices.removeAllItems();
		choices.addItem(NONE);
		// Without a node, or with no outgoing arrows, NONE is the only entry.
		Arrow[] out = node == null ? null : node.getOutgoingArrows();
		for (int i = 0; out != null && i < out.length; i++)
			choices.addItem(out[i].getName());
		// NONE was added first, so it is already selected; a stored choice that names no current
		// arrow leaves NONE selected.
		choices.setSelectedItem(choice);
	}

	public String getChoice() {
		Object sel = choices.getSelectedItem();
		// Returns NONE instead of null when nothing is selected.
		return sel == null ? NONE : sel.toString();
	}

	public void setChoice(String choice) {
		// A null or empty choice is stored and shown as NONE.
		this.choice = choice == null || choice.length() == 0 ? NONE : choice;
		choices.setSelectedItem(this.choice);
	}
}
