/*
 * A modal dialog for editing the branches of a complex condition node, either on a plan node or on
 * a running node instance. On opening, initPanelData reads the node's branches and parses its
 * prolog script into rowData, and it fills arrowList with the branch labels. rowData is one shared
 * array: MyTableModel reads and writes it directly, the up and down buttons swap its rows, and the
 * expression builder writes into it. On OK, saveChanges turns rowData back into BranchInfo objects
 * and a regenerated prolog script, saves the model, sets the node's transaction flag and applies
 * the action-set tab. If the plan or process instance is not in an edit mode, the editing controls
 * are disabled.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.ExprBuilderDataStore;
import com.belnonex.iflow.gui.util.ExprBuilderDataStoreImpl;
import com.belnonex.iflow.gui.util.Resources;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.ComplexConditionHelper;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import org.mozilla.javascript.JScriptScanner;

public class ComplexCondDlg extends JDialog implements ActionListener, ItemListener {

	private JPanel condPanel;
	private JTabbedPane tabPane;
	private JPanel decisionPanel;
	private JButton upBtn;
	private JButton downBtn;
	private JButton exprBtn;
	JTable table;
	private JLabel defaultLbl;
	private JComboBox defaultList;
	private ActivityActionSetPanel actionPanel;
	private JPanel buttonPanel;
	private JButton help;
	private JButton cancel;
	private JButton ok;
	private JFrame m_Frame;
	private Node _node;
	private WFApp wfApp;
	private Plan _plan;
	private ProcessInstance _pi;

	private static final String UP_ARROW = "uparrow.gif";
	private static final String DOWN_ARROW = "downarrow.gif";
	private static final String CHOICE = "Choice";
	private static final String EXPRESSION = "Conditional Expression";
	/**
	 * Name of the STRING data item that saveChanges creates if it is missing, and sets as the
	 * condition model's attribute.
	 */
	private static final String CONDATTRIBUTE = "__condition";
	/**
	 * Tab to show first; buildUI maps a value of 2 to 1, because only two tabs exist.
	 */
	private int tabIndex = 0;
	private Resources resources;
	private MessageCatalog msgCat = null;
	/**
	 * One row per branch: column 0 holds the arrow label and column 1 the condition expression.
	 * Row order is the order in which conditions are written into the script on save.
	 */
	private Object rowData[][];
	/**
	 * Labels offered in the default-branch combo box. The branch marked as default is inserted at
	 * the front, so it starts out selected.
	 */
	private Vector arrowList = new Vector();
	private CondNodeModel cnModel;
	private MyTableModel tableModel;
    /**
     * Holds message keys until a constructor replaces each entry with its translation. The array
     * is per instance, so translating it does not affect other dialogs.
     */
    private String[] columns = {CHOICE, EXPRESSION};
    private JCheckBox chkTxnBox;
    /**
     * Holds the inverse of the Commit Transaction checkbox: checked means false. It is written to
     * the node only in saveChanges.
     */
    private boolean inLineTxn = false;
    
	/**
	 * Translates the column headers before buildUI, because the table reads its headers from
	 * columns through MyTableModel.
	 */
	public ComplexCondDlg() {
		msgCat =
			new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
		setTitle(msgCat.getMsg("Complex Condition Node Properties"));
		for (int i = 0; i < columns.length; i++) {
			columns[i] = msgCat.getMsg(columns[i]);
		}
		buildUI();
	}

	/**
	 * Opens the dialog for a plan node. Any exception is logged and shown in an error dialog
	 * instead of being thrown, so the caller still gets back a dialog, possibly only partly built.
	 */
	public ComplexCondDlg(
		JFrame p_Frame,
		Node p_plNode,
		WFApp p_wfApp,
		int tabNumber) {
		super(p_Frame, true);

		try {
			m_Frame = p_Frame;
			_node = p_plNode;
			wfApp = p_wfApp;
			_plan = p_plNode.getPlan();
			tabIndex = tabNumber;
			msgCat =
				new MessageCatalog(
					"com.belnonex.iflow.common.locale.DevMgrStrings");
			resources = new Resources(this);

			setTitle(msgCat.getMsg("Complex Condition Node Properties"));
			for (int i = 0; i < columns.length; i++) {
				columns[i] = msgCat.getMsg(columns[i]);
			}
            // Read before buildUI, because buildUI sets the checkbox from this value.
            inLineTxn = p_plNode.getNodeTxnStatus();
			buildUI();
			// A null plan leaves the controls enabled; only a plan that exists and is not in edit
			// mode makes the dialog read-only.
			if (_plan != null && !_plan.isInEditMode()) {
				disableControls();
			}
		} catch (Exception ex) {
			Log.println(
				0,
				"ComplexCondDlg.<constructor>: " + ex);
			WindowUtil.errDlg(ErrorMessage.INVOKE_DLG_FAILED, ex);
		}
	}

	/**
	 * Opens the dialog for a node instance. _plan stays null here, so setDataItem and saveChanges
	 * work through the process instance _pi.
	 */
	public ComplexCondDlg(
		JFrame p_Frame,
		NodeInstance p_nodeInst,
		WFApp p_wfApp,
		int tabNumber) {
		super(p_Frame, true);

		try {
			m_Frame = p_Frame;
			_node = p_nodeInst;
			wfApp = p_wfApp;
			tabIndex = tabNumber;
			_pi = p_nodeInst.getProcessInstance();

			msgCat =
				new MessageCatalog(
					"com.belnonex.iflow.common.locale.DevMgrStrings");
			resources = new Resources(this);

			setTitle(msgCat.getMsg("Complex Condition NodeInstance Properties"));
			
            inLineTxn = p_nodeInst.getNodeTxnStatus();
			buildUI();
			// Node instances use structural edit mode, not plan edit mode, to decide whether
			// editing is allowed.
			if (_pi != null && !_pi.isInStructuralEditMode()) {
				disableControls();
			}
		} catch (Exception ex) {
			Log.println(
				0,
				"ComplexCondDlg.<constructor>: " + ex);
			WindowUtil.errDlg(ErrorMessage.INVOKE_DLG_FAILED, ex);
		}
	}

	/**
	 * initPanelData must run first: the combo box is built on arrowList, and the table model needs
	 * rowData to be filled.
	 */
	public void buildUI() {
		initPanelData();
		condPanel = new JPanel();
		tabPane = new JTabbedPane();
		decisionPanel = new JPanel();
		upBtn = new JButton(new ImageIcon(resources.getImage(UP_ARROW)));
		downBtn = new JButton(new ImageIcon(resources.getImage(DOWN_ARROW)));
		exprBtn = new JButton();
		defaultLbl = new JLabel();
		defaultList = new JComboBox(arrowList);
		// The action-set tab takes the plan from the node itself, so for a node instance it gets
		// whatever plan that instance reports.
		actionPanel = new ActivityActionSetPanel(m_Frame, wfApp, _node.getPlan(), _node);
		buttonPanel = new JPanel();
		help = new JButton();
		cancel = new JButton();
		ok = new JButton();
		//		set the layout manager to border layout
		getContentPane().setLayout(new BorderLayout());
		// Null layouts position every component through the absolute setBounds calls that follow.
		condPanel.setLayout(null);
		condPanel.setBounds(24, 24, 576, 336);
		getContentPane().add(condPanel, "Center");
		setSize(565, 360);
		setResizable(false);
		condPanel.add(tabPane);
		tabPane.setBounds(3, 3, 552, 276);
		decisionPanel.setLayout(null);
		tabPane.add(decisionPanel);
		decisionPanel.setBounds(2, 24, 547, 249);
		decisionPanel.setVisible(false);
		decisionPanel.add(upBtn);
		upBtn.setBounds(10, 48, 30, 30);
		decisionPanel.add(downBtn);
		downBtn.setBounds(10, 96, 30, 30);
		exprBtn.setText(msgCat.getMsg("A+B.."));
		decisionPanel.add(exprBtn);
		exprBtn.setBounds(466, 24, 72, 24);
		tableModel = new MyTableModel(this);
		table = new JTable(tableModel);
		JScrollPane sp = new JScrollPane(table);
		sp.setBounds(58, 24, 396, 132);
		decisionPanel.add(sp);
		defaultLbl.setText(msgCat.getMsg("If no expression is true, then: ")); //$NON-NLS-1$
		decisionPanel.add(defaultLbl);
		defaultLbl.setBounds(58, 180, 180, 24);
		defaultList.setEditable(true);
		decisionPanel.add(defaultList);
		defaultList.setBounds(238, 180, 144, 24);
        chkTxnBox = new JCheckBox();
        chkTxnBox.setBounds(58, 220, 20, 30);
        // The listener is added before setSelected. Checking the box therefore fires a SELECTED
        // event, which sets inLineTxn to false and keeps the field matching the checkbox.
        chkTxnBox.addItemListener(this);
        if(inLineTxn)
        	chkTxnBox.setSelected(false);
    	else
    		chkTxnBox.setSelected(true);            	

        decisionPanel.add(chkTxnBox);
        JLabel txnCommitLabel = new JLabel();
        txnCommitLabel.setText(msgCat.getMsg("Commit Transaction")); 
        txnCommitLabel.setBounds(80, 220, 300, 30);
        decisionPanel.add(txnCommitLabel);
		actionPanel.setLayout(null);
		tabPane.add(actionPanel);
		actionPanel.setBounds(2, 24, 547, 249);
		actionPanel.setVisible(false);
		// The selection set here is replaced by the setSelectedIndex(tabIndex) call further down.
		tabPane.setSelectedIndex(0);
		tabPane.setSelectedComponent(decisionPanel);
		// tab names;
		tabPane.setTitleAt(0, msgCat.getMsg("Decisions"));
		tabPane.setTitleAt(1, msgCat.getMsg("Action Set"));

		// set the tab index;
		if (tabIndex == 2) {
			// Only indexes 0 and 1 exist, so a request for tab 2 opens the Action Set tab.
			tabIndex--;
		}
		tabPane.setSelectedIndex(tabIndex);

		buttonPanel.setLayout(null);
		condPanel.add(buttonPanel);
		buttonPanel.setBounds(144, 300, 316, 24);
		help.setText(msgCat.getMsg("Help"));
		buttonPanel.add(help);
		help.setBounds(192, 0, 100, 24);
		cancel.setText(msgCat.getMsg("Cancel"));
		buttonPanel.add(cancel);
		cancel.setBounds(84, 0, 84, 24);
		ok.setText(msgCat.getMsg("OK"));
		buttonPanel.add(ok);
		ok.setBounds(0, 0, 60, 24);
		// Single selection lets the up, down and expression-builder buttons each act on exactly
		// one row.
		table.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		//		add  action listeners...
		ok.addActionListener(this);
		cancel.addActionListener(this);
		help.addActionListener(this);
		exprBtn.addActionListener(this);
		upBtn.addActionListener(this);
		downBtn.addActionListener(this);
		//  commit a pending edit of the expression column when focus moves away
		JTextField propColCellEditor = new JTextField();
		FocusAdapter expFocusAdapter = new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (table.isEditing()) {
					table.getCellEditor().stopCellEditing();
				}
			}
		};
		// When focus moves to the A+B.. button, any edit still in progress in a cell is committed.
		// invokeExprBuilder reads the expression from rowData, so an uncommitted edit would
		// otherwise be missed.
		FocusAdapter expBtnFocusAdapter = new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				if (table.isEditing()) {
					table.getCellEditor().stopCellEditing();
				}
			}
		};
		propColCellEditor.addFocusListener(expFocusAdapter);
		// Looks the expression column up by its index, since the names stored in columns may
		// have been passed through the message catalog.
		TableColumn propCol = table.getColumnModel().getColumn(1);

		propCol.setCellEditor(new DefaultCellEditor(propColCellEditor));
		exprBtn.addFocusListener(expBtnFocusAdapter);

	}

	/**
	 * Handles the item events for the transaction JCheckBox.
	 */
	public void itemStateChanged(ItemEvent ie) {
        // Only updates inLineTxn. The node is not changed until OK succeeds.
        Log.println(2, "ComplexCondNodeDlg.itemStateChanged(ItemEvent ie");
        if (ie.getItemSelectable() == chkTxnBox) {
			if (ie.getStateChange() == ItemEvent.DESELECTED) {
                inLineTxn = true;
			}
			if (ie.getStateChange() == ItemEvent.SELECTED) {
                inLineTxn = false;
			}
		}
    }

    
    /**
     * OK is disabled, so only Cancel and Help still act. The action-set tab is not disabled here.
     */
    private void disableControls() {
    	upBtn.setEnabled(false);
    	downBtn.setEnabled(false);
        defaultList.setEnabled(false);
        exprBtn.setEnabled(false);
        ok.setEnabled(false);
        table.setEnabled(false);
        chkTxnBox.setEnabled(false);
    }

    /**
     * Example: the branches A, B (default) and C give rows A, B, C in branch order. arrowList
     * builds up as [A], then [B, A], then [B, A, C].
     */
    private void initPanelData() {
        cnModel = new CondNodeModel(_node);
		Vector branchInfo = cnModel.getBranchInfo();
		int count = branchInfo.size();

		rowData = new Object[count][columns.length];
		Enumeration sElements = branchInfo.elements();
		int i = 0;
		while (sElements.hasMoreElements()) {
			BranchInfo bi = (BranchInfo) sElements.nextElement();
			String arrowLabel = bi.getArrowLabel();
			rowData[i][0] = arrowLabel;
			if (bi.isDefault()) {
				arrowList.insertElementAt(arrowLabel, 0);
			} else {
				arrowList.addElement(arrowLabel);
			}
			i++;
		}
		String script = cnModel.getProlog();
		try {
			// conditions[1] holds the parsed expressions in branch order. If the result is null,
			// column 1 stays null for every row.
			Vector[] conditions = ComplexConditionHelper.getParseTree(script);
			if (conditions != null) {
				Vector condExpr = conditions[1];
				int size = condExpr.size();
				// If the script has no expressions, every branch gets the literal "false".
				if (size == 0) {
					for (i = 0; i < count; i++) {
						rowData[i][1] = "false";
					}
				} else {
					if (count == size) {
						for (i = 0; i < size; i++) {
							// An entry equal to "dummy" leaves that row's expression null.
							if (!condExpr.elementAt(i).equals("dummy")) {
								rowData[i][1] = condExpr.elementAt(i);
							}
						}
					} else if (count < size) {
						for (i = 0; i < count; i++) {
							if (!condExpr.elementAt(i).equals("dummy")) {
								rowData[i][1] = condExpr.elementAt(i);
							}
						}
					} else {
						// If there are fewer expressions than branches, the leading rows take the
						// expressions. Example: 3 branches and 1 expression give rows 1 and 2 the
						// value "false".
						for (i = 0; i < size; i++) {
							if (!condExpr.elementAt(i).equals("dummy")) {
								rowData[i][1] = condExpr.elementAt(i);
							}
						}
						// After the loop above, i equals size, so the fill starts at the first row
						// that has no expression.
						for (int j = i; j < count; j++) {
							rowData[j][1] = "false";
						}
					}
				}
			}
		} catch (Exception e) {
			// When parsing fails, the rows keep their labels, and any expressions not yet copied
			// stay null.
			Log.println(0,"ComplexCondDlg.initPanelData");
            WindowUtil.errDlg(ErrorMessage.PARSE_SCRIPT_FAILED, e.getMessage());	
		}
    }
	/*
	 * handles all the ActionEvent
	 */
	public void actionPerformed(ActionEvent event) {

		// Each button is matched by identity. OK closes the dialog only when saveChanges reports
		// success.
		Object actionEvt = event.getSource();//find the action caused the event
		if (actionEvt == ok) {
			boolean flag = saveChanges(); //save all modifications
			if (flag) {
				dispose();
			}
		}
		if (actionEvt == cancel) {
			dispose();

		}
		if (actionEvt == help) {

            // Help is shown only if an applet is registered under "GPUI". The page chosen depends
            // on the tab that is currently selected.
            GVApplet ag = (GVApplet) AppletList.getApplet("GPUI");
            if (ag!=null){
                if (tabPane.getSelectedIndex() == 0) {
                    ag.showHelpSection("ComplexDecisions.html");
                } else {
                    ag.showHelpSection("AttachActionSets.html");
                }
            }
		}
		if (actionEvt == exprBtn) {
			invokeExprBuilder();

		}
		if (actionEvt == upBtn) {
			moveUpAction();

		}
		if (actionEvt == downBtn) {
			moveDownAction();

		}

	}

	/**
	 * Invoked when user clicks the "A+B.." button
	 * Invokes the Expression Builder Dialog and updates
	 * the table.
	 */
	private void invokeExprBuilder() {
		// The builder needs a selected row; with none selected, an error dialog is shown and
		// nothing changes.
		int row = table.getSelectedRow();
		table.getSelectedColumn();
		if (row < 0) {
			WindowUtil.errDlg(ErrorMessage.CAN_NOT_LAUNCH_EXPR_BUILDER, "Please select an expression field");
			return;
		}

		Object value = rowData[row][1];
		StringBuffer sb = new StringBuffer();
		// The current expression is passed in a StringBuffer, which the builder dialog can edit in
		// place.
		sb.append(value);
		
		ExprBuilderDataStore datastore = new ExprBuilderDataStoreImpl();
		datastore.setPlan(_plan);
		datastore.setProcessInstance(_pi);
		datastore.setDocRepos(wfApp.getDocRepository());
		datastore.setSession(wfApp.getWFSession());
		ExpressionBuilderDlg expDlg =
			new ExpressionBuilderDlg(
				"Expression Builder",
				datastore, sb);
		WindowUtil.center(expDlg);
		expDlg.show();

		// Once show returns, the buffer's text is passed through JScriptScanner.getRepresentation
		// and stored as the row's expression. If that throws, the old value stays.
		try {
			// decode expression
			rowData[row][1] =
				JScriptScanner.getRepresentation(sb.toString(), "");
		} catch (Exception ex) {
	       	Log.println(0, "ComplexCondDlg.invokeExprBuilder(): " + ex);
            WindowUtil.errDlg(ErrorMessage.ERROR_HANDLING_TABLE_VALUE_CHANGED, ex);
		}
	}

	/**
	 * Moves the selected row one row up
	 */
	private void moveUpAction() {
		// The whole row is swapped, so each label moves together with its expression. Example:
		// with row 2 selected, rows 1 and 2 change places. Under single selection,
		// setRowSelectionInterval selects its second index, so the selection moves to row 1 with
		// the moved row.
		int row = table.getSelectedRow();
		int rowCount = tableModel.getRowCount();
		if (row <= 0) {
			return;
		}
		if (row > rowCount - 1) {
			return;
		}
		Object[] tmp1 = rowData[row];
		Object[] tmp2 = rowData[row - 1];
		rowData[row - 1] = tmp1;
		rowData[row] = tmp2;
		table.setRowSelectionInterval(row, row - 1);
	}

	/**
	 * Moves the selected row one row down
	 */
	private void moveDownAction() {
		int row = table.getSelectedRow();
		int rowCount = tableModel.getRowCount();
		// Nothing happens if no row is selected or the last row is selected. Otherwise the row
		// swaps with the row below it, and the selection follows it.
		if (row < 0) {
			return;
		}
		if (row >= rowCount - 1) {
			return;
		}
		Object[] tmp1 = rowData[row];
		Object[] tmp2 = rowData[row + 1];
		rowData[row + 1] = tmp1;
		rowData[row] = tmp2;
		table.setRowSelectionInterval(row, row + 1);
	}

	/**
	 * Adds the data item only when none with the same name exists, so repeated saves do not create
	 * duplicates. The plan is checked before the process instance, and a ModelException is shown
	 * rather than thrown.
	 */
	private void setDataItem(String name, String type, String value) {

		boolean flag = false;
		try {
			if (_plan != null) {
				DataItemRef[] dataItems = _plan.getDataItemRefs();
				for (int i = 0; i < dataItems.length; i++) {
					// has the data item been defined
					if (dataItems[i].getName().equals(name)) {
						flag = true;
						break;
					}
				}
				if (!flag) {
					_plan.addDataItemRef(name, type, value);
				}
			} else if (_pi != null) {
				DataItem[] dataItems = _pi.getDataItems();
				for (int i = 0; i < dataItems.length; i++) {
					// has the data item been defined
					if (dataItems[i].getName().equals(name)) {
						flag = true;
						break;
					}
				}
				if (!flag) {
					_pi.addDataItem(name, type, value);
				}
			}
		} catch (ModelException e) {
			Log.println(0,"ComplexCondDlg.setDataItem: " + e);
            WindowUtil.errDlg(ErrorMessage.SET_DATA_ITEMS_FAILED, e);
		}

	}

	/**
	 * Saves all the changes made by the user.
	 * This is called whenever the ok button
	 * is pressed. This invokes methods on
	 * CondNodeModel which does the
	 * actual updation of the model.
	 * @return true if the changes were saved without invalid fields
	 */
	private boolean saveChanges() {
		try {
			// create a dataitem called __condition
			// if not exists

			setDataItem(CONDATTRIBUTE, "STRING", "");

			String strAttr = CONDATTRIBUTE;
			cnModel.setAttribute(strAttr);
			Vector branchInfo = new Vector();
			int size = rowData.length;
			for (int i = 0; i < size; i++) {
				BranchInfo bi = new BranchInfo();
				// For each branch, both the value and the arrow label come from column 0, and the
				// comparison operator is always 0.
				String comparisionVal = (String) rowData[i][0];
				bi.setValue(comparisionVal);
				String strDest = (String) rowData[i][0];
				bi.setArrowLabel(strDest);
				bi.setComparisonOperator(0);
				String bDef = (String) defaultList.getSelectedItem();
				// The combo box is editable, so the selected item may be typed text. A branch is
				// marked default only if its label equals that text exactly.
				if (bDef.equals(strDest)) {
					bi.setDefault(true);
				} else {
					bi.setDefault(false);
				}
				branchInfo.addElement(bi);
			}
			// now setBranchInfo
			cnModel.setBranchInfo(branchInfo);

			//  now generate the prologue

			Vector conditions = new Vector();
			Vector actions = new Vector();
			for (int i = 0; i < rowData.length; i++) {
				Object obj1 = rowData[i][0];
				Object obj2 = rowData[i][1];
				// Row order is kept in both vectors, so the row moves made with the up and down
				// buttons change the order in which conditions are written.
				actions.addElement(obj1);
				conditions.addElement(obj2);
			}
			//add default action
			actions.addElement((String) defaultList.getSelectedItem());
			String prolgueStr = ComplexConditionHelper.generateComplexConditionScripts(actions, conditions);
			cnModel.setProlog(prolgueStr);

			// A negative result means that no field was invalid; any other value keeps the dialog
			// open after an error.
			int nInvalidField = cnModel.saveModelData();
            
            try{
                // A failure to set the transaction flag is reported, but the rest of the save
                // still goes ahead.
                _node.setNodeInTxn(inLineTxn);
            }catch(Exception ex){
                Log.println(0, "ComplexCondDlg.saveChanges: " + ex);
                WindowUtil.errDlg(ErrorMessage.FAILED_SET_INTXN_FLAG, ex);
            }
			//			save the changes away
			if (_plan != null && _plan.isInEditMode()) {
				actionPanel.applyChanges();
			} else if (_pi != null && _pi.isInStructuralEditMode()) {
				actionPanel.applyChanges();
			}
			if (nInvalidField < 0) {
				return true;
			}
			Log.println(0, "ComplexCondDlg.saveChanges: ");
            WindowUtil.errDlg(ErrorMessage.UNKNOWN_DATA_TYPE, "");
			return false;
		} catch (Exception e) {
			Log.println(0, ErrorMessage.GENERATE_SCRIPT_FAILED);
            WindowUtil.errDlg(ErrorMessage.GENERATE_SCRIPT_FAILED, e);
	
		}
		return false;
	}

	/**
	 * Inner Class which represents the model for the JTable
	 * used over here. The table being displayed has two columns
	 * the first one is not being modified. The user can modify
	 * the second column which represents the Conditional
	 * expressions.
	 *
	 */
	static class MyTableModel extends AbstractTableModel {
        /**
         * The model keeps no data of its own: every call reads the dialog's columns and rowData.
         * Rows swapped in, or values assigned to, rowData are therefore what the table shows.
         */
        private final ComplexCondDlg dlg;
        
		MyTableModel(ComplexCondDlg dlg) {
            this.dlg=dlg;
		}
		public int getColumnCount() {
			return dlg.columns.length;
		}

		public int getRowCount() {
			return dlg.rowData.length;
		}

		public Object getValueAt(int row, int col) {
			return dlg.rowData[row][col];
		}

		public String getColumnName(int column) {
			return dlg.columns[column].toString();
		}

		/**
		 * Only the expression column can be edited; the arrow labels in column 0 are read-only.
		 */
		public boolean isCellEditable(int row, int col) {
			if (col == 1) {
				return true;
			} else {
				return false;
			}
		}

		public void setValueAt(Object new_value, int row, int col) {
            // The edited cell is written straight into the dialog's rowData, which is what
            // saveChanges reads.
            dlg.rowData[row][col] = new_value;
			fireTableCellUpdated(row, col);
		}
	}
}
