package com.belnonex.iflow.diradapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.belnonex.iflow.common.exceptions.DdfOperationFailed;
import com.belnonex.iflow.ddframework.AdapterTestEnv;
import com.belnonex.iflow.ddframework.intf.DdFramework;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;
import com.belnonex.iflow.diradapter.intf.DirAdapter;
import com.belnonex.iflow.diradapter.intf.DirSession;

import java.io.File;
import java.nio.file.Files;
import java.rmi.Naming;

import org.apache.slide.urm.authenticator.userdb.URMUserFile;
import org.apache.slide.urm.common.URMPrincipal;
import org.junit.Test;

/**
 * The SSX directory back end (DirectoryService=4) on the URM stand-in's user file, with the DD
 * framework of the NT/SSX directories in front: the directory adapter lists groups and members
 * and reads profiles, and logins are checked against the file's passwords.
 */
public class SsxDirAdapterTest
{
	private static File urm;

	/** The directory adapter and DD framework on the SSX back end, started once for this class. */
	private static synchronized DirAdapter adapter() throws Exception
	{
		if (urm == null) {
			AdapterTestEnv.init();
			urm = new File(AdapterTestEnv.dir, "urm-users.properties");
			Files.write(urm.toPath(), ("user.alice=alicepw\nuser.bob=bobpw\nuser.bob.email=bob@localhost\n"
				+ "user.admin=adminpw\ngroup.staff=alice,bob\nrole.URMAdmin=admin\n").getBytes("UTF-8"));
			AdapterTestEnv.configure("URMConfigFilePath", urm.getPath());
			AdapterTestEnv.configure("DirectoryService", "4");
			AdapterTestEnv.configure("DirectoryImplClass", "com.belnonex.iflow.diradapter.ssximpl.DirSessionImpl");
			AdapterTestEnv.configure("DDFrameWorkImplClass", "com.belnonex.iflow.ddframework.ntimpl.DdFrameworkImpl");
			AdapterTestEnv.startDms();
			TransportFactory.createDirAdapter();
			com.belnonex.iflow.ddframework.TransportFactory.createDdFramework();
		}
		return (DirAdapter)Naming.lookup(AdapterTestEnv.url("DirAdapter"));
	}

	@Test
	public void usersGroupsAndPasswords() throws Exception
	{
		DirAdapter adapter = adapter();
		DirSession session = adapter.createDirSession(51, "alice", 51);
		assertArrayEquals(new String[] {"staff"}, session.getGroups());
		assertArrayEquals(new String[] {"alice", "bob"}, session.getUserList("staff"));
		assertNull(session.getUserList("nosuchgroup"));
		AttributeData[] profile = session.getUserProfile("bob");
		assertEquals("email", profile[2].Name);
		assertEquals("bob@localhost", profile[2].ValueList);
		adapter.destroyDirSession(51);

		DdFramework ddf = (DdFramework)Naming.lookup(AdapterTestEnv.url("DDAdapter"));
		long id = ddf.login("bob", "bobpw");
		assertArrayEquals(new String[] {"alice", "bob"}, ddf.getDirSession(id).getUserList("staff"));
		ddf.logout(id);
		String[][] refused = {{"bob", "alicepw"}, {"mallory", "bobpw"}};
		for (int i = 0; i < refused.length; i++) {
			try {
				ddf.login(refused[i][0], refused[i][1]);
				fail(refused[i][0] + " logged in with " + refused[i][1]);
			} catch (DdfOperationFailed e) {
				assertEquals(10110, e.getErrorCode());
			}
		}
	}

	/** A group another process (TestIBPMSSXAdapter) writes to the file after the adapter read it is listed. */
	@Test
	public void groupWrittenByAnotherProcess() throws Exception
	{
		DirAdapter adapter = adapter();
		DirSession session = adapter.createDirSession(52, "alice", 52);
		assertNull(session.getUserList("late"));
		URMPrincipal admin = new URMUserFile(urm).authenticate("admin", "adminpw".toCharArray());
		admin.setActiveRole("URMAdmin");
		admin.getURMAdministrator().createGroup("late", null).addUserToGroup("bob", null);
		assertArrayEquals(new String[] {"bob"}, session.getUserList("late"));
		adapter.destroyDirSession(52);
	}
}
