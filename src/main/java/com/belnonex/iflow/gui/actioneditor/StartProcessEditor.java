/*
 * Edits an action that refers to another plan of the session by its id. show builds the modal
 * dialog, whose editable combo lists the session's other plans as "id ( name )" strings from
 * getSortedTemplates. It then selects the stored id, applies the edit mode and blocks until OK or
 * Cancel. OK may confirm an empty choice, and updateAction then strips the name part and writes
 * the bare id as the first argument, followed by "sec". populateValues matches the id by prefix
 * and updateAction cuts the text at " ( ", so both depend on the item format built in
 * getSortedTemplates.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class StartProcessEditor extends ActionEditorImpl implements ActionListener
{
    private JPanel assignPanel;
    private JLabel lblName;
    private JTextField txtName;
    private JLabel lblDesc;
    private JTextArea txtDesc;
    private JLabel lblTarget;
    private JComboBox cbxPlanId;
    private JLabel lblValue;
    private JButton btnOk;
    private JButton btnCancel;
    private JButton btnHelp;
    private JScrollPane descSpane;
    private JDialog dlg;
    /**
     * Combo items in the format built by getSortedTemplates; the array is kept so populateValues
     * can search it by id.
     */
    private String[] idsAndNameArray;

    /**
     * show - the main entry point
     * 
     * @return void
     */
    public void show()
    {
        // buildUI must run first: it creates the controls and fills idsAndNameArray, which
        // populateValues searches.
        buildUI();

        try
        {
            populateValues();
        }
        catch (Exception ex)
        {
            // A failure while filling is shown, but the dialog still opens with the values set so
            // far.
            WindowUtil.errDlg(ErrorMessage.INVALID_INPUT_PARAMETER, ex.getMessage());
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

        if (brandNewAction == false)
        {
            // parse arguments list into tokens
            String[] list = Utils.getParametersList(action.getArgumentsUDANames());
            // Only the first token, the plan id, is used; later tokens such as "sec" are skipped
            // by the i == 0 test.
            for (int i = 0; i < list.length; i++)
            {
                String token = list[i].trim();
                if (i == 0)
                {
                    String planId = JSConversions.unquote4JS(token);
                    // select that planId in the combobox
                    int valIdx = -1;
                    // Linear search by prefix with a trailing space: a stored id "12" looks for
                    // "12 ", so it matches "12  ( Alpha  ) " but not "123  ( Beta  ) ".
                    for (int j = 0; j < idsAndNameArray.length; j++)
                    {
                        if (idsAndNameArray[j].startsWith(planId + " "))
                        {
                            valIdx = j;
                            break;
                        }
                    }

                    // With no match, the stored id is kept as the combo's text, as if typed in.
                    if (valIdx == -1)
                        cbxPlanId.getModel().setSelectedItem(planId);
                    else
                        cbxPlanId.setSelectedIndex(valIdx);
                }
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

        String planId = null;
        String idAndNameStr = (String) cbxPlanId.getSelectedItem();
        if (idAndNameStr == null)
            idAndNameStr = "";
        cbxPlanId.getSelectedIndex();
        // For the item "123  ( Beta  ) " the first " ( " starts at index 4, so substring(0,
        // 4).trim() gives "123". Typed text without " ( " is used whole, and no selection gives
        // "".
        int spaceIdx = idAndNameStr.indexOf(" ( ");
        if (spaceIdx == -1)
            planId = idAndNameStr;
        else
            planId = idAndNameStr.substring(0, spaceIdx).trim();

        StringBuffer inputList = new StringBuffer();
        // The id is written even when it is empty, which happens when the user confirmed saving an
        // empty field.
        inputList.append(Utils.makeETags(planId, true));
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

            // A blank name becomes "StartProcess_" followed by the current epoch milliseconds.
            if (txtName.getText().trim().length() == 0)
            {
                String assignedName = new StringBuffer().append("StartProcess_").append(System.currentTimeMillis()).toString();

                txtName.setText(assignedName);
            }

            // Index -1 covers both an empty combo and text typed into the editable combo that is
            // not a list item; both cases ask for confirmation.
            if (cbxPlanId.getSelectedIndex() == -1)
            {
                // show a confirmation dialog
                int retcode = WindowUtil.showMsgDlg(null, new StringBuffer().append(msgCat.getMsg("Plan Id field is empty")).append(
                        ". \n").append(msgCat.getMsg("Would you like to save it anyway")).append("?").toString(), msgCat
                        .getMsg("Plan Id field is empty"), 2, 4);

                // Only an explicit No returns to the combo; any other reply goes on to save.
                if (retcode == WindowUtil.REPLY_NO)
                {
                    cbxPlanId.requestFocus();
                    return;
                }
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
            // Help is shown only when an applet registered as "GPUI" is found.
            GVApplet ag = (GVApplet) AppletList.getApplet("GPUI");
            if (ag != null)
                ag.showHelpSection("StartProcessActionEditor.html");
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
        // Editable, so a plan id that is not in the list can be typed; an unmatched stored id has
        // already been placed in the model by populateValues.
        cbxPlanId.setEditable(true);
        cbxPlanId.setEnabled(inEditMode);

        txtName.setDisabledTextColor(Color.black);
        txtDesc.setDisabledTextColor(Color.black);

        btnOk.setEnabled(inEditMode);
    }

    /*
     * getSortedTemplates() - collects the ids and names of all plans except the current one
     */
    public String[] getSortedTemplates(WFSession wfSession)
    {
        // The empty array is what the method returns when no plans exist or when an exception
        // occurs before the array is rebuilt.
        String[] planIds = new String[0];
        Hashtable hash = new Hashtable();

        try
        {
            WFObjectList wfObjectList = null;

            // The object list is opened, read in full and closed before any plan is examined.
            wfObjectList = WFObjectFactory.getWFObjectList(wfSession);
            wfObjectList.openList(8);
            Object[] pList = wfObjectList.getAllObjects();
            wfObjectList.closeList();

            if (pList == null || pList.length == 0)
                return planIds;

            for (int i = 0; i < pList.length; i++)
            {
                String pName = ((Plan) pList[i]).getName();
                long id = ((Plan) pList[i]).getId();
                // Needs plan to be set; if it is null, the exception is caught and logged, and the
                // empty array is returned.
                long curId = plan.getId();
                if (curId != id) // skip the current plan
                {
                    // Keyed by the id text, so plans with the same id collapse into a single
                    // entry, the last one read.
                    hash.put(String.valueOf(id), pName);
                }
            }

            // Add the contents to the String array
            planIds = new String[hash.size()];
            int i = 0;
            for (Enumeration sElements = hash.keys(); sElements.hasMoreElements();)
            {
                String planId = (String) sElements.nextElement();
                String planName = (String) hash.get(planId);
                // For id 42 and name "Orders" this gives "42  ( Orders  ) ". The space after the
                // id and the " ( " sequence are what populateValues and updateAction rely on.
                planIds[i] = planId + "  ( " + planName + "  ) ";
                i++;
            }
        }
        catch (Exception e)
        {
            Log.println(0, "Error in getting the Plan ids and names.");
            Log.printStack(0, e);
        }

        return planIds;
    }

    /**
     * buildUI - assemble the GUI elements
     */
    private void buildUI()
    {
        dlg = new JDialog();
        dlg.setTitle(new StringBuffer().append(msgCat.getMsg("Action editor")).append(" - ").append(msgCat.getMsg("START_PROCESS_KEY"))
                .toString());
        assignPanel = new JPanel();
        lblName = new JLabel();
        txtName = new JTextField();
        lblDesc = new JLabel();
        txtDesc = new JTextArea();
        lblValue = new JLabel();
        lblTarget = new JLabel();
        // Items come from the session wfs and leave out the plan being edited.
        idsAndNameArray = getSortedTemplates(wfs);
        cbxPlanId = new JComboBox(idsAndNameArray);
        btnOk = new JButton();
        btnCancel = new JButton();
        btnHelp = new JButton();
        descSpane = new JScrollPane();

        txtDesc.setLineWrap(true);
        txtDesc.setWrapStyleWord(true);

        // With null layouts every control is positioned by absolute bounds inside the fixed 520 by
        // 290 dialog.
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

        lblTarget.setText(msgCat.getMsg("Plan ID"));
        assignPanel.add(lblTarget);
        lblTarget.setBounds(10, 124, 100, 25);

        assignPanel.add(cbxPlanId);
        cbxPlanId.setBounds(118, 130, 326, 27);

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
        // Modal, so show() blocks at dlg.show() until the dialog is disposed.
        dlg.setModal(true);
        WindowUtil.center(dlg);
    }
}
