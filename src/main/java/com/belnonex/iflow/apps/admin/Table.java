/*
 * Shows one admin list in a dialog backed by a DefaultTableModel whose cells cannot be edited.
 * createTable fills rows from Plan, ProcessInstance or WorkItem objects, choosing each cell by its
 * column name; createUATable fills client id and name from UserInfo. show picks the buttons from
 * m_SelectionOnly, m_users and the title. actionPerformed runs an admin call on the selected row's
 * id, then rebuilds the whole model. m_SelectionOnly must be set before createTable, because show
 * reads it, and set_adminmanager must be called before any admin button is used.
 */
package com.belnonex.iflow.apps.admin;

import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.UserInfo;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WorkItem;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * One admin list shown in a dialog: a read-only table whose first column is the item id. In
 * selection-only mode it offers Select and Cancel; otherwise the admin operations that fit the
 * list (delete, archive, obsolete, log out) plus Refresh and Close.
 */
public class Table implements ActionListener {

	// Copied from the TableHolder: only pick an item, no admin operations.
	public boolean m_SelectionOnly = false;

	private String m_title;
	private boolean m_modal;
	private WFAdminSession m_wfas;
	private ListSpecHolder m_lsh;
	private String[] m_columnNames;
	/**
	 * Empty when no row was selected or the dialog was cancelled.
	 */
	private String m_SelectedId = "";
	/**
	 * Set only by createUATable. It switches the buttons, the refill method and the close handler
	 * to their user-session variants.
	 */
	private boolean m_users = false;

	private JDialog m_dlg;
	private JTable m_table;
	private DefaultTableModel m_model;
	private JButton m_btnSelect, m_btnCancel, m_btnClose, m_btnRefresh;
	/**
	 * Buttons that the current mode does not create stay null, so they never match an event source
	 * in actionPerformed.
	 */
	private JButton m_btnDelete, m_btnArchive, m_btnObsolete, m_btnLogout, m_btnLogoutAll;

	// Tables built without a modal flag stay open beside the admin console.
	public Table(String title) {
		this(title, false);
	}

	/**
	 * With modal true, setVisible in show blocks until the dialog closes, so getSelectedItemId
	 * read after createTable gives the user's choice.
	 */
	public Table(String title, boolean modal) {
		m_title = title;
		m_modal = modal;
	}

	public void set_adminmanager(WFAdminSession wfas) {
		m_wfas = wfas;
	}

	// Id (first column) of the row selected when the dialog was closed with Select or Close.
	public String getSelectedItemId() {
		return m_SelectedId;
	}

	public void createTable(Component parent, Object[] list, String[] columnNames, ListSpecHolder lsh) throws ModelException {
		Log.println(2, "Table.createTable: " + m_title);
		m_lsh = lsh;
		m_columnNames = columnNames;
		// The anonymous subclass makes every cell read-only.
		m_model = new DefaultTableModel(columnNames, 0) {
			public boolean isCellEditable(int row, int col) { return false; }
		};
		fillRows(list);
		show(parent);
	}

	public void createUATable(UserInfo[] users, String[] columnNames, ListSpecHolder lsh) throws ModelException {
		Log.println(2, "Table.createUATable");
		// A null user list throws before any dialog is built.
		if (users == null) {
			throw new ModelInternalException(ErrorMessage.GET_ALL_USER_AGENT_INFO_FAILED, "No user session list");
		}
		m_users = true;
		m_lsh = lsh;
		m_columnNames = columnNames;
		m_model = new DefaultTableModel(columnNames, 0) {
			public boolean isCellEditable(int row, int col) { return false; }
		};
		fillUsers(users);
		show(null);
	}

	private void fillUsers(UserInfo[] users) {
		m_model.setRowCount(0);
		for (int i = 0; i < users.length; i++) {
			// The client id is stored as a String, like the id column of the other lists, because
			// selectedId casts column 0 to String.
			m_model.addRow(new Object[] {String.valueOf(users[i].getClientID()), users[i].getName()});
		}
	}

	private void fillRows(Object[] list) throws ModelException {
		m_model.setRowCount(0);
		Object[] workItems = null;
		for (int c = 0; c < m_columnNames.length; c++) {
			// The work item list is fetched at most once per fill, and only when some column is
			// named exactly "Workitem". The other work-item columns read this same array.
			if (m_columnNames[c].equals("Workitem")) workItems = m_lsh.getAllWorkItems();
		}
		for (int i = 0; i < list.length; i++) {
			Object[] row = new Object[m_columnNames.length];
			for (int c = 0; c < row.length; c++) {
				// Column 0 always holds the id; every other column comes from cell by its name.
				row[c] = c == 0 ? idOf(list[i]) : cell(list[i], m_columnNames[c], workItems);
			}
			m_model.addRow(row);
		}
	}

