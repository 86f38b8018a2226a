/*
 * Shows a modal dialog for editing an action that assigns a value to a plan data item (UDA): its
 * name, notes, target UDA and value expression. show builds the widgets, fills them from the
 * inherited action, enables them according to inEditMode, and then blocks on the modal dialog
 * until it is disposed. OK validates the fields and writes them back through updateAction.
 * updateAction turns the target, the value and a fixed "sec" entry into the action's argument
 * string, and populateValues later splits that string by position.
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

public class UdaAssignmentEditor
    extends ActionEditorImpl
    implements ActionListener
{
// Initializing GUI components
    private JPanel assignPanel;
    private JLabel lblName;
    private JTextField txtName;
    private JLabel lblDesc;
    private JTextArea txtDesc;
    private JLabel lblTarget;
    private JComboBox cbxTarget;
    private JLabel lblValue;
    /**
     * Expression field built from the inherited wfs, plan and docRepos; what gets saved is its
     * getExpression result, while the empty check in actionPerformed looks at getText.
     */
    private ActionEditorField txtValue;
    private JButton btnOk, btnCancel, btnHelp;
    private JScrollPane descSpane;
    /**
     * Replaced by a new dialog on every buildUI call, like every other widget field, so all of
     * them are valid only once show has run buildUI.
     */
    private JDialog dlg;

// maps UDA names to their types
    private Hashtable udaTypeHash;

