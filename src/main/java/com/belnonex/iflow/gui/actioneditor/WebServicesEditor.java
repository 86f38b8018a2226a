/*
 * Shows a modal dialog for editing an action that calls a web service: name, notes, WSDL location,
 * operation, port, and the plan data items (UDAs) used for the request and the response. show
 * builds the widgets, loads them from the inherited action, applies inEditMode and then blocks on
 * the modal dialog. OK validates the fields and calls updateAction, which stores the five
 * parameters at fixed positions, followed by a constant "sec" entry, in the action's argument
 * string. populateValues reads that string back by the same positions.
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

/**
 * Editor for the WebServices Call action.
 */
public class WebServicesEditor
    extends ActionEditorImpl
    implements ActionListener
{
// Initializing GUI components
    private JPanel assignPanel;
    private JLabel lblName;
    private JTextField txtName;
    private JLabel lblDesc;
    private JTextArea txtDesc;
    private JLabel lblReqUda;
    private JComboBox cbxReqUda;
    private JLabel lblValue;
    private JComboBox cbxRespUda;
    private JButton btnOk, btnCancel, btnHelp;
    private JScrollPane descSpane;
    private JScrollPane inputSpane;
    private JDialog dlg;
    private JLabel lblWsdlLoc;
    private JTextField txtWsdlLoc;
    /**
     * Disabled by enableControls in both edit and view mode.
     */
    private JButton btnBrw;
    private JLabel lblOpName;
    private JTextField txtOpName;
    private JLabel lblRespUda;
    private JLabel lblPortName;
    private JTextField txtPortName;

// maps UDA names to their types
    private Hashtable udaTypeHash;

/**
* Render the Action Editor
*/
    public void show() {
        // The combos must be filled with the plan's UDAs by buildUI before populateValues can
        // select stored request and response names.
        buildUI();

        try {
            // A loading failure is reported, but the dialog still opens with the fields filled up
            // to the point of the exception.
            populateValues();
        } catch (Exception ex) {
            WindowUtil.errDlg(ErrorMessage.INVALID_INPUT_PARAMETER, ex.getMessage());
        }

        enableControls();
        // The dialog is modal, so this call returns only after the dialog is disposed or hidden.
        dlg.show();
    }

    /**
     * For an existing action, argument positions 0 to 4 map to WSDL location, operation, port,
     * request UDA and response UDA. Each is read back through unquote4JS, matching the true flag
     * updateAction writes them with. A shorter list leaves the remaining fields at their defaults,
     * and extra entries such as "sec" are ignored.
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
            // Populate the action parameters
            for (int i = 0; i < list.length; i++) {
                String token = list[i].trim();
                // The combos are not yet editable at this point, because enableControls runs
                // afterwards. A stored request or response name missing from the plan's list is
                // therefore not selected, and the first listed UDA stays selected.
                if (i == 0)
                    txtWsdlLoc.setText(JSConversions.unquote4JS(token));
                else if (i == 1)
                    txtOpName.setText(JSConversions.unquote4JS(token));
                else if (i == 2)
                    txtPortName.setText(JSConversions.unquote4JS(token));
                else if (i == 3)
                    cbxReqUda.setSelectedItem(JSConversions.unquote4JS(token));
                else if (i == 4)
                    cbxRespUda.setSelectedItem(JSConversions.unquote4JS(token));
            }
        }
    }

    /**
     * Text fields are trimmed before storing, and all five parameters use the same makeETags flag,
     * so populateValues can unquote each one the same way. The order written here is the contract
     * with the indices read there.
     */
    private void updateAction() {
        action.setActionName(txtName.getText());

        String desc = txtDesc.getText();
        action.setActionDescription(desc);

        StringBuffer inputList = new StringBuffer();
        inputList.append(Utils.makeETags(txtWsdlLoc.getText().trim(), true));
        inputList.append(Utils.makeETags(txtOpName.getText().trim(), true));
        inputList.append(Utils.makeETags(txtPortName.getText().trim(), true));
        inputList.append(Utils.makeETags((String)cbxReqUda.getSelectedItem(), true));
        inputList.append(Utils.makeETags((String)cbxRespUda.getSelectedItem(), true));
        inputList.append(Utils.makeETags("sec", false));

        action.setArgumentsUDANames(inputList.toString().trim());
    }

    /**
     * On OK the checks run in a fixed order: request UDA, WSDL location and operation name are
     * required, and the first empty one stops the save with focus moved to it. An empty response
     * UDA only asks for confirmation. The port name is never checked, so it may be saved empty.
     */
    public void actionPerformed(ActionEvent event) {
        Object obj = event.getSource();

        if (obj == btnOk) {

            //validate data here
            ModelException me = null;

            if (txtName.getText().trim().length() == 0) {
                // A blank name is replaced by a timestamp-suffixed name, which stays in the field
                // even if a later check rejects the input.
                String assignedName = "WebServiceCall_" + System.currentTimeMillis();
                txtName.setText(assignedName);
            }

            // Index -1 occurs when the plan gave no UDAs. In edit mode it also occurs when the
            // combo's typed text matches no listed UDA, since the combos are editable then.
            if (cbxReqUda.getSelectedIndex() == -1) {
                me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
                me.setParam(0, "Request UDA");
                WindowUtil.errDlg("Invalid Data", me);
                cbxReqUda.requestFocus();
                return;
            } else if (txtWsdlLoc.getText().trim().length() == 0) {
                me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
                me.setParam(0, "WSDL Location");
                WindowUtil.errDlg("Invalid Data", me);
                txtWsdlLoc.requestFocus();
                return;
            } else if (txtOpName.getText().trim().length() == 0) {
                me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
                me.setParam(0, "Operation Name");
                WindowUtil.errDlg("Invalid Data", me);
                txtOpName.requestFocus();
                return;
            } else if (cbxRespUda.getSelectedIndex() == -1 ) {
                // Answering no keeps the dialog open with focus on the response combo; answering
                // yes saves with no listed response UDA selected.
                int retcode = WindowUtil.showMsgDlg(null,
                                                    msgCat.getMsg(
                                                            "Response UDA field is empty") +
                                                    ". \n" +
                                                    msgCat.
                                                    getMsg("Would you like to save it anyway") +
                                                    "?",
                                                    msgCat.getMsg(
                                                            "Value field is empty"),
                                                    2,
                                                    4);
                if (retcode == WindowUtil.REPLY_NO) {
                    cbxRespUda.requestFocus();
                    return;
                }
            }

            // The action is updated before dispose, so the caller of show sees the new values once
            // the modal dialog returns.
            updateAction();
            dlg.dispose();

        } else if (obj == btnCancel) {

            dlg.dispose();
        } else if (obj == btnHelp) {
            // If no applet is registered under that key, the Help button does nothing.
            GVApplet ag = (GVApplet)AppletList.getApplet("GPUI");
            if (ag != null)
                ag.showHelpSection("WebServicesActionEditor.html");
        }
    }

    /**
     * In edit mode both combos become editable as well as enabled, so a UDA name can be typed
     * instead of picked. In view mode everything except Cancel and Help is disabled, and the text
     * components keep black disabled text so they stay legible.
     */
    private void enableControls() {
        txtName.setEnabled(inEditMode);
        txtDesc.setEnabled(inEditMode);
        cbxReqUda.setEditable(inEditMode);
        cbxRespUda.setEditable(inEditMode);
        cbxRespUda.setEnabled(inEditMode);
        cbxReqUda.setEnabled(inEditMode);
        cbxRespUda.setEnabled(inEditMode);
        txtWsdlLoc.setEnabled(inEditMode);
        txtOpName.setEnabled(inEditMode);
        txtPortName.setEnabled(inEditMode);
        btnOk.setEnabled(inEditMode);
        btnBrw.setEnabled(false);

        txtName.setDisabledTextColor(Color.black);
        txtDesc.setDisabledTextColor(Color.black);
        txtWsdlLoc.setDisabledTextColor(Color.black);
        txtOpName.setDisabledTextColor(Color.black);
        txtPortName.setDisabledTextColor(Color.black);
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
            Log.println(0,"No UDAs will be populated.");
        }

        return udaList;
    }

