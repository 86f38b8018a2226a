/*
 * Edits the actions a workflow timer runs when it fires, as a panel placed inside a larger timer
 * editor. In script style it shows one row per offered action, each a check box plus a Details
 * button. Script style is the default when the applet's TimerPanelStyle parameter is absent or
 * equals Script, ignoring case. Ticking a box adds or removes that action code on the bound
 * TimerDefEx. Details opens a shared tabbed dialog whose panels are loaded from the timer and, on
 * OK in edit mode, written back. In any other style the panel holds only an embedded Java action
 * set panel, and initialize must run first because it builds the widgets every other method
 * touches.
 */
package com.belnonex.iflow.gui.timerview;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.planview.ActivityActionSetPanel;
import com.belnonex.iflow.gui.planview.UserSelectionPanel;
import com.belnonex.iflow.gui.util.OKCancelApplyDlg;
import com.belnonex.iflow.gui.util.PanelEx;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfcore.JavaActionSetImpl;
import com.belnonex.iflow.model.workflow.ActivityNode;
import com.belnonex.iflow.model.workflow.ActivityNodeInstance;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.model.workflow.VotingActivityNode;
import com.belnonex.iflow.model.workflow.VotingActivityNodeInstance;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Throughout the class, action codes 1 to 6 stand for email, script, escalate, create process,
 * Java action set and complete, in the flags, the check boxes and the TimerDefEx calls alike.
 */
public class TimerActionPanel extends PanelEx implements ActionListener
{
	private ActivityActionSetPanel _actionSetPanel;
	private WFApp _wfapp;
	/**
	 * The timer every edit goes to. It stays set after displayTimerActions(null), so that call can
	 * still clear its actions.
	 */
	private TimerDefEx _timer;
	/**
	 * At most the first 16 characters of the bound timer's name, set by setTimerDefEx.
	 */
	private String truncatedTimerName;
	/**
	 * Handed to every sub-panel the dialog builds, and it gates applyActionAttributes, so in view
	 * mode closing the dialog with OK writes nothing.
	 */
	private boolean _editMode = false;
	static final String EMPTY_STRING = "";
	
	/**
	 * All visible texts, tab titles and tooltips come from this catalog by key.
	 */
	private MessageCatalog msgCat = new MessageCatalog ("com.belnonex.iflow.common.locale.DevMgrStrings");
	
	private Plan _plan;
	private Node _node;
	static final long INVALID_PLAN_ID = -1;

	/**
	 * Chooses between the two styles. initialize sets it from the applet parameter, and many
	 * methods branch on it.
	 */
	private boolean scriptTimerPanel = false;
	
	private EmailPanel 			_emailPanel;
	private ScriptPanel 		_scriptPanel;
	private UserSelectionPanel	_userSelectionPanel;
	private TemplatePanel 		_templatePanel;
	//Complete Tab
	private CompletePanel 		_completePanel;

	private JCheckBox _chkEmail;
	private JCheckBox _chkScript;
	private JCheckBox _chkEscalate;
	private JCheckBox _chkProcess;
	private JCheckBox _chkActionSet;
	private JCheckBox _chkComplete;	//on complete of Voting or ActivityNode


	private JButton _btnEmail;
	private JButton _btnScript;
	private JButton _btnEscalate;
	private JButton _btnTemplate;
	private JButton _btnActionSet;
	/*on complete of Voting or ActivityNode*/
	private JButton _btnComplete;


	/**
	 * Built lazily on the first Details click and then reused. displayTimerActions drops it when
	 * the timer changes or becomes null, so the next click rebuilds the tabs for that timer.
	 */
	private OKCancelApplyDlg		_dlgActionProp;

	/**
	 * Which actions this panel offers, set by setActionFlags. They decide which rows are visible
	 * and which dialog tabs are built, reloaded and applied. They are only ever set to true, so a
	 * second initialize adds to the set and never removes from it.
	 */
	private boolean _emailAction;
	private boolean _scriptAction;
	private boolean _escalateAction;
    private boolean _createProcAction;
    private boolean _actionSetAction;
    private boolean _completeAction;  /* export to Voting and Activity */

	private static final String COMMA_SEPARATOR = ",";
	static final String[] EMPTY_ARRAY = new String[0];

	public TimerActionPanel()
	{
		// panel title		
		setTitle(msgCat.getMsg("ACTION_KEY"));
	}
	
	/**
	 * Turns each code in actions into its flag. Unknown codes are ignored and repeated codes are
	 * harmless. A null array would throw NullPointerException, and only the script-style path
	 * calls this.
	 */
	private void setActionFlags(int[] actions)
	{
		int count = actions.length;
		for (int i=0 ; i < count ; i++)
		{
			switch (actions[i])
			{
				case 1: // email
					_emailAction = true;
					break;
					
				case 2: // script
					_scriptAction = true;
					break;
					
				case 3: // escalate
					_escalateAction = true;
					break;
					
				case 4: // create process
					_createProcAction = true;
					break;
					
				case 5: // java action set
					_actionSetAction = true;
					break;			
					
				case 6:   // on complete exported to Act and Voting
					_completeAction = true;
					break;
					
				default:
					break;
			}
		}
		
	}

	/**
	 * Only initGUIScript registers this panel as a listener, and events are acted on only in
	 * script style.
	 */
	public void actionPerformed (ActionEvent event)
	{
	    if (scriptTimerPanel)
	    {
	    	actPerfForScrTimerPanel(event);
	    }
	}


