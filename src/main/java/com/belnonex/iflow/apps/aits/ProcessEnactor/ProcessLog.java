/*
 * Counts API calls, both in total and per API. iflowAPI records which API is current, and the next
 * printIFlowSuccess or printIFlowError is credited to it, so those calls must come in that order.
 * Every line goes through PLog's println at level 0 or 1. Failures also go to the final log once
 * setFinalLogFile has opened it, and closeErrorFile appends the totals there and closes it.
 */
package com.belnonex.iflow.apps.aits.ProcessEnactor;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Scenario log of the process enactor: each API call, its result, checkpoints and validations,
 * counted per API. Failures are also written to the final log file.
 */
class ProcessLog extends PLog {
	/**
	 * Counts printIFlowError only; validation failures and tool errors are logged but not counted
	 * here.
	 */
	public int _failed = 0;
	public int _passed = 0;
	/**
	 * Raised by each iflowAPI, so it can exceed _passed + _failed when a call reports neither
	 * result.
	 */
	public int _total = 0;

	/** Names of the process instance events, indexed by event type - 2000. */
	public String[] eventNames = {
		"", "NODE_INSTANCE_ADDED", "NODE_INSTANCE_CHANGED", "NODE_INSTANCE_DELETED", "", "",
		"NODE_INSTANCE_MOVED", "", "", "NODE_INSTANCE_STATE_CHANGED", "", "",
		"ARROW_INSTANCE_ADDED", "ARROW_INSTANCE_CHANGED", "ARROW_INSTANCE_DELETED", "", "",
		"PROCESS_INSTANCE_CHANGED", "", "PROCESS_INSTANCE_STATE_CHANGED",
		"PROCESS_INSTANCE_ATTACHMENT_ADDED", "PROCESS_INSTANCE_ATTACHMENT_REMOVED",
		"PROCESS_INSTANCE_ATTACHMENT_LIST_CHANGED", "PROCESS_INSTANCE_LOCKED", "PROCESS_INSTANCE_UNLOCKED"
	};

	/**
	 * Index of the current API; it stays -1 until the first iflowAPI, and while it does apiName
	 * gives "(none)".
	 */
	private int _api = -1;
	private int[] _calls = new int[ProcessAPIData.APINames.length];
	private int[] _fails = new int[ProcessAPIData.APINames.length];
	private PrintWriter _final;

	public void setFinalLogFile(String fileName) {
		// With no name, _final stays null and failures reach only println.
		if (fileName == null) {
			return;
		}
		try {
			_final = new PrintWriter(new FileWriter(fileName, true), true);
		} catch (IOException e) {
			println(0, "Cannot open final log file " + fileName + ": " + e);
		}
	}

	private void fail(String line) {
		println(0, line);
		if (_final != null) {
			_final.println(line);
		}
	}

	/**
	 * Example: head "  checkpoint 7" with args {"x", 3} gives "  checkpoint 7: x, 3"; with no args
	 * the head is returned unchanged.
	 */
	private static String join(String head, Object[] args) {
		StringBuffer sb = new StringBuffer(head);
		for (int i = 0; i < args.length; i++) {
			sb.append(i == 0 ? ": " : ", ").append(args[i]);
		}
		return sb.toString();
	}

	private String apiName() {
		return _api < 0 ? "(none)" : ProcessAPIData.APINames[_api];
	}

	public void iflowAPI(int api) {
		_api = api;
		_total++;
		_calls[api]++;
		println(1, "  calling " + apiName());
	}

	public void printIFlowSuccess() {
		_passed++;
		println(1, "  PASSED  " + apiName());
	}

	public void printIFlowError(Exception e) {
		_failed++;
		// An error before any iflowAPI counts toward _failed but not toward any API's row.
		if (_api >= 0) {
			_fails[_api]++;
		}
		fail("  FAILED  " + apiName() + ": " + e);
	}

	public void printCheckPoint(int msgNo, Object... args) {
		println(0, join("  checkpoint " + msgNo, args));
	}

	public void printValidateSuccess(int msgNo, Object... args) {
		println(0, join("  PASSED  validation " + msgNo, args));
	}

	public void printValidateFailure(int msgNo, Object... args) {
		fail(join("  FAILED  validation " + msgNo, args));
	}

	public void printToolError(int msgNo, Object... args) {
		fail(join("  TOOL ERROR " + msgNo, args));
	}

	/**
	 * Calls and failures of every API called in the scenario.
	 */
	public void printAPICallStats(String logFile) {
		println(0, "*** API call statistics (" + logFile + "): API, calls, failed");
		for (int i = 0; i < _calls.length; i++) {
			if (_calls[i] > 0) {
				println(0, "  " + ProcessAPIData.APINames[i] + ", " + _calls[i] + ", " + _fails[i]);
			}
		}
	}

	/**
	 * Nulling _final makes a second call do nothing and sends later failures to println only.
	 */
	public void closeErrorFile() {
		if (_final != null) {
			_final.println("*** " + _total + " API calls, " + _passed + " passed, " + _failed + " failed");
			_final.close();
			_final = null;
		}
	}
}
