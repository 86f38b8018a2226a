/*
 * Edits an escalation action in a modal tabbed dialog with an "Assignment Selection" tab and a
 * "Details" tab. On the first tab, assignees are either picked in a user selection panel or typed
 * as workflow variable expressions; the second tab holds the name and notes. The constructor calls
 * buildUI to lay out the fixed controls, then show checks where a new action is placed and calls
 * initAssignDlg, which creates the user panel, expression fields and dialog, loads the stored
 * argument string and blocks until the dialog closes. After OK in edit mode, updateAction or
 * updateActionForExpr writes the name, notes and a three-part argument string back into the
 * action. stateChanged and actionPerformed react to tab switches and the checkbox; detailsTabSel
 * and detailsCommaUsers decide when the action name is regenerated.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction;
import com.belnonex.iflow.gui.dmsview.TWFRoleManager;
import com.belnonex.iflow.gui.planview.UserSelectionPanel;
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

/**
 * Action editor for escalating a task to a set of users and groups.
 * The assignees are either picked in a user selection panel or given
 * as workflow variable expressions.
 */
public class EscalateTaskAction extends ActionEditorImpl implements ActionListener, ChangeListener
{
  private JPanel detailsPanel;
  private JLabel lblName;
  public  JTextField txtName;
  private JLabel lblDesc;
  public JTextArea txtDesc;
  private JLabel lblTarget;
  private JLabel lblSource;
  private JScrollPane descSpane;
  /**
   * Set in initAssignDlg; while it is null, stateChanged skips all of its tab handling.
   */
  private JTabbedPane okCancelTab = null;
  /**
   * Created anew by each initAssignDlg call; actionPerformed and both comma-list getters
   * dereference it, so they only work after show has opened the dialog.
   */
  private UserSelectionPanel userPanel = null;
  
  /**
   * Both fields are replaced with new instances on every initAssignDlg call; in expression mode
   * they hold the users and groups expressions.
   */
  public ActionEditorField expFieldUsers = null;
  public ActionEditorField expFieldGroups = null;
  
  private JPanel userExpressionPanel;
  private JCheckBox chkExpression;
  private JLabel chkLabel;
  private JLabel expLabelUsers = new JLabel();
  private JLabel expLabelGroups =  new JLabel();
  private JLabel currRoleLbl, currRoleName;
  /**
   * Becomes true once the Details tab is selected and is reset after an OK in edit mode; while it
   * is true, stateChanged no longer returns early when the selection matches the stored user list.
   */
  private boolean detailsTabSel = false;
  /**
   * Sorted user list captured when the Assignment tab is selected; on the switch to Details, the
   * name is regenerated only if the list now differs from this snapshot.
   */
  private String detailsCommaUsers = "";
  
  //constructor    
  public EscalateTaskAction ()
  {
    Log.println (2, "EscalateTaskAction.EscalateTaskAction()");        
    buildUI ();
    
  }
  
  /**
   * Prefix to set up for action name
   */
  public String ActionName_prefix = msgCat.getMsg("Escalate Task");
  
