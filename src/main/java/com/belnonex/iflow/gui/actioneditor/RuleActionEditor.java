/*
 * Shows a modal dialog for editing a rules action: its name, notes, a rules file path and a
 * packets value. show builds the widgets, fills them from the action's stored argument string,
 * enables them according to inEditMode, and opens the dialog. OK requires a file name and then
 * rewrites the action's arguments in the order that populateValues reads them back. The browse
 * button opens a DirectoryDialog over the inherited docRepos and copies the chosen path into the
 * file name field.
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
import java.awt.event.ActionListener;

public class RuleActionEditor extends ActionEditorImpl implements  ActionListener {

        private javax.swing.JPanel rulesPanel;
        private javax.swing.JLabel lblName;
        private javax.swing.JTextField txtName;
        private javax.swing.JLabel lblDesc;
        private javax.swing.JTextArea txtDesc;
        private javax.swing.JLabel lblFileName;
        private javax.swing.JLabel lblPackets;
        private javax.swing.JTextField txtFileName;
        private javax.swing.JTextField txtPackets;
        private javax.swing.JButton btnBrw;
        private javax.swing.JButton btnOk;
        private javax.swing.JButton btnCancel;
        private javax.swing.JButton btnHelp;
        private javax.swing.JScrollPane descSpane;
        private javax.swing.JDialog dlg;


        /**
         * buildUI must run before populateValues because the latter writes into the widgets it
         * creates.
         */
        public void show()
        {
                buildUI();
                try
                {
                        populateValues();
                }
                catch (Exception e)
                {
                   // missing or malformed arguments leave the fields as they are
                }
                enableControls();
                dlg.show();
        }


        /**
         * Name and notes are set before the arguments are parsed. If the argument list has fewer
         * than two tokens, indexing it throws, and show swallows the exception with those two
         * fields already filled.
         */
        private void populateValues() throws Exception
        {
                txtName.setText(action.getActionName());
                txtDesc.setText(action.getActionDescription());
                if (!brandNewAction)
                     {
                  String[] list = Utils.getParametersList(action.getArgumentsUDANames());

                     // Token 0 is the rules file name and token 1 is the packets value, matching
                     // the order written by updateAction.
                     txtFileName.setText(JSConversions.unquote4JS(list[0].trim()));
                     txtPackets.setText( JSConversions.unquote4JS(list[1].trim()));
              }
        }


        /**
         * Rebuilds the argument string from the widgets, replacing whatever the action held
         * before.
         */
        private void updateAction()
        {
                action.setActionName(txtName.getText());
                action.setActionDescription(txtDesc.getText());
                StringBuffer inputList = new StringBuffer();
                // Backslashes become forward slashes, so a typed "rules\a.xml" is stored as
                // "rules/a.xml".
                inputList.append(Utils.makeETags(txtFileName.getText().trim().replace('\\', '/'), true));
                inputList.append(Utils.makeETags(txtPackets.getText().trim(),true));
                // A trailing tag built with the false flag, written after the two positional
                // values that populateValues reads back.
                inputList.append(Utils.makeETags("sec",false));
                action.setArgumentsUDANames(inputList.toString());
        }


        /**
         * On OK, a blank name is replaced by "rule_act_" plus the current time in milliseconds. An
         * empty rules file name shows an error, moves focus to that field and keeps the dialog
         * open. The packets value is not checked and may be saved empty.
         */
        public void actionPerformed(java.awt.event.ActionEvent event)
        {
                Object obj = event.getSource();

                if (obj == btnOk)
                {
                   ModelException me = null;
                        if (txtName.getText().trim().length() == 0)
                        {
                                String assignedName = "rule_act_" + System.currentTimeMillis();
                                txtName.setText(assignedName);
                        }

                        if (txtFileName.getText().trim().length() == 0) {
                            me = new ModelException(ErrorMessage.FIELD_CANNOT_BE_EMPTY);
                            me.setParam(0, "Rules file name");
                            WindowUtil.errDlg("Invalid Data", me);
                            txtFileName.requestFocus();
                            return;
                          }
                        // Done. Update action
                        updateAction();
                        dlg.dispose();
                }
                else
                if (obj == btnCancel)
                {
                        dlg.dispose();
                }
                else
                if (obj == btnHelp)
                {
                        GVApplet ag  = (GVApplet) AppletList.getApplet("GPUI");
                        if (ag != null) ag.showHelpSection("RulesActionEditor.html");
                }
                else if (obj == btnBrw)
                {
                     // Cancelling the directory dialog leaves the file name unchanged. Otherwise
                     // the selected path replaces the field text, and updateAction later
                     // normalizes its separators.
                     DirectoryDialog dirDlg = new DirectoryDialog(null,true,docRepos,true);
                     dirDlg.setTitle(msgCat.getMsg("Select Rule file"));
                    WindowUtil.center(dirDlg);
                    dirDlg.hideTitleField();
                    dirDlg.show();
                      if (dirDlg.isCancelled()) return;
                   txtFileName.setText(dirDlg.getSelectedPath());

                }
        }


        /**
         * The browse button is disabled along with OK in view mode, so neither the path nor the
         * action can change there. The black disabled text color keeps the read-only fields
         * readable.
         */
        private void enableControls()
        {
                txtName.setEnabled(inEditMode);
                txtDesc.setEnabled(inEditMode);
                txtFileName.setEnabled(inEditMode);
                txtPackets.setEnabled(inEditMode);
                txtName.setDisabledTextColor(Color.black);
                txtDesc.setDisabledTextColor(Color.black);
                txtFileName.setDisabledTextColor(Color.black);
                txtPackets.setDisabledTextColor(Color.black);
                btnOk.setEnabled(inEditMode);
                btnBrw.setEnabled(inEditMode);
        }


        /**
         * Creates the dialog and all widgets, lays them out with absolute bounds and registers
         * this editor as the listener for all four buttons. The notes area wraps long text at word
         * boundaries.
         */
        private void buildUI()
        {
                dlg = new javax.swing.JDialog();
                dlg.setTitle(msgCat.getMsg("Action editor") + " - " + msgCat.getMsg("Set Rules"));
                rulesPanel = new javax.swing.JPanel();;
                lblName = new javax.swing.JLabel();
                txtName = new javax.swing.JTextField();
                lblDesc = new javax.swing.JLabel();
                txtDesc = new javax.swing.JTextArea();
                lblFileName = new javax.swing.JLabel();
                lblFileName = new javax.swing.JLabel();
                lblPackets = new javax.swing.JLabel();
                txtFileName = new javax.swing.JTextField();
                txtPackets = new javax.swing.JTextField();
                btnBrw = new javax.swing.JButton();
                btnOk = new javax.swing.JButton();
                btnCancel = new javax.swing.JButton();
                btnHelp = new javax.swing.JButton();
                descSpane = new javax.swing.JScrollPane();

                txtDesc.setLineWrap(true);
                txtDesc.setWrapStyleWord(true);
                dlg.getContentPane().setLayout(null);
                dlg.getContentPane().setLayout(null);
                dlg.setSize(507,281);
                dlg.getContentPane().add(rulesPanel);
                rulesPanel.setLayout(null);
                rulesPanel.setBounds(12,12,492,264);
                lblName.setText(msgCat.getMsg("Action name"));
                rulesPanel.add(lblName);
                lblName.setBounds(10,4,100,25);
                rulesPanel.add(txtName);
                txtName.setBounds(118,9,280,25);
                lblDesc.setText(msgCat.getMsg("Notes"));
                rulesPanel.add(lblDesc);
                lblDesc.setBounds(10,39,100,25);
                rulesPanel.add(descSpane);
                descSpane.getViewport().setView(txtDesc);
                descSpane.setBounds(118,44,280,75);
                lblFileName.setText(msgCat.getMsg("Rules File Name"));
                rulesPanel.add(lblFileName);
                lblFileName.setBounds(10,127,100,22);
                rulesPanel.add(txtFileName);
                txtFileName.setBounds(118,129,280,25);
                btnBrw.setText(msgCat.getMsg("..."));
                rulesPanel.add(btnBrw);
                btnBrw.setBounds(408,129,48,27);
                rulesPanel.add(txtPackets);
                txtPackets.setBounds(118,165,280,25);
                lblPackets.setText(msgCat.getMsg("Packets"));
                rulesPanel.add(lblPackets);
                lblPackets.setBounds(10,163,100,22);
                btnOk.setText(msgCat.getMsg("OK"));
                rulesPanel.add(btnOk);
                btnOk.setBounds(133,215,74,25);
                btnCancel.setText(msgCat.getMsg("Cancel"));
                rulesPanel.add(btnCancel);
                btnCancel.setBounds(218,215,74,25);
                btnHelp.setText(msgCat.getMsg("Help"));
                rulesPanel.add(btnHelp);
                btnHelp.setBounds(303,215,74,25);

                btnBrw.addActionListener(this);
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
