package com.belnonex.iflow.apps.aits.Dms;

import com.belnonex.iflow.apps.aits.ScriptRunner;

/**
 * Runs an admin script (see ScriptRunner) against a new WFAdminPlugInImpl; "${server}" stands for
 * the server host. The APIs that failed are appended to the error file at the end.
 */
public class WFAdminParser extends ScriptRunner {

	public static void runTest(String dataSetFile, String server, String errorFile, String initFile) throws Exception {
		WFAdminParser parser = new WFAdminParser();
		WFAdminPlugInImpl adminPlugin = new WFAdminPlugInImpl();
		parser.plugin = adminPlugin;
		adminPlugin.setInitFile(initFile);
		parser.vars.setProperty("server", server);
		try {
			parser.run(dataSetFile);
		} finally {
			adminPlugin.errorFileFormat(errorFile, dataSetFile);
		}
	}
}
