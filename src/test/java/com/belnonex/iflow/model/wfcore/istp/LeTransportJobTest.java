package com.belnonex.iflow.model.wfcore.istp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.ddframework.AdapterTestEnv;
import com.belnonex.iflow.model.util.Env;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.UserInfo;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The LE transport: a client logs in through WFSession with TWFTransportType=LE and the workflow
 * server runs in the client's own process, on the configuration named by RootDirectory, with the
 * adapters over RMI on loopback. An administrator's session lists the server's sessions.
 */
public class LeTransportJobTest
{
	/** The client's settings: the LE transport, on the configuration of its own. */
	private static Properties client = new Properties();
	private static String version, build;

	@BeforeClass
	public static void startAdapters() throws Exception
	{
		AdapterTestEnv.startDdf();
		// a configuration of its own: the shared one plus the server's settings, no e-mail adapter
		// (the first line of a key counts)
		File conf = new File(AdapterTestEnv.dir, "conf-le");
		conf.mkdirs();
		String props = new String(Files.readAllBytes(new File(AdapterTestEnv.confDir, "ibpm.properties").toPath()), "UTF-8")
			.replaceAll("(?m)^SMTPAdapterName=.*$", "SMTPAdapterName=")
			+ "ServerUserName=admin\nServerPassword=adminpw\nAdminRole=managers\nRMIExPort=0\nTWFRecovery=false\n"
			+ "TWFServerLogFile=" + new File(AdapterTestEnv.dir, "server-le.log").getPath() + "\n";
		Files.write(new File(conf, "ibpm.properties").toPath(), props.getBytes("UTF-8"));
		client.setProperty("TWFTransportType", "LE");
		client.setProperty("RootDirectory", conf.getPath());
		// the client sends the version and build of the test configuration
		version = Env.vVersion;
		build = Env.vBuild;
		Env.vVersion = "test";
		Env.vBuild = "1";
	}

	@AfterClass
	public static void restore() throws Exception
	{
		Env.vVersion = version;
		Env.vBuild = build;
		new SystemEnvironment(AdapterTestEnv.confDir);
	}

	@Test
	public void logInAndOutInProcess() throws Exception
	{
		WFSession wfs = WFObjectFactory.getWFSession();
		wfs.initForApplication(null, client);
		try
		{
			wfs.logIn("localhost", "bob", "wrong");
			fail("a wrong password was accepted");
		}
		catch (WFServerException expected)
		{
		}

		wfs = WFObjectFactory.getWFSession();
		wfs.initForApplication(null, client);
		wfs.logIn("localhost", "bob", "bobpw");
		assertEquals("bob", wfs.getUserName());
		assertEquals(new File(AdapterTestEnv.dir, "root").getPath(), wfs.getServerOption("ServerRoot"));
		assertTrue(((UserAgentServiceProxyImpl) WFObjectFactory.uaServiceProxy.getServer("localhost", client)).getWrappedObject()
			instanceof com.belnonex.iflow.serverle.impl.serverimpl.ServerImpl);
		wfs.logOut();
	}

	@Test
	public void adminSessionListsSessions() throws Exception
	{
		WFSession bob = WFObjectFactory.getWFSession();
		bob.initForApplication(null, client);
		bob.logIn("localhost", "bob", "bobpw");

		WFAdminSession admin = WFObjectFactory.getWFAdminSession();
		admin.initForApplication(null, client);
		admin.logIn("localhost", "alice", "alicepw");
		List names = new ArrayList();
		UserInfo[] sessions = admin.getAllUserAgentInfo();
		for (int i = 0; i < sessions.length; i++)
			names.add(sessions[i].getName());
		assertTrue(names.toString(), names.contains("alice") && names.contains("bob"));
		admin.logOut();
		bob.logOut();

		// carol holds no admin role (AdminRole=managers)
		admin = WFObjectFactory.getWFAdminSession();
		admin.initForApplication(null, client);
		try
		{
			admin.logIn("localhost", "carol", "carolpw");
			fail("carol opened an admin session");
		}
		catch (WFInternalException expected)
		{
			assertTrue(expected.getMessage(), expected.getMessage().indexOf("Invalid admin user: carol") >= 0);
		}
	}
}
