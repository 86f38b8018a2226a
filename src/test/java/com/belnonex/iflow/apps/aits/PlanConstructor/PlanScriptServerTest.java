package com.belnonex.iflow.apps.aits.PlanConstructor;

import static org.junit.Assert.assertTrue;

import com.belnonex.iflow.apps.aits.ProcessEnactor.ProcessEnactorDriver;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.ddframework.AdapterTestEnv;
import com.belnonex.iflow.server.ServerBootstrap;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The shipped plan script (aits/plan.script) run by PlanParser against a workflow server started
 * here on loopback, as in ServerJobTest: every step passes and the plan is created; then the process
 * script (aits/process.script), run by ProcessEnactorDriver's command line, starts a process of it
 * and completes its work items.
 */
public class PlanScriptServerTest {

	@Test
	public void planScriptPasses() throws Exception {
		AdapterTestEnv.startDdf();
		File dir = AdapterTestEnv.dir;
		// the client library sends its own version and build, those of aits/init.properties
		File conf = new File(AdapterTestEnv.confDir, "ibpm.properties");
		String props = new String(Files.readAllBytes(conf.toPath()), "UTF-8");
		Files.write(conf.toPath(), props.replace("Version=test\nBuild=1\n", "Version=7.4\nBuild=IF740223\n").getBytes("UTF-8"));
		FileWriter w = new FileWriter(conf, true);
		w.write("ServerUserName=admin\nServerPassword=adminpw\nAdminRole=managers\nTemplatePublishers=staff\n"
			+ "RMIExPort=0\nTWFRecovery=false\nTWFServerBaseURL=http://127.0.0.1/\nTWFServerRoot=" + new File(dir, "root").getPath() + "\n"
			+ "TWFServerLogFile=" + new File(dir, "server.log").getPath() + "\n");
		w.close();
		SystemEnvironment sysEnv = new SystemEnvironment(AdapterTestEnv.confDir);
		SystemEnvironment.vSMTPAdapterName = "";
		ServerBootstrap.start(sysEnv);

		System.setProperty("TWFTransportType", "RMI");
		System.setProperty("java.naming.provider.url", "rmi://127.0.0.1:" + AdapterTestEnv.rmiPort);
		File log = new File(dir, "plan.log");
		String script = new String(getClass().getResourceAsStream("/aits/plan.script").readAllBytes(), "UTF-8");
		File scriptFile = new File(dir, "plan.script");
		Files.write(scriptFile.toPath(), script.replace("plan.log", log.getPath()).getBytes("UTF-8"));
		File init = new File(dir, "init.properties");
		Files.copy(getClass().getResourceAsStream("/aits/init.properties"), init.toPath());

		File err = new File(dir, "errors.log");
		PlanParser.runTest(scriptFile.getPath(), SystemEnvironment.vTWFServerHostName, err.getPath(), init.getPath());
		String text = new String(Files.readAllBytes(err.toPath()), "UTF-8");
		assertTrue(text, text.contains(" 0 failed, 0 validations failed: SCENARIO PASSED"));

		String processScript = new String(getClass().getResourceAsStream("/aits/process.script").readAllBytes(), "UTF-8");
		File processFile = new File(dir, "process.script");
		Files.write(processFile.toPath(), processScript.replace("process.log", new File(dir, "process.log").getPath()).getBytes("UTF-8"));
		File perr = new File(dir, "process-errors.log");
		// as the README runs it
		ProcessEnactorDriver.main(new String[] {"/Server:" + SystemEnvironment.vTWFServerHostName, "/DataSetFile:" + processFile.getPath(),
				"/ErrorFile:" + perr.getPath(), "/InitFile:" + init.getPath()});
		text = new String(Files.readAllBytes(perr.toPath()), "UTF-8");
		assertTrue(text, text.contains(" passed, 0 failed"));
	}
}