	private void actPerfForScrTimerPanel(ActionEvent event)
	{
		Object source = event.getSource();

		try
		{
			// With no timer bound, clicks do nothing, so the check boxes can change without
			// touching any model.
			if (_timer != null)
			{
				// Each check box adds or removes its action code on the timer at once, not on OK.
				// It enables its Details button only while ticked.
				if (source == _chkEmail)
				{
					boolean selected = _chkEmail.isSelected();
					if(selected)
						_timer.addTimerAction(1);
					else
						_timer.removeTimerAction(1);
					_btnEmail.setEnabled(selected);
				}
				else if (source == _chkScript)
				{
					boolean selected = _chkScript.isSelected();
					if(selected)
						_timer.addTimerAction(2);
					else
						_timer.removeTimerAction(2);
					_btnScript.setEnabled(selected);
				}
				else if (source == _chkActionSet)
				{
					boolean selected = _chkActionSet.isSelected();
					if(selected)
						_timer.addTimerAction(5);
					else
						_timer.removeTimerAction(5);
					_btnActionSet.setEnabled(selected);
				}
				else if (source == _chkComplete)
				{
					boolean selected = _chkComplete.isSelected();
					if(selected)
						_timer.addTimerAction(6);
					else
						_timer.removeTimerAction(6);
					_btnComplete.setEnabled(selected);
				}					
				else if (source == _chkEscalate)
				{
					boolean selected = _chkEscalate.isSelected();
					if(selected)
						_timer.addTimerAction(3);
					else
						_timer.removeTimerAction(3);
					_btnEscalate.setEnabled(selected);
				}
				else if (source == _chkProcess)
				{
					// The create-process box drives _btnTemplate, not a button named after the
					// process.
					boolean selected = _chkProcess.isSelected();
					if(selected)
						_timer.addTimerAction(4);
					else
						_timer.removeTimerAction(4);
					_btnTemplate.setEnabled(selected);
				}
				
				
				else if(source == _btnEmail)
				{
					// The argument is the dialog tab to select: 0 email, 1 script, 2 action set, 3
					// escalate or complete. This matches the order in which displayActionPropDlg
					// adds tabs for the arrays initializeScr builds, where email, script and
					// action set are always offered and at most one of escalate and complete is.
					displayActionPropDlg(0);
				}
				else if (source == _btnScript)
				{
					displayActionPropDlg(1);
				}
				else if (source == _btnActionSet)
				{
					displayActionPropDlg(2);
				}
				// escalate and complete share the same tab index
				else if (source == _btnEscalate)
				{
					displayActionPropDlg(3);
				}		
				else if (source == _btnComplete)
				{
					displayActionPropDlg(3);
				}	
				
			}//end if timer!=null
		}//end try block
		catch (Exception e)
		{
          	// Any exception, runtime ones included, is logged and shown as a modify-timer error
          	// instead of reaching Swing.
          	Log.println (0, "TimerActionPanel.actionPerformed: " + e);
          	WindowUtil.errDlg (ErrorMessage.MODIFY_TIMER_FAILED, e);
		}//end catch block

	}//end actPerfForScrTimerPanel


	/**
	 * Entry point for the timer editor. It picks the style; in script style it derives the offered
	 * action codes from the node type, otherwise it stores plan and node and builds only the
	 * action set panel.
	 */
	void initialize(WFApp wfapp, boolean editMode, Plan pl, Node n)
	{
		// read the timer panel style from the applet parameters
		String timerPanelStyle = wfapp.getApplet().getParameter("TimerPanelStyle");
		
		if (timerPanelStyle != null)
		{
			if	(timerPanelStyle.equalsIgnoreCase("Script")) {
				scriptTimerPanel = true;
			}
			else {
				scriptTimerPanel = false;
			}
		}
		else
		{
			// we default to new style script timer panel here
			scriptTimerPanel = true;
		}
		
        if (scriptTimerPanel) 
        {
        	initializeScr(wfapp, editMode, pl, n);
        }
        else 
        {
			// Plan and node are stored before initialize here because the non-script initGUI reads
			// _plan and _node to build the action set panel. A null plan leaves any earlier plan
			// in place.
			if (pl != null)
			{
				setPlan(pl);
			}
        	setNode(n);
    		// actions is null here, which works because the three-argument initialize reads it
    		// only in script style.
    		initialize(wfapp,null,editMode);
        }
        	
	}
	
	/**
	 * Example: a voting node yields codes {1, 2, 6, 5}, an activity node {1, 2, 3, 5}, and any
	 * other node or no node {1, 2, 5}.
	 */
	private void initializeScr(WFApp wfapp, boolean editMode, Plan pl, Node n)
	{
		int[] actions;
		//by default only email and script are added. based on the type of n, add more actions
		if (n!=null)
		{
			// Voting is tested first, so a node matching both the voting and the activity types is
			// offered complete rather than escalate.
			if (n instanceof VotingActivityNode || n instanceof VotingActivityNodeInstance)
			{
				// complete and java action set
				actions = new int[4];
				actions[2] = 6;
				actions[3] = 5;
			}
			else if (n instanceof ActivityNode||n instanceof ActivityNodeInstance)
			{
				// escalate and java action set
				actions = new int[4];
				actions[2] = 3;
				actions[3] = 5;
			}
			else //adding a common javaactionset for extra plan based nodes
			{
				actions= new int[3];
				actions[2] = 5;
			}
		}
		else // add a JavaActionSet to all nodes at node level(a TimerActionSet for other target objects)
		{
			actions = new int[3];
			actions[2] = 5;
		}			
		//add mail and javascript actions to all target objects
		actions[0] = 1;
		actions[1] = 2;
		// In script style plan and node are set after the GUI is built, because they are read only
		// later, when Details opens the action set or complete tab.
		this.initialize(wfapp, actions, editMode);
		if (pl != null)
		{
			setPlan(pl);
		}
        	setNode(n);
	        	

    }

	/**
	 * Also callable directly with an explicit action list. The style is read from the applet again
	 * here, so this overload decides the style on its own.
	 */
	public void initialize(WFApp wfapp, int[] actions, boolean editMode)
	{
        // initialize parameters
		_wfapp = wfapp;
		
		String timerPanelStyle = _wfapp.getApplet().getParameter("TimerPanelStyle");

		if (timerPanelStyle != null)
		{

			if (timerPanelStyle.equalsIgnoreCase("Script"))
			{
				scriptTimerPanel = true;
			}
			else {
				scriptTimerPanel = false;
			}
			
		}
		else
		{
			// we default to new style script timer panel here
			scriptTimerPanel = true;
		}
        
        if(scriptTimerPanel)
        {
	        // Flags must be set before initGUI, because initGUIScript picks escalate or complete
	        // for the shared slot from _escalateAction. showActionRows then hides the rows not
	        // offered.
	        setActionFlags(actions);
			_editMode = editMode;
			initGUI();
			showActionRows();

		}
        else
        {
			_editMode = editMode;
        	initGUI();
        }

	}

