package com.belnonex.iflow.gui.api;

import com.belnonex.iflow.gui.dmsview.TWFRoleManager;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.DirectoryServices;
import com.belnonex.iflow.model.workflow.WFSession;

import javax.swing.JApplet;
import javax.swing.JDialog;

/**
 * The host application handed to views and dialogs: its session, document repository,
 * directory services, role manager and applet, and the way it shows a modal dialog.
 */
public interface WFApp {
	WFSession getWFSession();
	DocRepository getDocRepository();
	DirectoryServices getDirectoryServices();
	TWFRoleManager getRoleManager();
	JApplet getApplet();
	boolean isLoggedIn();
	void displayModal(JDialog dialog);
}
