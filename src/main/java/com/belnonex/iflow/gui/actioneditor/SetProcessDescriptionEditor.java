/*
 * Edits a "Set Process Description" action in a modal Swing dialog, using the action,
 * brandNewAction, inEditMode, msgCat, wfs, plan and docRepos fields of ActionEditorImpl. show()
 * builds the controls, fills them from the action, applies the edit mode and then opens the
 * dialog. On OK, actionPerformed supplies a missing action name and rejects an empty description.
 * It also shortens a long description in mode "C" before updateAction writes the name, notes and a
 * two-entry argument string back into the action. Cancel closes the dialog without writing
 * anything, and Help opens a page through the "GPUI" applet.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.JSConversions;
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

public class SetProcessDescriptionEditor extends
		ActionEditorImpl implements ActionListener{
	private JPanel assignPanel;
    private JLabel lblName;
    private JTextField txtName;
    private JLabel lblDesc;
    private JTextArea txtDesc;
    private JLabel lblprocDesc;
    /**
     * Unlike the plain text fields, this one also reports a mode through getMode() and a separate
     * value through getExpression(), which is the value that updateAction stores.
     */
    private ActionEditorField txtProcDesc;
    private JButton btnOk;
    private JButton btnCancel;
    private JButton btnHelp;
    
    private JScrollPane descSpane;
    
    private JDialog dlg;
    
    public SetProcessDescriptionEditor () {
        super();
    }

	public void show() {
		// buildUI must run first, because populateValues and enableControls use the controls it
		// creates; every call also builds a fresh dialog.
		buildUI();
		try {
			populateValues();
		}
		catch (Exception ex) {
            // If reading the stored values fails, the error is reported but the dialog still opens
            // with whatever was filled in.
            WindowUtil.errDlg(ErrorMessage.INVALID_INPUT_PARAMETER, ex.getMessage());
        }
		enableControls();
		// The dialog is modal, so this call blocks until OK or Cancel disposes of it.
		dlg.show();
	}

	private void populateValues() throws Exception {
		txtName.setText(action.getActionName());
		txtDesc.setText(action.getActionDescription());
		if (!brandNewAction) {
			// Only an existing action has stored arguments; for a new action the description field
			// starts empty.
			String[] list = Utils.getParametersList(action.getArgumentsUDANames());

			// Only element 0 is used, and the loop stops after it; an empty list leaves the field
			// blank.
			for (int i = 0; i < list.length; i++) {
				String token = list[i].trim();
				if (i == 0) {
					txtProcDesc.setText(token);
					break;
				}
			}
		}
	}
	
	private void updateAction() {
		StringBuffer inputList = new StringBuffer();
		// Position matters: populateValues reads the description back from element 0, and the
		// fixed "sec" entry follows it.
		inputList.append(Utils.makeETags(txtProcDesc.getExpression(), false));
		inputList.append(Utils.makeETags("sec", false));

		action.setArgumentsUDANames(inputList.toString());

		action.setActionName(txtName.getText());
		action.setActionDescription(txtDesc.getText());
	}

	public void actionPerformed(ActionEvent e) {
		try {
			Object obj = e.getSource();
			if (obj == btnOk) {
				ModelException me = null;
				
				if (txtName.getText().trim().length() == 0) {
					// A blank name gets a generated one; for example, a clock reading of 12345 ms
					// gives "set_proc_desc_12345".
					String assignedName = "set_proc_desc_" + System.currentTimeMillis();
					txtName.setText(assignedName);
				}
				
				// Text made only of spaces counts as empty; the dialog stays open and the action
				// is not changed.
				if (txtProcDesc.getText().trim().length() == 0) {
					me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
					me.setParam(0, new String("Process Description"));
					WindowUtil.errDlg("Invalid Data", me);
					txtProcDesc.requestFocus();
					return;
				}
				
				// The length is checked only in mode "C" and on the untrimmed text. For example,
				// 300 characters produce an error that shows the first 50 plus "...". The field
				// then keeps the first 256 characters, passed through JSConversions.quote4JS, and
				// saving continues.
				if (txtProcDesc.getMode().equals("C") && txtProcDesc.getText().length() > 256) {
					String truncatedDesc = txtProcDesc.getText().substring(0, 256);
					me = new ModelException(ErrorMessage.MAX_NAME_LENGTH_EXCEEDED);
					me.setParam(0, "Process description");
					me.setParam(1, txtProcDesc.getText().substring(0, 50) +  "...");
					me.setParam(2, Integer.toString(256));
					WindowUtil.errDlg("Invalid Data", me);
					
					txtProcDesc.getText().substring(0, 256);
					txtProcDesc.setText(JSConversions.quote4JS(truncatedDesc));
				}
				
				// This runs only after the checks above pass; Cancel skips it, so the action keeps
				// its old values.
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
					ag.showHelpSection("SetProcessDescriptionActionEditor.html");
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
		// In view-only mode the inputs and OK are disabled, and the black disabled color keeps
		// their values readable.
		txtName.setEnabled(inEditMode);
		txtDesc.setEnabled(inEditMode);
		txtProcDesc.setEnabled(inEditMode);
		txtName.setDisabledTextColor(Color.black);
		txtDesc.setDisabledTextColor(Color.black);
		txtProcDesc.setDisabledTextColor(Color.black);
		btnOk.setEnabled(inEditMode);
	}
	
	/**
	 * Constructs the layout.
	 */
	private void buildUI() {
		 dlg = new JDialog();
	        dlg.setTitle(msgCat.getMsg("Action editor") + " - " + msgCat.getMsg("Set Process Description"));
	        assignPanel = new JPanel();
	        lblName = new JLabel();
	        txtName = new JTextField();
	        lblDesc = new JLabel();
	        txtDesc = new JTextArea();
	        lblprocDesc = new JLabel();
	        txtProcDesc = new ActionEditorField(wfs, plan,docRepos);
	        btnOk = new JButton();
	        btnCancel = new JButton();
	        btnHelp = new JButton();
	        
	        descSpane = new JScrollPane();
	        
	        txtDesc.setLineWrap(true);
	        txtDesc.setWrapStyleWord(true);
	        
	        // With null layouts, each control is placed only by the absolute setBounds values
	        // inside the 525 by 250 dialog.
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
	        
	        // process description label and textbox
	        lblprocDesc.setText(msgCat.getMsg("Process Description"));
	        assignPanel.add(lblprocDesc);
	        lblprocDesc.setBounds(10, 127, 100, 22);

	        assignPanel.add(txtProcDesc);
	        txtProcDesc.setBounds(118, 129, 326, 25);
	        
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

	        // All three buttons report to this object, and actionPerformed tells them apart by
	        // event source.
	        btnOk.addActionListener(this);
	        btnCancel.addActionListener(this);
	        btnHelp.addActionListener(this);
	        
	        dlg.setVisible(false);
	        dlg.setResizable(false);
			 dlg.setModal(true);
			 WindowUtil.center(dlg);
	}
	
	

}
