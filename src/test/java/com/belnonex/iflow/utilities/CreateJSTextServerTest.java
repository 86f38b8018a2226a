/*
 * Generates a JavaScript wrapper file for the nested Calc class with CreateJSTextServer, then runs
 * that file in Rhino. The test checks that each wrapper leaves out the leading process id
 * parameter, passes the scope's procId in its place, and turns a Java exception into a script
 * error.
 */
package com.belnonex.iflow.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belnonex.iflow.common.DebugLog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class CreateJSTextServerTest {

	/** A script API class: every method takes the process id first. */
	public static class Calc {
		public String add(long procId, String a, String b) {
			// The process id is put in front of the sum, so the script's result shows which id the
			// wrapper passed; a non-numeric argument throws NumberFormatException.
			return procId + ":" + (Integer.parseInt(a) + Integer.parseInt(b));
		}
	}

	@Test
	public void wrappersPassTheProcessIdAndRethrowJavaErrors() throws Exception {
		File out = File.createTempFile("calc", ".js");
		out.deleteOnExit();
		new CreateJSTextServer().createJSTextFile(new String[] {Calc.class.getName(), out.getPath()});
		String js = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		// Two parameters instead of Calc's three show that the process id is not a script
		// argument.
		assertTrue(js, js.contains("function add(param1, param2)"));

		Context cx = Context.enter();
		try {
			Scriptable scope = cx.initStandardObjects(null);
			// the generated code names the object after the simple class name
			ScriptableObject.putProperty(scope, "__CreateJSTextServerTest$CalcObj", Context.toObject(new Calc(), scope));
			// The debug log object and procId=42 are bound in the scope before the generated file
			// is evaluated, and evaluating it defines add there.
			ScriptableObject.putProperty(scope, "__DebugLogObj", Context.toObject(new DebugLog("test"), scope));
			ScriptableObject.putProperty(scope, "procId", Context.toObject(Long.valueOf(42), scope));
			cx.evaluateString(scope, js, out.getName(), 1, null);
			assertEquals("42:5", Context.toString(cx.evaluateString(scope, "add('2', '3')", "call", 1, null)));
			try {
				cx.evaluateString(scope, "add('x', '3')", "call", 1, null);
				fail();
			} catch (JavaScriptException e) {
				// Calc's NumberFormatException reaches the script as a JavaScriptException whose
				// text names it.
				assertTrue(e.toString(), e.toString().contains("NumberFormatException"));
			}
		} finally {
			// Context.exit pairs with the enter call on this thread and runs even if an assertion
			// fails.
			Context.exit();
		}
	}
}