	/**
	 * In script style it reports the check box state for the code, and false for unknown codes. In
	 * the other style, asking for code 5 writes the panel's action set XML into the bound timer as
	 * a side effect and answers true, while other codes answer false. Any exception yields false.
	 */
	public boolean isActionSelected(int type)
	{
	    try
	    {       
		    
            if (scriptTimerPanel)
            {            	                   
	 		    boolean b = false;
			    
			    switch(type)
			    {
					case 1:
						b = _chkEmail.isSelected();
						break;
					case 2:
						b = _chkScript.isSelected();
						break;
					case 3:
						b = _chkEscalate.isSelected();
						break;
					case 4:
						b = _chkProcess.isSelected();
						break;
					case 5:
						b = _chkActionSet.isSelected();
						break;
					case 6:  // on complete exported to Act and Voting
						b = _chkComplete.isSelected();	
						break;
					default:
						break;
				}
	            return b;
            }
            else if (type == 5)
            {
				applyActionSetAttributes(_timer);
				return true;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
		return false;
     
	}   
	/**
	 * Syncs only the UI. JCheckBox.setSelected fires no ActionEvent, so unlike a user click this
	 * neither adds nor removes the action on the timer. Unknown codes are ignored, and the widgets
	 * must already exist.
	 */
	public void setActionSelected(int type, boolean select)
	{
		
		switch(type)
		{
			case 1:
				_chkEmail.setSelected(select);
				_btnEmail.setEnabled(select);
				break;
			case 2:
				_chkScript.setSelected(select);
				_btnScript.setEnabled(select);
				break;
			case 3:
				_chkEscalate.setSelected(select);
				_btnEscalate.setEnabled(select);
				break;
			case 4:
				_chkProcess.setSelected(select);
				_btnTemplate.setEnabled(select);
				break;
			case 5:
				_chkActionSet.setSelected(select);
				_btnActionSet.setEnabled(select);
				break;
			case 6:
				_chkComplete.setSelected(select);
				_btnComplete.setEnabled(select);
				break;
			default:
				break;
		}
		
	}

	/**
	 * Opens the action dialog on the given tab, building it the first time. It reloads every
	 * offered tab from _timer, and after the dialog closes it either writes the tabs back or runs
	 * the cancel step.
	 */
	private void displayActionPropDlg(int selected)
	{
		Log.println(2, "TimerActionPanel.displayActionPropDlg(): _timer = " + _timer); 		
		// Tabs are added in the order email, script, action set, complete, escalate, create
		// process. The indices later given to setEnabledAt and setSelectedIndex depend on that
		// order.
		if(_dlgActionProp == null)
		{
			JFrame frame = WindowUtil.getFrame(this);
			_dlgActionProp = new OKCancelApplyDlg(frame, msgCat.getMsg("TIMER_ACTION_PROP_KEY"));
			
			if(_emailAction)
			{
				_emailPanel = new EmailPanel(_editMode);
				_dlgActionProp.addTab(msgCat.getMsg("EMAIL_TAB_KEY") , null, _emailPanel, msgCat.getMsg("VIEW_EMAIL_KEY") );
			}

			if(_scriptAction)
			{
				_scriptPanel = new ScriptPanel(_wfapp.getDocRepository(), _editMode);
				_dlgActionProp.addTab(msgCat.getMsg("SCRIPT_TAB_KEY") , null, _scriptPanel, msgCat.getMsg("VIEW_SCRIPT_KEY") );
			}
			
			
			// The action set panel is seeded with the XML stored on action 5, or with null when
			// the timer has no such action. On a failure the error is reported and that tab is
			// left out.
			if(_actionSetAction)
			{
				try 
				{
					TimerAction ta = _timer.getTimerAction(5);
					String xmlStr = null;
					if (ta != null) {
						xmlStr = _timer.getActionAttributeValue(ta, TimerDefEx.ACTION_SET);
					}
			
					_actionSetPanel = new ActivityActionSetPanel(frame, _wfapp, _plan, _node, true, xmlStr);
					_dlgActionProp.addTab(msgCat.getMsg("ACTION_SET_KEY"), null, _actionSetPanel, msgCat.getMsg("ACTION_SET_KEY") );
				}
				catch (Exception e)
				{
		          	Log.println (0, "TimerActionPanel.displayActionPropDlg: " + e);
		          	WindowUtil.errDlg (ErrorMessage.MODIFY_TIMER_FAILED, e);
				}
			}
			
			if(_completeAction)
			{				
				try
				{
					_completePanel = new CompletePanel(frame, _node, _editMode);
					_dlgActionProp.addTab(msgCat.getMsg("COMPLETE_KEY"), null, _completePanel,msgCat.getMsg("COMPLETE_KEY") );
				}					
				catch (Exception e)
				{
		          	Log.println (0, "TimerActionPanel.displayActionPropDlg: " + e);
		          	WindowUtil.errDlg (ErrorMessage.MODIFY_TIMER_FAILED, e);
				}
				
			}
				
			if(_escalateAction)
			{
				_userSelectionPanel = new UserSelectionPanel(WindowUtil.getFrame(this),_wfapp,_editMode);
				_dlgActionProp.addTab(msgCat.getMsg("ESCALATE_TAB_KEY") , null, _userSelectionPanel, msgCat.getMsg("VIEW_ESCALATION_KEY") );
			}

			if(_createProcAction)
			{
				_templatePanel = new TemplatePanel(_wfapp, _editMode);
				_dlgActionProp.addTab(msgCat.getMsg("TEMPLATE_TAB_KEY") , null, _templatePanel, msgCat.getMsg("VIEW_TEMPLATE_KEY") );
			}
		
		}

		//re-initialize panels to match the state of the timer
		if(_emailAction)
		{
			initEmailPanel();
			// Each tab is enabled only while its check box is ticked, so the dialog cannot be used
			// to edit an action that is not ticked.
			_dlgActionProp.setEnabledAt(0, _chkEmail.isSelected());

		}

		if(_scriptAction)
		{
			initScriptPanel();
			_dlgActionProp.setEnabledAt(1, _chkScript.isSelected());
		}
		
		if(_actionSetAction)
		{
			initActionSetPanel();
			_dlgActionProp.setEnabledAt(2, _chkActionSet.isSelected());
		}

		if(_escalateAction)
		{
			initEscalatePanel();
			// Escalate and complete both address tab 3. With the arrays from initializeScr only
			// one of them is offered, so the two calls do not clash.
			_dlgActionProp.setEnabledAt(3, _chkEscalate.isSelected());
		}
		
		if(_completeAction)
		{
			initCompletePanel();			
			_dlgActionProp.setEnabledAt(3, _chkComplete.isSelected());
		}

		_dlgActionProp.setSelectedIndex(selected);
		WindowUtil.center(_dlgActionProp);
                _dlgActionProp.setVisible(true);

		// The dialog is disposed but kept in _dlgActionProp, so the next Details click shows the
		// same instance again with refreshed contents.
		_dlgActionProp.dispose();
		if (!_dlgActionProp.isUserCancel())
		{
			// apply the changes the user made in the dialog
			applyActionAttributes();
		}
		else
		{
			// cancel the changes the user made in the dialog
			cancelAction();
		}

	}

	/**
	 * Only the email tab has a cancel step: it blanks the email panel's new-address field. Other
	 * tabs keep what was typed until the next open reloads them, which happens only for actions
	 * the timer holds.
	 */
	private void cancelAction ()
	{
		if(_emailAction)
		{
			cancelMailAction();
		}
		
	}
	/**
	 * Writes each offered tab back in the order email, script, escalate, action set, complete.
	 * Each writer skips its action when its box is not ticked. A ModelException from the script,
	 * escalate, action set or complete writer stops the rest and is reported here; the email
	 * writer handles its own errors.
	 */
	private void applyActionAttributes ()
	{
		if (!_editMode)
			return;	// no point !

		try
		{
			//if the checkbox is checked, add a TimerAction
			// save the Email settings
			if(_emailAction)
			{
				applySendMailAttributes();
			}
			// save the Script changes
			if(_scriptAction)
			{
				applyScriptAttributes();
			}
			// save the Escalate settings
			if(_escalateAction)
			{
				applyEscalateAttributes();
			}
			if(_actionSetAction)
			{
				applyActionSetAttributes(null);
			}
			if(_completeAction)
			{
				applyCompleteAttributes();
			}			
		}
		catch (ModelException e)
		{
          	Log.println (0, "TimerActionPanel.applyActionAttributes: " + e);
          	WindowUtil.errDlg (ErrorMessage.MODIFY_TIMER_FAILED, e);
		}

	}


	/**
	 * Users go to ESCALATION_LIST and groups to ESCALATION_LIST_GROUP on action 3, each as a
	 * comma-joined string; for example, users {"u1","u2"} are stored as "u1,u2".
	 */
	private void applyEscalateAttributes() throws ModelException
	{

		String[] _selectedUserArray = _userSelectionPanel.getUsers();
		String[] _selectedGroupArray = _userSelectionPanel.getGroups();
		if(_chkEscalate.isSelected() && (_selectedUserArray != EMPTY_ARRAY))
		{
			// convert the String array to comma-separated String
			String name_list = convertArrayToString(_selectedUserArray,COMMA_SEPARATOR);

			TimerAction action = _timer.addTimerAction(3);
			_timer.setActionAttribute(action, TimerDefEx.ESCALATION_LIST, null, name_list);
		
		}
		if(_chkEscalate.isSelected() && (_selectedGroupArray != EMPTY_ARRAY))
		{
			// convert the String array to comma-separated String
			String group_list = convertArrayToString(_selectedGroupArray,COMMA_SEPARATOR);

			TimerAction action = _timer.addTimerAction(3);
			_timer.setActionAttribute(action, TimerDefEx.ESCALATION_LIST_GROUP, null, group_list);
		
		}

	}

	private void cancelMailAction()
	{
		_emailPanel.setNewAddress("");
	}

	/**
	 * Writes subject, body, cc, bcc, to and from on action 1. At least one recipient in to, cc or
	 * bcc is required. That check comes after subject and body are stored, so those two persist
	 * even when it fails.
	 */
	private void applySendMailAttributes () throws ModelException
	{
		try
		{
			if( !_chkEmail.isSelected())
				return; // checkbox not selected, don't need to save

			// add or retrieve the email TimerAction
			TimerAction ta = _timer.addTimerAction(1);
			
			String value = _emailPanel.getMailSubject();
			_timer.setActionAttribute (ta, TimerDefEx.MAIL_SUBJECT, null, value );

			value = _emailPanel.getMailBody();

			_timer.setActionAttribute (ta, TimerDefEx.MAIL_BODY, null, value );

			String[] toList = _emailPanel.getMailTo();
			String[] ccList = _emailPanel.getMailCc();
			String[] bccList = _emailPanel.getMailBcc();
			if(toList.length == 0 && ccList.length == 0 && bccList.length == 0)
			{
				throw new ModelException( 18611L,  ErrorMessage.getErrorString(ErrorMessage.INVALID_EMAIL_RECIPIENT));
			}

			String[] list = _emailPanel.getMailCc();
			
			value = convertArrayToString(list,COMMA_SEPARATOR);
			_timer.setActionAttribute (ta, TimerDefEx.MAIL_CC, null, value );

			list = _emailPanel.getMailBcc();
			value = convertArrayToString(list,COMMA_SEPARATOR);
			_timer.setActionAttribute (ta, TimerDefEx.MAIL_BCC, null, value );

			list = _emailPanel.getMailTo();
			value = convertArrayToString(list,COMMA_SEPARATOR);
			_timer.setActionAttribute (ta, TimerDefEx.MAIL_TO, null, value );

			value = _emailPanel.getMailFrom();
			_timer.setActionAttribute (ta, TimerDefEx.MAIL_FROM, null, value );

		}
		catch (ModelException e)
		{
          	// The dialog is reopened on the email tab. Its OK path re-enters this method, so the
          	// user is asked again until the recipients pass or the dialog is cancelled.
          	Log.println (0, "TimerActionPanel.applySendMailAttributes: " + e);
          	WindowUtil.errDlg (ErrorMessage.MODIFY_TIMER_FAILED, e);

			// force the change again
			displayActionPropDlg(0);

		}

	}

	/**
	 * Stores the script panel's text as the SCRIPT attribute of action 2.
	 */
	private void applyScriptAttributes() throws ModelException
	{
		if( !_chkScript.isSelected())
			return; // not selected, then don't need to save

		// add or retrieve the script TimerAction
		TimerAction ta = _timer.addTimerAction(2);

		// fill in the script
		String script = _scriptPanel.getScript();

        _timer.setActionAttribute (ta, TimerDefEx.SCRIPT, null, script);
	}

	/**
	 * Script style always writes into _timer, ignores timerEx and skips when its box is unticked.
	 * The other style writes into timerEx regardless of any check box. A null XML from the panel
	 * is stored as an empty string. _actionSetPanel must exist: script style creates it when the
	 * dialog is first built, the other style in initGUI.
	 */
	public void applyActionSetAttributes(TimerDefEx timerEx) throws ModelException
	{
		Log.println(3, "TimerActionPanel:applyActionSetAttributes()");
		if (scriptTimerPanel) 
		{
			
			if(!_chkActionSet.isSelected())
				return; // not selected, then don't need to save
	
			// add or retrieve the java action set TimerAction
			TimerAction ta = _timer.addTimerAction(5);
	        if(_actionSetPanel.getJavaActionSetXML() == null)
	        	_timer.setActionAttribute(ta, TimerDefEx.ACTION_SET,null, "");
	        else
	        	_timer.setActionAttribute (ta, TimerDefEx.ACTION_SET, null, _actionSetPanel.getJavaActionSetXML());
		}
		else
		{
			TimerAction ta = timerEx.addTimerAction(5);
            if(_actionSetPanel.getJavaActionSetXML() == null)
                timerEx.setActionAttribute(ta, TimerDefEx.ACTION_SET,null, "");
            else
            	timerEx.setActionAttribute (ta, TimerDefEx.ACTION_SET, null, _actionSetPanel.getJavaActionSetXML());
		}

	}

	/**
	 * Stores the complete panel's choice as the COMPLETE_CHOICE attribute of action 6.
	 */
	private void applyCompleteAttributes() throws ModelException
	{
		if (!_chkComplete.isSelected())
			return; // not selected, then don't need to save

		// add or retrieve the complete TimerAction
		TimerAction ta = _timer.addTimerAction(6);
		_timer.setActionAttribute(ta, TimerDefEx.COMPLETE_CHOICE, null, _completePanel.getChoice());
	}
	
	/**
	 * Loads the email tab from action 1. With no such action the panel keeps its previous
	 * contents. Stored lists are comma-separated strings split back into arrays, so "r1, r2" gives
	 * two recipients.
	 */
	private void initEmailPanel()
	{
		try {
			TimerAction ta = _timer.getTimerAction(1);
			if (ta == null) {
				return;
			}
			
			_emailPanel.setMailFrom(_timer.getActionAttributeValue(ta, TimerDefEx.MAIL_FROM));
			_emailPanel.setMailSubject(_timer.getActionAttributeValue(ta, TimerDefEx.MAIL_SUBJECT));
			_emailPanel.setMailBody(_timer.getActionAttributeValue(ta, TimerDefEx.MAIL_BODY));

			String list = _timer.getActionAttributeValue(ta, TimerDefEx.MAIL_TO);
			String[] array = convertStringToArray(list,COMMA_SEPARATOR);
			_emailPanel.setMailTo(array);

			list = _timer.getActionAttributeValue(ta, TimerDefEx.MAIL_CC);
			array = convertStringToArray(list,COMMA_SEPARATOR);
			_emailPanel.setMailCc(array);

			list = _timer.getActionAttributeValue(ta, TimerDefEx.MAIL_BCC);
			array = convertStringToArray(list,COMMA_SEPARATOR);
			_emailPanel.setMailBcc(array);
			
		}
		catch (ModelException e)
		{
          	Log.println (0, "TimerActionPanel.initEmailPanel: " + e);
          	WindowUtil.errDlg (ErrorMessage.MODIFY_TIMER_FAILED, e);
		}

	}

	private void initScriptPanel()
	{
		try {
			TimerAction ta = _timer.getTimerAction(2);
			if (ta == null) {
				return;
			}
			// fill in the script
			
			_scriptPanel.setScript(_timer.getActionAttributeValue(ta, TimerDefEx.SCRIPT));
		}
		catch (ModelException e)
		{
          	Log.println (0, "TimerActionPanel.initScriptPanel: " + e);
          	WindowUtil.errDlg (ErrorMessage.MODIFY_TIMER_FAILED, e);
		}

	}

	/**
	 * Only looks the action up. The action set panel gets the stored XML when displayActionPropDlg
	 * constructs it.
	 */
	private void initActionSetPanel()
	{
		try {
			TimerAction ta = _timer.getTimerAction(5);
			if (ta == null) {
				return;
			}
			
		}
		catch (ModelException e)
		{
          	Log.println (0, "TimerActionPanel.initActionSetPanel: " + e);
          	WindowUtil.errDlg (ErrorMessage.MODIFY_TIMER_FAILED, e);
		}

	}

	/**
	 * Returns early when the timer has no action 6, and then populateChoices is not called for
	 * that open.
	 */
	private void initCompletePanel()
	{
		try {
			TimerAction ta = _timer.getTimerAction(6);
			if (ta == null)
				return;
			_completePanel.setChoice(_timer.getActionAttributeValue(ta, TimerDefEx.COMPLETE_CHOICE));
			_completePanel.populateChoices();
		}
		catch (ModelException e)  
		{
          	Log.println (0, "TimerActionPanel.initCompletePanel: " + e);
          	WindowUtil.errDlg (ErrorMessage.MODIFY_TIMER_FAILED, e);
		}		
	}
	
	/**
	 * Reads the comma-joined user and group lists of action 3 back into arrays for the selection
	 * panel, the reverse of applyEscalateAttributes.
	 */
	private void initEscalatePanel()
	{
		try {
			TimerAction ta = _timer.getTimerAction(3);
			if (ta == null) {
				return;
			}
			String list = _timer.getActionAttributeValue(ta, TimerDefEx.ESCALATION_LIST);
			String[] array = convertStringToArray(list,COMMA_SEPARATOR);
			_userSelectionPanel.setUsers(array);

			list = _timer.getActionAttributeValue(ta, TimerDefEx.ESCALATION_LIST_GROUP);
			array = convertStringToArray(list,COMMA_SEPARATOR);
			_userSelectionPanel.setGroups(array);
		}
		catch (ModelException e)
		{
          	Log.println (0, "TimerActionPanel.initEscalatePanel: " + e);
          	WindowUtil.errDlg (ErrorMessage.MODIFY_TIMER_FAILED, e);
		}
	}

	/**
	 * Splits on any character of separator, trims each token and drops empty ones; for example, "
	 * r1 ,, r2 , " gives {"r1", "r2"}.
	 */
	private String[] convertStringToArray(String name_list, String separator)
	{
		Log.println(3, "TimerActionPanel.convertStringToArray(): name_list = " + name_list   );
		String temp_txt = null;

        StringTokenizer list_comma = new StringTokenizer(name_list, separator);
		// The tokens are collected first because their count is known only once the tokenizer is
		// exhausted.
		Vector _list = new Vector();
		while(list_comma.hasMoreTokens())
		{
			temp_txt = list_comma.nextToken().trim();

			if (!EMPTY_STRING.equals(temp_txt))
			{
				Log.println(3, "TimerActionPanel.convertStringToArray(): temp_txt = " + temp_txt   );

				_list.addElement(temp_txt);
		    }
		}

		int _size  = _list.size();
		String[] new_list = new String[_size];

		for(int i = 0 ; i< _size;i++)
		{
			new_list[i] = (String)_list.elementAt(i);
			Log.println(3, "TimerActionPanel.convertStringToArray(): new_list[i] = " + new_list[i]   );
		}

		return (new_list);
	}

	/**
	 * Appends each element followed by separator, then cuts the final character. That removes the
	 * trailing separator only because every caller passes the one-character comma. For example,
	 * {"r1","r2"} builds "r1,r2," and returns "r1,r2", while an empty array returns the empty
	 * string.
	 */
	private String convertArrayToString(String[] array, String separator)
	{
		StringBuffer list = new StringBuffer();

		for (int i=0; i < array.length; i++)
		{
			Log.println(3, "TimerActionPanel.convertArrayToString(): array[i] = " + array[i]   );
			list.append(array[i]+separator);
		}

		String new_list = null;
		if( list.toString().length() > 0)
		{
			new_list = list.toString().substring(0,list.toString().length()-1);
		}
		else
		{
			new_list = EMPTY_STRING;
		}

		Log.println(3, "TimerActionPanel.convertArrayToString(): new_list = " + new_list);
		return (new_list);
	}


	/**
	 * Binds the timer that later edits go to and keeps at most the first 16 characters of its
	 * name, so "QuarterlyReviewReminder" becomes "QuarterlyReviewR". It does not refresh the check
	 * boxes; displayTimerActions does that and then calls this.
	 */
	public void setTimerDefEx (TimerDefEx timer)
	{
		Log.println(3, "TimerActionPanel.setTimerDefEx(): timer = " + timer   );
		_timer = timer;
		String tmp = _timer.getName();
		if (tmp.length() <= 16)
			truncatedTimerName = tmp;
		else
			truncatedTimerName = tmp.substring(0,16);
	}

	/**
	 * Unbinds the timer and rebuilds the widgets from scratch. In script style the new check boxes
	 * start unticked with Details disabled, and the flags from initialize still decide which rows
	 * show.
	 */
	public void removeTimerDefEx()
	{
		Log.println(3, "TimerActionPanel.removeTimerDefEx()");
		_timer = null;
		this.removeAll();
		this.initGUI();
		if (scriptTimerPanel)
			showActionRows();
	}

	/**
	 * Shows the check box and button of each action this script timer panel offers, and hides the others.
	 */
	private void showActionRows()
	{
		_chkEmail.setVisible(_emailAction);
		_btnEmail.setVisible(_emailAction);
		_chkScript.setVisible(_scriptAction);
		_btnScript.setVisible(_scriptAction);
		_chkEscalate.setVisible(_escalateAction);
		_btnEscalate.setVisible(_escalateAction);
		_chkProcess.setVisible(_createProcAction);
		_btnTemplate.setVisible(_createProcAction);
		_chkActionSet.setVisible(_actionSetAction);
		_btnActionSet.setVisible(_actionSetAction);
		/*on complete*/
		_chkComplete.setVisible(_completeAction);
		_btnComplete.setVisible(_completeAction);
	}

	
	/**
	 * Besides the panel itself, only the check boxes follow state. Each Details button keeps the
	 * enabled state its check box last gave it.
	 */
	public void setEnabled (boolean state)
	{
		super.setEnabled(state);
		if(scriptTimerPanel)
		{
			_chkEmail.setEnabled(state);
			_chkScript.setEnabled(state);
			_chkEscalate.setEnabled(state);
			_chkProcess.setEnabled(state);
			_chkActionSet.setEnabled(state);
			_chkComplete.setEnabled(state);
		}
	}	

	public void setPlan (Plan plan)
	{
		this._plan = plan;
	}
	
	public void setNode (Node node)
	{
		this._node = node;
	}
	// used to refresh the timer action status
	void displayTimerActions(TimerDefEx timer)
	{
	    // In script style, a null timer unticks every row, drops the cached dialog and removes
	    // every action from the previously bound timer, which stays bound. A non-null timer ticks
	    // the rows from its action inclusions and becomes the bound timer. In the other style, a
	    // non-null timer is bound and the GUI rebuilt so the action set panel shows its XML, while
	    // null is ignored.
	    if (scriptTimerPanel)
        {	    
            if(timer == null)
            {
                setActionSelected(1, false);
                setActionSelected(2, false);
                setActionSelected(3, false);
                setActionSelected(4, false);
                setActionSelected(5, false);
                setActionSelected(6, false);
                _dlgActionProp = null;
                
                //remove all actions as timer is null for our last timer
                if(_timer != null){
                    try
                    {
                        _timer.removeAllActions();
                    }catch(ModelException mex) {
                        WindowUtil.errDlg(ErrorMessage.MODIFY_TIMER_FAILED, mex);
                    }
                }
                return;
            }
             // Rows are ticked before setTimerDefEx, which is harmless since setActionSelected
             // never touches the timer.
             setActionSelected(1, timer.getActionInclusion(1));
             setActionSelected(2, timer.getActionInclusion(2));
             setActionSelected(5, timer.getActionInclusion(5));
             setActionSelected(6, timer.getActionInclusion(6));
             setActionSelected(3, timer.getActionInclusion(3));
             setActionSelected(4, timer.getActionInclusion(4));
             
             // a different timer needs the dialog built again from its own action set
             if (timer != _timer)
                 _dlgActionProp = null;
             setTimerDefEx(timer);
        }
        else if(timer!=null)
        {
            setTimerDefEx(timer);
            this.removeAll();
            this.initGUI();
        }
    }

	/**
	 * Hands the action set XML stored on remTimer's action 5 to the action set panel's
	 * removeTimerActions. It does nothing when no timer is bound here or when remTimer has no
	 * action 5, and any failure is reported.
	 */
	public void removeTimerActions(TimerDefEx remTimer)
	{
		Log.println(3, "TimerActionPanel:removeTimerActions()");
		try
    	{
			if( _timer != null )
			{
				String xmlStr = null;
				TimerAction ta = remTimer.getTimerAction(5);
				if (ta != null) {
					xmlStr = remTimer.getActionAttributeValue(ta, TimerDefEx.ACTION_SET);
					_actionSetPanel.removeTimerActions(xmlStr);	
				}
			}
	    }
	    catch (Exception ex)
	    {
          	Log.println (0, "TimerActionPanel.removeTimerActions: " + ex);
          	WindowUtil.errDlg (ErrorMessage.MODIFY_TIMER_FAILED, ex);
	    }
	}
	
	/**
	 * Requires _actionSetPanel: in the other style it exists after initGUI, in script style after
	 * the dialog has been built.
	 */
	public void setActActionSetPanelControls(boolean bPanelControls)
	{
		Log.println(3, "TimerActionPanel:setActActionSetPanelControls: " + bPanelControls);
		_actionSetPanel.enableControls(bPanelControls);
	}


    /**
     * Builds the widgets for the current style. The non-script branch fills the panel with one
     * ActivityActionSetPanel loaded from the bound timer's action 5, if there is one, and reads
     * _plan, so setPlan must have been called first.
     */
    public void initGUI()
    {	    
        if (scriptTimerPanel)
        {	    
        	initGUIScript();
        }
        else 
        {	    
            // A one-cell grid, so the action set panel fills the whole area.
            setLayout(new GridLayout(1,1,10,1));
            JFrame frame = WindowUtil.getFrame(this);
            // load the existing java action set of the timer, if any
            String xmlStr = null;
            try 
            {
                if(_timer != null)
                {
                    TimerAction ta = _timer.getTimerAction(5);
                    if (ta != null) {
                        xmlStr = _timer.getActionAttributeValue(ta, TimerDefEx.ACTION_SET);
                    }
                }
            }
            catch (Exception e)
            {
                Log.println (0, "TimerActionPanel.initGUI: " + e);
                WindowUtil.errDlg (ErrorMessage.MODIFY_TIMER_FAILED, e);
            }
            // A failed lookup still builds the panel, only with no XML.
            _actionSetPanel = new ActivityActionSetPanel(frame, _wfapp, _plan, _node, true, xmlStr);
            add(_actionSetPanel);

            // The action set panel is editable only while the plan is in edit mode, independent of
            // the editMode given to initialize.
            setActActionSetPanelControls(_plan.isInEditMode());
        }
            
    }

	/**
	 * Creates fresh check boxes and Details buttons for all six actions, each button disabled and
	 * this panel listening on every one, then lays them out. Each call replaces the previous
	 * instances.
	 */
	private void initGUIScript()
	{	    

		// Any OS name starting with "W" uses the two-row FlowLayout. Any other OS gets a 2x5 grid,
		// filled by exactly the ten components added below: complete takes escalate's two cells
		// when escalate is not offered, as on Windows. Create-process is never shown in that grid.
		if (!(System.getProperty("os.name").startsWith("W")))
		{
	    	_chkEmail  = new JCheckBox(msgCat.getMsg("SEND_MAIL_KEY"));
	    	_chkEmail.addActionListener(this);
	    	_btnEmail = new JButton(msgCat.getMsg("DETAILS_KEY"));
			_btnEmail.setEnabled(false);
			_btnEmail.addActionListener(this);
			
			_chkEscalate = new JCheckBox(msgCat.getMsg("ESCALATE_KEY"));
	    	_chkEscalate.addActionListener(this);
			_btnEscalate = new JButton(msgCat.getMsg("DETAILS_KEY"));
			_btnEscalate.setEnabled(false);
			_btnEscalate.addActionListener(this);
					
			_chkScript = new JCheckBox(msgCat.getMsg("EVALUATE_SCRIPT_KEY"));
	    	_chkScript.addActionListener(this);
	    	_btnScript = new JButton(msgCat.getMsg("DETAILS_KEY"));
			_btnScript.setEnabled(false);
			_btnScript.addActionListener(this);
            
			_chkProcess = new JCheckBox(msgCat.getMsg("START_PROCESS_KEY"));
	    	_chkProcess.addActionListener(this);
			_btnTemplate = new JButton(msgCat.getMsg("DETAILS_KEY"));
			_btnTemplate.setEnabled(false);
			_btnTemplate.addActionListener(this);

			_chkActionSet = new JCheckBox(msgCat.getMsg("ACTION_SET_KEY"));
	    	_chkActionSet.addActionListener(this);
			_btnActionSet = new JButton(msgCat.getMsg("DETAILS_KEY"));
			_btnActionSet.setEnabled(false);
			_btnActionSet.addActionListener(this);

			_chkComplete = new JCheckBox(msgCat.getMsg("COMPLETE_KEY"));
			_chkComplete.addActionListener(this);
			_btnComplete = new JButton(msgCat.getMsg("DETAILS_KEY"));
			_btnComplete.setEnabled(false);
			_btnComplete.addActionListener(this);
				
			// The grid fills row by row: email and the escalate-or-complete pair on top, script
			// and action set below, with a strut as the middle column of each row.
			setLayout(new GridLayout(2,5));
			add(_chkEmail);
	  		add(_btnEmail);
	  		add(Box.createHorizontalStrut(20));
			add(_escalateAction ? _chkEscalate : _chkComplete);
			add(_escalateAction ? _btnEscalate : _btnComplete);
	    	add(_chkScript);
	  		add(_btnScript);
	  		add(Box.createHorizontalStrut(20));
			add(_chkActionSet);
			add(_btnActionSet);
		}
		else
		{
				setLayout(new GridLayout(2,1));
				JPanel panel1 = new JPanel();
				panel1.setLayout(new FlowLayout(FlowLayout.LEFT));
				JPanel panel2 = new JPanel();
				panel2.setLayout(new FlowLayout(FlowLayout.LEFT));
				// Email
				_chkEmail = new JCheckBox(msgCat.getMsg("SEND_MAIL_KEY"));
				_chkEmail.addActionListener(this);
				_btnEmail = new JButton(msgCat.getMsg("DETAILS_KEY"));
				_btnEmail.setEnabled(false);
				_btnEmail.addActionListener(this);
				
				// Escalate
				_chkEscalate = new JCheckBox(msgCat.getMsg("ESCALATE_KEY"));
				_chkEscalate.addActionListener(this);
				_btnEscalate = new JButton(msgCat.getMsg("DETAILS_KEY"));
				_btnEscalate.setEnabled(false);
				_btnEscalate.addActionListener(this);					

				// Complete
				_chkComplete = new JCheckBox(msgCat.getMsg("COMPLETE_KEY"));
				_chkComplete.addActionListener(this);					
				_btnComplete = new JButton(msgCat.getMsg("DETAILS_KEY"));
				_btnComplete.setEnabled(false);
				_btnComplete.addActionListener(this);	

				panel1.add(_chkEmail);
				panel1.add(Box.createHorizontalStrut(28));
				panel1.add(_btnEmail);

				// escalate and complete share the second slot of the first row
				if (_escalateAction)
				{						
						panel1.add(Box.createHorizontalStrut(158));
						panel1.add(_chkEscalate);
						panel1.add(Box.createHorizontalStrut(45));
						panel1.add(_btnEscalate);
				}
				else
				{
						// Only one of escalate and complete is placed, chosen by the flag; the
						// other is created but stays out of any container.
						panel1.add(Box.createHorizontalStrut(158));
						panel1.add(_chkComplete);
						panel1.add(Box.createHorizontalStrut(35));
						panel1.add(_btnComplete);
				}

				// Script
				_chkScript = new JCheckBox(msgCat.getMsg("EVALUATE_SCRIPT_KEY"));
				_chkScript.addActionListener(this);
				_btnScript = new JButton(msgCat.getMsg("DETAILS_KEY"));
				_btnScript.setEnabled(false);
				_btnScript.addActionListener(this);

				// Java ActionSet
				_chkActionSet = new JCheckBox(msgCat.getMsg("ACTION_SET_KEY"));
				_chkActionSet.addActionListener(this);
				_btnActionSet = new JButton(msgCat.getMsg("DETAILS_KEY"));
				_btnActionSet.setEnabled(false);
				_btnActionSet.addActionListener(this);

				panel2.add(_chkScript);
				panel2.add(Box.createHorizontalStrut(8));
				panel2.add(_btnScript);
				panel2.add(Box.createHorizontalStrut(158));
				panel2.add(_chkActionSet);
				panel2.add(Box.createHorizontalStrut(35));
				panel2.add(_btnActionSet);

				add(panel1);
				add(panel2);

				// Create-process widgets are added to no container, yet setEnabled,
				// setActionSelected and showActionRows still reach them, so they must exist.
				_chkProcess = new JCheckBox(msgCat.getMsg("START_PROCESS_KEY"));
				_chkProcess.addActionListener(this);
				_btnTemplate = new JButton(msgCat.getMsg("DETAILS_KEY"));
				_btnTemplate.setEnabled(false);
				_btnTemplate.addActionListener(this);
			
		}//end else
			
	}// end initGUIScript
	
	/**
	 * Parses the panel's current action set XML with the server-side JavaActionSet.convertFromXML
	 * and wraps the result in a JavaActionSetImpl. Before any action set panel exists it returns
	 * an empty JavaActionSetImpl. Parsing errors propagate to the caller.
	 */
	public JavaActionSet getJavaActionSet() throws Exception{
		JavaActionSet javaActionSet;
		if(_actionSetPanel!=null){
			com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet jas = 
				(com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)
				com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet.convertFromXML
				(_actionSetPanel.getJavaActionSetXML());
			javaActionSet = new JavaActionSetImpl(jas);
		}else{
			javaActionSet = new JavaActionSetImpl();
		}
		return javaActionSet;
				
	}

}
