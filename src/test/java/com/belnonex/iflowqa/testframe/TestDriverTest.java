package com.belnonex.iflowqa.testframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.ddframework.AdapterTestEnv;
import com.belnonex.iflow.model.util.Env;
import com.belnonex.iflow.server.ServerJobTest;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceStatesEnum;
import com.belnonex.iflow.server.intf.Server;
import com.belnonex.iflow.server.intf.UserAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.rmi.Naming;

import org.junit.Test;

public class TestDriverTest {

	/**
	 * A test set that passes a case named by a property, fails one with parentheses in its message,
	 * and then aborts.
	 */
	public static class FailingSet implements TestSet {
		public void runTests(TestRecorder tr) throws Exception {
			tr.markPassed(tr.getProperty("servername", "no servername"));
			tr.markFailed("second", "got (x)");
			throw new Exception("stop");
		}
	}

	private int failures;

	private String drive(String testSet) {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			failures = TestDriver.run(new String[] { testSet, "src/main/resources/testframe" });
		} finally {
			System.setOut(old);
		}
		return buf.toString();
	}

	@Test
	public void conversionTestsPassWithoutServer() {
		String out = drive("com.belnonex.iflowqa.testframe.ConversionTests");
		assertTrue(out, out.contains("Total: 32 passed, 0 failed"));
		assertEquals(0, failures);
	}

	@Test
	public void failuresAndAbortsAreRecordedAndSystemPropertiesWin() {
		System.setProperty("servername", "fromSystem");
		String out;
		try {
			out = drive(FailingSet.class.getName());
		} finally {
			System.clearProperty("servername");
		}
		assertTrue(out, out.contains("PASSED: fromSystem"));
		assertTrue(out, out.contains("FAILED: second (got [x])"));
		assertTrue(out, out.contains("test aborted: java.lang.Exception: stop"));
		assertTrue(out, out.contains("Total: 1 passed, 2 failed"));
		assertEquals(2, failures);
	}

	/**
	 * CommitActivities (README), run from a test directory without TestDriver, logs in as the user of
	 * test.conf there, makes the choice on that user's work item (the process closes) and logs out.
	 */
	@Test
	public void commitActivitiesRunsOnTheTestConfOfItsDirectory() throws Exception {
		// the server of this JVM, of the client library's version and build, as a run of the program has them
		AdapterTestEnv.configure("Version", Env.vVersion);
		AdapterTestEnv.configure("Build", Env.vBuild);
		ServerJobTest.startServer();
		String host = SystemEnvironment.vTWFServerHostName;
		UserAgent ua = ((Server) Naming.lookup(AdapterTestEnv.url(host + "Flow")))
				.adminLogin("Version=" + Env.vVersion + ",Build=" + Env.vBuild + ",alice", "alicepw");
		long plan = ua.createProcessDefinition(ServerJobTest.plan(ua, "Commit", "Act", "managers", "done"), null);
		ua.publishProcessDefinition(plan, null);
		long pi = ua.pdCreateProcess(plan, null);
		ua.piStart(pi, null);
		ServerJobTest.waitForState(ua, pi, ProcessInstanceStatesEnum._PisRunning);

		File dir = Files.createTempDirectory(AdapterTestEnv.dir.toPath(), "commit").toFile();
		Files.write(new File(dir, "test.conf").toPath(), ("TWFTransportType=RMI\njava.naming.provider.url=rmi://127.0.0.1:" + AdapterTestEnv.rmiPort
				+ "\nservername=" + host + "\nusername=alice\npassword=alicepw\n").getBytes("UTF-8"));
		File out = new File(dir, "out.txt");
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.rmi.server.ignoreStubClasses=true",
				"-cp", System.getProperty("java.class.path"), CommitActivities.class.getName())
				.directory(dir).redirectErrorStream(true).redirectOutput(out).start();
		String text = "";
		try {
			// a failed login is followed by an endless loop of failures: the run is stopped there
			for (int i = 0; i < 300 && p.isAlive() && !text.contains("Failed to Login"); i++) {
				Thread.sleep(100);
				text = new String(Files.readAllBytes(out.toPath()), "UTF-8");
			}
		} finally {
			p.destroyForcibly().waitFor();
		}
		text = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		assertTrue(text.substring(0, Math.min(text.length(), 2000)), text.contains("logOut()") && !text.contains("Exception"));
		assertEquals(0, p.exitValue());
		ServerJobTest.waitForState(ua, pi, ProcessInstanceStatesEnum._PisClosed);
		ua.logout();
	}
}
