/*
 * Builds the admin applet's list tables for templates, process instances, active processes, work
 * items, user sessions and archived processes or templates. Most create methods pull rows from the
 * shared ListSpecHolder; the user-session table reads directly from the admin session. An empty
 * list produces an info dialog, and otherwise a Table is built that carries the shared
 * selection-only flag and the session. For the tables shown through createTable, the id the user
 * picks is kept in m_SelectedId and read back through getSelectedId. The no-argument constructor
 * leaves the session and parent null and the holder unset until setListSpecHolder is called.
 */
package com.belnonex.iflow.apps.admin;

import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.UserInfo;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.Component;

public class TableHolder {

	// Process Definition List
	private Object[] m_objaPDList = null;

	// Column names for template list table.
	final String PDcolumnNames[] = {"PDID", "Name", "Owner", "Version", "State"};

	// WFAS for calls to Model
	private WFAdminSession m_wfas;

	// Listspec holder to instantiate and handle details option.
	private ListSpecHolder m_listSpecHolder = null;

	/**
	 * Starts empty and is overwritten only when a table is actually shown. Early returns for empty
	 * lists or table errors leave it alone, so getSelectedId can still report the id picked in an
	 * earlier table.
	 */
	private String m_SelectedId = "";

	/**
	 * Copied into every Table just before it is built, so it must be set before calling a create
	 * method to take effect.
	 */
	public boolean m_SelectionOnly = false;
	
	/**
	 * Used as the parent of each table built through createTable; createUATable does not pass it
	 * on.
	 */
	private Component _Parent = null;

	public TableHolder() {}

	// Mutator
	public void setListSpecHolder(ListSpecHolder p_lsh){ m_listSpecHolder = p_lsh; }

	// Accessor
	public ListSpecHolder getListSpecHolder(){	return m_listSpecHolder; }

	/**
	 * Builds its own ListSpecHolder from the session, so every list fetch goes through the same
	 * session.
	 */
	public TableHolder(WFAdminSession p_wfas, Component parent) {
		m_wfas = p_wfas;
		m_listSpecHolder = new ListSpecHolder(m_wfas);

		_Parent = parent;
	}

	// Get list of process definitions, invoke Table to
	// create template list table (template, name, owner, version, pdstate).
	public String createPDTable() throws ModelException {
		// Defaults to a modal table in the normal view mode.
		return createPDTable(true,"View");
	}

	/**
	 * Returns the selected template id, or "-1" when there are no templates or the table fails.
	 * When viewArch is exactly "View", bModal is honoured; any other value forces a modal "Archive
	 * Templates" table, so createPDTable(false, "Archive") is still modal.
	 */
	public String createPDTable(boolean bModal,String viewArch) throws ModelException {
		Log.println(2,"TableHolder:createPDTable");

		String[] columnNames = new String[5];
		columnNames[0] = new String("Template ID");
		columnNames[1] = new String("Name");
		columnNames[2] = new String("Owner");
		columnNames[3] = new String("Version");
		columnNames[4] = new String("State");

		Object[] objaPDList = null;

		objaPDList = m_listSpecHolder.getAllProcessDefinitions();

		// An empty list returns "-1" without building a table or changing m_SelectedId.
		if (objaPDList.length <= 0) {
			Log.println(0, "TableHolder.createPDTable: templates");
			WindowUtil.infoDlg(ErrorMessage.NO_ENTRIES_EXIST, "templates");
			return "-1";
		}

		Table PDTable;
		if (viewArch.equals("View")) PDTable = new Table("Templates",bModal);
		else PDTable = new Table("Archive Templates",true);
		

		PDTable.m_SelectionOnly = m_SelectionOnly;
		PDTable.set_adminmanager(m_wfas);
		try {
			if (objaPDList.length > 0) {
				
                PDTable.createTable(_Parent,objaPDList, columnNames, m_listSpecHolder);
				m_SelectedId = PDTable.getSelectedItemId();
				return m_SelectedId;
			} else
				return "-1";
		} catch(Exception e) {
			// Errors while building or showing the table are reported and mapped to "-1". A
			// ModelException from fetching the list above is not caught here and reaches the
			// caller.
			Log.println(0, "TableHolder.createPDTable: " + e);
			WindowUtil.errDlg(ErrorMessage.GRAPHICAL_VIEW_MANAGEMENT_ERROR, e);
			return "-1";
		}
	}

	// Get list of process instances, invoke Table to
	// create process list table (pid, name, initiator, pistate)
	public String createPITable() throws ModelException {
		// Defaults to a modal table in the normal view mode.
		return createPITable(true,"View");
	}

