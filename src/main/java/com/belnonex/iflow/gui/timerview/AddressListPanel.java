/*
 * Keeps e-mail addresses in a list model shown in a scrolling list under a titled border. Callers
 * check an address with the static isValidEMail before passing it to add, which ignores null,
 * empty and duplicate entries. setAddresses replaces the whole list through add, and getAddresses
 * copies it into a new array.
 */
package com.belnonex.iflow.gui.timerview;

import java.awt.BorderLayout;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A titled list of e-mail addresses.
 */
public class AddressListPanel extends JPanel {
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

	private DefaultListModel model = new DefaultListModel();
	private JList list = new JList(model);

	public AddressListPanel(String title) {
		super(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(title));
		add(new JScrollPane(list), BorderLayout.CENTER);
	}

	/**
	 * local-part@domain.tld, without blanks.
	 */
	public static boolean isValidEMail(String address) {
		// The check trims first, so surrounding spaces pass, but add stores the string exactly as
		// it is given.
		return address != null && EMAIL.matcher(address.trim()).matches();
	}

	void add(String address) {
		if (address != null && address.length() > 0 && !model.contains(address))
			model.addElement(address);
	}

	void removeSelected() {
		int[] sel = list.getSelectedIndices();
		// Removes from the highest index down so that earlier removals do not shift the indices
		// still to be removed.
		for (int i = sel.length - 1; i >= 0; i--)
			model.removeElementAt(sel[i]);
	}

	String[] getAddresses() {
		String[] a = new String[model.size()];
		model.copyInto(a);
		return a;
	}

	void setAddresses(String[] addresses) {
		model.clear();
		// Goes through add, so null, empty and repeated addresses are dropped while the list is
		// rebuilt.
		for (int i = 0; addresses != null && i < addresses.length; i++)
			add(addresses[i]);
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		list.setEnabled(enabled);
	}
}
