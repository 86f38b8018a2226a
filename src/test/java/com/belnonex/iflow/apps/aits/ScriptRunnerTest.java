/*
 * Runs ScriptRunner over scripts written to temporary files, using a Plugin whose public methods
 * the script lines name, with each argument separated by a pipe. The first check covers ${...}
 * substitution from vars, skipped comment and blank lines, and conversion to int, boolean, null
 * and Vector. The second covers how a run ends.
 */
package com.belnonex.iflow.apps.aits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import org.junit.Test;

public class ScriptRunnerTest {
	public static class Plugin {
		/**
		 * Each call adds one entry ending in ";", so a single string comparison checks both the
		 * order of calls and the converted values.
		 */
		public StringBuffer calls = new StringBuffer();

		public void logIn(String host, String user, String pwd) {
			calls.append("logIn " + host + " " + user + " " + pwd + ";");
		}

		public void addNode(String name, int x, boolean flag, Vector forms) {
			calls.append("addNode " + name + " " + x + " " + flag + " " + forms + ";");
		}

		public void abort() throws Exception {
			throw new Exception("fatal");
		}
	}

	private void runScript(ScriptRunner runner, String text) throws Exception {
		File f = File.createTempFile("aits", ".script");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		runner.run(f.getPath());
	}

	@Test
	public void callsPluginWithConvertedArguments() throws Exception {
		ScriptRunner runner = new ScriptRunner();
		Plugin p = new Plugin();
		runner.plugin = p;
		runner.vars.setProperty("server", "localhost");
		runScript(runner, "# comment\n\nlogIn | ${server} | alice | null\naddNode | Start | 50 | true | a, b\n");
		assertEquals("logIn localhost alice null;addNode Start 50 true [a, b];", p.calls.toString());
	}

	@Test
	public void failingCallOrUnknownCommandEndsScript() throws Exception {
		ScriptRunner runner = new ScriptRunner();
		Plugin p = new Plugin();
		runner.plugin = p;
		try {
			runScript(runner, "abort\nlogIn | h | u | p\n");
			fail();
		} catch (Exception e) {
			assertEquals("fatal", e.getMessage());
		}
		try {
			runScript(runner, "addNode | Start | x | true | a\n");
			fail();
		} catch (Exception e) {
			assertEquals("No command addNode taking 4 arguments", e.getMessage());
		}
		// Nothing was recorded: abort threw before logIn could run, and the addNode line, with "x"
		// where an int goes, was refused before any call.
		assertEquals("", p.calls.toString());
	}
}
