package com.belnonex.iflow.gui.planview;

import javax.swing.JPanel;

/**
 * A tab of a property dialog, naming the help page that explains it.
 */
public class BasePropertyTabPane extends JPanel {
	private String helpFileName;

	public void setHelpFileName(String name) {
		helpFileName = name;
	}

	public String getHelpFileName() {
		return helpFileName;
	}
}
