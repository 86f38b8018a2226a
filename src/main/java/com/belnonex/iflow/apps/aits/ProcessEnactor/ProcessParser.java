package com.belnonex.iflow.apps.aits.ProcessEnactor;

import com.belnonex.iflow.apps.aits.ScriptRunner;

/**
 * Runs a process data-set script (see ScriptRunner) against a new ProcessPluginImpl. "${server}"
 * and "${plan}" stand for the server host and the plan name given to doParse. When a process
 * instance id is set (a sub or chained process), that process is enacted right after logIn.
 */
class ProcessParser extends ScriptRunner {
	private long processInstanceId = 0;

	void setProcessInstanceId(long id) {
		processInstanceId = id;
	}

	void doParse(String dataSetFile, String server, String plan, String finalLogFile, String initFile) throws Exception {
		ProcessPluginImpl processPlugin = new ProcessPluginImpl();
		plugin = processPlugin;
		// The init file name is static in the plug-in: a sub-process enactor started without one
		// keeps the parent's.
		if (initFile != null) {
			processPlugin.setInitFileName(initFile);
		}
		processPlugin.setFinalLogFile(finalLogFile);
		processPlugin.setServerName(server);
		vars.setProperty("server", server == null ? "" : server);
		vars.setProperty("plan", plan == null ? "" : plan);
		run(dataSetFile);
	}

	protected void called(String command) {
		if (command.equals("logIn") && processInstanceId != 0) {
			((ProcessPluginImpl) plugin).setProcessToEnact(processInstanceId);
		}
	}
}
