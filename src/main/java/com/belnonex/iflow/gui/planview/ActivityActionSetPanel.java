/*
 * Keeps the node's or the timer's actions as Item entries in a Swing list model, so the list shows
 * each action by its name. The node constructor first runs the timer constructor with timer mode
 * off, which builds the UI. It then loads the node's epilogue set and enables the buttons only
 * when the plan or process instance may be edited. The buttons edit the model through
 * actionPerformed. getJavaActionSet rebuilds a set from the model and the name and description
 * kept from the loaded set, and both applyChanges and getJavaActionSetXML start from it.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfcore.JavaActionSetImpl;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Tab that edits the list of Java actions a node runs when it completes (its epilogue action
 * set), or, in timer mode, the action set of a timer given as XML. Actions are added through
 * ActionListDlg, removed, and moved up or down; applyChanges writes the list to the node (an
 * empty list removes the set).
 */
public class ActivityActionSetPanel extends JPanel implements ActionListener {
	private JFrame frame;
	private WFApp wfApp;
	private Plan plan;
	private Node node;
	/**
	 * When true, applyChanges writes nothing, and the set travels as XML through
	 * getJavaActionSetXML.
	 */
	private boolean timerMode;
	private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

	/**
	 * Holds Item wrappers, not raw actions, so the list displays action names.
	 */
	private DefaultListModel actions = new DefaultListModel();
	private JList list = new JList(actions);
	private JButton btnAdd, btnRemove, btnUp, btnDown;
	/**
	 * Kept from the loaded set so a rebuilt set keeps its name and description; empty means
	 * getJavaActionSet chooses a name.
	 */
	private String setName = "";
	private String setDesc = "";

	public ActivityActionSetPanel(JFrame frame, WFApp wfApp, Plan plan, Node node) {
		// The delegated constructor builds the UI first, and since timer mode is off it loads
		// nothing, leaving the epilogue load to the next step.
		this(frame, wfApp, plan, node, false, null);
		try {
			if (node.supportEpilogueJavaActionSet())
				load(node.getEpilogueJavaActionSet());
		} catch (ModelException e) {
			Log.println(0, "ActivityActionSetPanel: " + e);
			WindowUtil.errDlg(ErrorMessage.ERROR_PROCESSING_JAVAACTIONSET, e);
		}
		// With a plan, the plan's edit mode decides; without one, only a node instance whose
		// process instance is in structural edit is editable.
		boolean editable = plan != null ? plan.isInEditMode()
				: node instanceof NodeInstance && isInStructuralEdit((NodeInstance)node);
		enableControls(editable);
	}

	public ActivityActionSetPanel(JFrame frame, WFApp wfApp, Plan plan, NodeInstance node) {
		// The cast picks the Node constructor; without it the call would resolve to this same
		// constructor, which Java rejects as recursive.
		this(frame, wfApp, plan, (Node)node);
	}

	/**
	 * @param timerMode true: the panel edits the set given as XML (null: empty) for a timer
	 */
	public ActivityActionSetPanel(JFrame frame, WFApp wfApp, Plan plan, Node node, boolean timerMode, String xml) {
		// The timer path never calls enableControls, so its buttons keep Swing's default enabled
		// state.
		super(new BorderLayout(5, 5));
		this.frame = frame;
		this.wfApp = wfApp;
		this.plan = plan;
		this.node = node;
		this.timerMode = timerMode;
		buildUI();
		// Null or empty XML leaves the list empty; XML that fails to parse gives null, which load
		// treats as an empty set.
		if (timerMode && xml != null && xml.length() > 0)
			load(fromXML(xml));
	}

	private static boolean isInStructuralEdit(NodeInstance ni) {
		try {
			// Any failure, including one fetching the process instance, counts as not editable.
			return ni.getProcessInstance().isInStructuralEditMode();
		} catch (Exception e) {
			return false;
		}
	}