	/**
	 * Works like createPDTable, but "no result" is the empty string rather than "-1", so callers
	 * of the two methods must test different values.
	 */
	public String createPITable(boolean bModal,String viewArch) throws ModelException {

		String[] columnNames = new String[5];
		columnNames[0] = new String("Process ID");
		columnNames[1] = new String("Name");
		columnNames[2] = new String("Initiator");
		columnNames[3] = new String("State");
		columnNames[4] = new String("Created");

		Object[] objaPIList = null;

		objaPIList = m_listSpecHolder.getAllProcessInstances();

		if (objaPIList.length <= 0) {
			Log.println(0, "TableHolder.createPITable: processes");
			WindowUtil.infoDlg(ErrorMessage.NO_ENTRIES_EXIST, "processes");
			return "";
		}

		Table PITable;
		if (viewArch.equals("View")) PITable = new Table("Processes",bModal);
		else PITable = new Table("Archive Processes",true);

		PITable.m_SelectionOnly = m_SelectionOnly;

		PITable.set_adminmanager(m_wfas);

		try {
			if (objaPIList.length > 0) {
                PITable.createTable(_Parent,objaPIList, columnNames,  m_listSpecHolder);				
				m_SelectedId = PITable.getSelectedItemId();
				return m_SelectedId;
			} else
				return "";
		} catch(Exception e) {
			Log.println(0, "TableHolder.createPITable: " + e);
			WindowUtil.errDlg(ErrorMessage.GRAPHICAL_VIEW_MANAGEMENT_ERROR, e);
			return "";
		}
	}

	// Get list of active processes (falling back to all process instances), invoke Table to
	// create selected-process list table (pid, name, initiator, pstate,wi,wistate,assignee,wicount)
	public String createPUTable(boolean bModal,String viewArch) throws ModelException {

		String[] columnNames = new String[8];
		columnNames[0] = new String("Process ID");
		columnNames[1] = new String("Name");
		columnNames[2] = new String("Initiator");
		columnNames[3] = new String("piState");
		columnNames[4] = new String("Workitem");
		columnNames[5] = new String("wiState");
		columnNames[6] = new String("Assignees");
		columnNames[7] = new String("Workitems Created");

		Object[] objaPIList = null;

		// Falls back to all process instances when no active ones exist. The table may then list
		// inactive processes while still titled "Selected Processes" with the same eight columns.
		objaPIList = m_listSpecHolder.getAllActiveProcesses();

		if (objaPIList.length <= 0) {
			objaPIList = m_listSpecHolder.getAllProcessInstances();
		}

		if (objaPIList.length <= 0) {
			Log.println(0, "TableHolder.createPUTable: processes");
			WindowUtil.infoDlg(ErrorMessage.NO_ENTRIES_EXIST, "processes");
			return "";
		}

		Table PUTable;
		// bModal is honoured, and viewArch has no effect in this method.
		PUTable = new Table("Selected Processes",bModal); // only have 1 option

		PUTable.m_SelectionOnly = m_SelectionOnly;

		PUTable.set_adminmanager(m_wfas);

		try {
			if (objaPIList.length > 0) {
		    	PUTable.createTable(_Parent,objaPIList, columnNames,  m_listSpecHolder);			
				m_SelectedId = PUTable.getSelectedItemId();
				return m_SelectedId;
			} else
				return "";
		} catch(Exception e) {
			Log.println(0, "TableHolder.createPUTable: " + e);
			WindowUtil.errDlg(ErrorMessage.GRAPHICAL_VIEW_MANAGEMENT_ERROR, e);
			return "";
		}
	}

	// Returns the id of the item selected in the last table shown
	public String getSelectedId() {
		return m_SelectedId;
	}

	// Create a table of all work items
	public void createWITable() throws ModelException {

		String[] columnNames = new String[5];
		columnNames[0] = new String("Work Item ID");
		columnNames[1] = new String("Process ID");
		columnNames[2] = new String("Activity ID");
		columnNames[3] = new String("Label");
		columnNames[4] = new String("Responsible");

		Object[] objaWIList = null;

		objaWIList = m_listSpecHolder.getAllWorkItems();

		// Unlike the other methods, this does not return after the dialog. The length check
		// further down still skips createTable, so nothing is shown and m_SelectedId keeps its old
		// value.
		if (objaWIList.length <= 0) {
			Log.println(0, "TableHolder.createWITable: workitems");
			WindowUtil.infoDlg(ErrorMessage.NO_ENTRIES_EXIST, "workitems");
		}

		Table WITable = new Table("Work Items");
		WITable.m_SelectionOnly = m_SelectionOnly;
		WITable.set_adminmanager(m_wfas);
		try {
			if (objaWIList.length > 0) {
				WITable.createTable(_Parent,objaWIList, columnNames,  m_listSpecHolder);
				m_SelectedId = WITable.getSelectedItemId();
			}
		} catch(Exception e) {
			Log.println(0, "TableHolder.createWITable: " + e);
			WindowUtil.errDlg(ErrorMessage.GRAPHICAL_VIEW_MANAGEMENT_ERROR, e);
		}
	}