  /**
   * Builds the GUI
   */
  public void buildUI()
  {
    Log.println (2, "EscalateTaskAction.buildUI()");        
    
    detailsPanel = new JPanel();
    // With a null layout, each control is placed only by its own setBounds call.
    detailsPanel.setLayout(null);
    detailsPanel.setBounds(10, 10, 420, 290);

    // ----- Action name
    lblName = new JLabel();
    lblName.setText(msgCat.getMsg("Action Name"));
    lblName.setBounds(10,40,85,25);
    detailsPanel.add(lblName);

    txtName = new JTextField();
    txtName.setBounds(100,45,300,25);
    detailsPanel.add(txtName);
    // Pressing Enter in the name field also calls actionPerformed, which re-syncs the assignment
    // view with the checkbox state.
    txtName.addActionListener(this);

    // ----- Description
    lblDesc = new JLabel();
    lblDesc.setText(msgCat.getMsg("Notes"));
    lblDesc.setBounds(10,75,85,25);
    detailsPanel.add(lblDesc);

    txtDesc = new JTextArea();
    txtDesc.setLineWrap(true);
    txtDesc.setWrapStyleWord(true);
    descSpane = new JScrollPane();
    descSpane.getViewport().setView(txtDesc);
    descSpane.setBounds(100, 80, 300, 150);
    detailsPanel.add(descSpane);

    /*********************************************************************************************
     * 
     *                       Expression Related Controls
     * 
     *********************************************************************************************/
    userExpressionPanel = new JPanel();
    // The user panel starts at y=40 and the expression controls at y=60, so the two overlap;
    // actionPerformed keeps only one set on the panel at a time.
    userExpressionPanel.setLayout(null);
    userExpressionPanel.setBounds(10, 10, 420, 320);
    currRoleLbl = new JLabel();
    currRoleLbl.setText(msgCat.getMsg("Currently assigned Role:"));
    currRoleLbl.setBounds(19,3,250,25);
    userExpressionPanel.add(currRoleLbl);
    /*********************************************************************************************/
    
    chkExpression = new JCheckBox();
    chkExpression.setBounds(16,30,20,20);
    userExpressionPanel.add(chkExpression);
    // Toggling the checkbox calls actionPerformed, which swaps the user panel for the expression
    // controls or back.
    chkExpression.addActionListener(this);
    
    chkLabel = new JLabel();
    chkLabel.setText(msgCat.getMsg("Use Workflow Variable"));
    chkLabel.setBounds(40,30,300,25);
    userExpressionPanel.add(chkLabel);
  }//-- End of UI bulding

  /**
   * Shows the UI, after verifying that a new action is placed on an allowed task type
   */
  public void show()
  {
    Log.println (2, "EscalateTaskAction.show()");        
    // The placement check runs only for a brand-new action of this editor; existing actions go
    // straight to the dialog.
    if (brandNewAction && action.getEditorClassName().endsWith ("EscalateTaskAction"))
    {
      //if brand new action, make sure it's appropriate for this type of task
      if (activity == null || ((activity.getType () != Node.TYPE_VOTING_ACTIVITY) && (activity.getType () != Node.TYPE_ACTIVITY)) ||
          (action.getFactoryClassName () != null && !action.getFactoryClassName ().equals ("TIMER")))
      {
        // The error names the activity, or "Plan" when there is none, and the dialog is not
        // opened.
        WindowUtil.errDlg (ErrorMessage.ACTION_ONLY_SUPPORTED_IN_ACTIVITY_TIMER, (activity == null ? "Plan" : activity.getName ()));
        return;
      } 
    }
    
    initAssignDlg();
  }
  
  /**
   * Fireup the dialog when a different tab is selected
   */
  public void stateChanged(ChangeEvent event)
  {
    Log.println (2, "EscalateTaskAction.stateChanged(ChangeEvent)");        
    
    // In read-only mode the name is never regenerated.
    if(!inEditMode)
      return;

    // While the user panel is in use and Details hasn't been visited, an unchanged selection
    // returns early, so a name loaded from the action is kept. Example: a stored "\"alice,bob\""
    // is stripped to alice,bob, and if the panel also yields alice,bob nothing happens.
    if (userPanel != null  && action != null && !detailsTabSel && !chkExpression.isSelected()) 
    {
      String selUsers = action.getArgumentsUDANames();
      if ((selUsers != null) && (!selUsers.equals("")))
      {
        //strip the surrounding quotes of the stored user list
        int firstOccur =  selUsers.indexOf("\"");
        // If the stored text doesn't start with a quote, selUsers becomes null, the comparison
        // fails and the tab logic below still runs.
        selUsers = (firstOccur == 0 ? selUsers.substring(firstOccur +1, selUsers.lastIndexOf("\"")) : null);

        if (getCommaSeparatedUsers().equals(selUsers))
          return;
      }
    }

    if(okCancelTab != null)
    {
      // Index 0 is the Assignment tab and 1 the Details tab, following the order of the addTab
      // calls in initAssignDlg.
      if(okCancelTab.getSelectedIndex() == 0)
      {
        detailsCommaUsers = getCommaSeparatedUsers();
      }
      else if(okCancelTab.getSelectedIndex() == 1)
      {
        // Set before the expression check, so later tab switches skip the stored-list comparison
        // even in expression mode.
        detailsTabSel = true;
        String allUsers = "";          
        if(chkExpression.isSelected())
        {
          return;
        }
        
        allUsers = getCommaSeparatedUsers();
        // An unchanged selection since leaving the Assignment tab keeps whatever name the user
        // typed.
        if(allUsers.equals(detailsCommaUsers))
          return;

        // For example, users alice and bob give the prefix followed by "alice,bob"; an empty
        // selection clears the name.
        if(allUsers != "" ) 
          txtName.setText(ActionName_prefix + allUsers);
        else
          txtName.setText(allUsers);
      }
    }
  }
  
