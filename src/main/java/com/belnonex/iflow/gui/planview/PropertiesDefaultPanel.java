/*
 * Builds the General tab used by property dialogs for a plan template, an activity node, a plain
 * node, a subprocess node, a node instance or a process instance. Each constructor records its
 * target (plus the plan or process instance) and, for node kinds, the node's transaction status,
 * then initGUI lays out the Name and Description fields, the Commit Transaction checkbox for
 * non-templates and a read-only URI field for templates. Editing is allowed only when the plan is
 * in edit mode or the process instance is in structural edit mode; otherwise all inputs are
 * disabled. Key listeners cut the name to 30 characters and the description to 256 as the user
 * types. applyChanges later picks one apply method from which target fields are set and copies the
 * field text and transaction flag back into the model.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.ActivityNode;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.SubProcessNode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/** Implements the GUI for the General Tab in the Activity, Process,
 Template and Node Property Dialogs.
 */
public class PropertiesDefaultPanel extends BasePropertyTabPane
  implements ItemListener
{
    private JFrame _parentFrame;

    /**
     * Which of these are non-null depends on the constructor used; applyChanges tests them in a
     * fixed order to decide where the edits are written.
     */
    private ProcessInstance m_procInst = null;
    private NodeInstance m_nodeInst = null;
    private Plan m_plan = null;
    private ActivityNode m_actNode = null;
    private SubProcessNode m_subNode = null;
    private Node m_Node = null;

    private MessageCatalog msgCat;
    private JTextField labelField;
    private JTextArea descTextArea;
    private JTextField uriField;
    private JScrollPane _descPane;
    private JCheckBox chkTxnBox;
    /**
     * True is shown as an unchecked Commit Transaction box, so the checkbox holds the inverse of
     * this flag; itemStateChanged keeps the two in step after initGUI.
     */
    private boolean inLineTxn = false;
    /**
     * Set in initGUI when the process instance is in structural edit mode or the plan is in edit
     * mode; when false the controls are disabled and applyChanges returns at once.
     */
    private boolean m_bEditMode = false;

    /** Constructor for the template properties of a plan.
     */
    public PropertiesDefaultPanel(JFrame frame, Plan plan) {
        // Template mode: a shorter description area, no transaction panel, and an extra URI panel.
        initGUI(frame, plan, null, true);
    }

    /** Constructor for an activity node of a plan.
     */
    public PropertiesDefaultPanel(JFrame frame, Plan plan, ActivityNode actNode) {
        try {
            m_actNode = actNode;
            // The transaction status must be read before initGUI, because initGUI sets the
            // checkbox from inLineTxn.
            inLineTxn = ((Node)m_actNode).getNodeTxnStatus();
            initGUI(frame, plan, null, false);
            // Only this constructor pre-fills the name; the others keep the catalog default until
            // setWFElementName is called.
            labelField.setText(m_actNode.getName());
        } catch (Exception ex) {
            Log.println(0, "PropertiesDefaultPanel.<constructor>: " + ex);
            WindowUtil.errDlg(ErrorMessage.INVOKE_DLG_FAILED, ex);
        }
    }

    /** Constructor for a node of a plan.
     */
    public PropertiesDefaultPanel(JFrame frame, Plan plan, Node node) {
        try {
            m_Node = node;
            inLineTxn = m_Node.getNodeTxnStatus();

            initGUI(frame, plan, null, false);
        } catch (Exception ex) {
            Log.println(0, "PropertiesDefaultPanel.<constructor>: " + ex);
            WindowUtil.errDlg(ErrorMessage.INVOKE_DLG_FAILED, ex);
        }
    }

    /** Constructor for a subprocess node of a plan.
     */
    public PropertiesDefaultPanel(JFrame frame, Plan plan, SubProcessNode subNode) {
        try {
            m_subNode = subNode;
            inLineTxn = ((Node)m_subNode).getNodeTxnStatus();
            initGUI(frame, plan, null, false);
        } catch (Exception ex) {
            Log.println(0, "PropertiesDefaultPanel.<constructor>: " + ex);
            WindowUtil.errDlg(ErrorMessage.INVOKE_DLG_FAILED, ex);
        }
    }

    /** Constructor for a node instance of a process instance.
     */
    public PropertiesDefaultPanel(JFrame frame, ProcessInstance procInst, NodeInstance nodeInst) {
        try {
            m_nodeInst = nodeInst;
            // No plan is passed here, so edit mode can come only from the process instance's
            // structural edit mode.
            inLineTxn = m_nodeInst.getNodeTxnStatus();
            initGUI(frame, null, procInst, false);
        } catch (Exception ex) {
            Log.println(0, "PropertiesDefaultPanel.<constructor>: " + ex);
            WindowUtil.errDlg(ErrorMessage.INVOKE_DLG_FAILED, ex);
        }
    }

    /** Constructor for a process instance.
     */
    public PropertiesDefaultPanel(JFrame frame, Plan plan, ProcessInstance procInst) {
        // No transaction status is read, so inLineTxn stays false and the box starts checked; the
        // transaction panel is still added because forTemplateProps is false.
        initGUI(frame, plan, procInst, false);
    }

    /**
     * Stores the frame and targets, builds the name, description, transaction and optional URI
     * panels, decides edit mode, then adds the panels top to bottom in a vertical BoxLayout.
     */
    private void initGUI(JFrame frame, Plan plan, ProcessInstance procInst, boolean forTemplateProps) {
        _parentFrame = frame;
        m_plan = plan;
        m_procInst = procInst;

        //Create the GUI here
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // Every visible label and tooltip goes through this catalog's getMsg.
        msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

        this.setToolTipText(msgCat.getMsg("Displays general Information"));
        this.setHelpFileName("GenAttributes.html");

        JPanel labelFieldPanel = new JPanel();
        labelFieldPanel.setLayout(new GridBagLayout());
        // BoxLayout stretches children up to their maximum size, so each panel caps its width at
        // 550 and sets its own height.
        labelFieldPanel.setMaximumSize(new Dimension(550, 60));

        // border for name panel
        Border blackline = BorderFactory.createLineBorder(Color.black);
        Border emptyBorder = BorderFactory.createEmptyBorder(0, 5, 5, 5);
        Border nameTitledBorder = BorderFactory.createTitledBorder(blackline, msgCat.getMsg("Name ")); //$NON-NLS-1$
        // Titled line border outside, with 5 pixels of empty padding inside on the left, bottom
        // and right.
        CompoundBorder nameBorder = BorderFactory.createCompoundBorder(nameTitledBorder, emptyBorder);
        labelFieldPanel.setBorder(nameBorder);

        // Starts with the catalog's "ActivityName" text until a constructor or setWFElementName
        // replaces it.
        labelField = new JTextField(msgCat.getMsg("ActivityName")); //$NON-NLS-1$

        // Only keyTyped does anything: it runs the 30-character name check.
        labelField.addKeyListener(
            new KeyListener()
            {
                public void keyTyped(KeyEvent e) {
                    validateActivityName(e);
                }
                public void keyReleased(KeyEvent e) {
                }
                public void keyPressed(KeyEvent e) {
                }
            }
        );

        labelFieldPanel.add(labelField,  new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, //cells, weights
                                                                GridBagConstraints.CENTER, //anchor
                                                                GridBagConstraints.HORIZONTAL, // fill
                                                                new Insets(0, 15,0,20), // Insets: T, L, B, R
                                                                0, 0)); // Padding x, y

        //Description panel

        JPanel descFieldPanel = new JPanel();
        descFieldPanel.setLayout(new GridBagLayout());
        int descHeight;
        // Templates get 180 pixels for the description because the 55-pixel URI panel follows;
        // other targets get 220 with the 20-pixel transaction panel below.
        if (forTemplateProps) {
            descHeight = 180;
        } else {
            descHeight = 220;
        }
        descFieldPanel.setMaximumSize(new Dimension(550, descHeight));

        Border descTitledBorder = BorderFactory.createTitledBorder(blackline, msgCat.getMsg("Description ")); //$NON-NLS-1$
        CompoundBorder descBorder = BorderFactory.createCompoundBorder(descTitledBorder, emptyBorder);
        descFieldPanel.setBorder(descBorder);

        descTextArea = new JTextArea();
        // Using the name field's font keeps both inputs the same style.
        descTextArea.setFont(labelField.getFont());
        // Word wrapping keeps long descriptions within the panel width, so only vertical scrolling
        // is needed.
        descTextArea.setLineWrap(true);
        descTextArea.setWrapStyleWord(true);

        descTextArea.addKeyListener(new KeyListener()
                                    {
                                        public void keyTyped(KeyEvent e)
                                        {
                                            validateActivityDescription(e);
                                        }
                                        public void keyReleased(KeyEvent e)
                                        {
                                        }
                                        public void keyPressed(KeyEvent e)
                                        {
                                        }
                                    });

         _descPane = new JScrollPane(descTextArea);

        // Weights of 1.0 on both axes with BOTH fill let the scroll pane take the whole
        // description panel.
        descFieldPanel.add(_descPane,  new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, //cells, weights
                                                              GridBagConstraints.CENTER, // Anchor
                                                              GridBagConstraints.BOTH, // Fill
                                                              new Insets(0, 15,0,20), // Insets: T, L, B, R
                                                              0, 0));// Padding x, y

        // Transaction panel

        JPanel txnPanel = new JPanel();
        txnPanel.setLayout(new GridBagLayout());
        txnPanel.setMaximumSize(new Dimension(550, 20));

        chkTxnBox = new JCheckBox();
        // The listener is attached before setSelected, so setSelected(true) fires SELECTED and
        // itemStateChanged sets inLineTxn to false, the value it already holds.
        chkTxnBox.addItemListener(this);

        // Inverse mapping, for example getNodeTxnStatus true gives inLineTxn true, which leaves
        // the box unchecked.
        if (inLineTxn)
          chkTxnBox.setSelected(false);
        else
          chkTxnBox.setSelected(true);

        txnPanel.add(chkTxnBox);
        JLabel txnCommitLabel = new JLabel();
        txnCommitLabel.setText(msgCat.getMsg("Commit Transaction"));
        txnPanel.add(txnCommitLabel);

        // Either condition is enough; the process-instance constructor passes both a plan and a
        // process instance, so edit mode on either one unlocks the fields.
        if ((m_procInst != null) && (m_procInst.isInStructuralEditMode()))
            m_bEditMode = true;
        if ((plan != null) && (plan.isInEditMode()))
            m_bEditMode = true;

        // disableControls touches all three inputs, so it has to run after they exist; chkTxnBox
        // is created even for templates, where its panel is never added.
        if (!m_bEditMode)
            disableControls();

        add(labelFieldPanel);
        add(descFieldPanel);
        if (!forTemplateProps)
            add(txnPanel);

        if (forTemplateProps) {

            String planURI = "";
            // Any failure reading the URI leaves the field empty instead of stopping panel
            // construction.
            try {
                planURI = m_plan.getPlanURI();
            } catch (Exception e) {
                planURI = "";
            }

            // URI panel
            Dimension uriDimension = new Dimension(550, 55);
            JPanel uriFieldPanel = new JPanel();
            uriFieldPanel.setLayout(new GridBagLayout());
            uriFieldPanel.setMaximumSize(uriDimension);
            Border lineBorderUri = BorderFactory.createTitledBorder(blackline, msgCat.getMsg("URI ")); //$NON-NLS-1$
            CompoundBorder uriBorder = BorderFactory.createCompoundBorder(lineBorderUri, emptyBorder);
            uriFieldPanel.setBorder(uriBorder);
            uriField = new JTextField(planURI);
            // Enabled but not editable, so the URI can still be selected but not changed;
            // disableControls leaves it alone.
            uriField.setEnabled(true);
            uriField.setEditable(false);
            uriFieldPanel.add(uriField, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, //cells, weights
                                                               GridBagConstraints.CENTER, // Anchor
                                                               GridBagConstraints.BOTH, // Fill
                                                               new Insets(0, 15,0,20), // Insets: T, L, B, R
                                                               0, 0)); // Padding x, y
            add(uriFieldPanel);
        }
    }

    /** Called when checkbox status is changed; an unchecked box means an in-line transaction. */
    public void itemStateChanged(ItemEvent e) {
        // Only the transaction checkbox is handled; a state change other than SELECTED or
        // DESELECTED leaves the flag alone.
        if (e.getItemSelectable() == chkTxnBox) {
            if(e.getStateChange()==ItemEvent.DESELECTED)
              inLineTxn = true;
            else if(e.getStateChange()== ItemEvent.SELECTED)
              inLineTxn = false;
        }
    }

   /** Disables all fields in the dialog */
    private void disableControls() {
        // The URI field is left out because it is already read-only.
        labelField.setEnabled(false);
        descTextArea.setEnabled(false);
        chkTxnBox.setEnabled(false);
    }

    /** Returns "label" field content. */
    public String getWFElementName() {
        Log.println(2, "PropertiesDefaultPanel: getWFElementName()=" + labelField.getText());
        return labelField.getText();
    }

    /** Returns an empty title; this panel has no title field. */
    public String getTitle() {
        return "";
    }

    /** Returns Description field content. */
    public String getDesc() {
        Log.println(2, "PropertiesDefaultPanel: getDesc()");
        return descTextArea.getText();
    }

    /** Sets text for "label" field. */
    public void setWFElementName(String name) {
        Log.println(2, "PropertiesDefaultPanel: setWFElementName(" + name + ")");
        labelField.setText(name);
    }

    /** Only logs the title; this panel has no title field. */
    public void setTitle(String title) {
        Log.println(2, "PropertiesDefaultPanel: setTitle(" + title + ")");
    }

    /** Sets text for Description field. */
    public void setDesc(String desc) {
        Log.println(2, "PropertiesDefaultPanel: setDesc(" + desc + ")");
        descTextArea.setText(desc);
    }

    /** Checks Name length and causes part to be truncated if necessary.
    */
    protected void limitNameText(JTextField textField) {
        Log.println(2, "PropertiesDefaultPanel:limitNameText");

        // A value of 30 or more triggers the cut, so a name of exactly 30 characters is kept whole
        // but still reported.
        final int NAME_SIZE = 30;
        String text = textField.getText();

        // Null, empty or whitespace-only text returns without a check or a dialog.
        if (text == null || text.trim().length() == 0)
                return;
        if (text.length() >= NAME_SIZE) {
            textField.setText(text.substring(0, 30));
            // The log and dialog show the full text from before the cut.
            Log.println(0, "PropertiesDefaultPanel.limitNameText: " + text);
            WindowUtil.errDlg(ErrorMessage.getErrorString(ErrorMessage.FIELD_VALIDATION_ERROR), ErrorMessage.MAX_NAME_LENGTH_EXCEEDED, "Activity name", text,
                              Integer.toString(NAME_SIZE));
        }
    }

    public String getTabTitle() {
        return msgCat.getMsg("General");
    }

    /**
     * The order matters: an instance panel has both m_nodeInst and m_procInst set, so node
     * instances must be tested before process instances, and a process-instance panel has m_plan
     * set but skips the plan branch because m_procInst is non-null.
     */
    public void applyChanges() {
        if (!m_bEditMode)
            return;

        if (m_actNode != null)
        {
            applyActNodeChanges();
            return;
        }
        if (m_subNode != null)
        {
            applySubNodeChanges();
            return;
        }
        if (m_Node != null)
        {
            applyNodeChanges();
            return;
        }
        // Reached only when no node target is set; both instance fields null means the template
        // constructor was used.
        if ((m_nodeInst == null)&&(m_procInst == null))
        {
            applyPlanChanges();
            return;
        }
        if (m_nodeInst != null)
        {
            applyActInstChanges();
            return;
        }
        if (m_procInst != null)
        {
            applyProcessChanges();
            return;
        }
    }

    /**
     * Writes name and description, then the transaction flag.
     */
    private void applyActNodeChanges() {
        Log.println(2, "PropertiesDefaultPanel.applyActChanges:IN");

        if ((m_actNode == null) || (m_plan == null))
            return;

        // Edit mode is checked again at apply time, not only when the panel was built.
        if (!m_plan.isInEditMode())
            return;

        // Name and description are in a separate try from the transaction flag, so a failed rename
        // still lets the flag be written.
        try
        {
            m_actNode.setName(labelField.getText());
            m_actNode.setDesc(descTextArea.getText());
        }
        catch (ModelInternalException me)
        {
            Log.println(0, "PropertiesDefaultPanel.applyActNodeChanges: " + me);
            WindowUtil.errDlg(ErrorMessage.ERROR_SETTING_NAME_OR_DESCRIPTION, me);
        }
        try {
            ((Node)m_actNode).setNodeInTxn(inLineTxn);
        } catch (Exception ex) {
            Log.println(0, "PropertiesDefaultPanel.applyActNodeChanges:" + ex);
            WindowUtil.errDlg(ErrorMessage.FAILED_SET_INTXN_FLAG, ex);
        }
    }

    private void applySubNodeChanges() {
        Log.println(2, "PropertiesDefaultPanel.applySubChanges:IN");

        if ((m_subNode == null) || (m_plan == null))
            return;

        if (!m_plan.isInEditMode())
            return;

        try
        {
            // Same steps as applyActNodeChanges, applied to the subprocess node.
            m_subNode.setName(labelField.getText());
            m_subNode.setDesc(descTextArea.getText());
        }
        catch (ModelInternalException me)
        {
            Log.println(0, "PropertiesDefaultPanel.applySubNodeChanges: " + me);
            WindowUtil.errDlg(ErrorMessage.ERROR_SETTING_NAME_OR_DESCRIPTION, me);
        }
        try {
            ((Node)m_subNode).setNodeInTxn(inLineTxn);
        } catch (Exception ex) {
            Log.println(0, "PropertiesDefaultPanel.applySubNodeChanges:" + ex);
            WindowUtil.errDlg(ErrorMessage.FAILED_SET_INTXN_FLAG, ex);
        }
    }


    private void applyNodeChanges() {


        Log.println(2, "PropertiesDefaultPanel.applyNodeChanges:IN");
      if ((m_Node == null) || (m_plan == null))
          return;

      if (!m_plan.isInEditMode())
          return;

        try
        {  m_Node.setName(labelField.getText());
           m_Node.setDesc(descTextArea.getText());
        }   catch (ModelInternalException me)
         {
                Log.println(0, "PropertiesDefaultPanel.applyNodeChanges: " + me);
                WindowUtil.errDlg(ErrorMessage.ERROR_SETTING_NAME_OR_DESCRIPTION, me);
         }
           try {
                m_Node.setNodeInTxn(inLineTxn);
               } catch (Exception ex) {
                   Log.println(0, "PropertiesDefaultPanel.applyNodeChanges:" + ex);
                   WindowUtil.errDlg(ErrorMessage.FAILED_SET_INTXN_FLAG, ex);
               }
    }

    private void applyPlanChanges() {
        Log.println(2, "PropertiesDefaultPanel.applyPlanChanges:IN");

        if ((m_plan == null))
            return;

        if (!m_plan.isInEditMode())
            return;

        try
        {
            String newPlanName = labelField.getText();
            // An empty name keeps the plan's current name, while the description is always
            // written, even when empty.
            if (newPlanName!= null && newPlanName.length() >0)
                m_plan.setName(labelField.getText());
            m_plan.setDesc(descTextArea.getText());
        }
        catch (ModelInternalException me)
        {
            Log.println(0, "PropertiesDefaultPanel.applyPlanChanges: " + me);
            WindowUtil.errDlg(ErrorMessage.ERROR_SETTING_NAME_OR_DESCRIPTION, me);
        }
    }

    /** Applies the edited Name & Description to the Process instance. */
    private void applyProcessChanges() {
        Log.println(2, "PropertiesDefaultPanel.applyProcessChanges:IN");

        ProcessInstance procInst = null;

        // No edit-mode check here: the m_bEditMode gate in applyChanges is the only guard, and no
        // transaction flag is written for a process.
        procInst = m_procInst;
        if (procInst == null) {
            Log.println(0, "PropertiesDefaultPanel.applyProcessChanges: procInst is NULL");
            return;
        }

        procInst.setName(labelField.getText());
        procInst.setDescription(descTextArea.getText());
        Log.println(2, "PropertiesDefaultPanel.applyProcessChanges:OUT");
    }

    /** Applies the edited Name & Description to the node instance. */
    private void applyActInstChanges() {
        // Node-instance edits also require the process instance to be in structural edit mode at
        // apply time.
        if ((m_procInst == null) || (m_procInst.isInStructuralEditMode() == false))
            return;

        try {
            m_nodeInst.setName(labelField.getText());
            m_nodeInst.setDesc(descTextArea.getText());
        } catch (ModelInternalException me) {
            Log.println(0, "PropertiesDefaultPanel.applyActInstChanges: " + me);
            WindowUtil.errDlg(ErrorMessage.ERROR_SETTING_NAME_OR_DESCRIPTION, me);
        }
           try {
                m_nodeInst.setNodeInTxn(inLineTxn);
               } catch (Exception ex) {
                   Log.println(0, "PropertiesDefaultPanel.saveChanges:" + ex);
                   WindowUtil.errDlg(ErrorMessage.FAILED_SET_INTXN_FLAG, ex);
               }
    }

    final void validateActivityName(KeyEvent e)
    {
        // Runs on each typed key with a limit of 30; for example, 32 characters with the caret at
        // 32 are cut to 30 and the caret moves to 30, while a caret at 10 stays at 10.
        if (labelField.getText().length() >30)
        {
            String text = labelField.getText();
            int cursorPos = labelField.getCaretPosition();
            // The dialog is shown before the cut, with the full over-long text.
            WindowUtil.errDlg(ErrorMessage.getErrorString(ErrorMessage.FIELD_VALIDATION_ERROR),ErrorMessage.MAX_NAME_LENGTH_EXCEEDED,"Name",text,Integer.toString(30));
            labelField.setText(text.substring(0,30));
            labelField.requestFocus();
            if(cursorPos>30) labelField.setCaretPosition(30);
            else labelField.setCaretPosition(cursorPos);
        }
    }

    /**
     * Same pattern as the name check with a limit of 256 characters, reusing the name-length error
     * message.
     */
    final void validateActivityDescription(KeyEvent e)
    {
        if (descTextArea.getText().length() >256)
        {
            String text = descTextArea.getText();
            int cursorPos = descTextArea.getCaretPosition();
            // The text is over 256 characters here, so taking the first 50 characters for the
            // dialog cannot go past its end.
            WindowUtil.errDlg(ErrorMessage.getErrorString(ErrorMessage.FIELD_VALIDATION_ERROR),ErrorMessage.MAX_NAME_LENGTH_EXCEEDED,"Description", text.substring(0,50)+"...",Integer.toString(256));
            descTextArea.setText(text.substring(0,256));
            descTextArea.requestFocus();
            if(cursorPos>256) descTextArea.setCaretPosition(256);
            else descTextArea.setCaretPosition(cursorPos);
        }
    }
}
