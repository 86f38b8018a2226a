package com.belnonex.iflowqa.testframe;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * Runs one TestSet by class name: TestDriver &lt;TestSet class&gt; [test directory [test arguments...]].
 * The recorder gets every argument after the class name, so its args[0] is the test directory
 * (default: the current directory), which holds test.conf and the test files; system properties
 * of the same name override test.conf. The totals are printed at the end; a test that throws is
 * recorded as one failure. main exits with 1 when a test failed, else 0.
 */
public class TestDriver {

	public static void main(String[] args) {
		if (args == null || args.length < 1) {
			System.out.println("usage: TestDriver <TestSet class> [test directory [test arguments...]]");
			return;
		}
		// The client API leaves non-daemon threads (notification dispatch) running.
		System.exit(run(args) == 0 ? 0 : 1);
	}

	/**
	 * Runs the TestSet named by args[0] and returns the number of failures (1 when it cannot run).
	 */
	static int run(String[] args) {
		String[] testArgs = new String[args.length - 1];
		System.arraycopy(args, 1, testArgs, 0, testArgs.length);
		String testDir = testArgs.length > 0 ? testArgs[0] : ".";
		if (!testDir.endsWith("/")) {
			testDir += "/";
		}
		try {
			Writer writer = new OutputStreamWriter(System.out, "UTF-8");
			TestRecorderText tr = new TestRecorderText(writer, true, testArgs, testDir);
			TestSet ts = (TestSet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
			try {
				ts.runTests(tr);
			} catch (Exception e) {
				tr.markFailed(args[0], "test aborted: " + e);
				e.printStackTrace(new PrintWriter(writer, true));
			}
			tr.log("Total: " + tr.passedCount() + " passed, " + tr.failedCount() + " failed");
			writer.flush();
			return tr.failedCount();
		} catch (Exception e) {
			System.out.println("TestDriver could not run " + args[0] + ": " + e);
			return 1;
		}
	}

	/**
	 * Writes msg with its parentheses turned into brackets, so that a message cannot close the
	 * "(...)" a result line puts around it.
	 */
	public static void deparenthesize(Writer w, String msg) {
		PrintWriter pw = new PrintWriter(w);
		pw.print(String.valueOf(msg).replace('(', '[').replace(')', ']'));
		pw.flush();
	}
}
