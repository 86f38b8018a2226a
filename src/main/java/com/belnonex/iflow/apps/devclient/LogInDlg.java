/*
 * Presents a log-in form around a WFSession supplied by the caller. The constructor fills the
 * server combo from that session. actionPerformed handles OK, Enter in the password field and
 * Cancel, and only a completed logIn disposes the dialog with success. The caller reads the
 * outcome, user and password from fields after the dialog has been disposed.
 */
package com.belnonex.iflow.apps.devclient;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Log-in dialog: user name, password and server. OK logs the session in itself; a refused login
 * shows the error and keeps the dialog open. isSuccess is true after construction unless the
 * server list could not be read, and after the dialog closes only if the login succeeded.
 */
public class LogInDlg extends JDialog implements ActionListener {

	private WFSession _session;
	/**
	 * Cleared by Cancel, the close box, a failed logIn or an unreadable server list; set again
	 * only when logIn returns normally.
	 */
	private boolean _success = true;
	private String _user;
	private String _password;

	private JLabel _lblUser = new JLabel("User Name");
	private JLabel _lblPassword = new JLabel("Password");
	private JLabel _lblServer = new JLabel("Server");
	private JTextField _txtUser = new JTextField(16);
	private JPasswordField _txtPassword = new JPasswordField(16);
	private JComboBox _cbServer = new JComboBox();
	private JButton _btnOK = new JButton("OK");
	private JButton _btnCancel = new JButton("Cancel");

	public LogInDlg(JFrame frame, boolean modal, WFSession session) {
		super(frame, "Log In", modal);
		Log.println(2, "LogInDlg.<constructor>");
		_session = session;

		JPanel fields = new JPanel(new GridLayout(3, 2, 4, 4));
		fields.add(_lblUser);
		fields.add(_txtUser);
		fields.add(_lblPassword);
		fields.add(_txtPassword);
		fields.add(_lblServer);
		fields.add(_cbServer);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(_btnOK);
		buttons.add(_btnCancel);
		getContentPane().setLayout(new BorderLayout(6, 6));
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		_btnOK.addActionListener(this);
		_btnCancel.addActionListener(this);
		// Enter in the password field reaches actionPerformed with the field as its source. It
		// takes the OK path because only Cancel is tested for.
		_txtPassword.addActionListener(this);
		getRootPane().setDefaultButton(_btnOK);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { _success = false; }
		});

		// The servers bound in the naming context; without any there is nothing to log in to.
		_cbServer.setEditable(true);
		// The combo is editable, so a server missing from the list can still be typed. If reading
		// the list throws, the error is shown, but the dialog is still packed and can be
		// displayed.
		try {
			String[] servers = _session.getServerList();
			for (int i = 0; i < servers.length; i++) {
				_cbServer.addItem(servers[i]);
			}
		} catch (Exception e) {
			Log.println(0, "LogInDlg: " + e);
			WindowUtil.errDlg(ErrorMessage.INITIALIZE_FAILED, e);
			_success = false;
		}
		pack();
	}

	public void setMessageCatalog(MessageCatalog msgCat) {
		if (msgCat == null) return;
		setTitle(msgCat.getMsg("Log In"));
		_lblUser.setText(msgCat.getMsg("User Name"));
		_lblPassword.setText(msgCat.getMsg("Password"));
		_lblServer.setText(msgCat.getMsg("Server"));
		_btnOK.setText(msgCat.getMsg("OK"));
		_btnCancel.setText(msgCat.getMsg("Cancel"));
		pack();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == _btnCancel) {
			_success = false;
			dispose();
			return;
		}
		// With an editable combo the selected item may be typed text. It is passed on as a string,
		// or as null when nothing is chosen.
		Object server = _cbServer.getSelectedItem();
		String user = _txtUser.getText().trim();
		String password = new String(_txtPassword.getPassword());
		try {
			_session.logIn(server == null ? null : server.toString(), user, password);
		} catch (Exception ex) {
			Log.println(0, "LogInDlg.logIn: " + ex);
			WindowUtil.errDlg(ErrorMessage.LOGIN_FAILED, ex);
			_success = false;
			// Only the password is cleared for a retry. The dialog stays open because dispose is
			// skipped.
			_txtPassword.setText("");
			return;
		}
		// User and password are stored only after logIn returns, so getUser and getPassword stay
		// null unless a login in this dialog succeeded.
		_user = user;
		_password = password;
		_success = true;
		dispose();
	}

	public boolean isSuccess() {
		return _success;
	}

	public String getUser() {
		return _user;
	}

	public String getPassword() {
		return _password;
	}
}
