/*
 * Edits a table of extension-to-program pairs, stored as keys and values of one user preferences
 * node. The constructor loads every key of the node into rows. Add and Remove change only the
 * table, OK rewrites the whole node from the table, and Cancel just hides the dialog. getProgram
 * reads the same node without the dialog, so saved pairs apply to the next lookup.
 */
package com.belnonex.iflow.gui.dmsview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Which program opens documents of the store by their extension (".doc" to a command), kept in
 * the user's preferences. OK saves the table; rows with an empty extension or command are dropped.
 */
public class AssociationDlg extends JDialog implements ActionListener {
	/**
	 * The node path under the user root, shared by the dialog and getProgram.
	 */
	static final String PREFS_NODE = "com/belnonex/iflow/gui/dmsview/associations";

	private DefaultTableModel rows;
	private JTable table;
	private JButton btnAdd, btnRemove, btnOk, btnCancel;

	public AssociationDlg(JFrame parent, String title, boolean modal, DocRepository docRepos) {
		super(parent, title, modal);
		MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
		rows = new DefaultTableModel(new Object[] {msgCat.getMsg("Extension"), msgCat.getMsg("Program")}, 0);
		try {
			Preferences p = prefs();
			String[] keys = p.keys();
			for (int i = 0; i < keys.length; i++)
				rows.addRow(new Object[] {keys[i], p.get(keys[i], "")});
		} catch (BackingStoreException e) {
			// A read failure is only logged, and the dialog opens with an empty table.
			Log.println(0, "AssociationDlg: " + e);
		}
		table = new JTable(rows);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
		btnAdd = button(buttons, msgCat.getMsg("Add"));
		btnRemove = button(buttons, msgCat.getMsg("Remove"));
		btnOk = button(buttons, msgCat.getMsg("OK"));
		btnCancel = button(buttons, msgCat.getMsg("Cancel"));
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(450, 300);
	}

	static Preferences prefs() {
		return Preferences.userRoot().node(PREFS_NODE);
	}

	/**
	 * The program associated with the document's extension, or null.
	 */
	public static String getProgram(String documentPath) {
		int dot = documentPath.lastIndexOf('.');
		// The key is the part from the last dot on, lowercased the same way OK stores keys:
		// "Report.DOC" looks up ".doc", and a path with no dot gives null.
		return dot < 0 ? null : prefs().get(documentPath.substring(dot).toLowerCase(), null);
	}

	private JButton button(JPanel p, String text) {
		JButton b = new JButton(text);
		b.addActionListener(this);
		p.add(b);
		return b;
	}

	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		// A cell edit in progress is finished first, so its text is in the model before rows are
		// added, removed or saved.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		if (src == btnAdd) {
			rows.addRow(new Object[] {".", ""});
		} else if (src == btnRemove && table.getSelectedRow() >= 0) {
			rows.removeRow(table.getSelectedRow());
		} else if (src == btnOk) {
			try {
				Preferences p = prefs();
				// The node is cleared before it is rewritten, so rows removed from the table also
				// disappear from the store.
				p.clear();
				for (int i = 0; i < rows.getRowCount(); i++) {
					String ext = String.valueOf(rows.getValueAt(i, 0)).trim().toLowerCase();
					String prog = String.valueOf(rows.getValueAt(i, 1)).trim();
					// An extension must have more than one character: "doc" is saved as ".doc",
					// while the bare "." that an added row starts with is dropped.
					if (ext.length() > 1 && prog.length() > 0)
						p.put(ext.startsWith(".") ? ext : "." + ext, prog);
				}
				p.flush();
			} catch (BackingStoreException ex) {
				Log.println(0, "AssociationDlg: " + ex);
				WindowUtil.errDlg(ErrorMessage.GET_ROOT_FOLDER_FAILED, ex);
				// After a failed save the dialog stays open with its table unchanged.
				return;
			}
			setVisible(false);
		} else if (src == btnCancel) {
			setVisible(false);
		}
	}
}
