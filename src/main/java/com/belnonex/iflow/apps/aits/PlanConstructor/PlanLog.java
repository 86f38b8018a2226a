package com.belnonex.iflow.apps.aits.PlanConstructor;

import com.belnonex.iflow.model.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Scenario log of the plan constructor. Every line goes to the console and, once the scenario
 * has a log file, through the model Log that setInfo pointed at that file. Failures (APIs,
 * validations, errors) also go to the error file.
 */
class PlanLog {
	private PrintWriter err;
	private boolean toLogFile = false;
	private int failures = 0;

	void openErrFile(String fileName) {
		try {
			err = new PrintWriter(new FileWriter(fileName, true), true);
		} catch (IOException e) {
			System.out.println("Cannot open error file " + fileName + ": " + e);
		}
	}

	private void out(String line) {
		System.out.println(line);
		if (toLogFile) {
			Log.println(0, line);
		}
	}

	private void fail(String line) {
		failures++;
		out(line);
		if (err != null) {
			err.println(line);
		}
	}

	void startScenario(String name, String desc, int level, String logFile, String version, String build) {
		toLogFile = logFile != null;
		out("*** Scenario: " + name + " - " + desc + " (I-Flow Version=" + version + ", Build=" + build + ")");
		if (err != null) {
			err.println("*** Scenario: " + name + " - " + desc);
		}
	}

	void iflowAPI(String api) {
		out("  calling " + api);
	}

	void printAPISuccess(String api) {
		out("  PASSED  " + api);
	}

	void printAPIFailure(String api) {
		fail("  FAILED  " + api);
	}

	void printValidateSuccess(String api) {
		out("  PASSED  validation of " + api);
	}

	void printValidatefailure(String api) {
		fail("  FAILED  validation of " + api);
	}

	void printUserError(Exception e) {
		fail("  ERROR   " + e);
	}

	void printFiredEvent(int event) {
		out("  event " + event + " fired");
	}

	void printObjectEventFired(int event, Object source) {
		out("  event " + event + " fired on " + source);
	}

	void printCheckPoint(int msgNo, Object... args) {
		StringBuffer sb = new StringBuffer("  checkpoint ").append(msgNo);
		for (int i = 0; i < args.length; i++) {
			sb.append(i == 0 ? ": " : ", ").append(args[i]);
		}
		out(sb.toString());
	}

	void printToolError(int msgNo) {
		fail("  TOOL ERROR " + msgNo);
	}

	void printRemoveMessage(int msgNo) {
		out("  removed (" + msgNo + ")");
	}

	/**
	 * One line for every API called: calls, passed and failed set calls, passed and failed
	 * validations; then the totals, also written to the error file.
	 */
	void printSummary(int[] calls, int[] passed, int[] failed, int[] valPassed, int[] valFailed) {
		int tCalls = 0, tFailed = 0, tValFailed = 0;
		out("*** Summary: API, calls, passed, failed, validations passed, validations failed");
		for (int i = 0; i < calls.length; i++) {
			if (calls[i] > 0 || valPassed[i] > 0 || valFailed[i] > 0) {
				out("  " + PlanAPIData.APINames[i] + ", " + calls[i] + ", " + passed[i] + ", " + failed[i] + ", "
						+ valPassed[i] + ", " + valFailed[i]);
				tCalls += calls[i];
				tFailed += failed[i];
				tValFailed += valFailed[i];
			}
		}
		String total = "*** " + tCalls + " API calls, " + tFailed + " failed, " + tValFailed + " validations failed: "
				+ (failures == 0 ? "SCENARIO PASSED" : "SCENARIO FAILED");
		out(total);
		if (err != null) {
			err.println(total);
		}
	}

	void closeLogFile() throws IOException {
		Log.closeLogFile();
		toLogFile = false;
	}
}
