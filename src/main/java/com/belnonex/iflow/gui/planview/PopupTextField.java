/*
 * Gives a text component a right-click menu whose Cut, Copy and Paste act on that component and
 * the clipboard. PopupTextField installs the menu on itself, and PopupTextArea reuses addEditMenu.
 */
package com.belnonex.iflow.gui.planview;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * A text field with a cut, copy and paste menu.
 */
public class PopupTextField extends JTextField {
	public PopupTextField() {
		addEditMenu(this);
	}

	static void addEditMenu(final JTextComponent text) {
		final JPopupMenu menu = new JPopupMenu();
		menu.add(new AbstractAction("Cut") {
			public void actionPerformed(ActionEvent e) { text.cut(); }
		});
		menu.add(new AbstractAction("Copy") {
			public void actionPerformed(ActionEvent e) { text.copy(); }
		});
		menu.add(new AbstractAction("Paste") {
			public void actionPerformed(ActionEvent e) { text.paste(); }
		});
		// Both press and release are checked because the popup trigger comes on press on some
		// platforms and on release on others.
		text.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) { show(e); }
			public void mouseReleased(MouseEvent e) { show(e); }
			private void show(MouseEvent e) {
				// A disabled component shows no menu.
				if (e.isPopupTrigger() && text.isEnabled())
					menu.show(text, e.getX(), e.getY());
			}
		});
	}
}
