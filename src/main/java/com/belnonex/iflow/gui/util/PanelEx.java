package com.belnonex.iflow.gui.util;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A panel framed by a titled border.
 */
public class PanelEx extends JPanel {
	public void setTitle(String title) {
		setBorder(BorderFactory.createTitledBorder(title));
	}
}