/**
* Render the Action Editor
*/
    public void show() {
        // The widgets must exist before populateValues writes into them, and the target combo must
        // already hold the plan's UDAs before a stored target name can be selected.
        buildUI();

        // A loading failure is reported, but the dialog still opens with whatever fields were
        // filled before the exception.
        try {
            populateValues();
        } catch (Exception ex) {
            WindowUtil.errDlg(ErrorMessage.INVALID_INPUT_PARAMETER, ex.getMessage());
        }

        enableControls();
        // The dialog is modal, so this call returns only after the dialog is disposed or hidden.
        dlg.show();
    }

    /**
     * Name and notes are always loaded. Stored arguments are read only for an existing action, and
     * only by position: index 0 is the target, written with makeETags flag true and read back
     * through unquote4JS. Index 1 is the value text, used as is. Later entries such as "sec" are
     * ignored.
     */
    private void populateValues()
        throws Exception
    {
// Populate the name and description
        txtName.setText(action.getActionName());
        txtDesc.setText(action.getActionDescription());
        if (!brandNewAction) {
            String argumentsUdas = action.getArgumentsUDANames();
            String[] list = Utils.getParametersList(argumentsUdas);
        // Populate the target UDA and the value
            for (int i = 0; i < list.length; i++) {
                String token = list[i].trim();
                // The combo is not editable, so setSelectedItem leaves the selection unchanged
                // when the stored name is no longer among the plan's UDAs, and the first listed
                // UDA stays selected.
                if (i == 0)
                    cbxTarget.setSelectedItem(JSConversions.unquote4JS(token));
                else if (i == 1)
                    txtValue.setText(token);
            }
        }
    }

    /**
     * Entry order is the contract with populateValues: target at 0, value expression at 1, then a
     * constant "sec" entry that is saved but never read back here.
     */
    private void updateAction() {
      action.setActionName(txtName.getText());
      String desc = txtDesc.getText();
      action.setActionDescription(desc);

        StringBuffer inputList = new StringBuffer();
        inputList.append(Utils.makeETags((String)cbxTarget.getSelectedItem(), true));
        inputList.append(Utils.makeETags(txtValue.getExpression(), false));
        inputList.append(Utils.makeETags("sec", false));
      action.setArgumentsUDANames(inputList.toString());
    }

    /**
     * OK runs its checks in order and stops at the first failing one, moving focus to that field;
     * only when all pass is the action updated and the dialog disposed. Cancel disposes without
     * touching the action. Help opens a page through the applet registered as GPUI, if one is
     * found.
     */
    public void actionPerformed(ActionEvent event) {
        Object obj = event.getSource();

        if (obj == btnOk) {
        // Validate data here
            ModelException me = null;
            // A blank name is not an error: it is replaced by a timestamp-based name, which stays
            // in the field even if a later check fails.
            if (txtName.getText().trim().length() == 0) {
                String assignedName = "assign_uda_" +
                                      System.currentTimeMillis();
                txtName.setText(assignedName);
            }

            // Index -1 means nothing is selected; because the combo selects its first item by
            // default, this happens when the plan supplied no UDAs.
            if (cbxTarget.getSelectedIndex() == -1) {
                me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
                me.setParam(0, "Target UDA");
                WindowUtil.errDlg("Invalid Data", me);
                cbxTarget.requestFocus();
                return;
            } else if (txtValue.getText().trim().length() == 0) {
                // An empty value is allowed after confirmation; answering no returns focus to the
                // value field without saving.
                int retcode = WindowUtil.showMsgDlg(null,
                                                    msgCat.getMsg(
                                                            "Value field is empty") +
                                                    ". \n" +
                                                    msgCat.
                                                    getMsg("Would you like to save it anyway") +
                                                    "?",
                                                    msgCat.getMsg(
                                                            "Value field is empty"),
                                                    2,
                                                    4);
                if (retcode == WindowUtil.REPLY_NO) {
                    txtValue.requestFocus();
                    return;
                }
            }

            // updateAction runs before dispose, so the action already holds the edited fields when
            // the modal show call returns to its caller.
            updateAction();
            dlg.dispose();

        } else if (obj == btnCancel) {
            dlg.dispose();

        } else if (obj == btnHelp) {
            // If no applet is registered under that key, the Help button does nothing.
            GVApplet ag = (GVApplet)AppletList.getApplet("GPUI");
            if (ag != null)
                ag.showHelpSection("UdaAssignmentActionEditor.html");
        }
    }

    /**
     * In view mode every input and OK are disabled, leaving only Cancel and Help active; the text
     * fields' disabled color is forced to black so read-only content stays legible.
     */
    private void enableControls() {
        txtName.setEnabled(inEditMode);
        txtDesc.setEnabled(inEditMode);
        txtValue.setEnabled(inEditMode);
        cbxTarget.setEnabled(inEditMode);
        txtName.setDisabledTextColor(Color.black);
        txtDesc.setDisabledTextColor(Color.black);
        txtValue.setDisabledTextColor(Color.black);
        btnOk.setEnabled(inEditMode);
    }


    /**
     * Returns the plan's data item names in the plan's order and records each name's type in
     * udaTypeHash. A missing plan or null refs yields an empty array; an exception is logged, and
     * whatever array was built up to that point is returned.
     */
    private String[] getUDAList() {
        String[] udaList = new String[0];
        udaTypeHash = new Hashtable();
        try {
            if (plan != null) {

                DataItemRef[] drefs = plan.getDataItemRefs();
                if (drefs != null) {
                    udaList = new String[drefs.length];
                    for (int i = 0; i < drefs.length; i++) {
                        udaList[i] = drefs[i].getName();
                        udaTypeHash.put(drefs[i].getName(), drefs[i].getType());
                    }
                }
            }
        } catch (Exception e) {
            Log.println(0,
                        "No UDAs will be populated.");
        }

        return udaList;
    }


    /**
     * Builds a fresh dialog and widget set on each call, using null layouts and fixed pixel
     * bounds, which is why the dialog is made non-resizable. The target list is read from the plan
     * here, so it reflects the plan at the moment show is called.
     */
    private void buildUI() {
        dlg = new JDialog();
        dlg.setTitle(msgCat.getMsg("Action editor") + " - " +
                     msgCat.getMsg("UDA Assignment"));
        assignPanel = new JPanel();
        lblName = new JLabel();
        txtName = new JTextField();
        lblDesc = new JLabel();
        txtDesc = new JTextArea();
        lblValue = new JLabel();
        lblTarget = new JLabel();
        cbxTarget = new JComboBox(getUDAList());
        txtValue = new ActionEditorField(wfs, plan, docRepos);
        btnOk = new JButton();
        btnCancel = new JButton();
        btnHelp = new JButton();
        descSpane = new JScrollPane();

        txtDesc.setLineWrap(true);
        txtDesc.setWrapStyleWord(true);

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

        lblValue.setText(msgCat.getMsg("Value"));
        assignPanel.add(lblValue);
        lblValue.setBounds(10, 163, 100, 22);
        assignPanel.add(lblTarget);
        assignPanel.add(txtValue);
        txtValue.setBounds(118, 166, 326, 25);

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
        dlg.setModal(true);

        WindowUtil.center(dlg);
    }

}
