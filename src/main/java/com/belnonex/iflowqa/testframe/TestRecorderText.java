package com.belnonex.iflowqa.testframe;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Properties;

/**
 * Records test results as lines of text: "PASSED: reason" and "FAILED: test (message)", with a
 * count of each. Log lines are written only when verbose. Its properties are those of test.conf in
 * the test directory (when there is one), overridden by system properties of the same name.
 */
public class TestRecorderText implements TestRecorder {
	private PrintWriter out;
	private boolean verbose;
	private String[] args;
	private String testDir;
	private Properties props = new Properties();
	private int passed = 0;
	private int failed = 0;

	public TestRecorderText(Writer writer, boolean verbose, String[] args, String testDir) throws IOException {
		out = new PrintWriter(writer, true);
		this.verbose = verbose;
		this.args = args;
		this.testDir = testDir;
		File conf = new File(testDir, "test.conf");
		if (conf.exists()) {
			FileInputStream in = new FileInputStream(conf);
			props.load(in);
			in.close();
		}
		props.putAll(System.getProperties());
	}

	public void markPassed(String reason) {
		passed++;
		out.println("PASSED: " + reason);
	}

	public void markFailed(String testName, String exception) {
		failed++;
		out.print("FAILED: " + testName + " (");
		TestDriver.deparenthesize(out, exception);
		out.println(")");
	}

	public void log(String himsg) {
		if (verbose) {
			out.println("    " + himsg);
		}
	}

	public boolean isVerbose() {
		return verbose;
	}

	public String getProperty(String propName, String devVal) {
		return props.getProperty(propName, devVal);
	}

	public String getRequiredProperty(String propName) throws Exception {
		String value = props.getProperty(propName);
		if (value == null) {
			throw new Exception("Required property '" + propName + "' is not set in " + testDir + "test.conf");
		}
		return value;
	}

	public Properties getProps() {
		return props;
	}

	public void setProps(Properties nprops) {
		props = nprops;
	}

	public String[] getCommandLineArgs() {
		return args;
	}

	public void setCommandLineArgs(String[] args) {
		this.args = args;
	}

	public String getTestDir() {
		return testDir;
	}

	public int passedCount() {
		return passed;
	}

	public int failedCount() {
		return failed;
	}

	/**
	 * Writes the results one test file added since the counts were prevPass and prevFail.
	 */
	public void recordResults(String testName, int prevPass, int prevFail) {
		out.println("RESULT: " + testName + " " + (passed - prevPass) + " passed, " + (failed - prevFail) + " failed");
	}
}
