/*
 * Edits a make-choice action in a modal dialog with fields for a name, notes and a choice. show
 * first rejects contexts it does not handle: no activity, an activity that is neither a voting
 * activity nor a plain one, or a factory class other than TIMER. It then builds the controls,
 * loads the stored values, enables them according to edit mode and opens the dialog. OK checks the
 * choice field and writes the name, the description and a three-entry argument string that
 * populateValues reads back.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Node;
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

public class MakeChoiceAction extends ActionEditorImpl implements ActionListener
{
    private JPanel assignPanel;
    private JLabel lblName;
    private JTextField txtName;
    private JLabel lblDesc;
    private JTextArea txtDesc;
    private JLabel lblProcName;
    private ActionEditorField txtProcName;

    private JButton btnOk;
    private JButton btnCancel;
    private JButton btnHelp;
    private JScrollPane descSpane;

    /** Main window of Make Choice Action editor*/
    private JDialog dlg;

    /**
    * Shows Make Choice Action Dialog
    * and UI is built and value are getting loaded in it
    *
    */
    public void show() {
        try{
            String displName = getActionDisplayName();
            // One exception is prepared up front and reused for all three rejections; its
            // parameters name the action and the supported activity and trigger kinds.
            ModelException modEx = new ModelException(ErrorMessage.ACTION_NOT_SUPPORTED);
            modEx.setParam(0, displName);
            modEx.setParam(1, "Voting Activity's or Activity's ");
            modEx.setParam(2, "Due Date or Timer");
            if (activity == null) {
                WindowUtil.errDlg(displName, modEx );
                return;
            }
            int actType = activity.getType();
            if (actType != Node.TYPE_VOTING_ACTIVITY && actType != Node.TYPE_ACTIVITY) {
                WindowUtil.errDlg(displName, modEx );
                return;
            }
            String factoryClass = action.getFactoryClassName();
            // A null factory class is accepted; otherwise only the exact string "TIMER" passes.
            if (factoryClass != null && !factoryClass.equals("TIMER")) {
                WindowUtil.errDlg(displName, modEx );
                return;
            }

            buildUI();
            populateValues();
        }
        catch(Exception ex){
            // An exception here is reported but does not end the method, which still goes on to
            // enableControls and dlg.show.
            WindowUtil.errDlg( ErrorMessage.INVALID_INPUT_PARAMETER, ex.getMessage() );
        }

        enableControls();
        // buildUI made dlg modal, so this call blocks until OK or Cancel disposes it.
        dlg.show();
    }

    /**
    * populate values in the UI
    *
    */
    private void populateValues() throws Exception {
        txtName.setText(action.getActionName());
        txtDesc.setText(action.getActionDescription());

        // Only a saved action has stored arguments; its entry 0 is the choice expression that
        // updateAction writes first.
        if (!brandNewAction) {
            String[] list = com.belnonex.iflow.common.Utils.getParametersList(
                    action.getArgumentsUDANames());
            txtProcName.setText(list[0]);
        }
    }

    /** Before closing dialog update information in the action */
    private void updateAction() {
        String actionName = txtName.getText();
        action.setActionName(actionName);
        action.setActionDescription(txtDesc.getText());

        StringBuffer inputList = new StringBuffer();

        // Argument layout: the choice expression, a fixed "-1" and a fixed "sec", each passed to
        // makeETags with false.
        inputList.append( Utils.makeETags( txtProcName.getExpression(), false ));
        inputList.append( Utils.makeETags( "-1", false ));
        inputList.append(Utils.makeETags("sec",false));

        action.setArgumentsUDANames(inputList.toString());
    }

    /** Handles Actions happening while display add Action dialog */
    public void actionPerformed(ActionEvent event) {
        // Any exception raised while handling a button is caught at the end and dropped without a
        // message.
        try {
        Object obj = event.getSource();
        if( obj == btnOk) {
            ModelException me = null;
            //This will check whether the action name has been set or not.
            //If not, action is given the name of <actiontype>_<systemtime>
            if(txtName.getText().trim().length() == 0) {
                String assignedName = new StringBuffer().append("makeChoice_").append(System.currentTimeMillis()).toString();
                txtName.setText(assignedName);
            }

            // An empty or blank choice stops the save: an error dialog names the field, focus
            // returns to it and the dialog stays open.
            if( txtProcName.getText().trim().length() == 0) {
                me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
                me.setParam(0, new String ("Make Choice Action" ));
                WindowUtil.errDlg( "Invalid Data", me );
                txtProcName.requestFocus();
                return;
            }

            // The length cap applies only in mode "C". Text over 30 characters brings up an error
            // dialog, is cut to its first 30 characters, and saving continues, so a 35-character
            // entry keeps characters 0 to 29.
            if(txtProcName.getMode().equals("C")){
                if( (txtProcName.getText().length()) > 30 ){
                    me = new ModelException(ErrorMessage.MAX_NAME_LENGTH_EXCEEDED);
                    me.setParam(0, "Make Choice Action");
                    me.setParam(1, txtProcName.getText());
                    me.setParam(2, Integer.toString(30));
                    WindowUtil.errDlg( "Invalid Data", me );
                    String truncatedName = txtProcName.getText().substring(0, 30);
                    txtProcName.setText(truncatedName);
                }
            }

            updateAction();
            dlg.dispose();

        } else if(obj == btnCancel) {
            dlg.dispose();
        }
        else if(obj == btnHelp) {

            GVApplet ag = (GVApplet)AppletList.getApplet("GPUI");
            if (ag != null) {
                ag.showHelpSection("MakeChoiceAction.html");
            }
        }
       }catch(Exception e){}
    }

    /**
    * Enables or disables the controls of the Make Choice Action window
    * according to the edit mode
    */
    private void enableControls(){
        //all edit controls and the Ok button are enabled only in edit mode
        txtName.setEnabled(inEditMode);
        txtDesc.setEnabled(inEditMode);
        txtProcName.setEnabled(inEditMode);

        // Disabled fields draw their text in black so read-only values stay readable.
        txtName.setDisabledTextColor(Color.black);
        txtDesc.setDisabledTextColor(Color.black);
        txtProcName.setDisabledTextColor(Color.black);

        btnOk.setEnabled(inEditMode);
    }

    /**
    * Initialize components of Make Choice Action window
    * user controls and fires event accordindly
    */
    private void buildUI(){
        // Creates a new dialog and new components on each call, placed with null layouts and fixed
        // pixel bounds on a panel the size of the dialog.
        dlg = new JDialog();
        dlg.setTitle( msgCat.getMsg( "Action editor" ) + " - "+
                      msgCat.getMsg( "Make Choice" ));

        assignPanel = new JPanel();
        lblName = new JLabel();
        txtName = new JTextField();
        lblDesc = new JLabel();
        txtDesc = new JTextArea();
        lblProcName = new JLabel();
        // The choice field is built from the workflow session, plan and document repository that
        // the base editor provides.
        txtProcName = new ActionEditorField(wfs,plan,docRepos);
        btnOk = new JButton();
        btnCancel = new JButton();
        btnHelp = new JButton();
        descSpane = new JScrollPane();
        txtDesc.setLineWrap(true);
        txtDesc.setWrapStyleWord(true);

        dlg.getContentPane().setLayout(null);
        dlg.setSize(525,250);

        assignPanel.setLayout(null);
        dlg.getContentPane().add(assignPanel);
        assignPanel.setBounds(0,0,525,250);

        lblName.setText(msgCat.getMsg( "Action Name" ));
        assignPanel.add(lblName);
        lblName.setBounds(10,4,100,25);
        assignPanel.add(txtName);
        txtName.setBounds(118,9,326,25);

        lblDesc.setText(msgCat.getMsg( "Notes" ));
        assignPanel.add(lblDesc);
        lblDesc.setBounds(10,39,100,25);

        assignPanel.add(descSpane);
        descSpane.getViewport().setView(txtDesc);
        descSpane.setBounds(118,44,326,75);

        lblProcName.setText(msgCat.getMsg( "Choice" ));
        assignPanel.add(lblProcName);
        lblProcName.setBounds(10,127,100,22);
        assignPanel.add(txtProcName);
        txtProcName.setBounds(118,129,326,25);

        btnOk.setText(msgCat.getMsg( "OK" ));
        assignPanel.add(btnOk);
        btnOk.setBounds(140,179,74,25);

        btnCancel.setText(msgCat.getMsg( "Cancel" ));
        assignPanel.add(btnCancel);
        btnCancel.setBounds(225,179,74,25);

        btnHelp.setText(msgCat.getMsg( "Help" ));
        assignPanel.add(btnHelp);
        btnHelp.setBounds(310,179,74,25);

        btnOk.addActionListener(this);
        btnCancel.addActionListener(this);
        btnHelp.addActionListener(this);

        // The dialog is kept hidden and made modal here; show makes it visible only after the
        // values are loaded and the controls are enabled.
        dlg.setVisible(false);
        dlg.setResizable(false);
        dlg.setModal(true);
        WindowUtil.center(dlg);
    }

}
