package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.dmsview.TWFRoleManager;

import javax.swing.JFrame;

/**
 * Chooses the users a work item is reassigned to (users only, no groups).
 */
public class UserSelectionPanelReassign extends UserSelectionPanel {
	public UserSelectionPanelReassign(JFrame frame, WFApp app, boolean editable) {
		this(frame, app, app.getRoleManager(), editable);
	}

	public UserSelectionPanelReassign(JFrame frame, WFApp app, TWFRoleManager roleManager, boolean editable) {
		super(roleManager, editable, false);
	}
}
