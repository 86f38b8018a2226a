package com.belnonex.ibpm.dtm.actioneditor;

import com.belnonex.ibpm.dtm.CheckValidationUda;
import com.belnonex.ibpm.dtm.DecisionTableManager;
import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.gui.actioneditor.ActionEditorImpl;
import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.OperationModeProp;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.ModelException;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Action editor dialog that lets the user pick an enabled decision table by name and stores that
 * name as the first action argument.
 */
public class DTMRulesActionEditor extends ActionEditorImpl implements ActionListener, ItemListener {
	/**
	 * Filled by addServices with every decision table, including disabled ones, and passed to
	 * checkValid when OK is pressed.
	 */
	List decisionTables = new ArrayList();
	
	private javax.swing.JPanel rulesPanel;
	
	/** Label for name */
	private javax.swing.JLabel lblName;
	/** Text field name */
	private javax.swing.JTextField txtName;
	/** Label for notes */
	private javax.swing.JLabel lblDesc;
	/** Text field for notes */
	private javax.swing.JTextArea txtDesc;

	/** Label for decision table */
	private javax.swing.JLabel lblServiceName;
	/** Combo box for decision table */
	private javax.swing.JComboBox combBoxServiceName;

	/** Ok button */
	private javax.swing.JButton btnOk;
	/** Cancel button */
	private javax.swing.JButton btnCancel;
	/** Help button */
	private javax.swing.JButton btnHelp;

	/** Scrollable pane for notes */
	private javax.swing.JScrollPane descSpane;

	/** Dialog */
	private javax.swing.JDialog dlg;
	
	/**
	 * Brings up the layout design in a dialog
	 */
	public void show() {
		// buildUI must run first because populateValues and enableControls use the components it
		// creates. Any failure while populating is swallowed, so the dialog still opens with
		// whatever was filled in.
		buildUI();
		try {
			populateValues();
		} catch (Exception e) {
		}
		enableControls();
		// Show modally
		dlg.show();
	}

	/**
	 * Populates the dialog with the values from the action
	 *
	 */
	private void populateValues() throws Exception {
		// Set the name and descriptions
		txtName.setText(action.getActionName());
		txtDesc.setText(action.getActionDescription());
		
		// The combo is refilled before the saved selection is applied, so that the item can be
		// found.
		addServices();
		if(!brandNewAction) {
			//Get the arguments while filling the fields
			String[] list = Utils.getParametersList(action.getArgumentsUDANames());
			// The first argument holds the quoted table name. An empty argument list throws here,
			// and show() swallows the exception.
			String token = JSConversions.unquote4JS(list[0].trim());
			
			// If the name is not among the enabled tables, a non-editable combo keeps its current
			// selection.
			combBoxServiceName.setSelectedItem(token.trim());
		}
	}

	/**
	 * Populate the action based on the choices in the UI
	 */
	private void updateAction() {
		action.setActionName(txtName.getText());
		action.setActionDescription(txtDesc.getText());
		StringBuffer inputList = new StringBuffer();
		// populateValues reads the table name back from this first tag. The "sec" tag follows it.
		inputList.append(Utils.makeETags(combBoxServiceName.getSelectedItem().toString(), true));
		inputList.append(Utils.makeETags("sec", false));			
		action.setArgumentsUDANames(inputList.toString());
	}

	/**
	 * Handles the OK, Cancel and Help buttons
	 */
	public void actionPerformed(ActionEvent event) {
		Object obj = event.getSource();
		// Ok button pressed
		if (obj == btnOk) {

			// This is null when the combo is empty, for example when no table is enabled.
			String selDecisionTable = (String) (combBoxServiceName.getSelectedItem());
			if (selDecisionTable == null) {
				// Create error message
				Exception ex = new Exception("Decision table does not exist in decision table management system.");
				ModelException me = new ModelException(ex);
				me.setParam(0, new String());
				WindowUtil.errDlg("Missing Udas", me);
				return;
			} 

				
			// If the name is empty then set it from the name of the decision table selected
			if (txtName.getText().trim().length() == 0) {
				// Proceed
				String assignedName = new StringBuffer().append("decision_table_").append(selDecisionTable).toString();
				// For example, selecting "Loan" gives the name "decision_table_Loan".
				txtName.setText(assignedName);
			}
			
			CheckValidationUda cvu = new CheckValidationUda();
			boolean isMatched = cvu.checkValid(selDecisionTable, plan, decisionTables);
			
			// The action is saved and the dialog closed only when checkValid returns false.
			// Otherwise the dialog stays open and nothing is saved.
			if (!isMatched){
						updateAction();
						dlg.dispose();
			}
			
		}
		else if (obj == btnCancel) {// Cancel button pressed
			dlg.dispose();
		}
		else if (obj == btnHelp) {
			GVApplet ag = (GVApplet) AppletList.getApplet("GPUI");
			// If no applet is registered as "GPUI", Help does nothing.
			if (ag != null) {
				try {
										
					// Check mode of operation
					if (OperationModeProp.getBooleanProperty("USE_OFFICIAL_HELP")) {
						ag.showDocumentWithoutAppletCnotext("DecisionTablesActionEditor.html");
					}
					else {
						// Create URL for target help page
						final String HelpCtxUrl = "help/dtm/DecisionTablesActionEditor.html";

						URL url = ag.getCodeBase();

						// The page resolves relative to the codebase, so ".../app/" becomes
						// ".../app/help/dtm/DecisionTablesActionEditor.html".
						URL helpURL = new URL(url, HelpCtxUrl);
						// Display the help page in a new window
						ag.getAppletContext().showDocument(helpURL, "_blank");
					}

				} catch (Exception e) {
					WindowUtil.errDlg("Unable to display the Help", e);
				}
			}
		}

	}
	
