/*
 * Swing editor for an action that assigns a task to users, who are either picked from the
 * activity's role or given as a workflow-variable expression. The constructor lays out the Details
 * panel and the start of the assignment panel. show() rejects unsupported new actions and then
 * calls initAssignDlg(), which adds the role label and the user panel or expression field, opens a
 * modal tabbed dialog and, after OK in edit mode, writes name, notes and arguments back through
 * updateAction or updateActionForExpr. While the dialog is open, actionPerformed swaps the user
 * panel and expression field according to the check box, and stateChanged proposes a name from the
 * selected users when the Details tab opens.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction;
import com.belnonex.iflow.gui.dmsview.TWFRoleManager;
import com.belnonex.iflow.gui.planview.UserSelectionPanelReassign;
import com.belnonex.iflow.gui.util.OKCancelApplyDlg;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.DirectoryServices;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// create the UI for Assign Task Action dialog
public class AssignTaskEditor extends ActionEditorImpl implements ActionListener, ChangeListener
{

    private JPanel detailsPanel; // Details panel

    private JLabel lblName; // label "Name"

    public JTextField txtName; // text field for entering the name

    private JLabel lblDesc; // label "Notes"

    public JTextArea txtDesc; // text field for entering the note

    private JLabel lblTarget, lblSource;

    private JScrollPane descSpane;

    /**
     * Tab pane of the current dialog; stateChanged reads its index, 0 for Assignment Selection and
     * 1 for Details.
     */
    private JTabbedPane okCancelTab = null;

    /**
     * Recreated on each opening; getCommaSeparatedUsers reads it directly.
     */
    private UserSelectionPanelReassign userPanel = null;
    
    /**
     * Rebuilt on each initAssignDlg call and shown in place of userPanel while the check box is
     * selected.
     */
    public ActionEditorField expField = null;

    private JPanel userExpressionPanel;

    private JCheckBox chkExpression;

    private JLabel chkLabel;

    private JLabel currRoleLbl;

    private JLabel currRoleName;

    /**
     * Set once the Details tab has been shown and cleared after OK; while false, stateChanged may
     * skip renaming when the users equal the stored ones.
     */
    private boolean detailsTabSel = false;

    /**
     * Sorted user list captured when Assignment Selection was last selected; the Details tab
     * renames the action only if the current list differs.
     */
    private String detailsCommaUsers = "";

    /**
     * Localized prefix for default action names, which are built as this prefix followed by the
     * users or the expression.
     */
    public String ActionName_prefix = msgCat.getMsg("Assign Task To:");

    /**
     * Constructor: create the UI for Assign Task Action dialog
     */
    public AssignTaskEditor()
    {
    	Log.println(2, "AssignTaskEditor.AssignTaskEditor()");
        buildUI();
    }
    
    /**
     * Build UI creates the Details panel, the layout and UI components.
     */
    public void buildUI()
    {
    	Log.println(2, "AssignTaskEditor.buildUI()");
        

        // create the components of Details panel
        detailsPanel = new JPanel(); // create the details panel and set its layout
        // With a null layout, each component is placed only by its setBounds rectangle, so every
        // new component needs explicit bounds.
        detailsPanel.setLayout(null);
        detailsPanel.setBounds(10, 10, 420, 290);

        lblName = new JLabel(); // label "Name"
        lblName.setText(msgCat.getMsg("Action Name"));
        lblName.setBounds(10, 40, 85, 25);
        detailsPanel.add(lblName);

        txtName = new JTextField(); // a text field for specifying the name of action
        txtName.setBounds(100, 45, 300, 25);
        detailsPanel.add(txtName);
        // Enter in the name field also reaches actionPerformed, which just reapplies the current
        // check-box state.
        txtName.addActionListener(this);

        lblDesc = new JLabel(); // label "Notes"
        lblDesc.setText(msgCat.getMsg("Notes"));
        lblDesc.setBounds(10, 75, 85, 25);
        detailsPanel.add(lblDesc);

        txtDesc = new JTextArea(); // a text area for specifying the note of action

        txtDesc.setLineWrap(true);
        txtDesc.setWrapStyleWord(true);
        
        descSpane = new JScrollPane();
        descSpane.getViewport().setView(txtDesc);
        descSpane.setBounds(100, 80, 300, 150);

        detailsPanel.add(descSpane);

        // create the components of another panel for Multiple Assignment

        userExpressionPanel = new JPanel();
        userExpressionPanel.setLayout(null);
        userExpressionPanel.setBounds(10, 10, 420, 320);

        currRoleLbl = new JLabel();
        currRoleLbl.setText(msgCat.getMsg("Select Users From Role:"));
        currRoleLbl.setBounds(19, 3, 250, 25);
        userExpressionPanel.add(currRoleLbl);

        chkExpression = new JCheckBox();
        chkExpression.setBounds(16, 30, 20, 20);
        userExpressionPanel.add(chkExpression);
        // Toggling the box calls actionPerformed to swap the user panel and the expression field.
        chkExpression.addActionListener(this);

        chkLabel = new JLabel();
        chkLabel.setText(msgCat.getMsg("Use Workflow Variable"));
        chkLabel.setBounds(40, 30, 300, 25);
        // The role name label, user panel and expression field are added later by initAssignDlg,
        // because they depend on the action and the activity.
        userExpressionPanel.add(chkLabel);
    }

    public void show()
    {
    	Log.println(2, "AssignTaskEditor.show()");
        // For a brand-new action edited by this class, refuse when there is no activity, when the
        // activity lacks role Java action support, or when a factory other than ROLE is set; a
        // null factory name passes.
        if (brandNewAction && action.getEditorClassName().endsWith("AssignTaskEditor")
            && (activity == null || !activity.supportRoleJavaActionSet() || (action.getFactoryClassName() != null && !action
                .getFactoryClassName().equals("ROLE"))))
        {
            // a new assign task action needs an activity that supports role actions
            WindowUtil.errDlg(ErrorMessage.ACTION_ONLY_SUPPORTED_IN_ROLEJAS, action.getActionName());
            return;
        }
        // The same rule for escalate actions: it requires a voting or plain activity and, if a
        // factory is set, the TIMER factory; the error names the activity, or Plan when there is
        // none.
        if (brandNewAction
            && action.getEditorClassName().endsWith("EscalateTaskAction")
            && (activity == null || (activity.getType() != Node.TYPE_VOTING_ACTIVITY && activity.getType() != Node.TYPE_ACTIVITY) || (action.getFactoryClassName() != null && !action
                .getFactoryClassName().equals("TIMER"))))
        {
            // a new escalate task action needs an activity of type 10 or 2
            WindowUtil.errDlg(ErrorMessage.ACTION_ONLY_SUPPORTED_IN_ACTIVITY_TIMER, activity == null ? "Plan" : activity.getName());
            return;
        }
        // The dialog is built only when both checks pass.
        initAssignDlg();
    }

    public void stateChanged(ChangeEvent p_ce)
    {
    	Log.println(2, "AssignTaskEditor.stateChanged(ChangeEvent)");
        // Read-only viewing never renames the action.
        if (!inEditMode)
            return;

        // Until Details has been visited, the current users are compared with the stored quoted
        // list: stored "ann,bob" in quotes gives ann,bob, and if the panel holds bob and ann the
        // sorted list matches, so the name is kept.
        if (userPanel != null && action != null && !detailsTabSel && !chkExpression.isSelected() )
        {
            String selUsers = action.getArgumentsUDANames();
            if ((selUsers != null) && !selUsers.equals(""))
            {
                int firstOccur = selUsers.indexOf("\"");
                // Only arguments that start with a quote are treated as a user list; otherwise
                // selUsers is null and never equals the current list.
                selUsers = (firstOccur == 0) ? selUsers.substring(firstOccur + 1, selUsers.lastIndexOf("\""))
                    : null;

                if (getCommaSeparatedUsers().equals(selUsers))
                    return;
            }
        }

        if (okCancelTab != null)
        {
            if (okCancelTab.getSelectedIndex() == 0) // Selected tab is "Assignment Selection"
            {
                // Snapshot the users so that returning to Details can tell whether they changed.
                detailsCommaUsers = getCommaSeparatedUsers();
            }
            else if (okCancelTab.getSelectedIndex() == 1) // Selected tab is
            // "Details"
            {
                detailsTabSel = true;
                String allUsers = "";

                if (chkExpression.isSelected())
                    return;

                allUsers = getCommaSeparatedUsers();

                // Unchanged users keep any name already typed.
                if (allUsers.equals(detailsCommaUsers))
                {
                    return;
                }

                // getCommaSeparatedUsers returns the "" literal itself when the list is empty, so
                // this reference test separates empty from non-empty.
                if (allUsers != "")
                    txtName.setText(new StringBuffer().append(ActionName_prefix).append(allUsers)
                        .toString());
                else
                    txtName.setText(allUsers);
            }

        }
    }

    /**
     * Fires when the actions of the child controls of this panel are performed. Required by the
     * implemented Listener interfaces.
     */
    public void actionPerformed(ActionEvent event)
    {
    	Log.println(2, "AssignTaskEditor.ActionEvent(event)");
        // When selected, the expression field replaces the user panel; when cleared, the user
        // panel is restored, then the panel is refreshed through updateUI.
        if (chkExpression.isSelected())
        {
            userExpressionPanel.remove(userPanel);
            userExpressionPanel.add(expField);
        }
        else
        {
            userExpressionPanel.remove(expField);
            userExpressionPanel.add(userPanel);
        }
        userExpressionPanel.updateUI();

    }

    /**
     * Returns a String of comma separated list of user assignments
     * 
     * @return a String of comma separated list of user assignments
     */
    public String getCommaSeparatedUsers()
    {
    	Log.println(2, "AssignTaskEditor.getCommaSeparatedUsers()");
        String cUsers = "";
        String[] users = userPanel.getUsers();
        // Sorting makes the result independent of selection order, so it can be compared with the
        // stored list and with the snapshot.
        Arrays.sort(users);
        for (int i = 0; i < users.length; i++)
        {
            // cUsers starts as the "" literal, so the first user is taken alone and later ones
            // follow a comma: {bob, ann} sorts to ann,bob.
            if (cUsers != "")
                cUsers = new StringBuffer().append(cUsers).append(",").append(users[i]).toString();
            else
                cUsers = users[i];
        }

        // For no users, trim returns the same "" literal, which callers test with !=.
        return (cUsers.trim());
    }

    /**
     * Fills up a user UDA name array from the persistent store. Returns an empty array, if no
     * previously selected users are present
     */
    private String[] getSelectedUsers()
    {
    	Log.println(2, "AssignTaskEditor.getSelectedUsers()");
        Vector prevSelUsers = new Vector();

        // the stored arguments hold the users as a quoted, comma separated list
        String strUsers = null;

        // Only a non-empty stored argument string is parsed; otherwise the result is an empty
        // array.
        if ((action != null) && ((strUsers = action.getArgumentsUDANames()) != null) && (strUsers != null) && !strUsers.equals(""))
        {
            int firstOccur = strUsers.indexOf("\"");
            // Strips the outer quotes, so stored "ann, bob" in quotes yields the tokens ann and
            // bob after trimming.
            strUsers = (firstOccur == 0) ? strUsers.substring(firstOccur + 1, strUsers.lastIndexOf("\""))
                : null;
            StringTokenizer st = new StringTokenizer(strUsers, ",");

            while (st.hasMoreTokens())
                prevSelUsers.addElement(st.nextToken().trim());

        }

        // The Vector is copied into an array of exactly its size, which initAssignDlg passes to
        // userPanel.setUsers.
        String[] users = new String[prevSelUsers.size()];

        prevSelUsers.copyInto(users);
        return (users);
    }

    /**
     * Initializes and populates the Assignment Dialog appropriately using the action stored within
     * the class variable "action"
     */
    private void initAssignDlg()
    {
    	Log.println(2, "AssignTaskEditor.initAssignDlg()");
        try
        {
            JFrame jFrame = WindowUtil.getFrame();
            // clear components left from an earlier opening
            if (expField != null)
                userExpressionPanel.remove(expField);
            if (userPanel != null)
                userExpressionPanel.remove(userPanel);
            if (currRoleName != null)
                userExpressionPanel.remove(currRoleName);
            // Reset the check box so that only the stored arguments decide the mode below.
            chkExpression.setSelected(false);
            // set up editor field
            expField = new ActionEditorField(wfs, plan, docRepos);
            
            expField.setBounds(20, 60, 0, 0);

            OKCancelApplyDlg tabDlg = new OKCancelApplyDlg(jFrame, msgCat.getMsg(ActionName_prefix));

            String tabHelp = "AssignTaskActionEditor.html";
            tabDlg.addHelpButton(tabHelp);

            okCancelTab = tabDlg.getTabbedPane();
            // Tab changes go to stateChanged, which keeps detailsCommaUsers and the default name
            // in step.
            okCancelTab.addChangeListener(this);

            currRoleName = new JLabel();
            // Shows the activity's role beside the Select Users From Role label.
            currRoleName.setText(activity.getRole());
            currRoleName.setBounds(140, 3, 250, 25);
            userExpressionPanel.add(currRoleName);

            DirectoryServices dso = WFObjectFactory.getDirectoryServices(wfs, "", "");
            TWFRoleManager roleManager = new TWFRoleManager(dso);

            // The panel is editable only in edit mode, the same flag that disables the other
            // fields below.
            userPanel = new UserSelectionPanelReassign(jFrame, null, roleManager, inEditMode);
            userPanel.setBounds(13, 40, 400, 270);

            // If the stored arguments hold an expression,
            // select the check box and show the expression field.

            if ((action != null) && (action.getArgumentsUDANames() != null) && (action.getArgumentsUDANames().length() > 0))
            {
                if ((action.getArgumentsUDANames().indexOf("<E>") != -1)
                    && (action.getArgumentsUDANames().indexOf("</E>") != -1))
                {

                    // Only the first parsed parameter fills the expression field.
                    String[] list = JavaAction.getParametersList(action.getArgumentsUDANames());

                    chkExpression.setSelected(true);
                    expField.setText(list[0]);
                    userExpressionPanel.add(expField);
                }
            }

            // User-list mode is used whenever no expression markers were found.
            if (!chkExpression.isSelected())
            {
                userPanel.setUsers(getSelectedUsers());
                userExpressionPanel.add(userPanel);
            }

            tabDlg.addTab(msgCat.getMsg("Assignment Selection"), null, userExpressionPanel, null);

            tabDlg.addTab(msgCat.getMsg("Details"), null, detailsPanel, null);
            // Name and notes are filled from the action on every opening, so unsaved edits from a
            // cancelled opening are discarded.
            txtName.setText(action.getActionName()); // set
            // action
            // name
            txtDesc.setText(action.getActionDescription());

            if (!inEditMode)
            {
                // Disable the components when not in edit mode
                txtName.setEnabled(false);
                txtDesc.setEnabled(false);
                chkExpression.setEnabled(false);
                expField.setEnabled(false);
            }

            // A modal show() blocks until the dialog closes, so the code below reads the final
            // choices.
            tabDlg.setVisible(false);
            tabDlg.setModal(true);
            WindowUtil.center(tabDlg);
            tabDlg.show();

            // check if an action has been cancelled
            if (!tabDlg.isUserCancel() && inEditMode)
            {
                // check if any users have been selected or not and continue
                String commaUsers = getCommaSeparatedUsers();
                // With users chosen and the box cleared, a blank name becomes the prefix followed
                // by the list, for example the prefix then ann,bob, and updateAction stores it.
                if ((commaUsers != "") && !chkExpression.isSelected())
                {
                    String newName = txtName.getText();
                    if ((newName != null) && newName.equals(""))
                        txtName.setText(new StringBuffer().append(ActionName_prefix).append(commaUsers)
                            .toString());

                    updateAction();
                }
                else if (chkExpression.isSelected())
                {
                    // An empty expression, like an empty user list, writes nothing, so the action
                    // keeps its previous arguments.
                    String expStr = expField.getText();
                    if ((expStr != null) && !expStr.equals(""))
                    {
                        String actionName = txtName.getText();
                        if ((actionName != null) && actionName.equals(""))
                            txtName.setText(new StringBuffer().append(ActionName_prefix).append(expStr)
                                .toString());

                        updateActionForExpr();
                    }
                }
                // Cleared so that the next opening compares against the stored users again.
                detailsTabSel = false;
            }
        }
        catch (Exception ex)
        {
        	// Any failure while building or applying the dialog is only logged; the action keeps
        	// whatever was set before the failure.
        	Log.println(0, ex);
        }
    }

    public void updateAction()
    {
    	Log.println(2, "AssignTaskEditor.updateAction()");
        StringBuffer inputList = new StringBuffer();
        String commaUsers = getCommaSeparatedUsers();
        // The arguments are the user list followed by "sec", each wrapped by Utils.makeETags; with
        // no users they become empty.
        if (commaUsers.length() > 0)
        {
            inputList.append(Utils.makeETags(commaUsers, true));
            inputList.append(Utils.makeETags("sec", false));
        }

        action.setActionName(txtName.getText());
        action.setActionDescription(txtDesc.getText());
        action.setArgumentsUDANames(inputList.toString());

    }
    
    public void updateActionForExpr()
    {
    	Log.println(2, "AssignTaskEditor.updateActionForExpr()");
        action.setActionName(txtName.getText());
        action.setActionDescription(txtDesc.getText());

        StringBuffer inputList = new StringBuffer();
        // Reads getExpression, while initAssignDlg tested getText before calling here; the
        // expression gets the false flag of makeETags, whereas the user list in updateAction gets
        // true.
        String expression = expField.getExpression();
        if (expression.length() > 0)
        {
            inputList.append(Utils.makeETags(expression, false));
            inputList.append(Utils.makeETags("sec", false));
        }

        action.setArgumentsUDANames(inputList.toString());
    }
}
