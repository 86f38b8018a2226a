package com.belnonex.iflow.apps.aits.PlanConstructor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnonex.iflow.apps.aits.ProcessEnactor.ProcessEnactorDriver;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.ddframework.AdapterTestEnv;
import com.belnonex.iflow.server.ServerJobTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The shipped plan script (aits/plan.script) run by PlanParser against a workflow server started
 * on loopback as ServerJobTest starts it: every step passes and the plan is created; then the process
 * script (aits/process.script), run by ProcessEnactorDriver's command line, starts a process of it
 * and completes its work items.
 */
public class PlanScriptServerTest {

	@Test
	public void planScriptPasses() throws Exception {
		// the client library sends its own version and build, those of aits/init.properties
		AdapterTestEnv.configure("Version", "7.4");
		AdapterTestEnv.configure("Build", "IF740223");
		ServerJobTest.startServer();
		File dir = AdapterTestEnv.dir;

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

	/** With no data set file the enactor ends at once; runTest still returns every time. */
	@Test
	public void runTestReturnsWhenEnactorEndsAtOnce() throws Exception {
		File dir = Files.createTempDirectory("aits").toFile();
		for (int i = 0; i < 300; i++) {
			Thread t = new Thread(() -> {
				try {
					ProcessEnactorDriver.runTest(new File(dir, "none.script").getPath(), "localhost",
							new File(dir, "errors.log").getPath(), new File(dir, "init.properties").getPath(), false);
				} catch (Exception e) {
				}
			});
			t.setDaemon(true);
			t.start();
			t.join(10000);
			assertFalse("run " + i + " still waits", t.isAlive());
		}
	}
}
