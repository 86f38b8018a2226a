package com.belnonex.iflow.gui.planview;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextArea;

/**
 * A text area with a cut, copy and paste menu that remembers where its caret was when it lost
 * the focus, so that text picked elsewhere is inserted there (getCaretPos is -1 before it ever
 * had the focus: append then).
 */
public class PopupTextArea extends JTextArea {
	private int caretPos = -1;

	public PopupTextArea() {
		PopupTextField.addEditMenu(this);
		addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				caretPos = getCaretPosition();
			}
		});
	}

	public int getCaretPos() {
		return caretPos > getDocument().getLength() ? getDocument().getLength() : caretPos;
	}
}
