package com.belnonex.iflow.gui.util;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A wrapping text area inside a scroll pane; getJTextArea gives the area itself.
 */
public class TextAreaEx extends JScrollPane {
	private JTextArea area;

	public TextAreaEx() {
		area = new JTextArea();
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		setViewportView(area);
	}

	public JTextArea getJTextArea() {
		return area;
	}
}
