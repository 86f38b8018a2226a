/*
 * Builds a Swing console: one column of buttons above a status label, with only Log In enabled
 * until a login succeeds. Log In gets an admin session from WFObjectFactory, sets its naming
 * context from the NamingContext applet parameter and runs the login dialog. After a successful
 * login it creates the TableHolder that every list button calls. Log Out, and destroy while a
 * session exists, end the session, drop the session and the holder, and return the buttons to the
 * logged-out state. Because the list buttons are enabled only while logged in, _tableHolder is set
 * whenever they can fire.
 */
package com.belnonex.iflow.apps.admin;

import com.belnonex.iflow.apps.devclient.LogInDlg;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The admin console ("Admin"): logs in with an admin session and lists templates, processes,
 * work items, user sessions and the archives through a TableHolder.
 */
public class AdminApplet extends JApplet implements ActionListener {

	// Disabled while the user-session table is open; the table enables it again.
	public JButton UAButton = new JButton("User Sessions");

	private JButton _btnLogin = new JButton("Log In");
	private JButton _btnLogout = new JButton("Log Out");
	private JButton _btnTemplates = new JButton("Templates");
	private JButton _btnProcesses = new JButton("Processes");
	private JButton _btnActive = new JButton("Active Processes");
	private JButton _btnWorkItems = new JButton("Work Items");
	private JButton _btnArchTemplates = new JButton("Archived Templates");
	private JButton _btnArchProcesses = new JButton("Archived Processes");
	/**
	 * init and setLoggedIn loop over this array, so a new list button added here gets its listener
	 * and its enabled state. UAButton is declared above the array, so it is already set when the
	 * array is built.
	 */
	private JButton[] _listButtons = {_btnTemplates, _btnProcesses, _btnActive, _btnWorkItems, UAButton,
		_btnArchTemplates, _btnArchProcesses};
	private JLabel _status = new JLabel("Not logged in");

	private WFAdminSession _wfas;
	private TableHolder _tableHolder;

	public void init() {
		Log.println(2, "AdminApplet.init");
		AppletList.addApplet("Admin", this);
		// A DebugLevel parameter that is not a number is logged at level 0, and the log level
		// stays as it was.
		String level = getParameter("DebugLevel");
		if (level != null) {
			try {
				Log.setOutputLevel(Integer.parseInt(level));
			} catch (NumberFormatException nfe) {
				Log.println(0, "AdminApplet.init: " + nfe);
			}
		}
		// Zero rows with one column stacks any number of buttons vertically, with 4-pixel gaps.
		JPanel buttons = new JPanel(new GridLayout(0, 1, 4, 4));
		buttons.add(_btnLogin);
		for (int i = 0; i < _listButtons.length; i++) {
			buttons.add(_listButtons[i]);
		}
		buttons.add(_btnLogout);
		_btnLogin.addActionListener(this);
		_btnLogout.addActionListener(this);
		for (int i = 0; i < _listButtons.length; i++) {
			_listButtons[i].addActionListener(this);
		}
		getContentPane().setLayout(new BorderLayout(6, 6));
		getContentPane().add(buttons, BorderLayout.CENTER);
		getContentPane().add(_status, BorderLayout.SOUTH);
		// The console starts logged out: only Log In is enabled.
		setLoggedIn(false);
	}

	private void setLoggedIn(boolean b) {
		_btnLogin.setEnabled(!b);
		_btnLogout.setEnabled(b);
		for (int i = 0; i < _listButtons.length; i++) {
			_listButtons[i].setEnabled(b);
		}
	}

	private void logIn() {
		try {
			_wfas = WFObjectFactory.getWFAdminSession(this);
			_wfas.setNamingContext(getParameter("NamingContext"));
		} catch (Exception e) {
			Log.println(0, "AdminApplet.logIn: " + e);
			WindowUtil.errDlg(ErrorMessage.LOGIN_FAILED, e);
			return;
		}
		LogInDlg dlg = new LogInDlg(WindowUtil.getFrame(this), true, _wfas);
		WindowUtil.center(dlg);
		// The dialog's result is checked before it is shown and again after it closes. A false
		// result either time leaves the console logged out.
		if (!dlg.isSuccess()) {
			return;
		}
		dlg.setVisible(true);
		if (!dlg.isSuccess()) {
			return;
		}
		// The holder is built only after a successful login; every list button relies on it.
		_tableHolder = new TableHolder(_wfas, this);
		_status.setText("Logged in as " + dlg.getUser());
		setLoggedIn(true);
	}

	private void logOut() {
		try {
			// A failed logout is reported, but the local state below is cleared anyway.
			_wfas.logOut();
		} catch (Exception e) {
			Log.println(0, "AdminApplet.logOut: " + e);
			WindowUtil.errDlg(ErrorMessage.LOGOUT_FAILED, e);
		}
		_wfas = null;
		_tableHolder = null;
		_status.setText("Not logged in");
		setLoggedIn(false);
	}

	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (src == _btnLogin) {
			logIn();
			return;
		}
		if (src == _btnLogout) {
			logOut();
			return;
		}
		try {
			// A click from any button that matches none of these branches does nothing.
			if (src == _btnTemplates) _tableHolder.createPDTable(false, "View");
			else if (src == _btnProcesses) _tableHolder.createPITable(false, "View");
			else if (src == _btnActive) _tableHolder.createPUTable(false, "View");
			else if (src == _btnWorkItems) _tableHolder.createWITable();
			else if (src == _btnArchTemplates) _tableHolder.createAPDTable();
			else if (src == _btnArchProcesses) _tableHolder.createAPITable();
			else if (src == UAButton) {
				// The button is disabled before the table is built, so a second user-session table
				// cannot be opened. The table's close handler enables it again.
				UAButton.setEnabled(false);
				_tableHolder.createUATable();
			}
		} catch (Exception ex) {
			// TableHolder shows the errors of the session and archive lists itself.
			Log.println(0, "AdminApplet.actionPerformed: " + ex);
			// When the table could not be built, no dialog will re-enable the user-session button,
			// so it is re-enabled here. The two archive buttons get no dialog here, and every
			// other list button gets the error dialog.
			if (src == UAButton) UAButton.setEnabled(true);
			else if (src != _btnArchTemplates && src != _btnArchProcesses) WindowUtil.errDlg(ErrorMessage.GRAPHICAL_VIEW_MANAGEMENT_ERROR, ex);
		}
	}

	public void destroy() {
		// With no session there is nothing to log out.
		if (_wfas != null) logOut();
	}
}
