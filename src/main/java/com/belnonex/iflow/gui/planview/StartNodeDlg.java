package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;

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
* the StartNodeDlg dialog box contains 
* Start node definition
*
*/
public class StartNodeDlg 
		extends JDialog 
		implements WindowListener,ActionListener,TextListener{
	private JButton OK,Help,cancel;
	private JFrame m_frame;
	
	private JPanel topPanel,bottomPanel;
	private JTabbedPane tabbedPane;
	
	private FormTab formPanel;
	private TemplateElementViewer userDefinedAttributesPanel;
	private MessageCatalog msgCat;
	private Plan _plan;
	private Node _node;
	private ProcessInstance m_procInst;
	private DocRepository _docRepos;
	
    /**
     * Method getDMS
     *
     *
     * @return DMS
     */
    public DMS getDMS() {		
		// Delegates to the repository obtained from the WFApp in the constructor.
		return _docRepos.getDMS();
	}

    /**
     * Method setPlan
     *
     *
     * @param plan the plan
     */	
	public void setPlan(Plan plan){
		_plan = plan;
	}

    /**
     * Method setActivity
     *
     *
     * @param node the node
     */
	public void setActivity(Node node){
		_node = node;
	}

    /**
     * Method windowClosing
     *
     *
     * @param e the window event
     */
	public void windowClosing(java.awt.event.WindowEvent e) {
		// Closing the window, like Cancel, disposes without applying either panel.
		dispose();
	}

    /**
     * Method textValueChanged
     *
     *
     * @param e the text event
     */	
	public void textValueChanged(java.awt.event.TextEvent e){
	}
	
    /**
     * Method actionPerformed
     *
     *
     * @param e the action event
     */
	public void actionPerformed(java.awt.event.ActionEvent e) {		
		if (e.getActionCommand().equals("OK")){
			// Both panels apply their edits, although only formPanel is added as a tab.
			formPanel.applyChanges();
			userDefinedAttributesPanel.applyChanges();
			dispose();
		}
		else if(e.getActionCommand().equals("Cancel")){
			dispose();
		}
		else if(e.getActionCommand().equals("Help")){
			// The applet registered as "GPUI" must be a GVApplet, or the cast throws.
			GVApplet ag =  ((GVApplet)AppletList.getApplet("GPUI"));
			ag.showHelpSection("DefineForms.html");
			return;
		}
	}

    /**
     * constructor StartNodeDlg
     *
     *
     * @param frame the parent frame
     * @param p_nodeInst the node instance
     * @param p_wfApp the workflow application
     *
     * @throws ModelException
     */
	public StartNodeDlg(JFrame frame, NodeInstance p_nodeInst,WFApp p_wfApp) throws ModelException {
		super(frame, true);
		m_frame = frame;
		msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
		_docRepos = p_wfApp.getDocRepository();
		// If the process instance cannot be read, the error is ignored. m_procInst then stays null
		// and is passed on to TemplateElementViewer as null.
		try{
			m_procInst = p_nodeInst.getProcessInstance();
		}
		catch(ModelException me){
		}
		// When built from a node instance, the dialog carries no plan.
		_plan = null;
		_node = p_nodeInst;

		JPanel tabPanel = new JPanel();
		tabPanel.setLayout(new GridLayout(1,0));


		tabbedPane = new JTabbedPane();

		formPanel = new FormTab(frame,p_wfApp,p_nodeInst);
		userDefinedAttributesPanel = new TemplateElementViewer(m_procInst);
		tabbedPane.addTab(msgCat.getMsg("Forms"),null,formPanel,msgCat.getMsg("Displays available forms"));
		// Every tab is selected once in turn, and then the selection returns to the first tab.
		for(int i=0;i<tabbedPane.getTabCount();i++){
			tabbedPane.setSelectedIndex(i);
		}
		tabbedPane.setSelectedIndex(0);
		tabPanel.add(tabbedPane);
		// The content pane uses BorderLayout by default, so the name "Center" acts as the
		// constraint.
		getContentPane().add("Center",tabPanel);

		constructUI();
	}

    /**
     * constructor StartNodeDlg
     *
     *
     * @param frame the parent frame
     * @param node the node
     * @param wfApp the workflow application
     *
     * @throws ModelException
     */
	public StartNodeDlg(JFrame frame, Node node,WFApp wfApp) throws ModelException {
		super(frame, true);
		m_frame = frame;
		msgCat      = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
		_docRepos= wfApp.getDocRepository();
		m_procInst = null;
		// When built from a node definition, the plan comes from the node, and there is no process
		// instance.
		_plan = node.getPlan();
		_node = node;
		
		JPanel tabPanel = new JPanel();
		tabPanel.setLayout(new GridLayout(1,0));

		tabbedPane = new JTabbedPane();
		
		formPanel = new FormTab(frame,wfApp,node);
		userDefinedAttributesPanel = new TemplateElementViewer(_plan,wfApp.getWFSession());
		tabbedPane.addTab(msgCat.getMsg("Forms"),null,formPanel,msgCat.getMsg("Displays available forms"));
		for(int i=0;i<tabbedPane.getTabCount();i++){
			tabbedPane.setSelectedIndex(i);
		}
		tabbedPane.setSelectedIndex(0);
		tabPanel.add(tabbedPane);
		getContentPane().add("Center",tabPanel);
		constructUI();

	}

	/**
	 * Method constructUI
	 *
	 *
	 */
	private void constructUI(){

		setTitle(msgCat.getMsg("Start Node Properties"));
		addWindowListener(this);
		setSize(650,400);
		setResizable(false);
		
		bottomPanel = new JPanel();
		bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER,10,10));
		// BorderLayout sizes the South region itself, so these bounds have no effect.
		bottomPanel.setBounds(0,450,483,43);
		getContentPane().add("South",bottomPanel);

		OK = new JButton();
		OK.setText(msgCat.getMsg("OK"));
		OK.setActionCommand("OK");
		// FlowLayout positions the buttons, so these button bounds have no effect.
		OK.setBounds(174,10,100,23);
		OK.addActionListener(this);
		bottomPanel.add(OK);

		cancel = new JButton();
		cancel.setText(msgCat.getMsg("Cancel"));
		cancel.setActionCommand("Cancel");
		cancel.setBounds(215,10,100,23);
		cancel.addActionListener(this);
		bottomPanel.add(cancel);

		Help = new JButton();
		Help.setText(msgCat.getMsg("Help"));
		Help.setActionCommand("Help");
		Help.setBounds(265,10,100,23);
		Help.addActionListener(this);
		bottomPanel.add(Help);
	}

    /**
     * Method windowOpened
     *
     *
     * @param e the window event
     */
	public void windowOpened(WindowEvent e) {
	}

    /**
     * Method windowClosed
     *
     *
     * @param e the window event
     */
	public void windowClosed(WindowEvent e) {
	}

    /**
     * Method windowDeiconified
     *
     *
     * @param e the window event
     */
	public void windowDeiconified(WindowEvent e) {
	}

    /**
     * Method windowActivated
     *
     *
     * @param e the window event
     */
	public void windowActivated(WindowEvent e) {
	}

    /**
     * Method windowDeactivated
     *
     *
     * @param e the window event
     */
	public void windowDeactivated(WindowEvent e) {
	}

    /**
     * Method windowIconified
     *
     *
     * @param e the window event
     */
	public void windowIconified(WindowEvent e) {
	}
}