	// Create a table of the current user sessions
	public void createUATable() throws ModelException {

		String[] columnNames = new String[2];
		columnNames[0] = new String("Client ID");
		columnNames[1] = new String("User Name");

		UserInfo[] uaiArray = null;

		try {

			// A failure to fetch sessions is shown to the user and then rethrown, so callers still
			// see the ModelException.
			uaiArray = m_wfas.getAllUserAgentInfo();

		} catch (ModelException wfse) {

			Log.println(0, "TableHolder.createUATable: " + wfse);
			WindowUtil.errDlg(ErrorMessage.GET_ALL_USER_AGENT_INFO_FAILED, wfse);
			throw wfse;
		}

		Table UATable = new Table("User Sessions");
		UATable.m_SelectionOnly = m_SelectionOnly;
		UATable.set_adminmanager(m_wfas);

		// A ModelException here re-enables the Admin applet's UA button before the error is
		// reported and rethrown. That cast needs AppletList to hold an AdminApplet under "Admin".
		// No selection is read back, so m_SelectedId is unchanged.
		try {
			UATable.createUATable(uaiArray, columnNames, m_listSpecHolder);
		} catch(ModelException e) {

			((AdminApplet)AppletList.getApplet("Admin")).UAButton.setEnabled(true);

			Log.println(0, "TableHolder.createUATable: " + e);
			WindowUtil.errDlg(ErrorMessage.GRAPHICAL_VIEW_MANAGEMENT_ERROR, e);
			throw e;
		}
	}

	// creates Archived Process table
	public void createAPITable() throws ModelException {

		String[] columnNames = new String[3];
		columnNames[0] = new String("Process ID");
		columnNames[1] = new String("Name");
		columnNames[2] = new String("Created");

		Object[] objAPIList = null;

		try {
			Log.println(2,"TableHolder:createAPITable()");
			// The archived list is checked for null as well as for being empty, and both cases
			// show the same dialog and return.
			objAPIList = m_listSpecHolder.getAllArchivedProcesses();

			if (objAPIList == null) {
				Log.println(0, "TableHolder.createAPITable: archived processes");
				WindowUtil.infoDlg(ErrorMessage.NO_ENTRIES_EXIST, "archived processes");
				return;
			} else if(objAPIList.length <= 0) {
				Log.println(0, "TableHolder.createAPITable: archived processes");
				WindowUtil.infoDlg(ErrorMessage.NO_ENTRIES_EXIST, "archived processes");
				return;
			}
		} catch(ModelException mie) {
			Log.println(0, "TableHolder.createAPITable: " + mie);
			WindowUtil.errDlg(ErrorMessage.RETRIEVE_ARCHIVED_PROCESS_FAILED, mie);
			throw mie;
		}

		// No modality or view-mode choice is offered; the single-title Table constructor decides.
		Table APITable = new Table("Archived Processes");
		APITable.m_SelectionOnly = m_SelectionOnly;
		APITable.set_adminmanager(m_wfas);

		try {
			APITable.createTable(_Parent,objAPIList, columnNames,  m_listSpecHolder);
			m_SelectedId = APITable.getSelectedItemId();
		} catch(Exception e) {
			Log.println(0, "TableHolder.createAPITable: " + e);
			WindowUtil.errDlg(ErrorMessage.GRAPHICAL_VIEW_MANAGEMENT_ERROR, e);
		}
	}

	// creates Archived Plans table
	public void createAPDTable() throws ModelException {

		String[] columnNames = new String[2];
		columnNames[0] = new String("Template ID");
		columnNames[1] = new String("Name");

		Object[] objAPDList = null;

		try {
			Log.println(2,"TableHolder:createAPDTable()");
			// Handled the same way as archived processes: null and empty both end in a dialog. A
			// fetch error is reported and rethrown.
			objAPDList = m_listSpecHolder.getAllArchivedPlans();

			if (objAPDList == null) {
				Log.println(0, "TableHolder.createAPDTable: archived templates");
				WindowUtil.infoDlg(ErrorMessage.NO_ENTRIES_EXIST, "archived templates");
				return;
			} else if(objAPDList.length <= 0) {
				Log.println(0, "TableHolder.createAPDTable: archived templates");
				WindowUtil.infoDlg(ErrorMessage.NO_ENTRIES_EXIST, "archived templates");
				return;
			}
		} catch(ModelException mie) {
			Log.println(0, "TableHolder.createAPDTable: " + mie);
			WindowUtil.errDlg(ErrorMessage.RETRIEVE_ARCHIVED_TEMPLATE_FAILED, mie);
			throw mie;
		}

		Table APDTable = new Table("Archived Templates");
		APDTable.m_SelectionOnly = m_SelectionOnly;
		APDTable.set_adminmanager(m_wfas);

		// Table failures are logged and shown but swallowed, leaving m_SelectedId at its previous
		// value.
		try {
			APDTable.createTable(_Parent,objAPDList, columnNames,  m_listSpecHolder);
			m_SelectedId = APDTable.getSelectedItemId();
		} catch(Exception e) {
			Log.println(0, "TableHolder.createAPDTable: " + e);
			WindowUtil.errDlg(ErrorMessage.RETRIEVE_ARCHIVED_TEMPLATE_FAILED, e);
		}
	}
}
