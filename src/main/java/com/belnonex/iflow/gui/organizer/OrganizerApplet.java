/*
 * Shows three server lists in tabs, each read through a WFObjectList under the filter chosen in
 * its combo box, and relays selections to SelectionListeners. The per-list arrays are indexed by
 * list number 1 to 3, with slot 0 empty. Tab order differs from list numbers, so tables convert
 * between them. Changing the tab or the filter reloads the current list, and changes made by the
 * code set updating so they raise no selection events. Nothing is read until setWFManager has set
 * the static session.
 */
package com.belnonex.iflow.gui.organizer;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.Organizer;
import com.belnonex.iflow.gui.api.SelectionEvent;
import com.belnonex.iflow.gui.api.SelectionListener;
import com.belnonex.iflow.gui.api.WFManagerUser;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.model.workflow.WorkItem;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JApplet;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The organizer ("Organizer"): the user's process definitions (list 1), processes (2) and work
 * items (3), each under a filter of the server's lists. Selecting an entry asks the listeners
 * first (they may refuse) and then tells them (event type 1); switching the list tells them
 * with event type 4 and the list's category (1 work items, 2 definitions, 3 processes).
 */
public class OrganizerApplet extends JApplet implements Organizer, WFManagerUser, ActionListener, ListSelectionListener, ChangeListener {
	/** the session the lists are read with */
	public static WFSession m_wfs;

	/** per list (1..3): the filters offered (server list ids) and their names */
	private static final int[][] FILTERS = {{}, {9, 8, 17}, {3, 4, 5, 0, 1, 2, 21}, {7, 10, 11, 12, 6, 14}};
	/**
	 * Parallel to FILTERS: combo item f of list n selects server list FILTERS[n][f], and these
	 * names are the message keys for its text.
	 */
	private static final String[][] FILTER_NAMES = {{},
		{"My Process Definitions", "All Process Definitions", "My Inactive Process Definitions"},
		{"My Processes", "My Active Processes", "My Inactive Processes", "All Processes", "All Active Processes", "All Inactive Processes", "Error Processes"},
		{"My Work Items", "My Accepted Work Items", "My Active Work Items", "My Declined Work Items", "All Work Items", "All Inactive Work Items"}};
	/**
	 * Message keys used both as tab titles and after the count in the status line.
	 */
	private static final String[] TITLES = {"", "Process Definitions", "Processes", "Work Items"};
	/** tab index of each list, and the category its switch event carries */
	private static final int[] TAB_OF_LIST = {0, 1, 2, 0};
	/**
	 * Tabs are built in this order, so tab 0 is list 3 (work items), tab 1 is list 1 and tab 2 is
	 * list 2; TAB_OF_LIST is the inverse mapping.
	 */
	private static final int[] LIST_OF_TAB = {3, 1, 2};
	private static final int[] CATEGORY_OF_LIST = {0, 2, 3, 1};

	private MessageCatalog msgCat;
	private JTabbedPane tabs = new JTabbedPane();
	private JComboBox[] filters = new JComboBox[4];
	private DefaultListModel[] models = new DefaultListModel[4];
	private JList[] lists = new JList[4];
	private JLabel status = new JLabel(" ");
	private Vector listeners = new Vector();
	/**
	 * Set while the code itself changes list contents or selection, so valueChanged fires no
	 * events.
	 */
	private boolean updating = false;

	public void init() {
		msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
		for (int t = 0; t < LIST_OF_TAB.length; t++) {
			int list = LIST_OF_TAB[t];
			filters[list] = new JComboBox();
			for (int f = 0; f < FILTER_NAMES[list].length; f++)
				filters[list].addItem(msgCat.getMsg(FILTER_NAMES[list][f]));
			filters[list].addActionListener(this);
			models[list] = new DefaultListModel();
			lists[list] = new JList(models[list]);
			lists[list].setCellRenderer(new Renderer());
			lists[list].addListSelectionListener(this);
			JPanel p = new JPanel(new BorderLayout());
			p.add(filters[list], BorderLayout.NORTH);
			p.add(new JScrollPane(lists[list]), BorderLayout.CENTER);
			tabs.addTab(msgCat.getMsg(TITLES[list]), p);
		}
		tabs.addChangeListener(this);
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(status, BorderLayout.SOUTH);
		AppletList.addApplet("Organizer", this);
	}

	public void setWFManager(WFSession session) {
		// The field is static, so every instance of this class in the JVM shares the session.
		m_wfs = session;
	}

	public void open() {
		updateList();
	}

	public void close() {
		// Empties lists 1 to 3 without raising selection events.
		updating = true;
		for (int i = 1; i < models.length; i++)
			models[i].clear();
		updating = false;
		setStatus(" ");
	}

	int currentList() {
		// With no tab selected (index -1), tab 0 is used, which is the work items list.
		return LIST_OF_TAB[Math.max(tabs.getSelectedIndex(), 0)];
	}

	/**
	 * The server list id of the current list's filter.
	 */
	public int getSelectedFilter() {
		int list = currentList();
		// Example: on the processes tab with "My Active Processes" (index 1) chosen, this returns
		// 4; with no choice, index 0 is used.
		return FILTERS[list][Math.max(filters[list].getSelectedIndex(), 0)];
	}

