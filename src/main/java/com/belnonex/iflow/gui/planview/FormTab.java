/*
 * A Swing property tab that lists a workflow node's forms as title/path rows and lets the user
 * attach, generate, retitle or remove them. It is built for either a plan node or a running node
 * instance, and that choice sets `editMode` and whether generating a form is possible. The table
 * is filled from `node.getForms()` sorted by title. The browse, new, update and remove actions
 * change only the table rows; `applyChanges` later writes every row back to the node as a
 * `FormRef` array. Generated forms pass through the shared fields `createForm`, `formTitle`,
 * `formPath` and `formText` into `checkInNew`, which stores the HTML in the document repository
 * before a row is added.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.dmsview.DirectoryDialog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.DMSException;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Acts as its own listener for the button action commands and for the table's selection changes.
 */
public class FormTab extends BasePropertyTabPane 
implements ActionListener,ListSelectionListener {
	private WFApp parentApplet;
	/**
	 * Set only by the plan-node constructor; `newAction` and `updateAction` test it first and fall
	 * back to `process` to pick the `FormPropertiesDlg` constructor.
	 */
	private Plan plan;
	private JFrame parentFrame;
	private MessageCatalog msgCat =
			new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	/**
	 * Node whose forms are read in `initFormList` and replaced in `applyChanges`; for a node
	 * instance this is the instance itself.
	 */
	private Node node;
	private ProcessInstance process;
	private NodeInstance nodeInstance;
	/**
	 * When false, the buttons and table are disabled and `applyChanges` writes nothing.
	 */
	private boolean editMode = false;
	/**
	 * True only if the plan or process has data items; without them Create New stays disabled.
	 */
	private boolean hasData = false;
	private JPanel centerPanel;
	private JPanel buttonPanel;
	private JButton browseButton;
	private JButton newButton;
	private JButton removeButton;
	private JLabel listLabel;
	private JScrollPane scrollPane;
	private JTable formTable;
	private DocRepository docRepos;
	private FormPropertiesDlg createForm;
	private DirectoryDialog directoryDialog;
	private ListSelectionModel lsm = null;
	private JButton updateButton;
	/**
	 * `formTitle`, `formPath` and `formText` hold the last dialog result for `checkInNew`, which
	 * swaps `formPath` and `formText` to the quick-form values and restores them in its finally
	 * block.
	 */
	private String formTitle = null;
	private String formPath = null;
	private String formText = null;
	/**
	 * Set by `updateAction` from the selected row and passed to each new dialog, so `newAction`
	 * also receives whatever the last update left there (null until then).
	 */
	public String selFormPath = null;
	public String selFormTitle = null;
	/**
	 * Either "New" or "Update"; `checkInNew` uses it to decide whether to append a row or retitle
	 * `sel_row`.
	 */
	private String actionChoosed = null;
	/**
	 * Row chosen when Update started, kept because `updateAction` clears the selection before
	 * `checkInNew` runs.
	 */
	private int sel_row = -1;


	public FormTab(JFrame parent_frame, WFApp _applet, Node plan_node) {
		parentFrame = parent_frame;
		parentApplet = _applet;
		node = plan_node;
		plan = plan_node.getPlan();
		// Editability follows the plan; `hasData` is set when the plan declares data item refs.
		editMode = plan.isInEditMode();
		if (plan.getDataItemRefs().length > 0)
			hasData = true;
		buildUI();
	}

	public FormTab(JFrame parent_frame,WFApp _applet, NodeInstance node_instance){
		parentFrame = parent_frame;
		parentApplet = _applet;
		nodeInstance = node_instance;
		// The instance doubles as the node, so the shared `getForms`/`setForms` code works for
		// both constructors.
		node = nodeInstance;
		try{
			process = node_instance.getProcessInstance();
		}
		catch(ModelException _e){
			Log.println(2, "FormTab.<constructor>: " + _e);			
			WindowUtil.errDlg(ErrorMessage.GET_PROCESS_INSTANCE_FAILED, _e);		
			// Returns before `buildUI`, so a failed process lookup leaves the tab with no table or
			// buttons.
			return;
		}
		editMode = process.isInStructuralEditMode();

		if (process.getDataItems().length > 0)
			hasData = true;
		buildUI();       
	}   
	/**
	 * Every cell is read-only, so rows change only through the tab's own actions.
	 */
	static class FormTableModel extends DefaultTableModel {
		private final FormTab formTab;

		public FormTableModel(FormTab formTab,
				int row, int column){
			super(row, column);
			this.formTab = formTab;
		}
		public boolean isCellEditable(int rowIndex, int columnIndex){
			return false;
		}
	}

	/**
	 * Lays out a centre panel (label, table and padding) and lets `getButtonPanel` add the buttons
	 * on the east side; it must run after `node` and `editMode` are set.
	 */
	private void buildUI(){
		setToolTipText(msgCat.getMsg("Displays available forms"));
		setHelpFileName("DefineForms.html");
		setLayout(new BorderLayout(0, 15));
		centerPanel = new JPanel();
		centerPanel.setLayout(new BorderLayout());
		add("Center", centerPanel);

		// Top panel
		JPanel top_panel = new JPanel();
		top_panel.setLayout(new GridLayout(2, 1, 0, 0));
		JLabel label_01 = new JLabel(" ");
		top_panel.add(label_01);
		listLabel = new JLabel(msgCat.getMsg("Current Forms"));
		top_panel.add(listLabel);
		centerPanel.add("North", top_panel);
		// Right padding
		JLabel label_0 = new JLabel(" ");
		centerPanel.add("East", label_0);

		// Starts with zero rows and two columns: column 0 is the title and column 1 the path, an
		// order that `applyChanges`, `isNewTitle` and `updateAction` all rely on.
		FormTableModel dataModel = new FormTableModel(this,0, 2);
		formTable = new JTable(dataModel);
		formTable.setCellSelectionEnabled( true );
		formTable.setSelectionMode( javax.swing.ListSelectionModel.SINGLE_SELECTION );

		TableColumnModel colMdl = formTable.getColumnModel();
		TableColumn col = colMdl.getColumn(0);
		col.setHeaderValue(msgCat.getMsg("Form Title"));
		col.setPreferredWidth(200);
		col = colMdl.getColumn(1);
		col.setHeaderValue(msgCat.getMsg("Form Path"));
		col.setPreferredWidth(600);

		// Rows are loaded before the selection listener is attached.
		initFormList();

		lsm = formTable.getSelectionModel();
		lsm.addListSelectionListener(this);

		// clear formTable selection and make remove action disabled
		lsm.clearSelection();

		// building layout for scroll pane
		formTable.setPreferredScrollableViewportSize(new Dimension(300, 200));
		scrollPane  = new JScrollPane(formTable);
		scrollPane.setSize(300, 200);
		centerPanel.add("Center", scrollPane);

		// buttons

		buttonPanel = getButtonPanel();
		// Outside edit mode, all three action buttons and the table are disabled. In edit mode
		// only browse and the table are enabled here; remove and update start disabled from
		// `getButtonPanel` until a row is selected.
		if(!editMode){
			browseButton.setEnabled(false);
			newButton.setEnabled(false);
			removeButton.setEnabled(false);
			formTable.setEnabled(false);
		} else {                
			browseButton.setEnabled(true);
			formTable.setEnabled(true);
		}

		if(!hasData)
			newButton.setEnabled(false);

		// Browse and generate both need the repository, so both are disabled without one.
		docRepos = parentApplet.getDocRepository();
		if (docRepos == null){
			browseButton.setEnabled(false);
			newButton.setEnabled(false);
		}
	
		// stop cell editing when an editor component loses focus
		FocusListener focusLostJTablebugLstnr = new FocusListener(){
	
			public void focusGained(FocusEvent fe){
			}

			// `editCellAt` first stops any active editor and then returns false for the
			// out-of-range cell, so the edit is committed without starting a new one.
			public void focusLost(FocusEvent fe){
				formTable.editCellAt(-1, -1);
			}
		};

		((DefaultCellEditor)formTable.getCellEditor(0, 1)).getComponent().addFocusListener(focusLostJTablebugLstnr);
		((DefaultCellEditor)formTable.getCellEditor(0, 0)).getComponent().addFocusListener(focusLostJTablebugLstnr);
	}

	/**
	 * Routes the command strings set in `getButtonPanel`; any other command is ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();
		if (action.equals("browse")) {
			browseAction();			
		} else if (action.equals("remove")) {
			removeAction();
		} else if (action.equals("new")) {
			newAction();
		} else if (action.equals("update")) {
			updateAction();
		}
	}

	/**
	 * Opens a modal repository browser on the "FormsRepository" folder. It rejects a path outside
	 * the DMS root or a duplicate title, and rejects a document that cannot be checked out. It
	 * then appends the chosen form as a row.
	 */
	private void browseAction() {
		// Set mouse cursor to a wait cursor
		Cursor old_cursor = getCursor();			
		Cursor _cursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);	
		setCursor(_cursor);
		//set custom folder 'FormsRepository'
		directoryDialog = new DirectoryDialog(parentFrame, true, docRepos,
				null, "FormsRepository");
		WindowUtil.center(directoryDialog);

		// Suggests a numbered title, e.g. with 2 rows it proposes the DMS user name followed by "
		// Form 3".
		String defaultTitle = docRepos.getDMS().getUser() + " Form " + (formTable.getRowCount() + 1);
		directoryDialog.setTargetFileName(null,defaultTitle);
		// The dialog was created modal, so this call returns only after it closes.
		directoryDialog.show();			

		// Set mouse cursor back to its default
		setCursor(old_cursor);
		String selPath = directoryDialog.getSelectedPath();
		String selTitle = directoryDialog.getSelectedTitle();
		if (!directoryDialog.isCancelled()){
			// The path is validated before the title, so a bad path is reported even when the
			// title is also a duplicate.
			if(!FormPropertiesDlg.isValidFormPath(selPath, docRepos.getDMS())){
				WindowUtil.errDlg(ErrorMessage.SERVER_FILE_ACCESS_NOT_IN_DMSROOT, selPath);
				return;

			}else if(!isNewTitle(selTitle)){
				WindowUtil.errDlg(ErrorMessage.DUPLICATE_FORM_TITLE, selTitle);
				return;
			}
			try {
				// try to retrieve the document from DMS (i.e. open)
				File chkExists = docRepos.checkOut(selPath, false);
				// it could be opened, thus it has to be checked in again before
				// continuing
				docRepos.checkIn(chkExists.getAbsolutePath());
			} catch (Exception e) {
				// the document is locked, do not allow to chose it
				WindowUtil.errDlg(ErrorMessage.SET_FORM_FAILED, e);
				return;
			}
			// Only the table changes here; the node is updated later by `applyChanges`.
			addRow(selTitle, selPath);
			scrollPane.revalidate(); 
			revalidate();
			repaint();
		}
	}

	/**
	 * Rebuilds the node's whole form list from the table rows in display order. On a
	 * `ModelException` the error is shown and the table keeps its rows.
	 */
	public void applyChanges(){
		if (!editMode)
			return;
		// Commits any pending cell edit so the last typed value is included.
		ensureTableEditsComplete();
		
		// get value from formTable and update node
		FormRef[] formArray = new FormRef[formTable.getRowCount()];
		for(int i = 0; i < formTable.getRowCount(); i++){
			String name = (String)formTable.getValueAt(i, 0);
			String formPath =(String)formTable.getValueAt(i, 1);
			formArray[i] = WFObjectFactory.getFormRef(name, formPath);
		}

		try{
			node.setForms(formArray);
		}catch(ModelException e){
			WindowUtil.errDlg(ErrorMessage.SET_FORM_FAILED, e);
		}
	}

	/**
	 * Removes the selected row from the table only, and disables Remove once the table is empty.
	 */
	private void removeAction() {
		Log.println(2, "FormTab.removeAction()");
		if (formTable.getSelectedRowCount() > 0) {
			DefaultTableModel mdl = (DefaultTableModel)formTable.getModel();
			int row = formTable.getSelectedRow();
			mdl.removeRow(row);
			mdl.fireTableRowsDeleted(row, row);
			if(formTable.getRowCount() == 0){
				removeButton.setEnabled(false);
			}
		}
	}

	/** Need this to make sure updates made in tables are not lost. If a table
	 * cell has focus, it is possible Done is pressed. We want the value in the
	 * current table field to be applied.
	 */
	final void ensureTableEditsComplete() {
		// With no selected row, no editor is stopped.
		int selRow = formTable.getSelectedRow();
		if(selRow != -1){
			TableCellEditor x = formTable.getCellEditor(selRow, 0);
			if (x != null) {
				x.stopCellEditing();
			}
			x = formTable.getCellEditor(selRow, 1);
			if (x != null) {
				x.stopCellEditing();
			}
		}
	}

	/**
	 * Opens the generate dialog numbered one past the current row count, then validates the title
	 * and checks the generated HTML in without overwrite.
	 */
	private void newAction() {
		actionChoosed = "New";
		if(plan != null)
			createForm = new FormPropertiesDlg(parentFrame, plan, parentApplet, 
					formTable.getRowCount() + 1, "Generate Form", selFormTitle, selFormPath);
		else if(process != null)
			createForm = new FormPropertiesDlg(parentFrame, process, parentApplet, 
					formTable.getRowCount() + 1, "Generate Form", selFormTitle, selFormPath);
		WindowUtil.center(createForm);
		createForm.show();

		formText = createForm.getFormText();
		// A null text from the dialog ends the action with no change.
		if(formText == null) 
			return;
		formTitle = createForm.getFormTitle();
		formPath = createForm.getFormPath();

		// Duplicate titles are checked only when the dialog returned a path.
		if(formPath != null){
			if(!isNewTitle(formTitle)){
				WindowUtil.errDlg(ErrorMessage.DUPLICATE_FORM_TITLE, formTitle);
				return;
			}
			checkInNew(false,actionChoosed);
		}
	}

	/**
	 * Opens the dialog on the selected row with number -1. If a path comes back, it checks the
	 * result in, and `checkInNew` retitles the row.
	 */
	private void updateAction() {
		actionChoosed = "Update";
		// Update is enabled only while a row is selected (see `valueChanged`).
		sel_row = formTable.getSelectedRow();
		selFormTitle = (String)formTable.getModel().getValueAt(sel_row,0);
		selFormPath = (String)formTable.getModel().getValueAt(sel_row,1);
		if(plan != null)
			createForm = new FormPropertiesDlg(parentFrame, plan, parentApplet, 
					-1,"Update Form", selFormTitle, selFormPath);
		else if(process != null)
			createForm = new FormPropertiesDlg(parentFrame, process, parentApplet, 
					-1,"Update Form", selFormTitle, selFormPath);
		WindowUtil.center(createForm);
		createForm.show();

		formText = createForm.getFormText();
		// Clearing the selection disables Remove and Update through `valueChanged`; `sel_row`
		// keeps the row index.
		formTable.clearSelection();
		if(formText == null) return;
		formTitle = createForm.getFormTitle();            
		formPath = createForm.getFormPath();

		// Unlike `newAction`, the returned title is not compared with existing rows here.
		if(formPath != null)
			checkInNew(false,actionChoosed );
	}

	/**
	 * Appends one title/path row and reports the insert at the new last index.
	 */
	private void addRow(String new_title, String new_path) {
		DefaultTableModel mdl = (DefaultTableModel)formTable.getModel();
		mdl.addRow(new String[]{new_title, new_path});
		mdl.fireTableRowsInserted(formTable.getRowCount()-1,formTable.getRowCount()-1 ); 
	}

	/**
	 * Overwrites a single cell, used to put the new title into column 0 of the updated row.
	 */
	private void updateRow(String new_title, int selectedRow, int selectedCol ) {
		DefaultTableModel mdl = (DefaultTableModel)formTable.getModel();
		mdl.setValueAt(new_title, selectedRow, selectedCol);
		mdl.fireTableRowsInserted(formTable.getRowCount()-1,formTable.getRowCount()-1 ); 
	}

	/**
	 * Two stages: it checks in the main HTML with the given overwrite flag, then always overwrites
	 * the quick form. A "New" row is appended only after both succeed. A duplicate main file
	 * prompts the user, and a yes repeats the whole call with overwrite set.
	 */
	private void checkInNew(boolean over_write,String actionChoosed) {

		// check in HTML view to DMS
		try {
			docRepos.checkInNew(formPath, formText.getBytes("UTF-8"), over_write);
		} catch  (DMSException _e) { 
			// Any other `DMSException` falls through to the generic check-in error below.
			if(_e.getErrorCode() ==ErrorMessage.DUPLICATE_FILE   ){
				// the file already exists: ask whether to overwrite it
				int _reply = WindowUtil.showMsgDlg(
						WindowUtil.getFrame(this), ErrorMessage.getErrorString( ErrorMessage.REQUEST_TO_OVERWRITE_FILE),
						ErrorMessage.getErrorString(ErrorMessage.DUPLICATE_FORM),
						4, 4);

				// On "no", nothing is written and no row changes.
				if(_reply  == WindowUtil.REPLY_YES){
					if(actionChoosed.equalsIgnoreCase("Update"))
						updateRow(formTitle,sel_row,0);
					checkInNew(true,actionChoosed);

				}
				return;
			}
			// error checking in file '{0}'
			WindowUtil.errDlg(ErrorMessage.CHECK_IN_NEW_FILE_FAILED, _e.toString() + formPath);
			return;
		} catch (Exception _e) {
			// error creating the form file
			ModelException mof = new ModelException(18402L, formTitle + ".html");
			WindowUtil.errDlg("Error", mof);
			return;
		}

		// keep the main form values so they can be restored after the quick form check-in
		String devMgrFormPath = formPath;
		String devMgrFormText = formText;
		formText = null;
		try {
			// generate path for quick generation
			formPath = createForm.getQuickFormPath();
			// generate html text
			formText = createForm.getQuickFormText();	
			// Check-in always overwrites here, so an existing quick form is replaced without
			// asking.
			docRepos.checkInNew(formPath, formText.getBytes("UTF-8"), true);
			if(actionChoosed.equalsIgnoreCase("New"))
				addRow(formTitle,devMgrFormPath);
		} catch  (DMSException _e) {			
			// A duplicate reported here reruns the full check-in with overwrite, which rewrites
			// the main form as well.
			if(_e.getErrorCode() ==ErrorMessage.DUPLICATE_FILE   )
				checkInNew(true,actionChoosed);
			else
				// error checking in file '{0}'
				WindowUtil.errDlg(ErrorMessage.CHECK_IN_NEW_FILE_FAILED, _e.toString() + formPath);
			return;
		}catch(Exception  e) { 
			// error checking in file '{0}'
			WindowUtil.errDlg(ErrorMessage.CHECK_IN_NEW_FILE_FAILED, e.toString() +formPath);
			return;
		}
		finally {
			// Runs on every path, including the early returns, so `formPath` and `formText` again
			// describe the main form.
			formPath = devMgrFormPath;
			formText = devMgrFormText;
		}
	}

	/**
	 * Copies the node's forms into `SortArray` entries, sorts them by name and adds one row each.
	 * If `getForms` fails the table stays empty; if sorting fails, the rows are still added in
	 * whatever order the array holds.
	 */
	private void initFormList() {
		FormRef[]  _forms = null;
		try{
			_forms = node.getForms();
		}catch(ModelException _e){
			WindowUtil.errDlg(ErrorMessage.GET_FORMS_FAILED, _e);
			return;
		}

		int count = _forms.length;
		SortArray[] array = new SortArray[count];
		for (int i = 0; i < count; i++) {
			array[i] = new SortArray();
			array[i].setName(_forms[i].getName());
			array[i].setValue(_forms[i].getPath());
		}
		try{
			Arrays.sort(array);
		}catch(Exception e){
			WindowUtil.errDlg(ErrorMessage.GET_FORMS_FAILED, e);
		}
		for(int i=0;i<array.length;i++){
			((DefaultTableModel)formTable.getModel()).addRow(new String[]{array[i].getName(), 
					array[i].getValue()});
		}
	}

	/**
	 * Exact, case-sensitive match against column 0; for example "Order" and "order" count as
	 * different titles.
	 */
	private boolean isNewTitle(String _title){
		for(int i=0;i<formTable.getRowCount();i++){
			if(_title.equals((String)formTable.getValueAt(i, 0)))
				return false;
		}
		return true;
	}

	/**
	 * this class is used to sort the forms
	 */
	class SortArray implements Comparable{
		String name = null;
		String value = null;

		public void setName(String _name){
			name = _name;
		}

		public void setValue(String _value){
			value = _value;
		}

		public String getName(){
			return ( name );
		}

		public String getValue(){
			return ( value );
		}

		/**
		 * Orders by name with `String.compareTo`, so "Beta" sorts before "alpha" because uppercase
		 * letters come first. Anything that is not a `SortArray` compares as equal.
		 */
		public int compareTo ( Object other) {
			if(other != null && other instanceof SortArray)	{
				SortArray sa = (SortArray)other;
				return getName().compareTo(sa.getName());
			}
			return 0;
		}
	}

	/**
	 * Creates the four buttons, wires each to this listener and adds the panel east of the tab;
	 * Remove and Update start disabled. An OS name starting with "W" selects the grid layout, and
	 * any other selects a vertical box with struts.
	 */
	private JPanel getButtonPanel() {
		buttonPanel = new JPanel();
		String os = System.getProperty("os.name");
		if( !os.startsWith("W") ) {
			// layout for non-Windows platforms
			buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
			add("East", buttonPanel);

			buttonPanel.add(Box.createVerticalStrut(100));
			browseButton = new JButton(msgCat.getMsg("Browse"));
			browseButton.setActionCommand("browse");
			buttonPanel.add(browseButton);
			browseButton.addActionListener(this);

			buttonPanel.add(Box.createVerticalStrut(7));
			newButton = new JButton(msgCat.getMsg("Create New"));
			newButton.setActionCommand("new");
			buttonPanel.add(newButton);
			newButton.addActionListener(this);

			buttonPanel.add(Box.createVerticalStrut(7));
			removeButton = new JButton(msgCat.getMsg("Remove"));
			removeButton.setActionCommand("remove");
			buttonPanel.add(removeButton);
			removeButton.addActionListener(this);
			
			buttonPanel.add(Box.createVerticalStrut(7));			
			updateButton = new JButton(msgCat.getMsg("Update"));
			updateButton.setActionCommand("update");
			updateButton.addActionListener(this);
			buttonPanel.add(updateButton);

		} else {
			// The 9 grid rows are 3 padding labels, 4 buttons and 2 padding labels.
			buttonPanel.setLayout(new GridLayout(9, 1, 0, 5));
			add("East", buttonPanel);

			//padding
			JLabel label_1 = new JLabel(" "); buttonPanel.add(label_1);
			JLabel label_2 = new JLabel(" "); buttonPanel.add(label_2);
			JLabel label_3 = new JLabel(" "); buttonPanel.add(label_3);

			browseButton = new JButton(msgCat.getMsg("Browse..."));
			browseButton.setActionCommand("browse");
			buttonPanel.add(browseButton);
			browseButton.addActionListener(this);
			newButton = new JButton(msgCat.getMsg("Create New"));
			newButton.setActionCommand("new");
			buttonPanel.add(newButton);
			newButton.addActionListener(this);
			removeButton = new JButton(msgCat.getMsg("Remove"));
			removeButton.setActionCommand("remove");
			buttonPanel.add(removeButton);
			removeButton.addActionListener(this);
			browseButton.setSize(newButton.getSize());
			removeButton.setSize(newButton.getSize());
			
			updateButton = new JButton(msgCat.getMsg("Update"));
			updateButton.setActionCommand("update");
			buttonPanel.add(updateButton);
			updateButton.addActionListener(this);
			updateButton.setSize(newButton.getSize());
			
			//padding
			JLabel label_5 = new JLabel(" "); buttonPanel.add(label_5);
			JLabel label_6 = new JLabel(" "); buttonPanel.add(label_6);
		}
		removeButton.setEnabled(false);
		updateButton.setEnabled(false);
		return buttonPanel;
	}

	/**
	 * Skips intermediate adjusting events, then enables Remove and Update together exactly when a
	 * row is selected.
	 */
	public void valueChanged(ListSelectionEvent lse) {

		if(lse.getValueIsAdjusting()) return;
		// Selection Model
		lsm = (ListSelectionModel)lse.getSource();
		if (lsm.isSelectionEmpty()) {
			removeButton.setEnabled(false);
			updateButton.setEnabled(false);
		} else {
			removeButton.setEnabled(true); 
			updateButton.setEnabled(true);
		}
	}


	public java.lang.String getTabTitle() {
		// Tab label, looked up in the message catalog.
		return msgCat.getMsg("Forms");
	}
}
