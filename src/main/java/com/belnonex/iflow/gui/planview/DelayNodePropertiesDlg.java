/*
 * Modal dialog that edits a delay node of a plan, or shows and edits a delay node instance of a
 * running process, through a tabbed pane of property panels. Each constructor builds its own set
 * of tabs, copies the node's name and description into the General panel, then calls buildUI,
 * which adds the tab pane and the OK, Cancel and Help buttons. The plan and process fields decide,
 * when OK is pressed, which panels have their changes applied, and each constructor sets only one
 * of them. The tab-selecting constructors chain to the plain ones and then pick a tab, so their
 * numbering follows the tab order built there.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.dmsview.TWFRoleManager;
import com.belnonex.iflow.gui.timerview.TimerPanel;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
* This class extends from JDialog to provide functionality to 
* allow the designer to specify general, user defined, script, 
* timer and action set properties for delay node elements and instances.   
* Displays a dialog with the tabs General, User-defined Attributes,
* Script, Timers, Action Set and, for instances, Timer Status.
*/
public class DelayNodePropertiesDlg
	extends JDialog
	implements WindowListener, ActionListener, TextListener {

	/**
	 * Index of the selected tab, read when Help is pressed.
	 */
	private int TabIndex ;
	/**
	 * Help page for that tab; keeps its previous value, initially empty, when the tab title
	 * matches none of the known titles.
	 */
	private String TabHelp = "";
	
  // UI variables
  private JButton OK;
  private JFrame m_frame;
  
  private Plan plan;
  private ProcessInstance process;
  
  private JButton cancel ,Help;
  private JPanel topPanel, bottomPanel;
  
  /**
   * Supplies both the tab titles and the strings the Help branch compares them with, so both come
   * from the same catalog keys.
   */
  private MessageCatalog msgCat =new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

  /**
   * The field initializer builds a pane that the instance constructor uses; the plan-node
   * constructor replaces it with a fresh one before adding tabs.
   */
  private JTabbedPane tabbedPane=new JTabbedPane();
  private JPanel tabPanel;
  
  /**
   * Set by both constructors from the WFApp; getDMS reads through it.
   */
  private DocRepository _docRepos;
  private TWFRoleManager _twfRoleManager;
 
  private PropertiesDefaultPanel generalPanel;
  private TemplateElementViewer userDefinedAttributesPanel;
  private ActivityScriptsPanel scriptPanel;
  private TimerPanel m_pnlTimer;
  private TimerStatusPanel m_pnlTimerStatus;
  
  /**
   * Can stay null in the instance dialog when building it throws, which is why the instance branch
   * of OK checks it.
   */
  private ActivityActionSetPanel actionSetPanel;

  /**
   * Return the DMS object to be used.
   */
  public DMS getDMS() {
  	Log.println(2, "DelayNodePropertiesDlg: getDMS()");
    // Returns the DMS of the repository taken from wfApp at construction.
    return _docRepos.getDMS();
  }
  /**
	 * Update the Plan given
	 */
	public void setPlan(Plan p) {
		Log.println(2, "DelayNodePropertiesDlg: setPlan(Plan)");
		// Changes which branch OK takes, since a non-null plan in edit mode is tested before the
		// process.
		plan = p;
	}
	
	/**
	 * close the dialog when the window shuts down.
	 */
	public void windowClosing(WindowEvent e) {
		Log.println(2, "DelayNodePropertiesDlg: windowClosing(WindowEvent)");
	// The dialog is disposed, so closing it from the window frame discards edits just as Cancel
	// does.
	dispose();
	}

  /**
  * Text Listeners
  */
  public void textValueChanged(TextEvent e) {
  	Log.println(2, "DelayNodePropertiesDlg: textValueChanged(TextEvent)");
  }
	
  /**
  * Action Listeners
  */
  public void actionPerformed(ActionEvent e) {
  	Log.println(2, "DelayNodePropertiesDlg: actionPerformed(ActionEvent)");
    // The commands compared here are the strings set with setActionCommand in buildUI.
    if (e.getActionCommand().equals("OK")) {
      // Changes are written back only while the plan is in edit mode or the process is in
      // structural edit mode; otherwise OK closes the dialog without applying anything. The plan
      // branch never touches the Timer Status panel because the plan constructor never creates it.
      if (plan!=null && plan.isInEditMode()) {
        generalPanel.applyChanges();
        scriptPanel.applyChanges();
        userDefinedAttributesPanel.applyChanges();
        m_pnlTimer.applyCachedChanges();
        actionSetPanel.applyChanges();
      }
      else if (process!=null && process.isInStructuralEditMode()) {
        // The instance branch also applies the timer status panel, and applies the action set
        // panel only when its construction succeeded.
        generalPanel.applyChanges();
        userDefinedAttributesPanel.applyChanges();
        scriptPanel.applyChanges();
        m_pnlTimer.applyCachedChanges();
				m_pnlTimerStatus.applyChanges();
				if (actionSetPanel != null)
					actionSetPanel.applyChanges();
      }
      
      this.dispose();
    } 
    else if (e.getActionCommand().equals("Cancel")) {
      this.dispose();
    }
    else if (e.getActionCommand().equals("Help")){
				TabIndex = tabbedPane.getSelectedIndex() ;
				String tabName=tabbedPane.getTitleAt(TabIndex);
				// Titles are matched against the same localized strings the tabs were added with;
				// for example a tab titled msgCat.getMsg("Script") leads to DefineScripts.html.
				if(tabName.equals(msgCat.getMsg("General")))
				   TabHelp = "GenAttributes.html";
				else if(tabName.equals(msgCat.getMsg("User-defined Attributes")))
				   TabHelp = "DefineUDAs.html";
				else if(tabName.equals(msgCat.getMsg("Script")))
				   TabHelp = "DefineScripts.html";
				else if(tabName.equals(msgCat.getMsg("Timers")))
				   TabHelp = "DefineTimers.html";
				else if(tabName.equals(msgCat.getMsg("Action Set")))
				   TabHelp = "AttachActionSets.html";
				else if(tabName.equals(msgCat.getMsg("Timer Status")))
				   TabHelp = "ViewTimerStat.html";
				//call showHelpSection
				GVApplet ag = (GVApplet)AppletList.getApplet("GPUI");
				// Shows the page picked for the current tab through the applet registered under
				// "GPUI".
				ag.showHelpSection(TabHelp);
				return;
		}
  }

  /**
   * Create a DelayNodePropertiesDlg for viewing process instances
   */
  public DelayNodePropertiesDlg(JFrame frame, NodeInstance delaynode_instance, WFApp wfApp) {
    // The true argument makes the dialog modal.
    super(frame, true);
    m_frame = frame;
    plan = null;
    
    // On failure the error is logged and shown to the user, and construction goes on with process
    // still null.
    try {
      process = delaynode_instance.getProcessInstance();
    }
    catch (ModelException me) {
      Log.println(0, "DelayNodePropertiesDlg.constr: " + me);
      WindowUtil.errDlg(ErrorMessage.GET_PROCESS_INSTANCE_FAILED, me);
    }
    
    // Only this constructor fetches the role manager; the plan-node constructor leaves it unset.
    _twfRoleManager = wfApp.getRoleManager();
 
    setTitle(msgCat.getMsg("DELAY_NODE_INSTANCE_PROPERTIES_KEY"));
    _docRepos=wfApp.getDocRepository();
    tabPanel=new JPanel();
    tabPanel.setLayout(new GridLayout(1, 0));

    // General
    generalPanel = new PropertiesDefaultPanel(frame, process, delaynode_instance);
    // Instance tabs are General 0, User-defined Attributes 1, Script 2, Timers 3, Timer Status 4
    // and Action Set 5; the tab-selecting instance constructor relies on these indices.
    tabbedPane.addTab(msgCat.getMsg("General"), null, generalPanel, msgCat.getMsg("Displays general Information"));
    
    // User-defned Attributes
    userDefinedAttributesPanel = new TemplateElementViewer(process);
    tabbedPane.addTab(msgCat.getMsg("User-defined Attributes"), null, userDefinedAttributesPanel, msgCat.getMsg("Displays user-defined attributes"));

    // Script
    scriptPanel = new ActivityScriptsPanel (frame, process, delaynode_instance, _docRepos);
    tabbedPane.addTab(msgCat.getMsg("Script"), null, scriptPanel, msgCat.getMsg("Displays available scripts"));

    // Timer panel
    m_pnlTimer = new TimerPanel ();
    m_pnlTimer.initialize(wfApp, delaynode_instance);
    tabbedPane.addTab(msgCat.getMsg("Timers"), null, m_pnlTimer, msgCat.getMsg("Displays timer information"));

    // Timer status panel
		m_pnlTimerStatus = new TimerStatusPanel (frame, wfApp, delaynode_instance);
		tabbedPane.addTab(msgCat.getMsg("Timer Status"), null, m_pnlTimerStatus, msgCat.getMsg("Displays process timer status"));

    // ActionSet
   	try {
      // If building this panel throws, the error is shown and the Action Set tab is not added,
      // leaving five tabs and actionSetPanel null.
      actionSetPanel = new ActivityActionSetPanel (frame, wfApp, delaynode_instance.getPlan(), delaynode_instance);
      tabbedPane.addTab(msgCat.getMsg("Action Set"), null, actionSetPanel, msgCat.getMsg("Displays action set information"));
    }
    catch (Exception e) {
      Log.println(0, "DelayNodePropertiesDlg.constr: " + e);
      WindowUtil.errDlg(ErrorMessage.ERROR_PROCESSING_JAVAACTIONSET, e);
    }
    
    // Name and description are pushed once every panel exists and before buildUI lays them out.
    generalPanel.setWFElementName(delaynode_instance.getName());
    generalPanel.setDesc(delaynode_instance.getDesc());

    buildUI();
  }
  
	/**
	 * Create a DelayNodePropertiesDlg for a delay node of a plan
	 */
  public DelayNodePropertiesDlg(JFrame frame, Node delay_node, WFApp wfApp) throws ModelException {
    super(frame, true);
    m_frame = frame;
    // Keeping the node's plan lets OK check its edit mode; process stays null here, so only the
    // plan branch of OK can run.
    plan = delay_node.getPlan();
    
    setTitle(msgCat.getMsg("DELAY_NODE_PROPERTIES_KEY"));
    _docRepos = wfApp.getDocRepository();
    tabPanel=new JPanel();
    tabPanel.setLayout(new GridLayout(1, 0));
    tabbedPane=new JTabbedPane();

    // General
    generalPanel = new PropertiesDefaultPanel (frame, plan, delay_node);
    // Plan tabs are General 0, User-defined Attributes 1, Script 2, Timers 3 and Action Set 4;
    // there is no Timer Status tab.
    tabbedPane.addTab(msgCat.getMsg("General"), null, generalPanel, msgCat.getMsg("Displays general Information"));

    // User-defined Attributes
    userDefinedAttributesPanel = new TemplateElementViewer(plan, wfApp.getWFSession());
    tabbedPane.addTab(msgCat.getMsg("User-defined Attributes"), null, userDefinedAttributesPanel, msgCat.getMsg("Displays user-defined attributes"));

    // Script
    scriptPanel = new ActivityScriptsPanel (frame, plan, delay_node, _docRepos);
    tabbedPane.addTab(msgCat.getMsg("Script"), null, scriptPanel, msgCat.getMsg("Displays available scripts"));
    
    // Timer panel
    m_pnlTimer = new TimerPanel ();
    // The timer panel is initialized with the plan node itself rather than an instance.
    m_pnlTimer.initialize(wfApp, delay_node);
    tabbedPane.addTab(msgCat.getMsg("Timers"), null, m_pnlTimer, msgCat.getMsg("Displays timer information"));

    // Action-Set
    actionSetPanel = new ActivityActionSetPanel (frame, wfApp, plan, delay_node);
    tabbedPane.addTab(msgCat.getMsg("Action Set"), null, actionSetPanel, msgCat.getMsg("Displays action set information"));
         
    generalPanel.setWFElementName(delay_node.getName());
    generalPanel.setDesc(delay_node.getDesc());
    
    buildUI();
  }

  /**
   * Create and show the Delay Node properties dialog.
   */
  public DelayNodePropertiesDlg(JFrame frame, Node delay_node, WFApp wfApp, int selectedTab) throws ModelException {
    // Runs the plan-node constructor first, which has already built the UI with the first tab
    // selected.
    this(frame, delay_node, wfApp);
    m_frame = frame;
    Log.println(2, "DelayNodePropertiesDlg():DelayNodePropertiesDlg(Frame, DelayNode, WFApp, selectedTab)");
		// Selecting each tab in turn leaves the last tab, Action Set, selected whenever the switch
		// below does not match.
		for(int i=0; i<tabbedPane.getTabCount(); i++) {
			tabbedPane.setSelectedIndex(i);
		}

		// selectedTab follows the instance numbering, where Action Set is 5, so 5 maps to index 4
		// here; 4 falls to default and keeps Action Set from the loop. For example, selectedTab 2
		// selects Script.
		switch (selectedTab) {
			case 0:
				tabbedPane.setSelectedIndex(0);
				break;
			case 1:
				tabbedPane.setSelectedIndex(1);
				break;
			case 2:
				tabbedPane.setSelectedIndex(2);
				break;
			case 3:
				tabbedPane.setSelectedIndex(3);
				break;
			case 5:
				tabbedPane.setSelectedIndex(4);
				break;
			default:
				break;
		}
  }

	/**
	 * Create a DelayNodePropertiesDlg with the given tab selected
	 */
  public DelayNodePropertiesDlg(JFrame frame, NodeInstance delaynode_instance, WFApp wfApp, int selectedTab) {
    this(frame, delaynode_instance, wfApp);
    m_frame = frame;
    Log.println(2, "DelayNodePropertiesDlg():DelayNodePropertiesDlg(Frame, DelayNode, WFApp, selectedTab)");
		for(int i=0; i<tabbedPane.getTabCount(); i++) {
			tabbedPane.setSelectedIndex(i);
		}

		// Values map directly onto the instance tab order; any other value keeps the last tab that
		// the loop above selected.
		switch (selectedTab) {
			case 0:
				tabbedPane.setSelectedIndex(0);
				break;
			case 1:
				tabbedPane.setSelectedIndex(1);
				break;
			case 2:
				tabbedPane.setSelectedIndex(2);
				break;
			case 3:
				tabbedPane.setSelectedIndex(3);
				break;
			case 4:
				tabbedPane.setSelectedIndex(4);
				break;
			case 5:
				tabbedPane.setSelectedIndex(5);
				break;
			default:
				break;
		}
  }
  
  /**
   * Build up the UI of the DelayNodePropertiesDlg dialog.
   */
  protected void buildUI() {
	  // Goes through the overridden setSize, so 650 by 400 also becomes the size that
	  // getMinimumSize reports.
	  setSize(650, 400);
    setResizable(false);
		addWindowListener(this);
		
    // Every tab is selected once before the first is selected again, so the dialog opens on
    // General.
    for(int i=0;i<tabbedPane.getTabCount();i++){
      tabbedPane.setSelectedIndex(i);
    }
    tabbedPane.setSelectedIndex(0);
    tabPanel.add(tabbedPane);
    // "Center" and "South" are BorderLayout constraint names for the dialog's content pane.
    getContentPane().add("Center",tabPanel);

    bottomPanel = new JPanel();
    bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
    bottomPanel.setBounds(0,450,483,43);
    getContentPane().add("South",bottomPanel);

    OK = new JButton();
    OK.setText(msgCat.getMsg("OK"));
    OK.setActionCommand("OK");
    OK.setBounds(174, 10, 100, 23);
	  OK.addActionListener(this);
    bottomPanel.add(OK);
		cancel  = new JButton();
	  cancel.setText(msgCat.getMsg("Cancel"));
	  cancel.setActionCommand("Cancel");
    cancel.setBounds(205, 10, 100, 23);
	  cancel.addActionListener(this);
    bottomPanel.add(cancel);
    Help = new JButton();
    Help.setText(msgCat.getMsg("Help"));
    Help.setActionCommand("Help");
    Help.setBounds(235, 10, 100, 23);
    Help.addActionListener(this);
    bottomPanel.add(Help);
    // Sizes the dialog once more through WindowUtil with the same 650 by 400 dimensions after all
    // components are added.
    WindowUtil.sizeDialog(this, 650, 400, true);
  }

  /**
   * The remaining WindowListener callbacks do nothing; only windowClosing acts.
   */
  public void windowOpened(WindowEvent e) {
  }

  public void windowClosed(WindowEvent e) {
  }

  public void windowIconified(WindowEvent e) {
  }

  public void windowDeiconified(WindowEvent e) {
  }

  public void windowActivated(WindowEvent e) {
  }

  public void windowDeactivated(WindowEvent e) {
  }
	
	private Dimension mySize = null;
	/**
	 * Reports the size last passed to setSize as the minimum, and falls back to the JDialog value
	 * until setSize has run.
	 */
	public Dimension getMinimumSize() { return mySize != null ? mySize : super.getMinimumSize(); }
	public void setSize(int w, int h) {
		mySize = new Dimension(w,h);
		super.setSize(w,h);
	}
}
