/*
 * Lays out three columns: a group combo above the members of the selected group, the Add User, Add
 * Group and Remove buttons, and the chosen users with, when withGroups is set, the chosen groups.
 * The role manager supplies the group names once and the members on every combo change. Add User
 * copies the selected members into the users list and skips duplicates, and Add Group adds the
 * combo's group. Remove drops the selected entries from both chosen lists. The get and set methods
 * turn the chosen lists into and from String arrays.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.dmsview.TWFRoleManager;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Chooses users and groups of the directory: pick a group, then add it or some of its members
 * to the chosen lists; Remove takes the selected entries off them.
 */
public class UserSelectionPanel extends JPanel implements ActionListener {
	protected MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	private TWFRoleManager roleManager;
	/**
	 * When false, the Add Group button and the groups list are hidden. The groups model stays, and
	 * setGroups and getGroups still work on it.
	 */
	private boolean withGroups;

	private JComboBox groupCombo = new JComboBox();
	private DefaultListModel members = new DefaultListModel();
	private JList memberList = new JList(members);
	private DefaultListModel users = new DefaultListModel();
	private JList userList = new JList(users);
	private DefaultListModel groups = new DefaultListModel();
	private JList groupList = new JList(groups);
	private JButton btnAddUser, btnAddGroup, btnRemove;

	public UserSelectionPanel(JFrame frame, WFApp app, boolean editable) {
		this(frame, app, app.getRoleManager(), editable);
	}

	public UserSelectionPanel(JFrame frame, WFApp app, TWFRoleManager roleManager, boolean editable) {
		this(roleManager, editable, true);
	}

	UserSelectionPanel(TWFRoleManager roleManager, boolean editable, boolean withGroups) {
		super(new GridLayout(1, 3, 5, 5));
		this.roleManager = roleManager;
		this.withGroups = withGroups;
		JPanel source = new JPanel(new BorderLayout(5, 5));
		source.setBorder(BorderFactory.createTitledBorder(msgCat.getMsg("Groups")));
		source.add(groupCombo, BorderLayout.NORTH);
		source.add(new JScrollPane(memberList), BorderLayout.CENTER);
		add(source);

		JPanel buttons = new JPanel(new GridLayout(3, 1, 5, 5));
		btnAddUser = button(buttons, "Add User");
		btnAddGroup = button(buttons, "Add Group");
		btnRemove = button(buttons, "Remove");
		// The button is only hidden, so setEnabled still switches it.
		btnAddGroup.setVisible(withGroups);
		JPanel mid = new JPanel(new BorderLayout());
		mid.add(buttons, BorderLayout.NORTH);
		add(mid);

		JPanel chosen = new JPanel(new GridLayout(withGroups ? 2 : 1, 1, 5, 5));
		chosen.add(titled("Users", userList));
		if (withGroups)
			chosen.add(titled("Groups", groupList));
		add(chosen);

		// The combo is filled before its listener is registered, so adding the first item does not
		// reload members; showMembers runs once, explicitly, after that.
		try {
			String[] g = roleManager.getGroupsList();
			for (int i = 0; i < g.length; i++)
				groupCombo.addItem(g[i]);
		} catch (Exception e) {
			Log.println(0, "UserSelectionPanel: " + e);
			WindowUtil.errDlg(ErrorMessage.GET_GROUP_USERS_LIST_FAILED, e);
		}
		groupCombo.addActionListener(this);
		showMembers();
		// Must come after the buttons exist, because the overridden setEnabled uses them.
		setEnabled(editable);
		setSize(500, 350);
	}

	private JScrollPane titled(String key, JList list) {
		JScrollPane sp = new JScrollPane(list);
		sp.setBorder(BorderFactory.createTitledBorder(msgCat.getMsg(key)));
		return sp;
	}

	private JButton button(JPanel p, String key) {
		JButton b = new JButton(msgCat.getMsg(key));
		b.addActionListener(this);
		p.add(b);
		return b;
	}

	/**
	 * Besides the panel, only the three buttons are switched; the lists keep their state.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		btnAddUser.setEnabled(enabled);
		btnAddGroup.setEnabled(enabled);
		btnRemove.setEnabled(enabled);
	}

	private void showMembers() {
		// Cleared first so that an empty, failing or missing group leaves no stale members behind.
		members.clear();
		String group = (String)groupCombo.getSelectedItem();
		if (group == null)
			return;
		try {
			String[] m = roleManager.getMembersList(group);
			for (int i = 0; i < m.length; i++)
				members.addElement(m[i]);
		} catch (Exception e) {
			Log.println(0, "UserSelectionPanel.showMembers: " + e);
			WindowUtil.errDlg(ErrorMessage.ERROR_GETTING_ROLE_MEMBERS, e);
		}
	}

	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (src == groupCombo) {
			showMembers();
		} else if (src == btnAddUser) {
			// Entries already chosen are skipped by an equals test, so adding twice has no effect.
			Object[] sel = memberList.getSelectedValues();
			for (int i = 0; i < sel.length; i++)
				if (!users.contains(sel[i]))
					users.addElement(sel[i]);
		} else if (src == btnAddGroup) {
			Object g = groupCombo.getSelectedItem();
			// Null when the combo is empty, for example after the group list failed to load.
			if (g != null && !groups.contains(g))
				groups.addElement(g);
		} else if (src == btnRemove) {
			// One Remove applies to whatever is selected in both chosen lists.
			remove(users, userList);
			remove(groups, groupList);
		}
	}

	private static void remove(DefaultListModel model, JList list) {
		int[] sel = list.getSelectedIndices();
		// Removing from the highest index down keeps the remaining indices valid. For a selection
		// of [1, 3], index 3 goes first and then 1, whereas removing 1 first would shift the old
		// entry 3 to index 2.
		for (int i = sel.length - 1; i >= 0; i--)
			model.removeElementAt(sel[i]);
	}

	private static String[] toArray(DefaultListModel model) {
		String[] a = new String[model.size()];
		model.copyInto(a);
		return a;
	}

	private static void fill(DefaultListModel model, String[] values) {
		model.clear();
		// A null array gives an empty list, and null or empty entries are skipped: {"ann", "",
		// null, "bob"} gives ann and bob. Duplicates are not filtered here.
		for (int i = 0; values != null && i < values.length; i++)
			if (values[i] != null && values[i].length() > 0)
				model.addElement(values[i]);
	}

	public String[] getUsers() {
		return toArray(users);
	}

	public void setUsers(String[] u) {
		fill(users, u);
	}

	public String[] getGroups() {
		return toArray(groups);
	}

	public void setGroups(String[] g) {
		fill(groups, g);
	}
}
