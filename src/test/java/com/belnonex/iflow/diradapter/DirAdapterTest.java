/*
 * Both tests start the directory environment, look the adapter up by its RMI URL, open sessions
 * under numbers they alone use and destroy those sessions at the end. The first test reads groups,
 * members, the allowed-users map and a profile from one session. The second runs a thread that
 * refills the users list 30 times from one session while the main thread keeps reading carol's
 * entry through another, so the list must never be seen part-filled.
 */
package com.belnonex.iflow.diradapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belnonex.iflow.ddframework.AdapterTestEnv;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;
import com.belnonex.iflow.diradapter.intf.DirAdapter;
import com.belnonex.iflow.diradapter.intf.DirSession;

import java.rmi.Naming;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

/**
 * The directory adapter over RMI on loopback, against the LDAP stand-in loaded with the sample
 * users and groups: it lists users and groups, resolves nested group members and reads profiles.
 */
public class DirAdapterTest
{
	@Test
	public void listsUsersAndGroupsAndResolvesMembers() throws Exception
	{
		AdapterTestEnv.startDir();
		DirAdapter adapter = (DirAdapter)Naming.lookup(AdapterTestEnv.url("DirAdapter"));
		// The same number is passed as the first and last argument and again to destroyDirSession,
		// which ends the session by it.
		DirSession session = adapter.createDirSession(31, "alice", 31);

		List groups = Arrays.asList(session.getGroups());
		assertTrue(groups.toString(), groups.contains("managers") && groups.contains("staff"));
		assertArrayEquals(new String[] {"alice", "bob"}, session.getUserList("managers"));
		// staff holds carol and, nested, the managers group
		assertArrayEquals(new String[] {"alice", "bob", "carol"}, session.getUserList("staff", 0));
		// An unknown group gives null, not an empty array.
		assertNull(session.getUserList("nosuchgroup"));
		// A name starting with "@" comes back as a one-element list of itself.
		assertArrayEquals(new String[] {"@agent"}, session.getUserList("@agent"));

		// The map goes from user id to distinguished name, e.g. carol to
		// uid=carol,ou=people,dc=example,dc=com.
		Hashtable allowed = session.getAllowedUsersList();
		assertEquals("uid=carol,ou=people,dc=example,dc=com", allowed.get("carol"));
		assertTrue(allowed.containsKey("alice") && allowed.containsKey("bob"));

		AttributeData[] profile = session.getUserProfile("bob");
		// The email attribute is expected at index 2, so the order of the profile array matters
		// here.
		assertEquals("email", profile[2].Name);
		assertEquals("bob@localhost", profile[2].ValueList);
		adapter.destroyDirSession(31);
	}

	@Test
	public void usersListIsReadWholeWhileAnotherSessionRefillsIt() throws Exception
	{
		AdapterTestEnv.startDir();
		DirAdapter adapter = (DirAdapter)Naming.lookup(AdapterTestEnv.url("DirAdapter"));
		// Final so the anonymous thread can use it.
		final DirSession refiller = adapter.createDirSession(32, "ghost", 32);
		DirSession reader = adapter.createDirSession(33, "carol", 33);
		Thread refills = new Thread() {
			public void run() {
				try {
					for (int i = 0; i < 30; i++)
						refiller.resetUsersList();
				} catch (Exception e) {
					// resetUsersList throws checked exceptions, which Runnable.run cannot declare,
					// so they are rethrown unchecked.
					throw new RuntimeException(e);
				}
			}
		};
		refills.start();
		// Reads repeat only while the refilling thread runs; every read must still find carol's
		// full entry.
		while (refills.isAlive())
			assertEquals("uid=carol,ou=people,dc=example,dc=com", reader.getAllowedUsersList().get("carol"));
		adapter.destroyDirSession(32);
		adapter.destroyDirSession(33);
	}
}
