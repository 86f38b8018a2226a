package com.belnonex.iflow.apps.aits.PlanConstructor;

import com.belnonex.iflow.apps.aits.ScriptRunner;

/**
 * Runs a plan script (see ScriptRunner) against a new PlanPluginImpl; "${server}" stands for the
 * server host.
 */
public class PlanParser extends ScriptRunner {

	public static void runTest(String dataSetFile, String server, String errorFile, String initFile) throws Exception {
		PlanParser parser = new PlanParser();
		PlanPluginImpl planPlugin = new PlanPluginImpl();
		parser.plugin = planPlugin;
		planPlugin.setInitFileName(initFile);
		planPlugin.setErrFileName(errorFile);
		parser.vars.setProperty("server", server);
		parser.run(dataSetFile);
	}
}
