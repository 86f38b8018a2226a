/*
 * Edits a "Set Process Priority" action in a modal Swing dialog, using the action, brandNewAction,
 * inEditMode, msgCat, wfs, plan and docRepos fields of ActionEditorImpl. show() builds the
 * controls, loads the stored priority and applies the edit mode before opening the dialog. On OK,
 * actionPerformed fills in a missing name and rejects an empty priority. In mode "C" it also
 * rejects any priority that checkForValiedProcessPriority refuses; only then does updateAction
 * save the name, notes and a two-entry argument string. Cancel closes without saving, and Help
 * opens a page through the "GPUI" applet.
 */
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

public class SetProcessPriorityEditor extends
		ActionEditorImpl implements ActionListener {
	private JPanel assignPanel;
    private JLabel lblName;
    private JTextField txtName;
    private JLabel lblDesc;
    private JTextArea txtDesc;
    private JLabel lblProcPrty;
    /**
     * The priority input; its getMode() decides whether the range check applies, and updateAction
     * stores its getExpression() value, not the raw text.
     */
    private ActionEditorField txtProcPrty;
    private JButton btnOk;
    private JButton btnCancel;
    private JButton btnHelp;
    
    private JScrollPane descSpane;
    
    private JDialog dlg;
    
    public SetProcessPriorityEditor () {
        super();
    }

	public void show() {
		// buildUI must come first, because the methods that follow use the controls it creates;
		// each call builds a new dialog.
		buildUI();
		try {
			populateValues();
		}
		catch (Exception ex) {
            // A failure while loading is reported, but the dialog still opens.
            WindowUtil.errDlg(ErrorMessage.INVALID_INPUT_PARAMETER, ex.getMessage());
        }
		enableControls();
		// The dialog is modal, so this call returns only after OK or Cancel disposes of it.
		dlg.show();
	}

	private void populateValues() throws Exception {
		txtName.setText(action.getActionName());
		txtDesc.setText(action.getActionDescription());
		// A new action has no stored arguments, so the priority field starts empty.
		if (!brandNewAction) {
			String[] list = Utils.getParametersList(action.getArgumentsUDANames());

			// Only element 0, trimmed, is loaded; the loop breaks right after it, and an empty
			// list leaves the field blank.
			for (int i = 0; i < list.length; i++) {
				String token = list[i].trim();
				if (i == 0) {
					txtProcPrty.setText(token);
					break;
				}
			}
		}
	}
	
	private void updateAction() {
		action.setActionName(txtName.getText());
		action.setActionDescription(txtDesc.getText());
		
		// The priority must come first, since populateValues reads element 0; the fixed "sec"
		// entry follows it.
		StringBuffer inputList = new StringBuffer();
        // change proc prty
        inputList.append(Utils.makeETags(txtProcPrty.getExpression(), false));
        // no change for security descriptor
        inputList.append(Utils.makeETags("sec", false));
        action.setArgumentsUDANames(inputList.toString());
	}

	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();
		if (obj == btnOk) {
			ModelException me = null;
			if (txtName.getText().trim().length() == 0) {
				// For example, a blank name and a clock reading of 12345 ms give
				// "set_proc_pri_12345".
				String assignedName = "set_proc_pri_" + System.currentTimeMillis();
				txtName.setText(assignedName);
			}
			// Spaces alone count as empty; the dialog stays open and the action is not changed.
			if (txtProcPrty.getText().trim().length() == 0) {
				me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
				me.setParam(0, new String("Process Priority"));
				WindowUtil.errDlg("Invalid Data", me);
				txtProcPrty.requestFocus();
				return;
			}
			// The check runs only in mode "C", and it gets the trimmed text, so " 5 " passes. A
			// failure selects the whole entry for retyping and returns without saving.
			if (txtProcPrty.getMode().equals("C") && 
					!checkForValiedProcessPriority(txtProcPrty.getText().trim())) {
				me = new ModelException(ErrorMessage.INVALID_PROCESS_PRIORITY);
				me.setParam(0, txtProcPrty.getText());
				WindowUtil.errDlg("Invalid Data", me);
				txtProcPrty.selectAll();
				txtProcPrty.requestFocus();
				return;
			}
			// This is reached only when every check passes; Cancel never writes to the action.
			updateAction();
			dlg.dispose();
		}
		else if (obj == btnCancel) {
			dlg.dispose();
		}
		else if (obj == btnHelp) {
			// If no applet is registered as "GPUI", the Help click does nothing.
			GVApplet ag = (GVApplet)AppletList.getApplet("GPUI");
			if (ag != null) { 
				ag.showHelpSection("SetProcssPriorityActionEditor.html");
			}
		}
	}
	
	
	
	/**
	 * Enables the controls according to the edit mode.
	 */
	private void enableControls() {
		// In view-only mode the inputs and OK are disabled; the black disabled color keeps the
		// values readable.
		txtName.setEnabled(inEditMode);
		txtDesc.setEnabled(inEditMode);
		txtProcPrty.setEnabled(inEditMode);
		txtName.setDisabledTextColor(Color.black);
		txtDesc.setDisabledTextColor(Color.black);
		txtProcPrty.setDisabledTextColor(Color.black);
		btnOk.setEnabled(inEditMode);
	}
	
	/**
	 * Checks that the text is an integer from 0 to 16.
	 */
	private boolean checkForValiedProcessPriority(String txt) {
		try {
			// Text that is not a whole number, such as "abc" or "2.5", throws here and yields
			// false.
			Integer value = new Integer(txt);
			// Both ends of the range are allowed: "0" and "16" pass, while "-1" and "17" fail.
			if (value.intValue() < 0 || value.intValue() > 16) {
				return false;
			}
			return true;
		}
		catch (Exception ex) {
			return false;
		}
	}
	
	/**
	 * Constructs the UI.
	 */
	private void buildUI() {
		 dlg = new JDialog();
	        dlg.setTitle(msgCat.getMsg("Action editor") + " - " + msgCat.getMsg("Set Process Priority"));
	        assignPanel = new JPanel();
	        lblName = new JLabel();
	        txtName = new JTextField();
	        lblDesc = new JLabel();
	        txtDesc = new JTextArea();
	        lblProcPrty = new JLabel();
	        txtProcPrty = new ActionEditorField(wfs, plan,docRepos);
	        btnOk = new JButton();
	        btnCancel = new JButton();
	        btnHelp = new JButton();
	        
	        descSpane = new JScrollPane();
	        
	        txtDesc.setLineWrap(true);
	        txtDesc.setWrapStyleWord(true);
	        
	        // With null layouts, every control is positioned only by its setBounds values within
	        // the 525 by 250 dialog.
	        dlg.getContentPane().setLayout(null);
	        
	        // panel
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
	        
	        // process priority label and textbox
	        lblProcPrty.setText(msgCat.getMsg("Process Priority"));
	        assignPanel.add(lblProcPrty);
	        lblProcPrty.setBounds(10, 127, 100, 22);

	        assignPanel.add(txtProcPrty);
	        txtProcPrty.setBounds(118, 129, 326, 25);
	        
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

	        // One listener handles all three buttons and tells them apart by event source.
	        btnOk.addActionListener(this);
	        btnCancel.addActionListener(this);
	        btnHelp.addActionListener(this);
	        
	     
	        dlg.setVisible(false);
	        dlg.setResizable(false);
			 // Modality is set before show() so that the show() call blocks the caller.
			 dlg.setModal(true);
			 WindowUtil.center(dlg);
	  }
	
	

}