  /**
   * Switches between the user selection panel and the expression controls
   */
  public void actionPerformed(ActionEvent event) 
  {
    Log.println (2, "EscalateTaskAction.ActionEvent(event)");        
    // Checked: the user panel is removed and the expression labels and fields are added;
    // unchecked: the reverse. Both rely on controls created in initAssignDlg.
    if(chkExpression.isSelected())
    {
      //change the view
      userExpressionPanel.remove(userPanel);
      addExpressionRelatedControls();
    }
    else
    {
      //change the view
      removeExpressionRelatedControls();
      
      userExpressionPanel.add(userPanel);
    }

    // Refreshes the panel after components were added or removed.
    userExpressionPanel.updateUI();
  }
  
  /** 
   * Return a comma separated list of the elements in our groups panel
   */    
  public String getCommaSeparatedGroups ()
  {
    Log.println (2, "EscalateTaskAction.getCommaSeparatedGroups()");        
    String cGroups = "";
    String[] groups = userPanel.getGroups();
    // The sort puts the names in a stable order, so a list compared with a stored one matches only
    // when the stored list is also sorted. Example: {"bob","alice"} becomes "alice,bob"; an empty
    // array gives "".
    Arrays.sort(groups);
    for(int i = 0; i < groups.length; i++)
    {
      // The first name starts the string; each later name is appended after a comma.
      if(cGroups != "")
        cGroups += "," + groups[i];
      else
        cGroups = groups[i];
    }

    return cGroups.trim();
  }
  
  /** 
   * Return a comma separated list of the elements in our users panel
   */    
  public String getCommaSeparatedUsers ()
  {
    Log.println (2, "EscalateTaskAction.getCommaSeparatedUsers()");        
    String cUsers = "";
    String[] users = userPanel.getUsers();
    // Same sorting and joining as getCommaSeparatedGroups, applied to the users.
    Arrays.sort(users);
    for(int i = 0; i < users.length; i++)
    {
      if(cUsers != "")
        cUsers += "," + users[i];
      else
        cUsers = users[i];
    }

    return cUsers.trim();
  }
  
  /** 
   * return users previously assigned
   */
  private String[] getSelectedUsers()
  {
    Log.println (2, "EscalateTaskAction.getSelectedUsers()");        
    String[] users;
    Vector prevSelUsers = new Vector();

    //if we've been previously called to edit this action
    String strUsers = null;
    if (action != null)
    {
      // Only a stored value that begins with a quote is parsed: the text between the first and
      // last quote is split on commas and each part is trimmed. Example: "\"alice, bob\"" gives
      // {"alice","bob"}; a null or empty value gives an empty array.
      if (((strUsers = action.getArgumentsUDANames()) != null) &&
        (strUsers != null) && (!strUsers.equals("")))
      {
        //strip the surrounding quotes of the stored user list
        int firstOccur =  strUsers.indexOf("\"");
        strUsers = (firstOccur == 0 ? strUsers.substring(firstOccur +1, strUsers.lastIndexOf("\"")) : null); 
        StringTokenizer st = new StringTokenizer(strUsers, ",");

        while(st.hasMoreTokens())
          prevSelUsers.addElement(st.nextToken().trim());
      }
    }
    
    users = new String[prevSelUsers.size()];
    prevSelUsers.copyInto(users);
    
    return users;
  }
  
