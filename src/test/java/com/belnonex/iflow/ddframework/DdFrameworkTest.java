/*
 * Tests the DD framework over RMI on loopback. start() has AdapterTestEnv bring up the DMS
 * adapter, the directory adapter and the framework once per JVM, then looks the framework up by
 * name in the registry. One test logs alice in, works through her directory and DMS sessions and
 * her profile, then checks that logout makes her session id unusable. The other checks that bad
 * logins fail with error code 10110.
 */
package com.belnonex.iflow.ddframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belnonex.iflow.common.exceptions.DdfOperationFailed;
import com.belnonex.iflow.ddframework.intf.DdFramework;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;

import java.io.File;
import java.rmi.Naming;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The DD framework over RMI on loopback, with the directory and DMS adapters behind it: logins
 * checked against the LDAP stand-in, the user's directory and DMS sessions, the user profile,
 * logout.
 */
public class DdFrameworkTest
{
	/**
	 * Set once in start() and shared by both tests.
	 */
	private static DdFramework ddf;

	@BeforeClass
	public static void start() throws Exception
	{
		AdapterTestEnv.startDdf();
		ddf = (DdFramework)Naming.lookup(AdapterTestEnv.url("DDAdapter"));
	}

	@Test
	public void loginSessionsProfileAndLogout() throws Exception
	{
		// The returned id is the handle for every later session call and for logout.
		long id = ddf.login("alice", "alicepw");
		DirSession dir = ddf.getDirSession(id);
		assertArrayEquals(new String[] {"alice", "bob"}, dir.getUserList("managers"));

		DmsSession dms = ddf.getDmsSession(id);
		String path = AdapterTestEnv.dmsRoot + "/alice-note.txt";
		int h = dms.openForWritting(path, 1, true);
		// Writes 4 bytes, the whole length of "note".
		dms.writeToFile(h, "note".getBytes(), 4);
		dms.closeFile(h, true, true);
		h = dms.openForReading(path, 1);
		assertArrayEquals("note".getBytes(), dms.readFile(h));
		dms.closeFile(h, false, false);

		// the profile keeps the user's DMS directory, which is created under a DMS root
		AttributeData[] profile = dir.getUserProfile("alice");
		String home = AdapterTestEnv.dmsRoot + "/home/alice";
		// Only the dmsdir value is replaced; the other attributes go back as they were read, since
		// the update takes the whole profile.
		for (int i = 0; i < profile.length; i++)
			if (profile[i].Name.equals("dmsdir"))
				profile[i].ValueList = home;
		dir.updateUserProfile("alice", profile);
		assertArrayEquals(new String[] {home}, dir.getUserDirectories("alice"));
		assertTrue(new File(home).isDirectory());
		// Index 2 relies on the attribute order uid,cn,email set by RequiredUserAttribute in the
		// test configuration.
		assertEquals("alice@localhost", dir.getUserProfile("alice")[2].ValueList);

		ddf.logout(id);
		// The same id, used after logout, must fail with error code 10101.
		try {
			ddf.getDirSession(id);
			fail("a logged-out client still has its sessions");
		} catch (DdfOperationFailed e) {
			assertEquals(10101, e.getErrorCode());
		}
	}

	@Test
	public void wrongPasswordAndUnknownUserAreRefused() throws Exception
	{
		// A wrong password, an unknown user and an empty password; each one must be refused.
		String[][] refused = {{"bob", "wrongpw"}, {"mallory", "secret"}, {"carol", ""}};
		for (int i = 0; i < refused.length; i++) {
			try {
				ddf.login(refused[i][0], refused[i][1]);
				fail(refused[i][0] + " logged in");
			} catch (DdfOperationFailed e) {
				assertEquals(10110, e.getErrorCode());
			}
		}
		// The right password for "Carol" is accepted, so carol's refusal above comes from the
		// empty password; the new session is logged out at once.
		ddf.logout(ddf.login("Carol", "carolpw"));
	}
}
