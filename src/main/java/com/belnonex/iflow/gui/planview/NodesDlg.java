/*
 * Builds and runs a modal dialog for editing one workflow node, either a plan template node or a
 * running node instance. The constructors record the node, its plan or process instance, and the
 * document repository, then build three tabs: General (name, description, commit-transaction
 * flag), Script (epilogue text loaded from the repository), and Action Set. Depending on whether
 * the plan or process is editable, the controls are either disabled or left live. A caller must
 * pass a NodeModel through setModel, which fills the fields. OK then copies the fields back
 * through saveChanges, which also applies the action set panel when editing is allowed.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.dmsview.DirectoryDialog;
import com.belnonex.iflow.gui.util.ActionHolder;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

// ----------------------------------------------------------------
/**
 * The Class NodesDlg displays the tabbed items for a node.
 */
public class NodesDlg extends JDialog implements WindowListener, ActionListener,
		ItemListener {

	/**
	 * Index of the tab showing when Help was pressed; used only to look up that tab's title.
	 */
	private int TabIndex;

	/**
	 * Help page name for the current tab; keeps its previous value when no title matches, and is
	 * empty before the first match.
	 */
	private String TabHelp = "";

	private JFrame m_Frame;

	/**
	 * Tab to select on opening; it must be a valid index into the tabs built by constructUI.
	 */
	private int m_nTab = 0;

	private JButton m_btnOk;

	private JButton m_btnColor;

	private JButton m_btnCancel;

	private JButton m_btnHelp;

	private JButton m_btnBrowse;

	private JButton m_btnDetails;

	private JCheckBox m_ckbNotify;

	private JLabel m_lblAddress;

	private JTextArea m_txtDir;

	private JTextField m_txtAddress;

	private JComboBox m_comboEpilogue;

	private NodeModel m_nodeMdl;

	private MessageCatalog m_msgCat;

	private Node m_plNode;

	private DocRepository m_docRep;

	private ProcessInstance m_procInst;

	/**
	 * True only when the plan or process instance was editable at construction time; when false,
	 * OK closes without saving.
	 */
	private boolean m_bEditMode = false;

	private JavaActionSet epilogueActionSet;

	/**
	 * Maps an action set name to its JavaActionSet. addEpilogueActionSet clears it before each
	 * put, so it holds at most one entry, and updateActionSet makes that entry the node's
	 * epilogue.
	 */
	private Hashtable epilogueActionSetTable = new Hashtable();

	/**
	 * The node's epilogue set as read by populateActionSetList; used when a selected name is not
	 * among the plan's template sets.
	 */
	private JavaActionSet tmpEpilogueActionSet;

	private JTabbedPane tabs = new JTabbedPane();

	private WFApp wfApp;

	private ActivityActionSetPanel actionSetPanel;

	private JTextField m_txtName;

	private JTextArea m_txtDesc;

	private JScrollPane _descPane;

	private JCheckBox chkTxnBox;

	/**
	 * True when the node runs in line with the surrounding transaction, which the commit checkbox
	 * shows as unchecked. Written back by saveChanges.
	 */
	private boolean inLineTxn = false;
	
	private JPanel pnlPref1;
	
	private JPanel pnlPref2;
	
	private JPanel pnlPref3;

	/**
	 * Root panel holding the tabs in the centre and the buttons at the bottom; removeScriptTab
	 * re-adds the tabs to it.
	 */
	private JPanel container;

	// ----------------------------------------------------------------
	/**
	 * Constructor for Node template
	 * 
	 * @param p_Frame
	 *            the p_Frame
	 * @param p_plNode
	 *            the p_pl node
	 * @param p_nTab
	 *            the p_n tab
	 * @param p_wfApp
	 *            the p_wf app
	 */
	public NodesDlg(JFrame p_Frame, Node p_plNode, int p_nTab, WFApp p_wfApp) {
		super(p_Frame, true);
		// Any failure while building is logged and reported, and the dialog object still exists,
		// possibly only partly built.
		try {
			m_Frame = p_Frame;
			m_procInst = null;
			m_nTab = p_nTab;
			m_plNode = p_plNode;
			wfApp = p_wfApp;
			m_docRep = p_wfApp.getDocRepository();
			// The ActivityActionSetPanel, built inside constructUI, needs wfApp and the node, so
			// both must be assigned before constructUI runs.
			m_msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

			inLineTxn = m_plNode.getNodeTxnStatus();

			// disableControls below touches the widgets, so the UI must already be built.
			constructUI();

			Plan pl = p_plNode.getPlan();
			// With no plan, neither branch runs, so the controls stay enabled but m_bEditMode
			// stays false and OK will not save.
			if (pl != null) {
				if (!pl.isInEditMode()) {
					disableControls();
				} else {
					m_bEditMode = true;
				}
			}

			// Without a repository, scripts cannot be browsed, so only the Browse button is
			// disabled and the dialog stays usable.
			if (m_docRep == null) {
				Log.println(0, "NodesDlg.<constructor>: No available DocRep");
				WindowUtil.errDlg(ErrorMessage.GET_DMS_FAILED, "not found");
				m_btnBrowse.setEnabled(false);
			}
		} catch (Exception ex) {
			Log.println(0, "NodesDlg.<constructor>: " + ex);
			WindowUtil.errDlg(ErrorMessage.INVOKE_DLG_FAILED, ex);
		}

	}

	// ----------------------------------------------------------------
	/**
	 * Constructor for Node Instance
	 * 
	 * @param p_Frame
	 *            the p_Frame
	 * @param p_NodeInst
	 *            the p_node inst
	 * @param p_nTab
	 *            the p_n tab
	 * @param p_wfApp
	 *            the p_wf app
	 */
	public NodesDlg(JFrame p_Frame, NodeInstance p_NodeInst, int p_nTab,
			WFApp p_wfApp) {
		super(p_Frame, true);
		try {
			m_Frame = p_Frame;
			m_plNode = p_NodeInst;
			// An instance belongs to a process, so its structural edit mode decides editability;
			// the plan is used only when no process instance exists.
			m_procInst = p_NodeInst.getProcessInstance();
			m_nTab = p_nTab;
			wfApp = p_wfApp;
			m_docRep = p_wfApp.getDocRepository();
			m_msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

			inLineTxn = p_NodeInst.getNodeTxnStatus();
			constructUI();

			if (m_procInst != null) {

				if (!m_procInst.isInStructuralEditMode()) {
					disableControls();
				} else {
					m_bEditMode = true;
				}
			} else {
				// Node instance does not have a process instance
				Plan pl = p_NodeInst.getPlan();
				if (pl != null) {
					if (!pl.isInEditMode()) {
						disableControls();
					} else {
						m_bEditMode = true;
					}
				}
			}

			if (m_docRep == null) {
				Log.println(0, "NodesDlg.<constructor>: No available DocRep");
				WindowUtil.errDlg(ErrorMessage.GET_DMS_FAILED, "not found");
				m_btnBrowse.setEnabled(false);
			}
		} catch (Exception ex) {
			Log.println(0, "NodesDlg.<constructor>: " + ex);
			WindowUtil.errDlg(ErrorMessage.INVOKE_DLG_FAILED, ex);
		}
	}

	// ----------------------------------------------------------------
	/**
	 * Constructs the interface for the dialog.
	 */
	private void constructUI() {

		// pnlPref3 is built so that the notification checkbox and address field exist for
		// initPanelData, saveChanges and disableControls, but it is not added as a tab.
		container = new JPanel();


		container.setLayout(new BorderLayout());

		pnlPref1 = buildPrefPanel1();
		pnlPref2 = buildPrefPanel2();
		pnlPref3 = buildPrefPanel3();
		
		actionSetPanel = new ActivityActionSetPanel(m_Frame, wfApp, m_plNode
				.getPlan(), m_plNode);

		tabs.addTab(m_msgCat.getMsg("General"), null, pnlPref1);
		tabs.addTab(m_msgCat.getMsg("Script"), null, pnlPref2);
		tabs.addTab(m_msgCat.getMsg("Action Set"), null, actionSetPanel);
		// Throws if m_nTab is outside 0 to 2; the constructor's catch then reports the failure.
		tabs.setSelectedIndex(m_nTab);

		JPanel pnlButton = buildButtonPanel();
		
		getRootPane().setDefaultButton(m_btnOk);

		container.add(tabs, BorderLayout.CENTER);

		container.add(pnlButton, BorderLayout.SOUTH);

		getContentPane().add(container);

		// Runs before setSize, so the position is computed from the dialog's size at that moment.
		centerDialog();

		// The content area is 550 by 300 pixels; the window's insets are added so borders do not
		// take space from the panels.
		setSize(getInsets().left + getInsets().right + 550, getInsets().top
				+ getInsets().bottom + 300);
		setResizable(false);
		addWindowListener(this);
	}

	// ----------------------------------------------------------------
	/**
	 * Update action set.
	 */
	public void updateActionSet() {

		try {
			// The node's current epilogue is removed first, so an empty table (blank selection)
			// leaves the node with no epilogue set.
			JavaActionSet tmpActionSet = m_plNode.removeEpilogueJavaActionSet();

			Enumeration sElements = epilogueActionSetTable.elements();

			// At most one element exists, because addEpilogueActionSet clears the table before
			// adding.
			if (sElements.hasMoreElements()) {
				tmpActionSet = (JavaActionSet) sElements.nextElement();
				m_plNode.setEpilogueJavaActionSet(tmpActionSet);
			}
		} catch (Exception e) {
			Log
					.println(0, "NodesDlg.updateActionSet: " + e);
			WindowUtil.errDlg(ErrorMessage.SET_EPILOGUE_JAVAACTIONSET_FAILED,
					e);
		}
	}

	// ----------------------------------------------------------------
	/**
	 * Reads the dialog values into m_nodeMdl.
	 * 
	 * @return true if the changes were unable to be saved
	 */
	public boolean saveChanges() {
		// A missing model returns false, which btnOkAction treats as success, so the dialog closes
		// after the error is shown.
		if (m_nodeMdl == null) {
			Log.println(0, "NodesDlg.saveChanges: node model not set");
			WindowUtil.errDlg(ErrorMessage.MODIFY_NODE_INSTANCE_FAILED, "not found");
			return false;
		}

		// Copy the properties to the node model
		m_nodeMdl.setScript(m_txtDir.getText());
		m_nodeMdl.setNotification(m_ckbNotify.isSelected());
		m_nodeMdl.setAddress(m_txtAddress.getText());
		m_nodeMdl.setPropName(m_txtName.getText());
		m_nodeMdl.setPropDesc(m_txtDesc.getText());

		// A failure here is reported but does not stop the save, and it does not change the return
		// value.
		try{
			m_plNode.setNodeInTxn(inLineTxn);
		} catch (Exception ex) {
			Log.println(0, "NodesDlg.saveChanges:" + ex);
			WindowUtil.errDlg(ErrorMessage.FAILED_SET_INTXN_FLAG, ex);
		}

		try {
			m_nodeMdl.saveChanges();

			Plan plan = m_plNode.getPlan();

			// Action set changes are applied only when the plan, or for an instance its process,
			// is in an edit mode. This mirrors the check made when the dialog was opened.
			if (plan != null && plan.isInEditMode()) {
				actionSetPanel.applyChanges();
			} else if (m_procInst != null && m_procInst.isInStructuralEditMode()) {
				actionSetPanel.applyChanges();
			}
		} catch (ModelInternalException mie) {
			Log.println(0, "NodesDlg.saveChanges:" + mie);
			WindowUtil.errDlg(ErrorMessage.MODIFY_NODE_INSTANCE_FAILED, mie);
			return true;
		}

		return false;
	}

	/**
	 * Closing the window discards edits without calling saveChanges, just like Cancel.
	 */
	public void windowClosing(WindowEvent e) {
		Log.println(2, "NodesDlg.windowClosing(WindowEvent)"); //$NON-NLS-1$
		dispose();
	}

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

	/**
	 * Center Dialog.
	 */
	protected void centerDialog() {
		// Places the dialog's centre on the screen's centre. Example: on a 1280x1024 screen with a
		// 550x300 dialog, x = 640 - 275 = 365 and y = 512 - 150 = 362.
		Dimension screenSize = this.getToolkit().getScreenSize();
		Dimension size = this.getSize();
		screenSize.height = screenSize.height / 2;
		screenSize.width = screenSize.width / 2;
		size.height = size.height / 2;
		size.width = size.width / 2;
		int y = screenSize.height - size.height;
		int x = screenSize.width - size.width;
		this.setLocation(x, y);
	}

	/**
	 * Sets the dialog values from m_nodeMdl.
	 */
	public void initPanelData() {
		// Called by setModel. Without a model, the fields keep their built-in defaults, such as
		// the text "NodeName".
		if (m_nodeMdl == null) {
			Log.println(0, "NodesDlg.initPanelData: Node model not set");
			WindowUtil.errDlg(ErrorMessage.MODIFY_NODE_INSTANCE_FAILED, "not found");
			return;
		}

		// Copy the node model properties to the dialog
		String strScript = m_nodeMdl.getScript();
		boolean bNotification = m_nodeMdl.getNotification();
		String strAddress = m_nodeMdl.getAddress();
		String strName = m_nodeMdl.getPropName();
		String strDesc = m_nodeMdl.getPropDesc();

		m_txtDir.setText(strScript);
		m_txtName.setText(strName);
		m_txtDesc.setText(strDesc);

		m_ckbNotify.setSelected(bNotification);
		m_txtAddress.setText(strAddress);

	}

	/**
	 * Method btnOkAction
	 * 
	 * @param ActionEvent
	 *            ae
	 */
	public void btnOkAction(ActionEvent ae) {
		// Outside edit mode, OK just closes. In edit mode, it closes only when saveChanges returns
		// false, meaning no model error occurred.
		if (!m_bEditMode || !saveChanges()) {
			setVisible(false);
			dispose();
		}
	}

	// ----------------------------------------------------------------
	/**
	 * Builds the panel for this tab.
	 * 
	 * @return the prepared panel
	 */
	protected JPanel buildPrefPanel1() {

		// Outer panel - contains the entire top layer
		JPanel pnlPref1 = new JPanel();

		// Make our designated size for text boxes
		Dimension fieldDimension = null;
		// Fixed 500x26 size, used as minimum, preferred and maximum, so the BoxLayout cannot
		// stretch the name row.
		fieldDimension = new Dimension(500, 26);

		pnlPref1.setLayout(new BoxLayout(pnlPref1, BoxLayout.Y_AXIS));

		// Inner panel for the name
		JPanel m_txtNamePanel = new JPanel();
		m_txtNamePanel.setLayout(new BoxLayout(m_txtNamePanel,
				BoxLayout.X_AXIS));

		Border blackline = BorderFactory.createLineBorder(Color.black);
		// Create an empty border for spacing between Name component
		Border emptyBorder = BorderFactory.createEmptyBorder(0, 5, 5, 5);
		// Inner panel holds the text box
		JPanel textFieldPanel = new JPanel();
		// Assign dimensions
		
		textFieldPanel.setMinimumSize(fieldDimension);
		textFieldPanel.setPreferredSize(fieldDimension);
		textFieldPanel.setMaximumSize(fieldDimension);

		// Create the name field
		m_txtName = new JTextField("NodeName", 40);
		// The check runs on key press, before the typed character reaches the field, so it sees
		// the text as it was before this key.
		m_txtName.addKeyListener(new KeyAdapter() {
			
			public void keyPressed(final KeyEvent e) {
				final char keyChar = e.getKeyChar();
				// Backspace and Tab are skipped, so deleting text or moving focus never triggers
				// the length check.
				if (keyChar != KeyEvent.VK_BACK_SPACE && keyChar != KeyEvent.VK_TAB)
					validateNodeName(e);
			}
		});
		
		textFieldPanel.add(m_txtName);
		// Add the inner to the panel
		m_txtNamePanel.add(textFieldPanel);
		Border lineBorder1 = BorderFactory.createTitledBorder(blackline, m_msgCat.getMsg("Name "));
		CompoundBorder nameBorder = BorderFactory.createCompoundBorder(lineBorder1, emptyBorder);
		// Apply border to inner panel
		m_txtNamePanel.setBorder(nameBorder);
		// Inner panel for the description
		JPanel descFieldPanel = new JPanel();
		descFieldPanel.setLayout(new BoxLayout(descFieldPanel,
				BoxLayout.X_AXIS));

		// Panel for the description text area
		JPanel m_txtDescPanel = new JPanel();
		// Width 500 matches the name row; the scroll pane inside is 440x100, which leaves room for
		// the titled border.
		m_txtDescPanel.setMinimumSize(new Dimension(500,110));
		m_txtDescPanel.setPreferredSize(new Dimension(500,110));
		m_txtDescPanel.setMaximumSize(new Dimension(500,110));
		m_txtDescPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		m_txtDesc = new JTextArea(2, 2);
		m_txtDesc.setFont(m_txtName.getFont());
		// Visual settings
		m_txtDesc.setLineWrap(true);
		m_txtDesc.setWrapStyleWord(true);
		// Input event listener
		m_txtDesc.addKeyListener(new KeyAdapter() {
			
			public void keyPressed(final KeyEvent e) {
				final char keyChar = e.getKeyChar();
				// Same rule as the name field: Backspace and Tab skip the length check.
				if (keyChar != KeyEvent.VK_BACK_SPACE && keyChar != KeyEvent.VK_TAB)
				validateNodeDescription(e);
			}
		});
		// Scroll pane to hold text area
		_descPane = new JScrollPane(m_txtDesc);
		_descPane.setMinimumSize(new Dimension(440,100));
		_descPane.setPreferredSize(new Dimension(440,100));
		_descPane.setMaximumSize(new Dimension(440,100));
		// Add scroll pane to panel
		m_txtDescPanel.add(_descPane);
		// Add the inner to the panel
		descFieldPanel.add(m_txtDescPanel);
		Border lineBorder3 = BorderFactory.createTitledBorder(blackline, m_msgCat.getMsg("Description "));
		CompoundBorder descBorder = BorderFactory.createCompoundBorder(lineBorder3, emptyBorder);
		// Apply border to inner panel
		descFieldPanel.setBorder(descBorder);

		// Panel that holds txn checkbox
		JPanel txnPanel = new JPanel();
		txnPanel.setLayout(new GridBagLayout());
		txnPanel.setMaximumSize(new Dimension(500, 20));
		chkTxnBox = new JCheckBox();
		chkTxnBox.addItemListener(this);
		// The checkbox is inverted relative to inLineTxn: checked means commit separately,
		// unchecked means in line with the transaction.
		if (inLineTxn) {
			chkTxnBox.setSelected(false);
		} else {
			chkTxnBox.setSelected(true);
		}
		txnPanel.add(chkTxnBox);
		JLabel txnCommitLabel = new JLabel();
		txnCommitLabel.setText(m_msgCat.getMsg("Commit Transaction"));
		txnPanel.add(txnCommitLabel);

		// Add all the panels to the top level panel
		pnlPref1.add(m_txtNamePanel);
		pnlPref1.add(descFieldPanel);
		pnlPref1.add(txnPanel);

		return pnlPref1;
	}

	// ----------------------------------------------------------------
	/**
	 * Builds the panel for this tab.
	 * 
	 * @return the prepared panel
	 */
	protected JPanel buildPrefPanel2() {
		JPanel pnlPref2 = new JPanel();
		// Null layout, so every child is placed with setBounds relative to the panel's insets.
		pnlPref2.setLayout(null);

		// Directory label
		JLabel lblDir = new JLabel(m_msgCat.getMsg("Epilogue:"));
		lblDir.setBounds(pnlPref2.getInsets().left + 20, pnlPref2.getInsets().top
				+ 50, 200, 25);

		JScrollPane spScrpt = new JScrollPane();
		m_txtDir = new JTextArea();
		m_txtDir.setLineWrap(true);
		spScrpt.getViewport().setView(m_txtDir);

		spScrpt.setBounds(pnlPref2.getInsets().left + 20, pnlPref2.getInsets().top
				+ 80, 300, 100);

		// Select Directory button
		m_btnBrowse = new JButton(m_msgCat.getMsg("Browse..."));
		// On Solaris the button is 40 pixels tall instead of 25; its position is the same.
		if (WindowUtil.isUsingSolaris()) {
			m_btnBrowse.setBounds(pnlPref2.getInsets().left + 305 + 20,
					pnlPref2.getInsets().top + 80, 120, 40);
		} else {
			m_btnBrowse.setBounds(pnlPref2.getInsets().left + 305 + 20,
					pnlPref2.getInsets().top + 80, 120, 25);

		}
		m_btnBrowse.addActionListener(this);
		m_btnBrowse.setToolTipText(m_msgCat.getMsg("Enter script name"));

		pnlPref2.add(lblDir);
		pnlPref2.add(spScrpt);
		pnlPref2.add(m_btnBrowse);
		
		return pnlPref2;
	}

	// ----------------------------------------------------------------
	/**
	 * Builds the panel for this tab.
	 * 
	 * @return the prepared panel
	 */
	private JPanel buildPrefPanel3() {
		JPanel pnlPref3 = new JPanel();

		// Absolute positioning; the checkbox sits 50 pixels down and the address label and field
		// sit 120 and 150 pixels down.
		pnlPref3.setLayout(null);

		int nInsetsLeft = pnlPref3.getInsets().left;
		int nInsetsTop = pnlPref3.getInsets().top;

		m_ckbNotify = new JCheckBox(m_msgCat.getMsg("Notification"));
		m_ckbNotify.setBounds(nInsetsLeft + 20, nInsetsTop + 50, 250, 25);
		// Registered as both item and action listener. Only the item event does anything, as
		// actionPerformed has no branch for this checkbox.
		m_ckbNotify.addItemListener(this);
		m_ckbNotify.addActionListener(this);
		m_ckbNotify.setToolTipText(m_msgCat
				.getMsg("Toggles notification"));
		m_lblAddress = new JLabel(m_msgCat.getMsg("E-mail address:"));
		m_lblAddress.setBounds(nInsetsLeft + 20, nInsetsTop + 120, 200, 25);
		m_txtAddress = new JTextField();
		m_txtAddress.setBounds(nInsetsLeft + 20, nInsetsTop + 150, 350, 25);

		pnlPref3.add(m_ckbNotify);
		pnlPref3.add(m_lblAddress);
		pnlPref3.add(m_txtAddress);
		
		return pnlPref3;
	}

	// ----------------------------------------------------------------
	/**
	 * Builds the panel for this tab.
	 * 
	 * @return the prepared panel
	 */
	protected JPanel buildPrefPanel4() {
		JPanel pnlPref4 = new JPanel();
		pnlPref4.setLayout(null);

		JLabel lblEpilogue = new JLabel(m_msgCat.getMsg("Epilogue:"));
		lblEpilogue.setBounds(pnlPref4.getInsets().left + 20, pnlPref4.getInsets().top
				+ 50, 200, 25);

		// Only created here, so the epilogue handlers that read m_comboEpilogue depend on this
		// panel having been built.
		m_comboEpilogue = new JComboBox();
		m_comboEpilogue.setBounds(pnlPref4.getInsets().left + 20, pnlPref4.getInsets().top
				+ 80, 302, 32);

		m_btnDetails = new JButton(m_msgCat.getMsg("Details"));
		if (WindowUtil.isUsingSolaris()) {
			m_btnDetails.setBounds(pnlPref4.getInsets().left
					+ 207
					+ 120, pnlPref4.getInsets().top + 80, 120, 40);
		} else {
			m_btnDetails.setBounds(pnlPref4.getInsets().left
					+ 207
					+ 120, pnlPref4.getInsets().top + 80, 120, 25);

		}
		m_btnDetails.addActionListener(this);
		m_btnDetails.setToolTipText(m_msgCat.getMsg("View Action Set"));

		pnlPref4.add(lblEpilogue);
		pnlPref4.add(m_comboEpilogue);
		pnlPref4.add(m_btnDetails);
		// The item listener is added last, so adding items during setup does not fire
		// addEpilogueActionSet.
		m_comboEpilogue.addItemListener(this);
		
		return pnlPref4;
	}

	// ----------------------------------------------------------------
	/**
	 * Populates the the Epilogue ActionSetNames JComboBox with all
	 * the available actionsets in their corresponding ActionSetTables in
	 * the Node or Node Instance.
	 */
	private void populateActionSetList() {

		JavaAction[] tmpActions = null;

		try {
			// The node's current epilogue name is added first and put into the table, so Details
			// works for it before any selection change.
			tmpEpilogueActionSet = m_plNode.getEpilogueJavaActionSet();

			if (tmpEpilogueActionSet != null) {

				if (tmpEpilogueActionSet.getActionSetName() != null) {
					epilogueActionSetTable.put(tmpEpilogueActionSet
							.getActionSetName(), tmpEpilogueActionSet);
					m_comboEpilogue.addItem(tmpEpilogueActionSet
							.getActionSetName());
				}
			}

			// The blank entry means no epilogue; addEpilogueActionSet leaves the table empty when
			// it is chosen.
			m_comboEpilogue.addItem("");

			Enumeration sElements = ActionHolder.getTemplateActionSets(
					m_plNode.getPlan()).elements();
			while (sElements.hasMoreElements()) {
				JavaActionSet tmpActionSet = (JavaActionSet) sElements
						.nextElement();
				m_comboEpilogue.addItem(tmpActionSet.getActionSetName());
			}

			/* Sorting JComboBox for EpilogueActionSets */
			if (tmpEpilogueActionSet != null)
				ActionInfoDlgUtil.sortJComboBox(m_comboEpilogue,
						tmpEpilogueActionSet.getActionSetName());
			else
				ActionInfoDlgUtil.sortJComboBox(m_comboEpilogue);

		} catch (Exception e) {
			Log
					.println(0, "NodesDlg.populateActionSetList: " + e);
			WindowUtil.errDlg(ErrorMessage.ERROR_PROCESSING_JAVAACTIONSET,
					e);
		}
	}

	// ----------------------------------------------------------------
	/**
	 * Adds the epilogue actionSet corresponding to the selected actionSetName
	 * in the Epilogue ActionSetNames JComboBox, taken from the plan's template
	 * action sets or else the node's current epilogue action set.
	 * 
	 * Note : epilogueActionSetTable table hashtable should to be cleared of all
	 * values before the new addition is made.
	 */
	public void addEpilogueActionSet() {

		Log.println(2, "NodesDlg.addEpilogueActionSets()");
		// The table is cleared first so it holds only the latest selection, which updateActionSet
		// relies on.
		epilogueActionSetTable.clear();
		String setName = (String) m_comboEpilogue.getSelectedItem();
		if(!setName.trim().equals(""))
		{
			// A template set with the same name takes precedence over the node's own set. A name
			// found in neither leaves the table empty.
			if(ActionHolder.getTemplateActionSets(m_plNode.getPlan()).get(
					setName)!=null)
				epilogueActionSetTable.put(setName,ActionHolder.getTemplateActionSets(m_plNode.getPlan()).get(setName));
			else if(tmpEpilogueActionSet!=null)
				epilogueActionSetTable.put(setName,tmpEpilogueActionSet);
		}
	}

	// ----------------------------------------------------------------
	/**
	 * Handles all the ItemEvents from checkboxes
	 * 
	 * @param ItemEvent
	 *            ie
	 */

	public void itemStateChanged(ItemEvent ie) {
		Object object = ie.getSource();
		// The combo branch runs only when the epilogue panel exists; otherwise m_comboEpilogue is
		// null and never matches a real source.
		if (object == m_ckbNotify) {
			this.cbNotifyItemState(ie);
		} else if (ie.getSource() == m_comboEpilogue) {
			this.addEpilogueActionSet();
		}

		// The following is for the Commit Transaction Checkbox;
		// an unchecked box means the node runs in line with the transaction

		if (ie.getItemSelectable() == chkTxnBox) {
			// Two plain ifs. An item event is either SELECTED or DESELECTED, so at most one branch
			// runs per event.
			if (ie.getStateChange() == ItemEvent.DESELECTED) {
				inLineTxn = true;
			} if (ie.getStateChange() == ItemEvent.SELECTED) {
				inLineTxn = false;
			}
		}
	}

	// ----------------------------------------------------------------
	/**
	 * Method btnColorAction
	 * 
	 * @param ActionEvent
	 *            ae
	 */
	public void btnColorAction(ActionEvent ae) {
	}

	// ----------------------------------------------------------------
	/**
	 * Builds the button panel.
	 * 
	 * @return the prepared panel
	 */
	private JPanel buildButtonPanel() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

		m_btnOk = new JButton(m_msgCat.getMsg("OK"));
		m_btnOk.addActionListener(this);
		buttonPanel.add(m_btnOk);

		m_btnCancel = new JButton(m_msgCat.getMsg("Cancel"));
		m_btnCancel.addActionListener(this);
		buttonPanel.add(m_btnCancel);

		m_btnHelp = new JButton(m_msgCat.getMsg("Help"));
		m_btnHelp.addActionListener(this);
		buttonPanel.add(m_btnHelp);
		
		return buttonPanel;
	}

	// ----------------------------------------------------------------
	/**
	 * Method btnCancelAction
	 * 
	 * @param ActionEvent
	 *            ae
	 */
	public void btnCancelAction(ActionEvent ae) {
		setVisible(false);
		dispose();
	}

	// ----------------------------------------------------------------
	/**
	 * Action called when help button pressed.
	 * 
	 * @param the
	 *            ActionEvent
	 */
	public void btnHelpAction(ActionEvent ae) {

		TabIndex = tabs.getSelectedIndex();
		// Titles come from the message catalog but are compared with English literals. If the
		// catalog returns other text, TabHelp keeps its previous value.
		String title = tabs.getTitleAt(TabIndex);

		// Pick the help page for the tab that is showing
		if (title.equals("General")) {
			TabHelp = "GenAttributes.html";
		} else if (title.equals("Script")) {
			TabHelp = "DefineScripts.html";
		} else if (title.equals("Action Set")){
			TabHelp = "AttachActionSets.html";
		}
		// The help viewer is the applet registered as "GPUI", cast to GVApplet.
		GVApplet ag = (GVApplet) AppletList.getApplet("GPUI");
		ag.showHelpSection(TabHelp);

	}

	// ----------------------------------------------------------------
	/**
	 * Enables or disables the address field and label according to the
	 * state of the <code>m_ckbNotify</code> checkbox.
	 * 
	 * @param ItemEvent
	 *            the itemevent
	 */
	public void cbNotifyItemState(ItemEvent ie) {
		// Only the address field and its label react; the address text is kept while disabled and
		// is still saved.
		switch (ie.getStateChange()) {
		case ItemEvent.SELECTED:
			m_txtAddress.setEnabled(true);
			m_txtAddress.repaint();
			m_lblAddress.setEnabled(true);
			m_lblAddress.repaint();
			break;

		case ItemEvent.DESELECTED:
			m_txtAddress.setEnabled(false);
			m_txtAddress.repaint();
			m_lblAddress.setEnabled(false);
			m_lblAddress.repaint();
			break;

		default:
			break;
		}
	}

	// ----------------------------------------------------------------
	/**
	 * Brings up the details on the actionset selected
	 */
	public void btnDetailsAction(ActionEvent ae) {
		JDialog dlg = null;
		Log.println(2, "NodesDlg.btnDetailsAction()");
		String setName = (String) m_comboEpilogue.getSelectedItem();
		// A blank selection means no epilogue, so there are no details to show.
		if(!setName.trim().equals(""))
		{
			// Null when the name was not registered in the table, which can happen if the
			// selection has not changed since opening.
			epilogueActionSet = (JavaActionSet)epilogueActionSetTable.get(setName);
			ActionInfoDlgUtil.openActionPropertyInfoDlg(this.m_Frame, m_plNode
					.getPlan(), epilogueActionSet,
					m_docRep);
		}
	}

	// ----------------------------------------------------------------
	/**
	 * Action called when browse button pressed.
	 * 
	 * @param the
	 *            ActionEvent
	 */
	public void btnBrowseAction(ActionEvent ae) {
		// The directory dialog is modal, so show() returns only after the user picks a path or
		// cancels.
		DirectoryDialog dd = new DirectoryDialog(m_Frame, true, m_docRep);

		WindowUtil.center(dd);

		dd.setTitle(m_msgCat.getMsg("Select Script..."));
		dd.hideTitleField();
		dd.show();
		if (dd.isCancelled()) {
			return;
		}
		
		String strPath = dd.getSelectedPath();
		File fileLocal = null;
		try {
			// Checks out a local copy of the selected repository file; any failure aborts, leaving
			// the script text unchanged.
			fileLocal = m_docRep.checkOut(strPath, false);
		} catch (Exception e) {
			Log.println(0, "NodesDlg:btnBrowseAction: " + e);
			WindowUtil.errDlg(ErrorMessage.CHECK_OUT_FILE_FAILED, e);
			return;
		}

		// Copy the file contents into the selected JTextArea
		StringBuffer _buf = new StringBuffer();
		int c;

		FileInputStream in = null;

		try {
			in = new FileInputStream(fileLocal.getPath());
		} catch (FileNotFoundException fnf) {
			Log.println(0,
					"NodesDlg.btnBrowseAction: " + fnf);
			WindowUtil.errDlg(ErrorMessage.FIND_FILE_FAILED, fnf);
			return;
		}

		try {
			// Reads one byte at a time and casts each byte to a char, so every byte value 0 to 255
			// becomes one character, with no charset decoding.
			while ((c = in.read()) != -1) {
				_buf.append((char) c);
			}

			in.close();
		} catch (IOException ioe) {
			// On a read error the bytes read so far are still placed in the text area below.
			Log.println(0,
					"NodesDlg.btnBrowseAction: " + ioe);
			WindowUtil.errDlg(ErrorMessage.READ_WRITE_FILE_FAILED, ioe);
		}

		// Put the text into the text area
		if (_buf != null) {
			m_txtDir.setText(_buf.toString());
		}
	}

	// ----------------------------------------------------------------
	/**
	 * Action Performed method for action listener.
	 * 
	 * @param ActionEvent
	 *            ae
	 */
	public void actionPerformed(ActionEvent ae) {
		Object object = ae.getSource();

		// Dispatches by source; a source not listed here, such as the notification checkbox, is
		// ignored.
		if (object == m_btnOk) {
			this.btnOkAction(ae);
		} else if (object == m_btnCancel) {
			this.btnCancelAction(ae);
		} else if (object == m_btnHelp) {
			this.btnHelpAction(ae);
		} else if (object == m_btnColor) {
			this.btnColorAction(ae);
		} else if (object == m_btnBrowse) {
			this.btnBrowseAction(ae);
		} else if (object == m_btnDetails) {
			this.btnDetailsAction(ae);
		}
	}

	// ----------------------------------------------------------------

	/**
	 * Sets the model.
	 * 
	 * @param p_nodeMdl
	 *            the new model
	 */
	public void setModel(NodeModel p_nodeMdl) {
		// The model must be set before OK is pressed in edit mode; this also copies its values
		// into the fields.
		m_nodeMdl = p_nodeMdl;
		initPanelData();
	}

	/**
	 * Disables editing of the name, description, script, notification and transaction flag. The
	 * action set panel, address field and OK button are left as they are.
	 */
	private void disableControls() {
		m_ckbNotify.setEnabled(false);
		m_txtDesc.setEnabled(false);
		m_txtName.setEnabled(false);
		m_txtDir.setEnabled(false);
		m_btnBrowse.setEnabled(false);
		chkTxnBox.setEnabled(false);
	}

	/**
	 * @return Returns the m_btnBrowse.
	 */
	public JButton getBtnBrowse() {
		return m_btnBrowse;
	}

	/**
	 * Remove the script tab from the tab sets and restore the previous selected
	 * tab
	 * 
	 * @param tabIndex
	 */
	public void removeScriptTab(int tabIndex) {
		// All tabs are removed and rebuilt instead of removing just one, so the order is General
		// then Action Set. tabIndex must refer to this two-tab order, where Action Set is at 1,
		// not 2.
		tabs.removeAll();
		container.remove(tabs);

		tabs.addTab(m_msgCat.getMsg("General"), null, pnlPref1);
		tabs.addTab(m_msgCat.getMsg("Action Set"), null, actionSetPanel);
		tabs.setSelectedIndex(tabIndex);

		container.add(tabs, BorderLayout.CENTER);	
		
	}

	/**
	 * @param e
	 */
	final void validateNodeName(final KeyEvent e) {
		String text = m_txtName.getText();

		// Empty or whitespace-only names are never checked here.
		if (text == null || text.trim().length() == 0)
			return;

		// Check the length of the name
		if (text.length() > Node.MAX_NODE_NAME_LENGTH) {
			// Enter is let through even when the name is too long.
			if (e.getKeyChar() == KeyEvent.VK_ENTER)
				return;

			// The field is cut to its first 29 characters, and the event's key char becomes the
			// character that stood at index 29. Example: a 31-character name keeps characters 0 to
			// 28, and the key char becomes the 30th character.
			e.setKeyChar(text.charAt(29));
			m_txtName.setText(text.substring(0, 29));

			Log.println(0, "NodesDlg.validateNodeName: " + text);
			WindowUtil.errDlg(ErrorMessage
					.getErrorString(ErrorMessage.FIELD_VALIDATION_ERROR),
					ErrorMessage.MAX_NAME_LENGTH_EXCEEDED, "Node name", text,
					Integer.toString(30));
		}
	}

	/**
	 * @param e
	 */
	final void validateNodeDescription(final KeyEvent e) {
		String text = m_txtDesc.getText();

		// Empty or whitespace-only descriptions are never checked here.
		if (text == null || text.trim().length() == 0)
			return;

		// Check the length of the description
		if (text.length() > Node.MAX_NODE_DESCRIPTION_LENGTH) {
			if (e.getKeyChar() == KeyEvent.VK_ENTER)
				return;

			// Correct the length of the description
			e.setKeyChar(text.charAt(255));
			m_txtDesc.setText(text.substring(0, 255));

			Log.println(0, "NodesDlg.validateNodeDescription: "
					+ text);
			WindowUtil.errDlg(ErrorMessage
					.getErrorString(ErrorMessage.FIELD_VALIDATION_ERROR),
					ErrorMessage.MAX_DESCRIPTION_LENGTH_EXCEEDED, "Node", text,
					Integer.toString(256));
		}
	}
}