	private void buildUI() {
		setBorder(BorderFactory.createTitledBorder(msgCat.getMsg("Action Set")));
		// Single selection, so actionPerformed works on exactly one index.
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		add(new JScrollPane(list), BorderLayout.CENTER);
		// One row per button; placed at the north of the east panel so the buttons keep their
		// height instead of stretching down the list.
		JPanel buttons = new JPanel(new GridLayout(4, 1, 5, 5));
		btnAdd = button(buttons, "Add");
		btnRemove = button(buttons, "Remove");
		btnUp = button(buttons, "Up");
		btnDown = button(buttons, "Down");
		JPanel east = new JPanel(new BorderLayout());
		east.add(buttons, BorderLayout.NORTH);
		add(east, BorderLayout.EAST);
	}

	private JButton button(JPanel p, String key) {
		// The label is the catalog text for the key, and this panel handles the clicks of all four
		// buttons.
		JButton b = new JButton(msgCat.getMsg(key));
		b.addActionListener(this);
		p.add(b);
		return b;
	}

	private void load(JavaActionSet set) {
		// Clearing first makes a load replace the list, not add to it; a null set only clears,
		// keeping the previous name and description.
		actions.clear();
		if (set == null)
			return;
		setName = set.getActionSetName() == null ? "" : set.getActionSetName();
		setDesc = set.getActionSetDescription() == null ? "" : set.getActionSetDescription();
		JavaAction[] a = set.getJavaActions();
		for (int i = 0; a != null && i < a.length; i++)
			actions.addElement(new Item(a[i]));
	}

	private static JavaActionSet fromXML(String xml) {
		try {
			// Wraps the server-side set parsed from the XML; any failure is logged and shown, and
			// null is returned.
			return new JavaActionSetImpl((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)
					com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet.convertFromXML(xml));
		} catch (Exception e) {
			Log.println(0, "ActivityActionSetPanel.fromXML: " + e);
			WindowUtil.errDlg(ErrorMessage.ERROR_PROCESSING_JAVAACTIONSET, e);
			return null;
		}
	}

	/**
	 * The actions of the list as a set, or null when the list is empty.
	 */
	JavaActionSet getJavaActionSet() {
		// Null here is what applyChanges takes as "remove the set" and what getJavaActionSetXML
		// returns as null.
		if (actions.isEmpty())
			return null;
		JavaAction[] a = new JavaAction[actions.size()];
		for (int i = 0; i < a.length; i++)
			a[i] = ((Item)actions.elementAt(i)).action;
		// Name order: the loaded set's name, else the node's name, else "timer"; then it is cut to
		// the maximum length, so a name one character too long loses its last character.
		String name = setName.length() > 0 ? setName : (node != null ? node.getName() : "timer");
		if (name.length() > JavaActionSet.MAX_ACTION_SET_NAME_LENGTH)
			name = name.substring(0, JavaActionSet.MAX_ACTION_SET_NAME_LENGTH);
		JavaActionSetImpl set = new JavaActionSetImpl(name, setDesc);
		com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction[] ja =
				new com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction[a.length];
		for (int i = 0; i < a.length; i++)
			ja[i] = (com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction)a[i];
		set.setJavaActionsArray(ja);
		return set;
	}

	/**
	 * The list as action-set XML, or null when it is empty.
	 */
	public String getJavaActionSetXML() {
		JavaActionSet set = getJavaActionSet();
		if (set == null)
			return null;
		try {
			return com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet.convertToXML(
					(com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)set);
		} catch (Exception e) {
			Log.println(0, "ActivityActionSetPanel.getJavaActionSetXML: " + e);
			WindowUtil.errDlg(ErrorMessage.ERROR_PROCESSING_JAVAACTIONSET, e);
			return null;
		}
	}

	/**
	 * Writes the list to the node as its epilogue action set; an empty list removes the set.
	 * In timer mode the caller takes the XML instead.
	 */
	public void applyChanges() {
		// Nothing is written in timer mode, without a node, or for a node that has no epilogue
		// action set.
		if (timerMode || node == null || !node.supportEpilogueJavaActionSet())
			return;
		try {
			JavaActionSet set = getJavaActionSet();
			if (set == null) {
				// Removal is attempted only when the node has a set, so an empty list on a node
				// without one changes nothing.
				if (node.getEpilogueJavaActionSet() != null)
					node.removeEpilogueJavaActionSet();
			} else {
				node.setEpilogueJavaActionSet(set);
			}
		} catch (ModelException e) {
			Log.println(0, "ActivityActionSetPanel.applyChanges: " + e);
			WindowUtil.errDlg(ErrorMessage.ERROR_PROCESSING_JAVAACTIONSET, e);
		}
	}

