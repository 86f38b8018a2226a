/*
 * Edits an action whose one specific setting is a rules file path, either typed in or picked with
 * a DirectoryDialog over docRepos. show builds the modal dialog, copies the action's name, notes
 * and first argument into the fields, applies the edit mode and blocks until OK or Cancel disposes
 * it. OK requires a non-blank path. updateAction then writes the path, with backslashes turned
 * into forward slashes, as the first argument, followed by the literal "sec".
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.gui.dmsview.DirectoryDialog;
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

public class SybaseRulesActionEditor extends ActionEditorImpl implements ActionListener
{

    private JPanel rulesPanel;
    private JLabel lblName;
    private JTextField txtName;
    private JLabel lblDesc;
    private JTextArea txtDesc;
    private JLabel lblFileName;
    private JTextField txtFileName;
    private JButton btnBrw;
    private JButton btnOk;
    private JButton btnCancel;
    private JButton btnHelp;
    private JScrollPane descSpane;
    private JDialog dlg;

    

    /**
     * show - the main entry point
     * 
     * @return void
     */
    public void show()
    {
        // buildUI must run first because populateValues and enableControls use the controls it
        // creates.
        buildUI();

        try
        {
            populateValues();
        }
        catch (Exception ex)
        {
        }

        enableControls();
        // Modal; returns only after OK or Cancel disposes the dialog.
        dlg.show();
    }

    /**
     * populateValues - fills the controls from the action
     * 
     * @return void
     */
    private void populateValues() throws Exception
    {
        txtName.setText(action.getActionName());
        txtDesc.setText(action.getActionDescription());

        // A new action has no stored arguments, so only the name and notes are copied.
        if (brandNewAction == false)
        {
            // parse arguments list into tokens
            String[] list = Utils.getParametersList(action.getArgumentsUDANames());
            // The first argument is the stored path; the "sec" entry written by updateAction is
            // not read back, and an existing action is expected to have at least one argument.
            txtFileName.setText(JSConversions.unquote4JS(list[0].trim()));
        }
    }

    /**
     * updateAction - update the model attributes to match the GUI attributes
     * 
     * @return void
     */
    private void updateAction()
    {
        action.setActionName(txtName.getText());
        action.setActionDescription(txtDesc.getText());

        StringBuffer inputList = new StringBuffer();
        // The path is trimmed and normalized, so " rules\set1.xml " is stored as "rules/set1.xml",
        // while the text field keeps what was typed.
        inputList.append(Utils.makeETags(txtFileName.getText().trim().replace('\\', '/'), true));
        inputList.append(Utils.makeETags("sec", false));
        action.setArgumentsUDANames(inputList.toString());
    }

    /**
     * actionPerformed - Action Listener
     * 
     * @return void
     */
    public void actionPerformed(ActionEvent event)
    {
        Object obj = event.getSource();
        if (obj == btnOk)
        {
            ModelException me = null;

            // A blank name becomes "rule_act_" followed by the current epoch milliseconds.
            if (txtName.getText().trim().length() == 0)
            {
                String assignedName = new StringBuffer().append("rule_act_").append(System.currentTimeMillis()).toString();

                txtName.setText(assignedName);
            }

            // The path is trimmed here as in updateAction, so a path of only spaces blocks OK and
            // the focus moves to the field.
            if (txtFileName.getText().trim().length() == 0)
            {
                me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
                me.setParam(0, "Rules file name");
                WindowUtil.errDlg("Invalid Data", me);
                txtFileName.requestFocus();
                return;
            }

            updateAction();
            dlg.dispose();
        }
        else if (obj == btnCancel)
        {
            dlg.dispose();
        }
        else if (obj == btnHelp)
        {
            GVApplet ag = (GVApplet) AppletList.getApplet("GPUI");
            if (ag != null)
                ag.showHelpSection("RulesActionEditor.html");
        }
        else if (obj == btnBrw)
        {
            // The result is read right after show() returns, so the chosen path is in place before
            // the handler ends.
            DirectoryDialog dirDlg = new DirectoryDialog(null, true, docRepos, true);
            dirDlg.setTitle(msgCat.getMsg("Select Rule file"));
            WindowUtil.center(dirDlg);
            dirDlg.hideTitleField();
            dirDlg.show();
            // Cancelling the chooser leaves the current path text unchanged.
            if (dirDlg.isCancelled())
            {
                return;
            }

            // update the fields on the screen
            txtFileName.setText(dirDlg.getSelectedPath());
        }
    }

    /**
     * enableControls - enable/disable controls based on inEditMode flag
     * 
     * @return void
     */
    private void enableControls()
    {
        txtName.setEnabled(inEditMode);
        txtDesc.setEnabled(inEditMode);
        txtFileName.setEnabled(inEditMode);

        // keep the text of disabled fields black
        txtName.setDisabledTextColor(Color.black);
        txtDesc.setDisabledTextColor(Color.black);
        txtFileName.setDisabledTextColor(Color.black);

        btnOk.setEnabled(inEditMode);
        // Browse is disabled in view mode as well, so the path cannot be replaced by picking a
        // file.
        btnBrw.setEnabled(inEditMode);
    }

    
    /**
     * buildUI - assemble the GUI elements
     */
    private void buildUI()
    {
        dlg = new JDialog();
        dlg.setTitle(new StringBuffer().append(msgCat.getMsg("Action editor")).append(" - ").append(msgCat.getMsg("Set Rules")).toString());
        rulesPanel = new JPanel();
        lblName = new JLabel();
        txtName = new JTextField();
        lblDesc = new JLabel();
        txtDesc = new JTextArea();
        lblFileName = new JLabel();
        lblFileName = new JLabel();
        txtFileName = new JTextField();
        btnBrw = new JButton();
        btnOk = new JButton();
        btnCancel = new JButton();
        btnHelp = new JButton();
        descSpane = new JScrollPane();

        txtDesc.setLineWrap(true);
        txtDesc.setWrapStyleWord(true);

        dlg.getContentPane().setLayout(null);
        dlg.getContentPane().setLayout(null);

        // Null layouts with absolute bounds; the panel sits at offset 12,12 inside the fixed 507
        // by 281 dialog.
        dlg.setSize(507, 281);
        dlg.getContentPane().add(rulesPanel);

        rulesPanel.setLayout(null);
        rulesPanel.setBounds(12, 12, 492, 264);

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

        lblFileName.setText(msgCat.getMsg("Rules File Name"));
        rulesPanel.add(lblFileName);
        lblFileName.setBounds(10, 127, 100, 22);

        rulesPanel.add(txtFileName);
        txtFileName.setBounds(118, 129, 280, 25);

        btnBrw.setText(msgCat.getMsg("..."));
        rulesPanel.add(btnBrw);
        btnBrw.setBounds(408, 129, 48, 27);

        btnOk.setText(msgCat.getMsg("OK"));
        rulesPanel.add(btnOk);
        btnOk.setBounds(133, 215, 74, 25);

        btnCancel.setText(msgCat.getMsg("Cancel"));
        rulesPanel.add(btnCancel);
        btnCancel.setBounds(218, 215, 74, 25);

        btnHelp.setText(msgCat.getMsg("Help"));
        rulesPanel.add(btnHelp);
        btnHelp.setBounds(303, 215, 74, 25);

        // All four buttons share this listener, and actionPerformed tells them apart by the event
        // source.
        btnBrw.addActionListener(this);
        btnOk.addActionListener(this);
        btnCancel.addActionListener(this);
        btnHelp.addActionListener(this);

        dlg.setVisible(false);
        dlg.setResizable(false);
        dlg.setModal(true);
        WindowUtil.center(dlg);
    }

}
