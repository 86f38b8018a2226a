/*
 * Edits an action that stores its result in a UDA chosen from the current plan. show builds the
 * modal dialog, fills the controls from the action, applies the edit-mode enabling and then blocks
 * until OK or Cancel disposes the dialog. buildUI fills the target combo through getUDAList, which
 * also records each UDA's type in udaTypeHash. OK checks the fields and, for methods whose names
 * start with getActivityActor or getProcessInitiator, checks the type through getUDAType. It then
 * writes the controls back with updateAction, so the action's argument list holds the target name
 * as its first entry.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class SetUdaEditor extends ActionEditorImpl implements ActionListener
{

    private JPanel assignPanel;
    private JLabel lblName;
    private JTextField txtName;
    private JLabel lblDesc;
    private JTextArea txtDesc;
    private JLabel lblTarget;
    private JComboBox cbxTarget;
    private JButton btnOk;
    private JButton btnCancel;
    private JButton btnHelp;
    private JScrollPane descSpane;
    private JDialog dlg;

    /**
     * Maps each UDA name to its type from the plan; getUDAList creates a new table on every call.
     */
    private Hashtable udaTypeHash;

    /**
     * show - the main entry point
     * 
     * @return void
     */
    public void show()
    {
        // buildUI has to run first because populateValues and enableControls work on the controls
        // it creates.
        buildUI();

        try
        {
            populateValues();
        }
        catch (Exception ex)
        {
            // A failure while filling is reported, but the dialog still opens with whatever was
            // set before the exception.
            WindowUtil.errDlg(ErrorMessage.INVALID_INPUT_PARAMETER, ex.getMessage());
        }

        enableControls();
        // The dialog is modal, so this call returns only after OK or Cancel has disposed it.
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
            // Only the first entry, the target UDA name, is read; the "sec" entry that
            // updateAction writes is not read back. An empty list leaves the combo at its initial
            // selection.
            if (list.length > 0)
            {

                String token;

                token = list[0].trim();
                // The combo is not editable, so a name that is not among its items leaves the
                // current selection unchanged.
                cbxTarget.setSelectedItem(JSConversions.unquote4JS(token));
            }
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
        // actionPerformed calls this only after confirming that a selection exists, so the
        // selected item is a UDA name from the list.
        inputList.append(Utils.makeETags((String) cbxTarget.getSelectedItem(), true));
        // The second entry is always the literal "sec", passed to makeETags with false where the
        // target is passed with true.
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

            // A blank or whitespace-only name is replaced by "set_uda_" followed by the current
            // epoch milliseconds, which gives a time-based default.
            if (txtName.getText().trim().length() == 0)
            {
                String assignedName = new StringBuffer().append("set_uda_").append(System.currentTimeMillis()).toString();

                txtName.setText(assignedName);
            }

            // Index -1 means nothing is selected, which is the case when the plan supplied no UDAs
            // and the combo is empty.
            if (cbxTarget.getSelectedIndex() == -1)
            {
                me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
                me.setParam(0, new String("Target UDA"));
                WindowUtil.errDlg("Invalid Data", me);
                cbxTarget.requestFocus();
                return;
            }

            String mName = action.getMethodName();
            // For these two method families the target must have type "STRING". getUDAType falls
            // back to "STRING" when the type cannot be found, so an unknown or unreadable UDA
            // passes this check.
            if ((mName.startsWith("getActivityActor") || mName.startsWith("getProcessInitiator"))
                    && !getUDAType((String) cbxTarget.getSelectedItem()).equals("STRING"))
            {
                me = new ModelException(ErrorMessage.SPECIFIC_UDA_TYPE_REQUIRED);
                me.setParam(0, new String("STRING"));
                WindowUtil.errDlg("Invalid Data", me);
                cbxTarget.requestFocus();
                return;
            }

            // The model changes only after every check has passed; each early return above leaves
            // the action untouched and the dialog open.
            updateAction();
            dlg.dispose();
        }
        else if (obj == btnCancel)
        {
            dlg.dispose();
        }
        else if (obj == btnHelp)
        {
            // Help is shown only when an applet registered as "GPUI" is found; otherwise the
            // button does nothing.
            GVApplet ag = (GVApplet) AppletList.getApplet("GPUI");
            if (ag != null)
            {
                String actionMethod = action.getMethodName();

                // Only these two method-name prefixes have help pages; for any other method the
                // click has no effect.
                if (actionMethod.startsWith("getActivityActor"))
                    ag.showHelpSection("GetPerformer.html");
                else if (actionMethod.startsWith("getProcessInitiator"))
                {
                    ag.showHelpSection("GetProcessInitiator.html");
                }
            }
        }
    }

    /**
     * enableControls - enable/disable controls based on inEditMode flag
     * 
     * @return void
     */
    private void enableControls()
    {
        // In view mode the fields and OK are disabled, so the action cannot be changed, while
        // Cancel still closes the dialog.
        txtName.setEnabled(inEditMode);
        txtDesc.setEnabled(inEditMode);
        cbxTarget.setEnabled(inEditMode);

        // keep the text of disabled fields black
        txtName.setDisabledTextColor(Color.black);
        txtDesc.setDisabledTextColor(Color.black);

        btnOk.setEnabled(inEditMode);
    }

    /*
     * getUDAList() - retrieves the UDA list from the plan.
     */
    private String[] getUDAList()
    {
        // The list starts empty, so a missing plan or a failure before the loop yields an empty
        // combo.
        String[] udaList = new String[0];
        udaTypeHash = new Hashtable();

        try
        {
            if (plan == null)
                return udaList;

            // Retrieve the data item refs and put the names in a list
            DataItemRef[] drefs = plan.getDataItemRefs();

            if (drefs != null)
            {
                // Names keep the order returned by getDataItemRefs, and each type is stored under
                // the same name.
                udaList = new String[drefs.length];
                for (int i = 0; i < drefs.length; i++)
                {
                    udaList[i] = drefs[i].getName();
                    udaTypeHash.put(drefs[i].getName(), drefs[i].getType());
                }
            }
        }
        catch (Exception e)
        {
            // An error is only logged; the editor still opens with the list as it stood at that
            // point.
            Log.println(0, "No UDAs will be populated.");
        }

        return udaList;
    }

    /**
     * Looks up a UDA's type in the plan and returns "STRING" in three cases: when there is no
     * plan, when the name is unknown (after showing an error dialog) and when the lookup throws.
     */
    private String getUDAType(String udaName)
    {
        try
        {
            if (plan == null)
                return "STRING";

            DataItemRef dref = plan.getDataItemRef(udaName);
            if (dref == null)
            {
                ModelException me = new ModelException(ErrorMessage.UDA_DOES_NOT_EXIST_IN_PROCESS_DEFINITION);
                me.setParam(0, udaName);
                me.setParam(1, plan.getName());
                WindowUtil.errDlg("Invalid Data", me);
                return "STRING";
            }

            return dref.getType();
        }
        catch (Exception e)
        {
            Log.println(0, new StringBuffer().append("Cannot find a UDA named : ").append(udaName).toString());
            return "STRING";
        }
    }

    /**
     * buildUI - assemble the GUI elements
     */
    private void buildUI()
    {
        dlg = new JDialog();

        String title = msgCat.getMsg("Action editor");
        try
        {
            // If the display name cannot be obtained, the title stays as the translated "Action
            // editor" text alone.
            title = new StringBuffer().append(title).append(" - ").append(getActionDisplayName()).toString();
        }
        catch (Exception ex)
        {
            // Do nothing
        }

        dlg.setTitle(title);
        assignPanel = new JPanel();
        lblName = new JLabel();
        txtName = new JTextField();
        lblDesc = new JLabel();
        txtDesc = new JTextArea();
        lblTarget = new JLabel();
        // The combo gets its items, and udaTypeHash gets filled, here, before populateValues
        // selects any value.
        cbxTarget = new JComboBox(getUDAList());
        btnOk = new JButton();
        btnCancel = new JButton();
        btnHelp = new JButton();
        descSpane = new JScrollPane();

        txtDesc.setLineWrap(true);
        txtDesc.setWrapStyleWord(true);

        // With null layouts every control is placed by the absolute bounds set below, inside the
        // fixed 520 by 290 dialog.
        dlg.getContentPane().setLayout(null);

        dlg.setSize(520, 290);

        assignPanel.setLayout(null);
        dlg.getContentPane().add(assignPanel);
        assignPanel.setBounds(0, 0, 520, 290);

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

        lblTarget.setText(msgCat.getMsg("Target UDA"));
        assignPanel.add(lblTarget);
        lblTarget.setBounds(10, 124, 100, 25);

        assignPanel.add(cbxTarget);
        cbxTarget.setBounds(118, 130, 326, 27);

        btnOk.setText(msgCat.getMsg("OK"));
        assignPanel.add(btnOk);
        btnOk.setBounds(135, 215, 74, 25);

        btnCancel.setText(msgCat.getMsg("Cancel"));
        assignPanel.add(btnCancel);
        btnCancel.setBounds(220, 215, 74, 25);

        btnHelp.setText(msgCat.getMsg("Help"));
        assignPanel.add(btnHelp);
        btnHelp.setBounds(305, 215, 74, 25);

        btnOk.addActionListener(this);
        btnCancel.addActionListener(this);
        btnHelp.addActionListener(this);

        dlg.setVisible(false);
        dlg.setResizable(false);
        // Modal, so dlg.show() in show() blocks; the dialog is centered before it is first
        // displayed.
        dlg.setModal(true);
        WindowUtil.center(dlg);
    }
}