	// Every list has the item id in its first column.
	private String idOf(Object o) {
		if (o instanceof Plan) return String.valueOf(((Plan) o).getId());
		if (o instanceof ProcessInstance) return String.valueOf(((ProcessInstance) o).getId());
		// Any object that is neither a Plan nor a ProcessInstance is cast to WorkItem, so a list
		// must hold only these three types.
		return String.valueOf(((WorkItem) o).getId());
	}

	// The value of one column for one listed object; the column is picked by its name.
	private Object cell(Object o, String column, Object[] workItems) throws ModelException {
		// A column name that matches no branch gives an empty cell.
		if (o instanceof Plan) {
			Plan p = (Plan) o;
			if (column.equals("Name")) return p.getName();
			if (column.equals("Owner")) return p.getOwner();
			if (column.equals("Version")) return p.getVersion();
			if (column.equals("State")) return String.valueOf(p.getState());
		} else if (o instanceof ProcessInstance) {
			ProcessInstance pi = (ProcessInstance) o;
			if (column.equals("Name")) return pi.getName();
			if (column.equals("Initiator")) return pi.getInitiator();
			if (column.equals("State") || column.equals("piState")) return String.valueOf(pi.getState());
			// The creation time is taken as milliseconds and shown in Date's default text form.
			if (column.equals("Created")) return new Date(pi.getCreationTime()).toString();
			// Process columns not matched above are built from the work items, but only when they
			// were loaded.
			if (workItems != null) return workItemsOf(pi.getId(), column, workItems);
		} else if (o instanceof WorkItem) {
			WorkItem wi = (WorkItem) o;
			if (column.equals("Process ID")) return String.valueOf(wi.getProcessInstanceId());
			if (column.equals("Activity ID")) return String.valueOf(wi.getNodeInstanceId());
			if (column.equals("Label")) return wi.getName();
			if (column.equals("Responsible")) return wi.getAssignee();
		}
		return "";
	}

	// Work item columns of a process row: names, states and assignees joined, or their count.
	private Object workItemsOf(long processId, String column, Object[] workItems) throws ModelException {
		// Scans every work item and keeps those of this process. Example: items A and B of process
		// 7 and C of process 9; for process 7, "Workitem" gives "A, B" and "Workitems Created"
		// gives "2".
		StringBuffer sb = new StringBuffer();
		int count = 0;
		for (int i = 0; i < workItems.length; i++) {
			WorkItem wi = (WorkItem) workItems[i];
			if (wi.getProcessInstanceId() != processId) continue;
			count++;
			if (sb.length() > 0) sb.append(", ");
			if (column.equals("Workitem")) sb.append(wi.getName());
			else if (column.equals("wiState")) sb.append(wi.getState());
			else if (column.equals("Assignees")) sb.append(wi.getAssignee());
		}
		if (column.equals("Workitems Created")) return String.valueOf(count);
		return sb.toString();
	}

	/**
	 * The title picks the list. The exact titles are tested first, so "Templates" reaches the live
	 * plans; any other title containing "Templates" gives archived plans, and everything else
	 * gives archived processes.
	 */
	private Object[] reload() throws ModelException {
		if (m_title.equals("Templates")) return m_lsh.getAllProcessDefinitions();
		if (m_title.equals("Processes")) return m_lsh.getAllProcessInstances();
		if (m_title.equals("Selected Processes")) {
			Object[] list = m_lsh.getAllActiveProcesses();
			// "Selected Processes" falls back to all processes when no process is active.
			return list.length > 0 ? list : m_lsh.getAllProcessInstances();
		}
		if (m_title.equals("Work Items")) return m_lsh.getAllWorkItems();
		if (m_title.indexOf("Templates") >= 0) return m_lsh.getAllArchivedPlans();
		return m_lsh.getAllArchivedProcesses();
	}

	private JButton button(JPanel panel, String label) {
		JButton b = new JButton(label);
		b.addActionListener(this);
		panel.add(b);
		return b;
	}