// Initializing UI method
    private void buildUI() {
        dlg = new JDialog();
        dlg.setTitle(msgCat.getMsg("Action editor") + " - " +
                     msgCat.getMsg("WebServices"));
        assignPanel = new JPanel();
        assignPanel = new JPanel();
        lblName = new JLabel();
        txtName = new JTextField();
        lblDesc = new JLabel();
        txtDesc = new JTextArea();
        // One name array feeds both combos, but each JComboBox builds its own model from it, so
        // the request and response selections stay independent.
        String[] udaList = getUDAList();
        cbxReqUda = new JComboBox(udaList);
        cbxRespUda = new JComboBox(udaList);
        lblReqUda = new JLabel();
        btnOk = new JButton();
        btnCancel = new JButton();
        btnHelp = new JButton();
        lblWsdlLoc = new JLabel();
        txtWsdlLoc = new JTextField();
        btnBrw = new JButton();
        lblOpName = new JLabel();
        txtOpName = new JTextField();
        lblRespUda = new JLabel();
        lblPortName = new JLabel();
        txtPortName = new JTextField();
        descSpane = new JScrollPane();
        inputSpane = new JScrollPane();

        dlg.setSize(525, 475);
        assignPanel.setLayout(null);
        dlg.getContentPane().add(assignPanel);
        assignPanel.setBounds(12, 12, 504, 432);

        lblName.setText(msgCat.getMsg("Action name"));
        assignPanel.add(lblName);
        lblName.setBounds(10, 4, 100, 25);
        assignPanel.add(txtName);
        txtName.setBounds(118, 9, 280, 25);

        lblDesc.setText(msgCat.getMsg("Notes"));
        assignPanel.add(lblDesc);
        lblDesc.setBounds(10, 39, 100, 25);
        assignPanel.add(descSpane);
        descSpane.getViewport().setView(txtDesc);
        descSpane.setBounds(118, 44, 280, 75);

        lblReqUda.setText(msgCat.getMsg("Request UDA"));
        assignPanel.add(lblReqUda);
        lblReqUda.setBounds(10, 124, 100, 25);
        assignPanel.add(cbxReqUda);
        cbxReqUda.setBounds(118, 130, 280, 25);

        lblWsdlLoc.setText(msgCat.getMsg("WSDL Location"));
        assignPanel.add(lblWsdlLoc);
        lblWsdlLoc.setBounds(10, 163, 100, 22);
        assignPanel.add(txtWsdlLoc);
        txtWsdlLoc.setBounds(118, 165, 280, 25);
        btnBrw.setText(msgCat.getMsg("..."));
        assignPanel.add(btnBrw);
        btnBrw.setBounds(408, 165, 70, 25);

        lblOpName.setText(msgCat.getMsg("Operation Name"));
        assignPanel.add(lblOpName);
        lblOpName.setBounds(10, 199, 100, 22);
        assignPanel.add(txtOpName);
        txtOpName.setBounds(118, 201, 280, 25);

        lblPortName.setText(msgCat.getMsg("Port Name"));
        assignPanel.add(lblPortName);
        lblPortName.setBounds(10, 235, 100, 22);
        assignPanel.add(txtPortName);
        txtPortName.setBounds(118, 237, 280, 25);

        lblRespUda.setText(msgCat.getMsg("Response UDA"));
        assignPanel.add(lblRespUda);
        lblRespUda.setBounds(10, 267, 100, 25);
        assignPanel.add(cbxRespUda);
        cbxRespUda.setBounds(118, 272, 280, 27);

        btnOk.setText(msgCat.getMsg("Ok"));
        assignPanel.add(btnOk);
        btnOk.setBounds(135, 383, 74, 25);
        btnCancel.setText(msgCat.getMsg("Cancel"));
        assignPanel.add(btnCancel);
        btnCancel.setBounds(220, 383, 74, 25);
        btnHelp.setText(msgCat.getMsg("Help"));
        assignPanel.add(btnHelp);
        btnHelp.setBounds(305, 383, 74, 25);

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
