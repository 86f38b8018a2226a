package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * This is the Gui class for "Set Process Name"  action in the Action Editor dialog.
 * The action name, the user description and the process name are captured
 * through this dialog.
 *
 */

public class SetProcessNameEditor 
	extends ActionEditorImpl 
	implements ActionListener{

	/** Panel. */
	private JPanel assignPanel;
	/** Label for Action Name */
    private JLabel lblName;
    /** Text field for Action Name */
    private JTextField txtName;
    /** Label for User description */
    private JLabel lblDesc;
    /** Text Area for take User description. */
    private JTextArea txtDesc;
    /** Label for Process name */
    private JLabel lblProcName;
    /** text field for take Process Name */
    private ActionEditorField txtProcName;
    /** OK Button */
    private JButton btnOk;
    /** Cancel Button */
    private JButton btnCancel;
    /** Help Button */
    private JButton btnHelp;
    
    /** Scroll pane For User Description */
    private JScrollPane descSpane;

    /** Dialogue Instance */
    private JDialog dlg;
    
    
    /** Construction  */
    public SetProcessNameEditor () {
        // Fields are created later, in buildUI, not here.
        super();
    }
   
    /** 
     * Builds, populates and displays the dialog.
     */
	public void show() {
		// A new dialog is built on every call, so earlier edits are never carried over.
		this.buildUI();
		try {
			populateValues();
		}
		catch (Exception ex) {
			// A loading failure is reported, but the dialog still opens.
			WindowUtil.errDlg(ErrorMessage.INVALID_INPUT_PARAMETER, ex.getMessage());
		}
		this.enableControls();
		// The dialog is modal, so this returns only after OK or Cancel disposes it.
		dlg.show();
	}

	/**
	 * Populates the UI Controls with values from action Object.
	 */	
	private void populateValues() throws Exception {
		// Unlike the other fields, the process name is copied untrimmed. An empty parameter list
		// throws on index 0, which show reports as error 19508.
		txtName.setText(action.getActionName());
		txtDesc.setText(action.getActionDescription());
		if (!brandNewAction) {
			String[] list = Utils.getParametersList(action.getArgumentsUDANames());

			// 0th position - process name
			txtProcName.setText(list[0]);
		}		
	}
	
	/**
	 * Performs push operation from UI val to Action obj.
	 */
	private void updateAction() {
		action.setActionName(txtName.getText());
		action.setActionDescription(txtDesc.getText());
				
		// The process name must be the first tag, because populateValues reads index 0. The "sec"
		// tag always follows it.
		StringBuffer inputList = new StringBuffer();
		 // process name
		inputList.append(Utils.makeETags(txtProcName.getExpression(), false));
		//no change - for security descriptor
		inputList.append(Utils.makeETags("sec", false));
		
		action.setArgumentsUDANames(inputList.toString());
	}
	
	/**
	 * Event listener method for OK, Cancel and Help buttons.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			Object obj = e.getSource();
			if (obj == btnOk) {
				ModelException me = null;
				if (txtName.getText().trim().length() == 0) {
					// A blank action name is replaced by "set_proc_name_" plus the current
					// milliseconds, for example "set_proc_name_" followed by a 13-digit number.
					String assignedName = "set_proc_name_" + System.currentTimeMillis();
					txtName.setText(assignedName);
				}
				
				// Process name - Mandatory field
				if (txtProcName.getText().trim().length() == 0) {
					me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
					me.setParam(0, new String("Process name"));
					WindowUtil.errDlg("Invalid Data", me);
					// Returning without updateAction keeps the dialog open and the action
					// unchanged.
					txtProcName.requestFocus();
					return;
				}
				
				// Only mode "C" values are limited to 30 characters, measured untrimmed. A
				// 35-character name shows a warning with the full text, is cut to its first 30
				// characters, and is saved. The user gets no chance to edit it first.
				if(txtProcName.getMode().equals("C") && txtProcName.getText().length() > 30) {
					me = new ModelException(ErrorMessage.MAX_NAME_LENGTH_EXCEEDED);
					me.setParam(0, "Process name");
					me.setParam(1, txtProcName.getText());
					me.setParam(2, Integer.toString(30));
					WindowUtil.errDlg("Invalid Data", me);
					
					String truncatedName = txtProcName.getText().substring(0, 30);
					txtProcName.setText(truncatedName);				
				}
				
				this.updateAction();
				dlg.dispose();
			}
			else if (obj == btnCancel) {
				dlg.dispose();
			}
			else if (obj == btnHelp) {
				// Help opens only when an applet is registered under "GPUI". Otherwise the click
				// is ignored.
				GVApplet ag = (GVApplet)AppletList.getApplet("GPUI");
				if (ag != null) { 
					ag.showHelpSection("SetProcessNameActionEditor.html");
				}
			}
		}
		catch(Exception ex) {
		}
	}
	
	/**
	 * Enables the controls according to the edit mode.
	 */
	private void enableControls() {
		// Outside edit mode the fields and OK are disabled, so only Cancel and Help work. Disabled
		// text stays black so values remain legible.
		txtName.setEnabled(inEditMode);
		txtDesc.setEnabled(inEditMode);
		txtProcName.setEnabled(inEditMode);
		txtName.setDisabledTextColor(Color.black);
		txtDesc.setDisabledTextColor(Color.black);
		txtProcName.setDisabledTextColor(Color.black);
		btnOk.setEnabled(inEditMode);
	}
	
	
	/**
	 * Builds the layout. 
	 */
	private void buildUI() {
		 dlg = new JDialog();
	     dlg.setTitle(msgCat.getMsg("Action editor") + " - " + msgCat.getMsg("Set Process Name"));
	     assignPanel = new JPanel();
	     lblName = new JLabel();
	     txtName = new JTextField();
	     lblDesc = new JLabel();
	     txtDesc = new JTextArea();
	     lblProcName = new JLabel();
	     txtProcName = new ActionEditorField(wfs, plan,docRepos);
	     btnOk = new JButton();
	     btnCancel = new JButton();
	     btnHelp = new JButton();
	        
	     descSpane = new JScrollPane();
	        
	     txtDesc.setLineWrap(true);
	     txtDesc.setWrapStyleWord(true);
	        
	     // A null layout makes the setBounds calls the only positioning. Labels sit at x=10 and
	     // inputs at x=118, 326 pixels wide, inside a fixed 525x250 window.
	     dlg.getContentPane().setLayout(null);
	        
	     dlg.setSize(525 , 250);
	     assignPanel.setLayout(null);
	     dlg.getContentPane().add(assignPanel);
	     assignPanel.setBounds(0, 0, 525 , 250);
	        

	    // name label and textbox
	     lblName.setText(msgCat.getMsg("Action Name"));
	     assignPanel.add(lblName);
	     lblName.setBounds(10, 4, 100, 25);

	     assignPanel.add(txtName);
	     txtName.setBounds(118, 9, 326, 25);
	        
	     lblDesc.setText(msgCat.getMsg("Notes"));
	     assignPanel.add(lblDesc);
	     lblDesc.setBounds(10, 39, 100, 25);

	     assignPanel.add(descSpane);
	     descSpane.getViewport().setView(txtDesc);
	        
	     descSpane.setBounds(118, 44, 326, 75);
	        
	     // process name label and textbox
	     lblProcName.setText(msgCat.getMsg("Process name"));
	     assignPanel.add(lblProcName);
	     lblProcName.setBounds(10, 127, 100, 22);

	     assignPanel.add(txtProcName);
	     txtProcName.setBounds(118, 129, 326, 25);
	        
	     // buttons
	     btnOk.setText(msgCat.getMsg("OK"));
	     assignPanel.add(btnOk);
	     btnOk.setBounds(140, 179, 74, 25);

	     btnCancel.setText(msgCat.getMsg("Cancel"));
	     assignPanel.add(btnCancel);
	     btnCancel.setBounds(225, 179, 74, 25);

	     btnHelp.setText(msgCat.getMsg("Help"));
	     assignPanel.add(btnHelp);
	     btnHelp.setBounds(310, 179, 74, 25);

	     btnOk.addActionListener(this);
	     btnCancel.addActionListener(this);
	     btnHelp.addActionListener(this);
	        
	     dlg.setVisible(false);
	     dlg.setResizable(false);
		 // Modality must be set before show, so that show blocks the caller until the dialog is
		 // disposed.
		 dlg.setModal(true);
		 WindowUtil.center(dlg);
	}
}
