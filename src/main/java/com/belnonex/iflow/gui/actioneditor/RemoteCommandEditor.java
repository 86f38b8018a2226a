/*
 * Shows a modal dialog for editing a remote-command action: its name, notes, a command UDA picked
 * from the plan's STRING data items, additional input, host name, port number and a response UDA.
 * show builds the widgets, fills them from the action's stored argument string, enables them
 * according to the inherited inEditMode flag, and then opens the dialog. Pressing OK validates the
 * inputs and only then writes them back into the action. updateAction writes the arguments in a
 * fixed order, and populateValues reads them back by the same positions, so the two must change
 * together.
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
import java.awt.event.ActionListener;
import java.util.Vector;

public class RemoteCommandEditor extends ActionEditorImpl implements  ActionListener
{
  private javax.swing.JPanel assignPanel;
  private javax.swing.JLabel lblName;
  private javax.swing.JTextField txtName;
  private javax.swing.JLabel lblDesc;
  private javax.swing.JTextArea txtDesc;
  private javax.swing.JLabel lblReqUda;
  private javax.swing.JComboBox cbxReqUda;
  private javax.swing.JLabel lblValue;
  private javax.swing.JComboBox cbxRespUda;
  private javax.swing.JButton btnOk;
  private javax.swing.JButton btnCancel;
  private javax.swing.JButton btnHelp;
  private javax.swing.JScrollPane descSpane;
  private javax.swing.JScrollPane inputSpane;
  private javax.swing.JDialog dlg;
  private javax.swing.JLabel lblInput;
  private javax.swing.JTextField txtInput;
  private javax.swing.JLabel lblHostName;
  private javax.swing.JTextField txtHostName;
  private javax.swing.JLabel lblRespUda;
  private javax.swing.JLabel lblPortName ;
  private javax.swing.JTextField txtPortNumber;
  /**
   * Always placed first in the response combo, so that list is never empty, even when the plan has
   * no STRING data items.
   */
  private String returnMsg = "DO NOT WAIT FOR RETURN";

  /**
   * buildUI must run first because populateValues writes into the widgets it creates. A failure
   * while filling the fields shows an error dialog, but the editor still opens with whatever was
   * filled before the failure.
   */
  public void show()
  {
    buildUI();
    try
    {
      populateValues();
    }
    catch (Exception ex)
    {
        WindowUtil.errDlg (ErrorMessage.INVALID_INPUT_PARAMETER,ex.getMessage());
    }
    enableControls();
    dlg.show();
  }


  /**
   * Name and notes are set before the arguments are parsed, so they survive a parse failure. A new
   * action skips the parsing and keeps the empty widgets.
   */
  private void populateValues() throws Exception
  {
    txtName.setText(action.getActionName());
    txtDesc.setText(action.getActionDescription());
    if (!brandNewAction)
    {
      String[] list = Utils.getParametersList(action.getArgumentsUDANames());

      // Tokens are matched by position: 0 is the command UDA, 1 the additional input, 2 the host,
      // 3 the port and 4 the response UDA. Any token after index 4 is ignored, and a shorter list
      // leaves the remaining fields at their defaults.
      for(int i=0;i<list.length;i++)
      {
       String token = list[i].trim();
       if ( i ==  0  ){ cbxReqUda.setSelectedItem(JSConversions.unquote4JS(token)); continue; }
       if ( i ==  1  ){ txtInput.setText( JSConversions.unquote4JS(token)); continue; }
       if ( i ==  2  ){ txtHostName.setText(JSConversions.unquote4JS(token)); continue; }
       if ( i ==  3  ){ txtPortNumber.setText(JSConversions.unquote4JS(token));  continue; }
       if ( i ==  4  ){  cbxRespUda.setSelectedItem(JSConversions.unquote4JS(token)); continue; }
      }
    }
  }


  /**
   * Rebuilds the whole argument string from the widgets in the order that populateValues expects,
   * replacing the action's previous arguments.
   */
  private void updateAction()
  {
    action.setActionName(txtName.getText());
    action.setActionDescription(txtDesc.getText());

    StringBuffer inputList = new StringBuffer();
    inputList.append(Utils.makeETags((String)cbxReqUda.getSelectedItem(),true));
    inputList.append(Utils.makeETags(txtInput.getText().trim(),true));
    inputList.append(Utils.makeETags(txtHostName.getText().trim(), true));
    inputList.append(Utils.makeETags(txtPortNumber.getText().trim(), true));
    String returnUda = (String)cbxRespUda.getSelectedItem();
        inputList.append( Utils.makeETags((String)cbxRespUda.getSelectedItem(),true));
    // A trailing tag built with the false flag, after the five positional values that
    // populateValues reads back.
    inputList.append(Utils.makeETags("sec",false));

    action.setArgumentsUDANames( inputList.toString().trim() );
  }


  /**
   * The OK checks run in order, and the first one that fails shows an error, moves focus to the
   * offending field and returns. The dialog stays open and the action is left untouched.
   */
  public void actionPerformed(java.awt.event.ActionEvent event)
  {
    Object obj = event.getSource();

    if (obj == btnOk) {
      ModelException me = null;

      // A blank name is not an error: it is replaced by a generated name made from the prefix and
      // the current time in milliseconds.
      if (txtName.getText().trim().length() == 0)
      {
        String assignedName = "RemoteCommandExecution_" + System.currentTimeMillis();
        txtName.setText(assignedName);
      }

      if(cbxReqUda.getSelectedIndex() == -1)
      {
        me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
        me.setParam(0, "Command UDA");
        WindowUtil.errDlg("Invalid Data", me);
        cbxReqUda.requestFocus();
        return;
      }

      if (txtHostName.getText().trim().length() == 0) {
        me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
        me.setParam(0, "Host Name");
        WindowUtil.errDlg("Invalid Data", me);
        txtHostName.requestFocus();
        return;
      }
      if (txtPortNumber.getText().trim().length() == 0) {
        me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
        me.setParam(0, "Port Number");
        WindowUtil.errDlg("Invalid Data", me);
        txtPortNumber.requestFocus();
        return;
      } else {
        // The port only has to be accepted by Integer.parseInt, so "8080" passes while "80a" or ""
        // fails.
        String port = txtPortNumber.getText().trim();
        try
        {
          Integer.parseInt(port);
        } catch (Exception e) {
          me = new ModelException(ErrorMessage.INVALID_DATA_ITEM_VALUE, e);
          me.setParam(0, "Port Number");
          WindowUtil.errDlg("Invalid Data", me);
          txtPortNumber.requestFocus();
          return;
        }
      }

      // An unselected response UDA is only a warning. Any reply other than REPLY_NO goes on to
      // save.
      if(cbxRespUda.getSelectedIndex() == -1)
      {
        int retcode =  WindowUtil.showMsgDlg(null, msgCat.getMsg("Response UDA field is empty") + ". \n" +
                msgCat.getMsg("Would you like to save it anyway") + "?",
                msgCat.getMsg("Value field is empty"),
                2,
                4);

        // 3 means the user chose not to save
        if(retcode==WindowUtil.REPLY_NO)
        {
          cbxRespUda.requestFocus();
          return;
        }
      }
      // Only this path changes the action. Cancel disposes the dialog and leaves the action as it
      // was.
      updateAction();
      dlg.dispose();
    }
    else if (obj == btnCancel)
    {
      dlg.dispose();
    }
    else if (obj == btnHelp)
    {
      // Help depends on an applet registered under "GPUI"; if none is registered, the click does
      // nothing.
      GVApplet ag  = (GVApplet) AppletList.getApplet("GPUI");
      if (ag != null) ag.showHelpSection("RemoteCommandEditor.html");
    }
  }


  /**
   * Both combos are made non-editable, so only listed UDA names can be chosen. OK is disabled in
   * view mode so the action cannot be saved, while Cancel and Help stay usable.
   */
  private void enableControls()
  {
    txtName.setEnabled(inEditMode);
    txtDesc.setEnabled(inEditMode);
    cbxReqUda.setEditable(false);
    cbxRespUda.setEditable(false);
    cbxReqUda.setEnabled(inEditMode);
    cbxRespUda.setEnabled(inEditMode);
    txtInput.setEnabled(inEditMode);
    txtHostName.setEnabled(inEditMode);
    txtPortNumber.setEnabled(inEditMode);
    btnOk.setEnabled(inEditMode);

    // keep text readable when the fields are disabled
    txtName.setDisabledTextColor(Color.black);
    txtDesc.setDisabledTextColor(Color.black);
    txtInput.setDisabledTextColor(Color.black);
    txtHostName.setDisabledTextColor(Color.black);
    txtPortNumber.setDisabledTextColor(Color.black);

  }

  /**
   * Collects the names of plan data items whose type equals "STRING", ignoring case, keeping plan
   * order. For example, refs A (STRING), B (INTEGER) and C (string) give [A, C]. A null plan, null
   * refs or any exception gives an empty array, and the exception case is logged.
   */
  private String[] getUDAList()
  {
    String[] udaList = new String[0];
    Vector udaListVector = new Vector();

    try
    {
      if (plan != null)
      {
        DataItemRef[] drefs = plan.getDataItemRefs();
        if (drefs != null)
        {
          udaList = new String[drefs.length];
          for (int i=0;i<drefs.length;i++)
          {
            if (drefs[i].getType().equalsIgnoreCase("STRING"))
            {
              udaListVector.add(drefs[i].getName());
            }
          }
          udaList = new String[udaListVector.size()];
          udaListVector.copyInto(udaList);
        }
      }
    }
    catch(Exception e)
    {
      Log.println(0,"No UDAs will be populated.");
    }
    return udaList;
  }



  /**
   * Creates the dialog and every widget. It also fills both combos from getUDAList before
   * populateValues selects items in them.
   */
  private void buildUI()
  {
    dlg = new javax.swing.JDialog();
    dlg.setTitle(msgCat.getMsg("Action editor") + " - " + msgCat.getMsg("Remote Command"));
    assignPanel = new javax.swing.JPanel();
    assignPanel = new javax.swing.JPanel();
    lblName = new javax.swing.JLabel();
    txtName = new javax.swing.JTextField();
    lblDesc = new javax.swing.JLabel();
    txtDesc = new javax.swing.JTextArea();

    String[] udaList = getUDAList();
    cbxReqUda = new javax.swing.JComboBox(udaList);

    // The response list is returnMsg followed by the UDA names. For example, [A, C] becomes
    // [returnMsg, A, C], and an empty list becomes just [returnMsg].
    String[] respUdaList = new String[1];
    if (udaList.length > 0)
    {
    respUdaList = new String[udaList.length+1];

      respUdaList[0] =   returnMsg;

      for (int i=0;i<udaList.length;i++)
      {
        respUdaList[i+1] = udaList[i];
      }
    }
    else
        respUdaList[0] = returnMsg;

    cbxRespUda = new javax.swing.JComboBox(respUdaList  );

    lblReqUda = new javax.swing.JLabel();
    btnOk = new javax.swing.JButton();
    btnCancel = new javax.swing.JButton();
    btnHelp = new javax.swing.JButton();
    lblInput =  new javax.swing.JLabel();
    txtInput  = new javax.swing.JTextField();
    lblHostName = new javax.swing.JLabel();
    txtHostName  = new javax.swing.JTextField();
    lblRespUda = new javax.swing.JLabel();
    lblPortName  =  new javax.swing.JLabel ();
    txtPortNumber = new javax.swing.JTextField();
    descSpane = new javax.swing.JScrollPane();
    inputSpane = new javax.swing.JScrollPane();



    dlg.setSize(525,475);
    // A null layout means every setBounds call below gives absolute pixel coordinates inside the
    // panel.
    assignPanel.setLayout(null);

    /*
     ** set location and size of assignPanel
     */
    dlg.getContentPane().add(assignPanel);
    assignPanel.setBounds(12,12,504,432);

    lblName.setText(msgCat.getMsg("Action name"));
    assignPanel.add(lblName);
    lblName.setBounds(10,4,100,25);

    assignPanel.add(txtName);
    txtName.setBounds(118,9,280,25);

    lblDesc.setText(msgCat.getMsg("Notes"));
    assignPanel.add(lblDesc);
    lblDesc.setBounds(10,39,100,25);

    assignPanel.add(descSpane);
    descSpane.getViewport().setView(txtDesc);
    descSpane.setBounds(118,44,280,75);

    lblInput.setText(msgCat.getMsg("Additional Input"));
    assignPanel.add(lblInput);
    lblInput.setBounds(10,163,100,22);

    assignPanel.add(txtInput);
    txtInput.setBounds(118,165,280,25);

    lblHostName.setText(msgCat.getMsg("Host Name"));
    assignPanel.add(lblHostName);
    lblHostName.setBounds(10,199,100,22);

    assignPanel.add(txtHostName);
    txtHostName.setBounds(118,201,280,25);

    lblPortName.setText(msgCat.getMsg("Port Number"));
    assignPanel.add(lblPortName);
    lblPortName.setBounds(10,235,100,22);

    assignPanel.add(txtPortNumber);
    txtPortNumber.setBounds(118,237,280,25);

    lblReqUda.setText(msgCat.getMsg("Command UDA"));
    assignPanel.add(lblReqUda);
    lblReqUda.setBounds(10,124,100,25);

    assignPanel.add(cbxReqUda);
    cbxReqUda.setBounds(118,130,280,27);

    lblRespUda.setText(msgCat.getMsg("Response UDA"));
    assignPanel.add(lblRespUda);
    lblRespUda.setBounds(10,267,100,25);

    assignPanel.add(cbxRespUda);

    cbxRespUda.setBounds(118,272,280,27);

    btnOk.setText(msgCat.getMsg("Ok"));
    assignPanel.add(btnOk);
    btnOk.setBounds(135,383,74,25);

    btnCancel.setText(msgCat.getMsg("Cancel"));
    assignPanel.add(btnCancel);
    btnCancel.setBounds(220,383,74,25);

    btnHelp.setText(msgCat.getMsg("Help"));
    assignPanel.add(btnHelp);
    btnHelp.setBounds(305,383,74,25);

    btnOk.addActionListener(this);
    btnCancel.addActionListener(this);
    btnHelp.addActionListener(this);

    dlg.setVisible(false);
    dlg.setResizable(false);
    // Being modal makes dlg.show in show block until OK or Cancel disposes the dialog.
    dlg.setModal(true);

    WindowUtil.center(dlg);
  }
}