	private void show(Component parent) {
		// With no parent, as for the user-session table, the frame comes from the no-argument
		// WindowUtil.getFrame.
		JFrame frame = parent == null ? WindowUtil.getFrame() : WindowUtil.getFrame(parent);
		m_dlg = new JDialog(frame, m_title, m_modal);
		m_table = new JTable(m_model);
		m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		// Archive lists and the work item list get no delete or archive buttons. Obsolete is
		// offered only on the "Templates" list.
		boolean archive = m_title.indexOf("Archive") >= 0;
		if (m_SelectionOnly) {
			m_btnSelect = button(buttons, "Select");
			m_btnCancel = button(buttons, "Cancel");
		} else {
			if (m_users) {
				m_btnLogout = button(buttons, "Logout User");
				m_btnLogoutAll = button(buttons, "Logout All");
			} else if (!archive && !m_title.equals("Work Items")) {
				m_btnDelete = button(buttons, "Delete");
				m_btnArchive = button(buttons, "Archive");
				if (m_title.equals("Templates")) m_btnObsolete = button(buttons, "Obsolete");
			}
			m_btnRefresh = button(buttons, "Refresh");
			m_btnClose = button(buttons, "Close");
		}
		m_dlg.getContentPane().setLayout(new BorderLayout());
		m_dlg.getContentPane().add(new JScrollPane(m_table), BorderLayout.CENTER);
		m_dlg.getContentPane().add(buttons, BorderLayout.SOUTH);
		// Disposing on close fires windowClosed both for the title-bar close and for the dispose
		// calls of the buttons, so closed runs whichever way the dialog ends.
		m_dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		m_dlg.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) { closed(); }
		});
		WindowUtil.sizeDialog(m_dlg, 600, 350);
		WindowUtil.center(m_dlg);
		// For a modal table this call returns only after the dialog is disposed.
		m_dlg.setVisible(true);
	}

	// The user-session button of the console stays disabled while its table is open.
	private void closed() {
		// Only the user-session table re-enables the console's button, and only when the applet
		// registered as "Admin" is an AdminApplet.
		if (m_users && AppletList.getApplet("Admin") instanceof AdminApplet) {
			((AdminApplet) AppletList.getApplet("Admin")).UAButton.setEnabled(true);
		}
	}

	private String selectedId() {
		int row = m_table.getSelectedRow();
		// Column 0 can be cast to String because each fill method stores a String there; a row
		// index below zero means nothing is selected.
		return row < 0 ? "" : (String) m_model.getValueAt(row, 0);
	}

	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		// Cancel clears the choice, while Select and Close record the selected row's id. All three
		// dispose the dialog, which ends a modal createTable call.
		if (src == m_btnCancel) {
			m_SelectedId = "";
			m_dlg.dispose();
			return;
		}
		if (src == m_btnSelect || src == m_btnClose) {
			m_SelectedId = selectedId();
			m_dlg.dispose();
			return;
		}
		String id = selectedId();
		try {
			// Logout All needs no selected row.
			if (src == m_btnLogoutAll) {
				m_wfas.logoutAllUsers();
			} else if (src != m_btnRefresh) {
				if (id.length() == 0) {
					WindowUtil.infoDlg(ErrorMessage.NO_ENTRIES_EXIST, "selection");
					return;
				}
				// The id text comes from getId or getClientID written with String.valueOf, so it
				// parses as a long.
				long lid = Long.parseLong(id);
				// On the "Templates" list, delete and archive act on plans; on any other list they
				// act on process instances.
				boolean template = m_title.equals("Templates");
				if (src == m_btnLogout) m_wfas.logoutUser(lid);
				else if (src == m_btnDelete && template) m_wfas.deletePlan(lid);
				else if (src == m_btnDelete) m_wfas.deleteProcessInstance(lid);
				else if (src == m_btnArchive && template) m_wfas.archivePlan(lid);
				else if (src == m_btnArchive) m_wfas.archiveClosedProcess(lid);
				else if (src == m_btnObsolete) m_wfas.obsoletePlan(lid);
			}
			// After each admin call or refresh, the whole list is fetched again and every row is
			// rebuilt.
			if (m_users) fillUsers(m_wfas.getAllUserAgentInfo());
			else fillRows(reload());
		} catch (ModelException me) {
			Log.println(0, "Table.actionPerformed: " + me);
			WindowUtil.errDlg(ErrorMessage.GRAPHICAL_VIEW_MANAGEMENT_ERROR, me);
		}
	}
}
