/*
 * Runs PlanParser.runTest on a script written to a temporary directory, with "localhost" as server
 * and no session. It then reads the error file that runTest wrote and looks for the scenario
 * header and a failed step.
 */
package com.belnonex.iflow.apps.aits.PlanConstructor;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

public class PlanParserTest {

	/**
	 * Closes the writer before returning, so the text is on disk when runTest opens the file.
	 */
	private File write(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	/** Without a session the plan is not in edit mode, so setName fails and is logged as failed. */
	@Test
	public void failedStepIsLoggedAsFailed() throws Exception {
		File dir = Files.createTempDirectory("aits").toFile();
		File init = write(dir, "init.properties", "Version=7.0\nBuild=1\n");
		File script = write(dir, "plan.script", "setInfo | Offline | no server | 0 | null\ninitPlan\nsetName | P1\n");
		File err = new File(dir, "errors.log");
		PlanParser.runTest(script.getPath(), "localhost", err.getPath(), init.getPath());
		String log = new String(Files.readAllBytes(err.toPath()));
		assertTrue(log, log.contains("*** Scenario: Offline"));
		assertTrue(log, log.contains("FAILED  Plan.setName()"));
	}
}
