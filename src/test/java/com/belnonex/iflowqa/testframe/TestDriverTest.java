package com.belnonex.iflowqa.testframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;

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

	/** CommitActivities builds its recorder over its directory alone (no TestDriver): the settings come from test.conf there. */
	@Test
	public void recorderOverADirectoryReadsItsTestConf() throws Exception {
		TestRecorderText tr = new TestRecorderText(new StringWriter(), true, new String[] { "" }, "src/main/resources/testframe/");
		assertEquals("RMI", tr.getRequiredProperty("TWFTransportType"));
	}
}