  /**
   * Fireup the dialog
   */
  private void initAssignDlg()
  {
    Log.println (2, "EscalateTaskAction.initAssignDlg()");        
    try
    {
      // The expression fields, dialog, role label and user panel are rebuilt on each call, while
      // userExpressionPanel and detailsPanel are reused from buildUI.
      JFrame jFrame = WindowUtil.getFrame();
      
      expLabelUsers.setText(msgCat.getMsg("Users:"));
      expLabelUsers.setBounds(20,60,250,25);
      expFieldUsers = new ActionEditorField (wfs, plan, docRepos);
      expFieldUsers.setBounds(20,90,0,0);
      
      expLabelGroups.setText(msgCat.getMsg("Groups:"));
      expLabelGroups.setBounds(20,130,250,25);
      expFieldGroups = new ActionEditorField (wfs, plan, docRepos);
      expFieldGroups.setBounds(20,160,0,0);
      
      String tabHelp = "EscalationTaskActionEditor.html";
      OKCancelApplyDlg tabDlg = new OKCancelApplyDlg (jFrame, msgCat.getMsg(ActionName_prefix));
      tabDlg.addHelpButton (tabHelp);
      okCancelTab = tabDlg.getTabbedPane();
      okCancelTab.addChangeListener(this);
      
      currRoleName = new JLabel();
      currRoleName.setText(activity.getRole());
      currRoleName.setBounds(140,3,250,25);
      userExpressionPanel.add(currRoleName);
      
      DirectoryServices dso = WFObjectFactory.getDirectoryServices(wfs, "", "");
      TWFRoleManager roleManager = new TWFRoleManager(dso);
      userPanel = new UserSelectionPanel (jFrame, null, roleManager, inEditMode);
      userPanel.setBounds(13, 40, 400, 270);
      
      if(action != null)
      {
        // A stored value containing both "<E>" and "</E>" switches to expression mode; the first
        // two entries from JavaAction.getParametersList fill the users and groups fields.
        if (action.getArgumentsUDANames() != null && action.getArgumentsUDANames().length() > 0 && action.getArgumentsUDANames().indexOf("<E>") != -1 && action.getArgumentsUDANames().indexOf("</E>") != -1)
        {
          //expression is present so enabled the checkbox
          String[] list = JavaAction.getParametersList(action.getArgumentsUDANames());
          chkExpression.setSelected(true);
          
          if(list[0] != null && list[0].length() > 0)
            expFieldUsers.setText(list[0]);
          if(list[1] != null && list[1].length() > 0)
            expFieldGroups.setText(list[1]);
            
          addExpressionRelatedControls();
        }
      }

      // Otherwise the user panel is loaded with the previously stored users and shown.
      if(!chkExpression.isSelected())
      {
        userPanel.setUsers(getSelectedUsers());
        userExpressionPanel.add(userPanel);
      }
      
      // This tab order fixes the indices that stateChanged tests.
      tabDlg.addTab(msgCat.getMsg("Assignment Selection"), null, userExpressionPanel, null);
      tabDlg.addTab(msgCat.getMsg("Details"), null, detailsPanel, null);
      
      txtName.setText(action.getActionName());
      txtDesc.setText(action.getActionDescription());
      
      if(!inEditMode)
      {
        txtName.setEnabled(false);
        txtDesc.setEnabled(false);
        chkExpression.setEnabled(false);
        expFieldUsers.setEnabled(false);
        expFieldGroups.setEnabled(false);
      }
      
      tabDlg.setVisible(false);
      tabDlg.setModal(true);
      WindowUtil.center(tabDlg);
      // The dialog is modal, so the code below runs only after the user closes it.
      tabDlg.show();
      
      // Changes are written only when the dialog wasn't cancelled and the editor is in edit mode.
      if (!tabDlg.isUserCancel() && inEditMode)
      {
        String commaUsers = getCommaSeparatedUsers();
        String commaGroups = getCommaSeparatedGroups();
        
        // Expression mode takes this branch; so do empty user and group lists with the checkbox
        // off, in which case nothing is written to the action.
        if((commaUsers == "" && commaGroups == "") || chkExpression.isSelected())
        {
          if(chkExpression.isSelected())
          {
            String expUsersStr = expFieldUsers.getText();
            String expGroupsStr = expFieldGroups.getText();
            
            // Saved only if at least one expression is non-blank. A blank name defaults to the
            // prefix plus the users expression, else the groups expression.
            if((expUsersStr != null && expUsersStr.trim().length() > 0) || (expGroupsStr != null && expGroupsStr.trim().length() > 0))
            {
              String actionName = txtName.getText();
              if(actionName != null && actionName.trim().length() == 0)            
              {
                actionName = ActionName_prefix;
                if(expUsersStr != null && expUsersStr.length() > 0)
                  actionName += expUsersStr;
                else if(expGroupsStr != null && expGroupsStr.length() > 0)
                  actionName += expGroupsStr;
                else
                  actionName += System.currentTimeMillis();
                  
                txtName.setText(actionName);
              }
              updateActionForExpr();
            }
          }
        }
        else
        {
          //don't update current action name if user selects a separate action name in details
          String newName = txtName.getText();
          // An empty name is replaced by the prefix plus the sorted user list; a name the user
          // typed is kept.
          if(newName != null && newName.equals(""))
            txtName.setText(ActionName_prefix + commaUsers);
            
          updateAction();
        }
        // Reset so that the next opening compares against the stored list again.
        detailsTabSel = false;
      }
    }
    catch (Exception ex)
    {
      // Any exception, including one from building the dialog, is logged at level 0 and the rest
      // of the method is skipped.
      Log.println (0, ex);
    } 
  }
  
