package com.belnonex.iflow.apps.aits;

import com.belnonex.iflow.apps.aits.Dms.WFAdminParser;
import com.belnonex.iflow.apps.aits.PlanConstructor.PlanParser;
import com.belnonex.iflow.apps.aits.ProcessEnactor.ProcessEnactorDriver;

import java.io.FileInputStream;
import java.util.Properties;

/**
 * Runs one AITS tool: TestAITS Plan|Process|Admin [test.conf]. The configuration file gives
 * "servername", "DataSetFile" (the script), "ErrorFile" and "InitFile" (Version and Build).
 */
public class TestAITS {

	public static void main(String[] args) {
		if (args.length < 1) {
			System.out.println("usage: TestAITS Plan|Process|Admin [test.conf]");
			return;
		}
		try {
			Properties conf = new Properties();
			FileInputStream in = new FileInputStream(args.length > 1 ? args[1] : "test.conf");
			conf.load(in);
			in.close();
			String server = conf.getProperty("servername");
			String dataSet = conf.getProperty("DataSetFile");
			String errorFile = conf.getProperty("ErrorFile");
			String initFile = conf.getProperty("InitFile");
			if (args[0].equalsIgnoreCase("Plan")) {
				PlanParser.runTest(dataSet, server, errorFile, initFile);
			} else if (args[0].equalsIgnoreCase("Process")) {
				ProcessEnactorDriver.runTest(dataSet, server, errorFile, initFile, false);
			} else if (args[0].equalsIgnoreCase("Admin")) {
				WFAdminParser.runTest(dataSet, server, errorFile, initFile);
			} else {
				System.out.println("Unknown tool " + args[0]);
			}
		} catch (Exception e) {
			System.out.println("EXECUTION of TestAITS ABORTED: " + e);
		}
		// The client API leaves non-daemon threads (notification dispatch) running.
		System.exit(0);
	}
}