	/**
	 * Takes the actions of the given set (XML) off the list.
	 */
	public void removeTimerActions(String xml) {
		// For each action in the given set, at most one matching entry is removed, searching from
		// the end; e.g. list [A, B, A] minus [A] becomes [A, B].
		if (xml == null || xml.length() == 0)
			return;
		JavaActionSet set = fromXML(xml);
		if (set == null)
			return;
		JavaAction[] gone = set.getJavaActions();
		for (int g = 0; g < gone.length; g++) {
			for (int i = actions.size() - 1; i >= 0; i--) {
				JavaAction a = ((Item)actions.elementAt(i)).action;
				if (same(a, gone[g])) {
					actions.removeElementAt(i);
					break;
				}
			}
		}
	}

	private static boolean same(JavaAction a, JavaAction b) {
		// Actions match on action name, class name and method name, with null equal only to null.
		return eq(a.getActionName(), b.getActionName()) && eq(a.getClassName(), b.getClassName())
				&& eq(a.getMethodName(), b.getMethodName());
	}

	private static boolean eq(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public void enableControls(boolean enabled) {
		// Only the buttons change; the list stays selectable for viewing.
		btnAdd.setEnabled(enabled);
		btnRemove.setEnabled(enabled);
		btnUp.setEnabled(enabled);
		btnDown.setEnabled(enabled);
	}

	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		// Read before acting; with no selection it is -1, so Remove, Up and Down do nothing.
		int sel = list.getSelectedIndex();
		if (src == btnAdd) {
			addAction();
		} else if (src == btnRemove && sel >= 0) {
			actions.removeElementAt(sel);
		} else if (src == btnUp && sel > 0) {
			// Up at index 2 moves the item to index 1 and selects it there, so repeated clicks
			// keep moving the same item; Up on the first item is ignored.
			Object o = actions.remove(sel);
			actions.add(sel - 1, o);
			list.setSelectedIndex(sel - 1);
		} else if (src == btnDown && sel >= 0 && sel < actions.size() - 1) {
			Object o = actions.remove(sel);
			actions.add(sel + 1, o);
			list.setSelectedIndex(sel + 1);
		}
	}

	/**
	 * Lets the user pick and fill in an action; one that got a name joins the list.
	 */
	private void addAction() {
		// When the list is full, Add does nothing.
		if (actions.size() >= JavaActionSet.MAX_JAVA_ACTION_COUNT)
			return;
		// A new empty action that the dialog fills in place.
		JavaAction action = new JavaActionSetImpl().createJavaActions(1)[0];
		NodeInstance ni = node instanceof NodeInstance ? (NodeInstance)node : null;
		// A node instance goes in the instance slot with a null node, and a plain node the other
		// way round; without wfApp, the repository and session are null.
		ActionListDlg dlg = new ActionListDlg(frame, true, ni == null ? node : null, ni, plan,
				wfApp == null ? null : wfApp.getDocRepository(), action, wfApp == null ? null : wfApp.getWFSession());
		// With a single kind of action the dialog opens its editor at once and builds no list.
		if (dlg.isTreeCreated()) {
			WindowUtil.center(dlg);
			dlg.setVisible(true);
		}
		// Disposed whether or not it was shown.
		dlg.dispose();
		// An action the dialog left without a name is dropped; one that has a name is appended and
		// selected.
		if (action.getActionName() != null && action.getActionName().length() > 0) {
			actions.addElement(new Item(action));
			list.setSelectedIndex(actions.size() - 1);
		}
	}

	/**
	 * Wrapper whose toString gives the list its display text, the action name.
	 */
	private static class Item {
		JavaAction action;

		Item(JavaAction action) {
			this.action = action;
		}

		public String toString() {
			return action.getActionName();
		}
	}
}
