package com.belnonex.iflow.apps.aits.Dms;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Scenario log of the admin plug-in: each line goes to the console and to the model Log (the
 * scenario log file set by processScenario); calls, passes and failures are counted per API.
 */
class WFAdminLog {
	private int[] calls = new int[WFAdminAPIData.APINames.length];
	private int[] passed = new int[WFAdminAPIData.APINames.length];
	private int[] failed = new int[WFAdminAPIData.APINames.length];

	private void out(String line) {
		System.out.println(line);
		Log.println(0, line);
	}

	/**
	 * what: 2 = called, 1 = passed, 0 = failed.
	 */
	void updateAPICallStats(int api, int what) {
		if (what == 2) {
			calls[api]++;
		} else if (what == 1) {
			passed[api]++;
		} else {
			failed[api]++;
		}
	}

	void startScenario(String name, String desc, int level, String version, String build) {
		out("*** Scenario: " + name + " - " + desc + " (I-Flow Version=" + version + ", Build=" + build + ")");
	}

	void iflowAPI(String api, int apiNumber) {
		out("  calling " + api + " (" + apiNumber + ")");
	}

	void iflowdumpAPIFailure(String api, String result) {
		out("  " + result + "  " + api);
	}

	void iflowDumpAPISuccess(String api, String result) {
		out("  " + result + "  " + api);
	}

	void printIFlowError(ModelException me) {
		out("  ERROR   " + me);
	}

	void printUserError(Exception e) {
		out("  ERROR   " + e);
	}

	void printCheckPoint(Object... args) {
		StringBuffer sb = new StringBuffer("  checkpoint");
		for (int i = 0; i < args.length; i++) {
			sb.append(i == 0 ? " " : ", ").append(args[i]);
		}
		out(sb.toString());
	}

	void printSummary(int instances, int pass, int fail, int distinct) {
		out("*** " + instances + " API calls (" + distinct + " distinct), " + pass + " passed, " + fail + " failed: "
				+ (fail == 0 ? "SCENARIO PASSED" : "SCENARIO FAILED"));
	}

	/**
	 * Appends the APIs that failed in this scenario to the error file, naming the data file.
	 */
	void printFailedAPIs(String errorFile, String dataFile) {
		try {
			PrintWriter pw = new PrintWriter(new FileWriter(errorFile, true));
			for (int i = 0; i < failed.length; i++) {
				if (failed[i] > 0) {
					pw.println(dataFile + ": " + WFAdminAPIData.APINames[i] + " failed " + failed[i] + " of " + calls[i] + " calls");
				}
			}
			pw.close();
		} catch (IOException e) {
			out("Cannot write error file " + errorFile + ": " + e);
		}
	}

	void printAPICallStats(String logFile) {
		out("*** API call statistics (" + logFile + "): API, calls, passed, failed");
		for (int i = 0; i < calls.length; i++) {
			if (calls[i] > 0) {
				out("  " + WFAdminAPIData.APINames[i] + ", " + calls[i] + ", " + passed[i] + ", " + failed[i]);
			}
		}
	}
}
