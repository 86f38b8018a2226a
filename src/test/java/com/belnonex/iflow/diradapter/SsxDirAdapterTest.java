package com.belnonex.iflow.diradapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.DdfOperationFailed;
import com.belnonex.iflow.ddframework.AdapterTestEnv;
import com.belnonex.iflow.ddframework.intf.DdFramework;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;
import com.belnonex.iflow.diradapter.intf.DirAdapter;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.model.util.Env;
import com.belnonex.iflow.server.ServerBootstrap;
import com.belnonex.iflowqa.testframe.TestDriver;
import com.belnonex.iflowqa.testframe.TestIBPMSSXAdapter;

import java.io.File;
import java.nio.file.Files;
import java.rmi.Naming;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The SSX directory back end (DirectoryService=4) on the URM stand-in's user file, with the DD
 * framework of the NT/SSX directories in front: the directory adapter lists groups and members
 * and reads profiles, and logins are checked against the file's passwords; the QA frame's SSX
 * test runs against the workflow server on them.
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

	/**
	 * TestIBPMSSXAdapter (README), run by TestDriver in another process against the workflow server
	 * on these adapters: the group and users it writes to the file after the adapters have read it
	 * are listed, a member it adds or removes is seen, and profiles are written and read back.
	 */
	@Test
	public void ssxAdapterTestOfTheQaFramePasses() throws Exception
	{
		adapter();
		// the server, of the client library's version and build as a run of the program has them; the
		// first DMS root ends in "/" as conf/'s (the test puts a user's directory right after it)
		String[][] settings = {{"Version", Env.vVersion}, {"Build", Env.vBuild}, {"ServerUserName", "admin"},
			{"ServerPassword", "adminpw"}, {"AdminRole", "staff"}, {"SMTPAdapterName", ""},
			{"DMSRoot", AdapterTestEnv.dmsRoot + "/,db://dmsroot," + AdapterTestEnv.webdavRoot}};
		for (int i = 0; i < settings.length; i++)
			AdapterTestEnv.configure(settings[i][0], settings[i][1]);
		ServerBootstrap.start(new SystemEnvironment(AdapterTestEnv.confDir));
		File out = new File(AdapterTestEnv.dir, "ssx-test.txt");
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.rmi.server.ignoreStubClasses=true",
			"-DInitFile=" + AdapterTestEnv.confDir, "-Djava.naming.provider.url=rmi://127.0.0.1:" + AdapterTestEnv.rmiPort,
			"-Dservername=" + SystemEnvironment.vTWFServerHostName, "-Dusername=alice", "-Dpassword=alicepw",
			"-cp", System.getProperty("java.class.path"), TestDriver.class.getName(), TestIBPMSSXAdapter.class.getName(),
			"src/main/resources/testframe").redirectErrorStream(true).redirectOutput(out).start();
		try {
			assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		} finally {
			p.destroyForcibly();
		}
		String text = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		assertTrue(text, text.contains("Total: 7 passed, 0 failed"));
		assertEquals(text, 0, p.exitValue());
	}
}