	public void displayList(int list) {
		if (list < 1 || list > 3)
			return;
		// Changing the tab reloads the list through stateChanged; on the current tab the list is
		// reloaded directly.
		if (currentList() != list)
			tabs.setSelectedIndex(TAB_OF_LIST[list]);
		else
			updateList();
	}

	/**
	 * Reads the current list from the server again.
	 */
	public void updateList() {
		int list = currentList();
		// Without a session the list keeps its contents.
		if (m_wfs == null)
			return;
		WFObjectList lister = null;
		Object[] all = null;
		try {
			lister = WFObjectFactory.getWFObjectList(m_wfs);
			lister.openList(getSelectedFilter());
			all = lister.getAllObjects();
		} catch (Exception e) {
			Log.println(0, "OrganizerApplet.updateList: " + e);
			WindowUtil.errDlg(ErrorMessage.UNABLE_TO_GET_NEXT_LIST, e);
		} finally {
			// The list is closed even after a failure, and a failed close is only logged.
			try {
				if (lister != null)
					lister.closeList();
			} catch (Exception e) {
				Log.println(0, "OrganizerApplet.updateList: " + e);
			}
		}
		// After a failed read all is null, so the list is emptied and the status shows 0.
		updating = true;
		models[list].clear();
		for (int i = 0; all != null && i < all.length; i++)
			models[list].addElement(all[i]);
		updating = false;
		setStatus(models[list].size() + " " + msgCat.getMsg(TITLES[list]));
	}

	public Object[] getSelection() {
		return lists[currentList()].getSelectedValues();
	}

	/**
	 * Selects the entries showing the objects (same id), without telling the listeners.
	 */
	public void setSelection(Object[] selection) {
		int list = currentList();
		updating = true;
		lists[list].clearSelection();
		// Each object is matched against every entry with same(), so several entries may be
		// selected for one object.
		for (int s = 0; selection != null && s < selection.length; s++)
			for (int i = 0; i < models[list].size(); i++)
				if (same(models[list].elementAt(i), selection[s]))
					lists[list].addSelectionInterval(i, i);
		updating = false;
	}

	static boolean same(Object a, Object b) {
		// Besides equals, a Plan, ProcessInstance or WorkItem matches another of its own type with
		// the same id; every other pair does not match.
		if (a == b || a.equals(b))
			return true;
		if (a instanceof Plan && b instanceof Plan)
			return ((Plan)a).getId() == ((Plan)b).getId();
		if (a instanceof ProcessInstance && b instanceof ProcessInstance)
			return ((ProcessInstance)a).getId() == ((ProcessInstance)b).getId();
		if (a instanceof WorkItem && b instanceof WorkItem)
			return ((WorkItem)a).getId() == ((WorkItem)b).getId();
		return false;
	}

	public void addSelectionListener(SelectionListener l) {
		// A listener is added only once, and listeners are called in the order they were added.
		if (!listeners.contains(l))
			listeners.addElement(l);
	}

	public void setStatus(String text) {
		status.setText(text);
	}

	public void updateTabPainting() {
		tabs.revalidate();
		tabs.repaint();
	}

	private boolean fire(SelectionEvent evt, boolean changing) {
		// Iterates over a copy, so a listener can add listeners while it is being called.
		Object[] l = listeners.toArray();
		for (int i = 0; i < l.length; i++) {
			if (changing) {
				// The first false answer stops the asking, and the caller then skips
				// selectionChanged; the list keeps its new selection.
				if (!((SelectionListener)l[i]).selectionChanging(evt))
					return false;
			} else {
				((SelectionListener)l[i]).selectionChanged(evt);
			}
		}
		return true;
	}

	public void actionPerformed(ActionEvent e) {
		updateList();
	}

	public void stateChanged(ChangeEvent e) {
		int list = currentList();
		updateList();
		// Listeners are told after the reload and are not asked first.
		fire(new SelectionEvent(this, 4, CATEGORY_OF_LIST[list]), false);
	}

	public void valueChanged(ListSelectionEvent e) {
		// Ignores changes made by the code, and the intermediate events raised while the user
		// drags a selection.
		if (updating || e.getValueIsAdjusting())
			return;
		// the type names what was selected, as the category does: 1 work item, 2 definition, 3 process
		SelectionEvent evt = new SelectionEvent(this, CATEGORY_OF_LIST[currentList()], CATEGORY_OF_LIST[currentList()]);
		if (fire(evt, true))
			fire(evt, false);
	}

	/** shows the name of a definition, process or work item */
	private static class Renderer extends DefaultListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean sel, boolean focus) {
			// Falls back to the object's string; if a getter throws, the error is logged and this
			// text is shown.
			String text = String.valueOf(value);
			try {
				if (value instanceof Plan)
					text = ((Plan)value).getName() + " (" + ((Plan)value).getVersion() + ")";
				else if (value instanceof ProcessInstance)
					text = ((ProcessInstance)value).getName() + " [" + ((ProcessInstance)value).getId() + "]";
				else if (value instanceof WorkItem)
					text = ((WorkItem)value).getName() + " - " + ((WorkItem)value).getProcessInstanceName();
			} catch (Exception e) {
				Log.println(1, "OrganizerApplet.Renderer: " + e);
			}
			return super.getListCellRendererComponent(list, text, index, sel, focus);
		}
	}
}