  /**
   * Adds both expression labels and fields to the assignment panel; actionPerformed removes the
   * user panel first.
   */
  private void addExpressionRelatedControls()
  {
    userExpressionPanel.add(expLabelUsers);
    userExpressionPanel.add(expFieldUsers);
    userExpressionPanel.add(expLabelGroups);
    userExpressionPanel.add(expFieldGroups);
  }
  
  /**
   * Removes the four expression controls added by addExpressionRelatedControls.
   */
  private void removeExpressionRelatedControls()
  {
    userExpressionPanel.remove(expLabelUsers);
    userExpressionPanel.remove(expFieldUsers);
    userExpressionPanel.remove(expLabelGroups);
    userExpressionPanel.remove(expFieldGroups);
  }
  
  /** 
   * Sets the accumulated input into the action.
   */
  public void updateAction()
  {
    Log.println (2, "EscalateTaskAction.updateAction()");        
    StringBuffer inputList = new StringBuffer ();
    
    //input paramater goes in the udaName field
    //it consists of: [users,...][groups,...][sec]
    inputList.append(Utils.makeETags(getCommaSeparatedUsers(), true));
    inputList.append(Utils.makeETags(getCommaSeparatedGroups(), true));
    inputList.append(Utils.makeETags("sec", false));
    
    //action fields
    action.setActionName(txtName.getText ());
    action.setActionDescription(txtDesc.getText ());
    action.setArgumentsUDANames(inputList.toString());
  }
  
  /** 
   * Sets the accumulated input into the action for the Expression.
   */
  public void updateActionForExpr()
  {
    Log.println (2, "EscalateTaskAction.updateActionForExpr()");        
    //action fields
    action.setActionName(txtName.getText ());
    action.setActionDescription(txtDesc.getText ());
    
    StringBuffer inputList = new StringBuffer ();
    //add the input paramater
    //it consists of: [users expression][groups expression][sec]
    String usersExpression = expFieldUsers.getExpression ();
    String groupsExpression = expFieldGroups.getExpression ();
    
    inputList.append(Utils.makeETags(usersExpression, false));
    inputList.append(Utils.makeETags(groupsExpression, false));
    
    // The same trailing "sec" part as in updateAction.
    inputList.append(Utils.makeETags("sec", false));
    
    action.setArgumentsUDANames(inputList.toString());
  }
}
