package com.belnonex.iflowqa.testframe;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TestDriverTest {

	/** A test set that fails one case, with parentheses in its message, and then aborts. */
	public static class FailingSet implements TestSet {
		public void runTests(TestRecorder tr) throws Exception {
			tr.markPassed("first");
			tr.markFailed("second", "got (x)");
			throw new Exception("stop");
		}
	}

	private String drive(String testSet) {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			TestDriver.main(new String[] { testSet });
		} finally {
			System.setOut(old);
		}
		return buf.toString();
	}

	@Test
	public void conversionTestsPassWithoutServer() {
		String out = drive("com.belnonex.iflowqa.testframe.ConversionTests");
		assertTrue(out, out.contains("Total: 32 passed, 0 failed"));
	}

	@Test
	public void failuresAndAbortsAreRecorded() {
		String out = drive(FailingSet.class.getName());
		assertTrue(out, out.contains("FAILED: second (got [x])"));
		assertTrue(out, out.contains("test aborted: java.lang.Exception: stop"));
		assertTrue(out, out.contains("Total: 1 passed, 2 failed"));
	}
}
