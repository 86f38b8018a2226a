package com.belnonex.iflow.gui.dmsview;

import com.belnonex.iflow.model.util.DirException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.DirectoryServices;

import java.util.Arrays;
import java.util.Hashtable;

/**
 * The roles (groups) of the directory and their members, read once and kept.
 */
public class TWFRoleManager {
	private DirectoryServices dirServices;
	private String[] groups;
	private Hashtable members = new Hashtable();

	public TWFRoleManager(DirectoryServices dirServices) {
		this.dirServices = dirServices;
	}

	/**
	 * Returns the group names, sorted.
	 */
	public synchronized String[] getGroupsList() throws DirException, ModelInternalException {
		if (groups == null) {
			String[] g = dirServices.getUserGroups();
			groups = g == null ? new String[0] : g.clone();
			Arrays.sort(groups);
		}
		return groups;
	}

	/**
	 * Returns the members of the group, sorted.
	 */
	public synchronized String[] getMembersList(String group) throws DirException, ModelInternalException {
		String[] m = (String[])members.get(group);
		if (m == null) {
			String[] u = dirServices.getUserList(group);
			m = u == null ? new String[0] : u.clone();
			Arrays.sort(m);
			members.put(group, m);
		}
		return m;
	}
}
