/*
 * Stand-in for the Apache Slide URM (user and role management) library, which no package registry
 * serves: its user database, kept in a plain properties file (the file URMConfigFilePath names),
 * with only the members the SSX directory back end (diradapter.ssximpl) and its callers use.
 *
 *   user.<name>=<password>            a user and its password
 *   user.<name>.<property>=<value>    a profile property of the user (email, dmsdir, ...)
 *   group.<name>=<user>,<user>        a group and its members
 *   role.<name>=<user>,<user>         a role and the users who hold it (URMAdmin: administers users and groups)
 *
 * There is one domain: the domain arguments are not used. Changes are written back to the file;
 * a call reads the file again when it changed since it was read (another process wrote it), and
 * clearCaches makes the next call read it again.
 */
package org.apache.slide.urm.authenticator.userdb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.apache.slide.urm.authenticator.URMAdministrator;
import org.apache.slide.urm.common.URMPrincipal;

public class URMUserFile implements URMUserDBManager {
	private static final String ADMIN_ROLE = "URMAdmin";
	private final File file;
	/** The file's entries; null until the next call reads the file. */
	private Properties data;
	/** The file's time and length when data was read. */
	private long modified, length;

	public URMUserFile(File file) {
		this.file = file;
	}

	public synchronized void clearCaches() {
		data = null;
	}

	private synchronized Properties data() {
		if (data == null || file.lastModified() != modified || file.length() != length) {
			modified = file.lastModified();
			length = file.length();
			Properties p = new Properties();
			try (InputStream in = new FileInputStream(file)) {
				p.load(in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			data = p;
		}
		return data;
	}

	private synchronized void set(String key, String value) {
		Properties p = data();
		if (value == null)
			p.remove(key);
		else
			p.setProperty(key, value);
		try (OutputStream out = new FileOutputStream(file)) {
			p.store(out, "URM users, groups and roles");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private synchronized List list(String key) {
		List names = new ArrayList();
		String value = data().getProperty(key);
		if (value != null)
			for (String n : value.split(","))
				if (n.trim().length() > 0)
					names.add(n.trim());
		return names;
	}

	private static String join(List names) {
		return String.join(",", names);
	}

	/**
	 * The principal of the user if the password is the user's; a SecurityException otherwise.
	 */
	public synchronized URMPrincipal authenticate(String user, char[] password) {
		String stored = user == null ? null : data().getProperty("user." + user);
		if (stored == null || password == null || !Arrays.equals(stored.toCharArray(), password))
			throw new SecurityException("URM: authentication failed for user " + user);
		return new Principal(user);
	}

	private class Principal implements URMPrincipal {
		private final String user;
		private String activeRole;

		Principal(String user) {
			this.user = user;
		}

		public void setActiveRole(String role) {
			if (!list("role." + role).contains(user))
				throw new SecurityException("URM: user " + user + " does not hold the role " + role);
			activeRole = role;
		}

		public URMAdministrator getURMAdministrator() {
			if (!ADMIN_ROLE.equals(activeRole))
				throw new SecurityException("URM: the active role of " + user + " is not " + ADMIN_ROLE);
			return new Administrator();
		}
	}

	private class Administrator implements URMAdministrator {
		public URMGroup getGroup(String name, String domain) {
			return data().getProperty("group." + name) == null ? null : new Group(name);
		}

		public Set getAllGroups(String domain) {
			Set groups = new LinkedHashSet();
			for (Object key : new TreeSet(data().keySet()))
				if (((String) key).startsWith("group."))
					groups.add(new Group(((String) key).substring("group.".length())));
			return groups;
		}

		public URMUser getUser(String name, String domain) {
			return data().getProperty("user." + name) == null ? null : new User(name);
		}

		public URMUserDBManager getUserDBManager() {
			return URMUserFile.this;
		}

		public URMUser createUser(String name, char[] password, String domain) {
			if (getUser(name, domain) != null)
				throw new IllegalArgumentException("URM: user " + name + " exists");
			set("user." + name, new String(password));
			return new User(name);
		}

		public void deleteUser(String name, String domain) {
			synchronized (URMUserFile.this) {
				for (Object key : new ArrayList(data().keySet()))
					if (key.equals("user." + name) || ((String) key).startsWith("user." + name + "."))
						set((String) key, null);
				for (Object key : new ArrayList(data().keySet()))
					if (((String) key).startsWith("group.") || ((String) key).startsWith("role.")) {
						List members = list((String) key);
						if (members.remove(name))
							set((String) key, join(members));
					}
			}
		}

		public URMGroup createGroup(String name, String domain) {
			if (getGroup(name, domain) != null)
				throw new IllegalArgumentException("URM: group " + name + " exists");
			set("group." + name, "");
			return new Group(name);
		}

		public void deleteGroup(String name, String domain) {
			set("group." + name, null);
		}
	}

	private class User implements URMUser {
		private final String name;

		User(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public Object getProperty(String property) {
			return data().getProperty("user." + name + "." + property);
		}

		public void setProperties(Properties props) {
			synchronized (URMUserFile.this) {
				for (String property : props.stringPropertyNames())
					set("user." + name + "." + property, props.getProperty(property));
			}
		}
	}

	private class Group implements URMGroup {
		private final String name;

		Group(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public Set getGroupMembers() {
			Set members = new LinkedHashSet();
			for (Object user : list("group." + name))
				members.add(new User((String) user));
			return members;
		}

		public void addUserToGroup(String user, String domain) {
			synchronized (URMUserFile.this) {
				if (data().getProperty("user." + user) == null)
					throw new IllegalArgumentException("URM: no user " + user);
				List members = list("group." + name);
				if (!members.contains(user)) {
					members.add(user);
					set("group." + name, join(members));
				}
			}
		}

		public void removeUserFromGroup(String user, String domain) {
			synchronized (URMUserFile.this) {
				List members = list("group." + name);
				if (members.remove(user))
					set("group." + name, join(members));
			}
		}
	}
}