	/**
	 * Set whether controls should be enabled or not
	 */
	private void enableControls() {
		// Outside edit mode, the fields and OK are disabled, while Cancel and Help stay usable.
		// Black disabled text keeps the values readable.
		txtName.setEnabled(this.inEditMode);
		txtDesc.setEnabled(this.inEditMode);
		combBoxServiceName.setEnabled(this.inEditMode);
		txtName.setDisabledTextColor(Color.black);
		txtDesc.setDisabledTextColor(Color.black);
		btnOk.setEnabled(this.inEditMode);
	}

	private void buildUI() {
		// Build the dialog contents
		dlg = new javax.swing.JDialog();
		dlg.setTitle(new StringBuffer().append(
			msgCat.getMsg("Action editor")).append(" - ").append(msgCat.getMsg("Set Rules")).toString());
		rulesPanel = new javax.swing.JPanel();
		lblName = new javax.swing.JLabel();
		txtName = new javax.swing.JTextField();
		lblDesc = new javax.swing.JLabel();
		txtDesc = new javax.swing.JTextArea();
		lblServiceName = new javax.swing.JLabel();
		combBoxServiceName = new javax.swing.JComboBox();
		combBoxServiceName.addItemListener(this);
		btnOk = new javax.swing.JButton();
		btnCancel = new javax.swing.JButton();
		btnHelp = new javax.swing.JButton();
		descSpane = new javax.swing.JScrollPane();

		// Set properties
		txtDesc.setLineWrap(true);
		txtDesc.setWrapStyleWord(true);

		// The null layout means every component needs explicit bounds.
		dlg.getContentPane().setLayout(null);
		
		dlg.getContentPane().setLayout(null);
		dlg.setSize(450, 260);
		dlg.getContentPane().add(rulesPanel);
		rulesPanel.setLayout(null);
		rulesPanel.setBounds(12, 12, 492, 330);
		lblName.setText(msgCat.getMsg("Action name"));
		rulesPanel.add(lblName);
		lblName.setBounds(10, 4, 100, 25);
		
		rulesPanel.add(txtName);
		txtName.setBounds(118, 9, 280, 25);
		lblDesc.setText(msgCat.getMsg("Notes"));
		rulesPanel.add(lblDesc);
		lblDesc.setBounds(10, 39, 100, 25);
		
		rulesPanel.add(descSpane);
		descSpane.getViewport().setView(txtDesc);
		descSpane.setBounds(118, 44, 280, 75);
		rulesPanel.add(combBoxServiceName);
		combBoxServiceName.setBounds(118, 132, 280, 25);
		lblServiceName.setText(msgCat.getMsg("Decision Name"));
		rulesPanel.add(lblServiceName);
		lblServiceName.setBounds(10, 130, 100, 22);
		
		btnOk.setText(msgCat.getMsg("OK"));
		rulesPanel.add(btnOk);
		btnOk.setBounds(133, 180, 74, 25);
		btnCancel.setText(msgCat.getMsg("Cancel"));
		rulesPanel.add(btnCancel);
		btnCancel.setBounds(218, 180, 74, 25);
		
		btnHelp.setText(msgCat.getMsg("Help"));
		rulesPanel.add(btnHelp);
		btnHelp.setBounds(303, 180, 74, 25);
		
		btnOk.addActionListener(this);
		btnCancel.addActionListener(this);
		btnHelp.addActionListener(this);

		// Hidden, fixed size and modal
		dlg.setVisible(false);
		dlg.setResizable(false);
		dlg.setModal(true);
		WindowUtil.center(dlg);
	}

	/**
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	public void itemStateChanged(ItemEvent event) {
	}

	private void addServices() throws Exception
	{

		// Decision tables are reloaded from the active file every time the dialog opens.
		DecisionTableManager dtm = new DecisionTableManager(DecisionTableManager.activeFileName, docRepos);

		decisionTables = dtm.getDecisionTables();
		Iterator itr = decisionTables.iterator();
		
		combBoxServiceName.removeAllItems();

		while(itr.hasNext()) 
		{
			com.belnonex.ibpm.dtm.DecisionTable decisionTable = (com.belnonex.ibpm.dtm.DecisionTable)itr.next();
			// Only enabled tables are offered for selection.
			if (decisionTable.isEnabled()){
				combBoxServiceName.addItem(decisionTable.getName());				

			}
		}
		

	}

}
