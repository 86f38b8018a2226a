/*
 * Loads every profile property of one user through DirectoryServices into a three-column table
 * model. Only the Values column can be edited, and on OK the edited text is split back into each
 * ProfileProp before the whole array is sent in a single update. Table rows and _props share
 * indexes, so row i always belongs to _props[i]. Without a DirectoryServices object the table
 * stays empty and OK is disabled.
 */
package com.belnonex.iflow.apps.devclient;

import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.DirectoryServices;
import com.belnonex.iflow.model.workflow.ProfileProp;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The logged-in user's directory profile: one row per property with its values (comma separated).
 * Values are edited in place; OK writes the list back to the directory.
 */
public class UserProfileDlg extends JDialog implements ActionListener {

	private DirectoryServices _dirServices;
	private String _user;
	/**
	 * Empty rather than null, so the fill loop and the OK handler still work when loading fails or
	 * returns null.
	 */
	private ProfileProp[] _props = new ProfileProp[0];
	private DefaultTableModel _model;
	private JTable _table;
	private JButton _btnOK = new JButton("OK");
	private JButton _btnCancel = new JButton("Cancel");

	public UserProfileDlg(JFrame frame, DirectoryServices dirServices, DocRepository docRepos, String user) {
		super(frame, "User Profile: " + user, true);
		Log.println(2, "UserProfileDlg.<constructor>");
		_dirServices = dirServices;
		_user = user;
		_model = new DefaultTableModel(new String[] {"Property", "Type", "Values"}, 0) {
			// Only the Values column is editable; names and types are shown for reference and are
			// never written back.
			public boolean isCellEditable(int row, int col) { return col == 2; }
		};
		try {
			if (_dirServices != null) {
				ProfileProp[] props = _dirServices.getUserAllPropList(_user);
				if (props != null) _props = props;
			}
		} catch (Exception e) {
			Log.println(0, "UserProfileDlg: " + e);
			WindowUtil.errDlg(ErrorMessage.GET_DIRECTORY_FAILED, e);
		}
		for (int i = 0; i < _props.length; i++) {
			_model.addRow(new Object[] {_props[i].getName(), _props[i].getType(), join(_props[i].getValues())});
		}
		_table = new JTable(_model);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(_btnOK);
		buttons.add(_btnCancel);
		_btnOK.addActionListener(this);
		_btnCancel.addActionListener(this);
		_btnOK.setEnabled(_dirServices != null);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(_table), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		WindowUtil.sizeDialog(this, 450, 300);
	}

	private static String join(String[] values) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; values != null && i < values.length; i++) {
			if (i > 0) sb.append(", ");
			sb.append(values[i]);
		}
		return sb.toString();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == _btnOK) {
			// Commits a cell that is still being edited so its text is in the model before it is
			// read.
			if (_table.isEditing()) _table.getCellEditor().stopCellEditing();
			for (int i = 0; i < _props.length; i++) {
				String v = ((String) _model.getValueAt(i, 2)).trim();
				// Splits on commas with any surrounding whitespace: "a , b,c" gives {"a","b","c"}.
				// An empty cell gives no values rather than one empty string.
				_props[i].setValues(v.length() == 0 ? new String[0] : v.split("\\s*,\\s*"));
			}
			try {
				_dirServices.updateUserPropList(_user, _props);
			} catch (Exception ex) {
				Log.println(0, "UserProfileDlg.update: " + ex);
				WindowUtil.errDlg(ErrorMessage.GET_DIRECTORY_FAILED, ex);
				// On failure the dialog stays visible, and the edited values remain set in _props.
				return;
			}
		}
		// Cancel and a successful OK both only hide the dialog; it is not disposed here.
		setVisible(false);
	}
}
