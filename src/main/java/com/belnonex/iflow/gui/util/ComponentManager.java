package com.belnonex.iflow.gui.util;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JDialog;

/**
 * Keeps the named components of the designer (toolbar, editor, organizer...) so that a modal
 * dialog can disable all of them while it is shown.
 */
public class ComponentManager {
	private Hashtable components = new Hashtable();

	public void setComponent(String name, Component comp) {
		if (comp == null)
			components.remove(name);
		else
			components.put(name, comp);
	}

	/**
	 * Shows the dialog modally with every registered component disabled, and enables them again
	 * when it closes.
	 */
	public void displayModal(JDialog dlg) {
		setEnabled(false);
		try {
			dlg.setModal(true);
			dlg.setVisible(true);
		} finally {
			setEnabled(true);
		}
	}

	private void setEnabled(boolean enabled) {
		Enumeration e = components.elements();
		while (e.hasMoreElements())
			((Component)e.nextElement()).setEnabled(enabled);
	}
}
