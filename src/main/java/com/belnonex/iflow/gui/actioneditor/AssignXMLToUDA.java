/*
 * Builds and runs a modal dialog that edits an action assigning an XML text value to a UDA chosen
 * from the current plan's data items. show() builds the widgets, loads the action's saved name,
 * notes, target and value, applies the edit mode, and then blocks inside the modal dialog. The OK
 * handler checks that a target is chosen and the value is not blank, test-parses the value as XML,
 * and writes the fields back through updateAction before closing. Saved arguments are read back by
 * position, so updateAction's write order and populateValues' read order must stay matched.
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
import java.io.StringReader;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
* class to create UI for "Assign XML To UDA" action
*/
public class AssignXMLToUDA extends ActionEditorImpl implements ActionListener
{
    // components
    private JPanel      assignPanel;

    private JLabel      lblName;
    private JTextField  txtName;
    private JLabel      lblDesc;
    private JTextArea   txtDesc;

    private JLabel      lblTarget;
    private JComboBox   cbxTarget;
    private JLabel      lblValue;
    private JTextArea   txtValue;

    private JButton     btnOk;
    private JButton     btnCancel;
    private JButton     btnHelp;

    private JScrollPane descSpane;
    private JScrollPane valueSpane;

    /**
     * Recreated by every buildUI call, so each show() gets fresh components. It is modal, so
     * dlg.show() returns only after OK or Cancel disposes it.
     */
    private JDialog dlg;

    /**
     * Maps each UDA name to its type. It is rebuilt from scratch on every getUDAList call, and a
     * later duplicate name overwrites the earlier type.
     */
    private Hashtable udaTypeHash;

    // default constructor
    public AssignXMLToUDA()
    {
    }

    // popup
    public void show()
    {
        // Must run first, because populateValues and enableControls use the components it creates.
        buildUI();

        try{
            populateValues();
        }
        catch (Exception ex)
        {
            // Errors while loading are reported here, such as a saved argument list with fewer
            // than two entries, but the dialog still opens with whatever was filled in before the
            // failure.
            WindowUtil.errDlg(ErrorMessage.INVALID_INPUT_PARAMETER, ex.getMessage());
        }

        enableControls();
        dlg.show();
    }

    // populate values from action object
    private void populateValues() throws Exception
    {

        txtName.setText(action.getActionName());
        txtDesc.setText(action.getActionDescription());

        // New actions have no saved arguments, so the target keeps the combo box default (the
        // first UDA, if any) and the value stays empty.
        if (!brandNewAction) {
            // get param list
            String[] list = Utils.getParametersList(action.getArgumentsUDANames());

            // Entry 0 is the target UDA and entry 1 the value, matching updateAction's write
            // order. A name missing from the list leaves the combo box's selection unchanged.
            cbxTarget.setSelectedItem(JSConversions.unquote4JS(list[0]));

            // set last parameter value
            txtValue.setText(JSConversions.unquote4JS(list[1]));
        }
    }

    // synch ui values with action object
    private void updateAction()
    {
        //  set action name and description
        action.setActionName(txtName.getText());
        action.setActionDescription(txtDesc.getText());

        // Arguments are written in a fixed order: target UDA, XML value, then a constant "sec"
        // entry built with the flag false. populateValues reads entries 0 and 1 back by position.
        StringBuffer inputList = new StringBuffer();
        inputList.append(Utils.makeETags((String)cbxTarget.getSelectedItem(), true));
        inputList.append(Utils.makeETags(txtValue.getText(), true));
        inputList.append(Utils.makeETags("sec", false));
        action.setArgumentsUDANames(inputList.toString());
    }

    // event handler
    public void actionPerformed(ActionEvent event)
    {
        Object obj = event.getSource();
        if(obj == btnOk)
        {
            ModelException me = null;
            if (this.txtName.getText().trim().length()==0)
            {
                // A blank name is replaced by a prefix plus the current time in milliseconds, so
                // two such names differ unless they are made within the same millisecond.
                String assignedName = "xml_to_uda_" + System.currentTimeMillis();
                this.txtName.setText(assignedName);
            }

            // Index -1 means nothing is selected. A combo box built from a non-empty array starts
            // on its first entry, so this mainly happens when the plan supplies no UDAs.
            if (cbxTarget.getSelectedIndex() == -1)
            {
                me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
                me.setParam(0,"Target UDA");
                WindowUtil.errDlg("Invalid Data", me);
                this.cbxTarget.requestFocus();
                return;
            }

            // Whitespace-only values count as empty, but the value itself is saved untrimmed.
            if (txtValue.getText().trim().length()==0)
            {
                me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
                me.setParam(0,"Value");
                WindowUtil.errDlg("Invalid Data", me);
                this.txtValue.requestFocus();
                return;
            }

            // check for validity of XML value
            try
            {
                // Convert string xml to an input source
                StringReader sr = new StringReader(this.txtValue.getText());
                InputSource in = new InputSource(sr);

                DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
                dfactory.setNamespaceAware(true);
                // never resolve external entities while checking the value
                dfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                // The parse only checks that the text is well-formed. The resulting document is
                // discarded, and the raw text is what gets saved.
                dfactory.newDocumentBuilder().parse(in);
            }
            catch (Exception e)
            {
                me = new ModelException(ErrorMessage.COULD_NOT_GENERATE_XML_TAG);
                // Any exception lands here, including one from setFeature if the parser lacks a
                // feature, and the user may still choose to keep the value.
                int retcode = WindowUtil.showMsgDlg(
                        null,
                        msgCat.getMsg("XML is invalid")+":-"+e.getMessage()+". \n"+msgCat.getMsg("Would you like to save it anyway")+"?",//invalid xml file
                        msgCat.getMsg("Invalid XML"),
                        2,
                        4
                        );

                // Only a No reply keeps the dialog open. Every other reply falls through and saves
                // the unparsable value.
                if (retcode == WindowUtil.REPLY_NO)
                {
                    this.txtValue.requestFocus();

                    return;
                }
            }

            updateAction();

            dlg.dispose();
        }
        else if(obj == btnCancel)
        {
            // Cancel disposes the dialog without calling updateAction, so the action object is
            // left as it was.
            dlg.dispose();
        }
        else if(obj == btnHelp)
        {
            // Help is shown only when an applet is registered under this key; otherwise the click
            // does nothing.
            GVApplet ag = (GVApplet)AppletList.getApplet("GPUI");
            if (ag!=null)
                ag.showHelpSection("AssignXMLToUDA.html");
        }
    }

    private void enableControls()
    {
        // In read-only mode the input fields and OK are disabled while Cancel and Help stay
        // active. Black disabled text keeps the values readable.
        txtName.setEnabled(inEditMode);
        txtDesc.setEnabled(inEditMode);
        txtValue.setEnabled(inEditMode);
        cbxTarget.setEnabled(inEditMode);

        txtName.setDisabledTextColor(Color.black);
        txtDesc.setDisabledTextColor(Color.black);
        txtValue.setDisabledTextColor(Color.black);

        btnOk.setEnabled(inEditMode);
    }

    private String[] getUDAList()
    {
        // Starts as an empty array, so a missing plan or a missing data item list yields an empty
        // combo box rather than null.
        String[] udaList = new String[]{};
        udaTypeHash = new Hashtable();

        try
        {
            if (plan != null)
            {
                DataItemRef [] drefs = plan.getDataItemRefs();
                if (drefs != null)
                {
                    udaList = new String[drefs.length];
                    // Names keep the plan's order. An exception partway through leaves the
                    // remaining array slots null, and those nulls are returned along with the
                    // filled entries.
                    for (int i=0; i<drefs.length; i++)
                    {
                        udaList[i] = drefs[i].getName();
                        udaTypeHash.put(drefs[i].getName(), drefs[i].getType());
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure is only logged, and the method still returns the list built so far.
            Log.println( 0, "No UDAs will be populated.");
        }

        return udaList;
    }


    private void buildUI()
    {
        dlg = new JDialog();
        dlg.setTitle(msgCat.getMsg("Action editor")+" - "+msgCat.getMsg("UDA Assignment"));

        assignPanel   = new JPanel();

        lblName = new JLabel();
        txtName = new JTextField();

        lblDesc = new JLabel();
        txtDesc = new JTextArea();

        lblValue = new JLabel();
        lblTarget = new JLabel();
        txtValue = new JTextArea();

        // The UDA list is read once per dialog build, so it reflects the plan as it was when
        // show() was called.
        cbxTarget = new JComboBox( getUDAList() );

        btnOk = new JButton();
        btnCancel = new JButton();
        btnHelp = new JButton();
        descSpane = new JScrollPane();
        valueSpane = new JScrollPane();

        txtDesc.setLineWrap(true);
        txtDesc.setWrapStyleWord(true);

        // With null layouts every component is placed by absolute setBounds pixel coordinates,
        // which is why resizing is turned off further down.
        dlg.getContentPane().setLayout(null);
        dlg.setSize(540, 450);
        assignPanel.setLayout(null);
        dlg.getContentPane().add(assignPanel);

        assignPanel.setBounds(0, 0, 540, 450);

        lblName.setText(msgCat.getMsg("Action Name"));
        assignPanel.add(lblName);
        lblName.setBounds(20, 4, 80, 25);
        assignPanel.add(txtName);
        txtName.setBounds(110, 9, 400, 25);

        lblDesc.setText(msgCat.getMsg("Notes"));
        assignPanel.add(lblDesc);
        lblDesc.setBounds(20, 39, 80, 25);
        assignPanel.add(descSpane);
        descSpane.getViewport().setView(txtDesc);
        descSpane.setBounds(110, 44, 400, 75);

        lblTarget.setText(msgCat.getMsg("Target UDA"));
        assignPanel.add(lblTarget);
        lblTarget.setBounds(20, 124, 800, 25);
        assignPanel.add(cbxTarget);
        cbxTarget.setBounds(110, 130, 400, 27);

        lblValue.setText(msgCat.getMsg("Value"));
        assignPanel.add(lblValue);
        lblValue.setBounds(20, 163, 80, 22);
        assignPanel.add(lblTarget);
        assignPanel.add(valueSpane);
        valueSpane.getViewport().setView(txtValue);
        valueSpane.setBounds(110, 168, 400, 192);

        btnOk.setText(msgCat.getMsg("OK"));
        assignPanel.add(btnOk);
        btnOk.setBounds(135, 383, 74, 25);

        btnCancel.setText(msgCat.getMsg("Cancel"));
        assignPanel.add(btnCancel);
        btnCancel.setBounds(220, 383, 74, 25);

        btnHelp.setText(msgCat.getMsg("Help"));
        assignPanel.add(btnHelp);
        btnHelp.setBounds(305, 383, 74, 25);

        btnOk.addActionListener(this);
        btnCancel.addActionListener(this);
        btnHelp.addActionListener(this);

        dlg.setVisible(false);
        dlg.setResizable(false);
        // Modal, so the dlg.show() call in show() blocks until a button handler disposes the
        // dialog.
        dlg.setModal(true);

        WindowUtil.center(dlg);
    }
}
