/*
 * Checks how a form template is split into operations and how values are escaped for HTML output.
 * Tag text is kept raw, so the test trims it. A malformed template must fail while the form is
 * being built.
 */
package com.belnonex.iflow.model.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

/**
 * Form templates are split into text and tag operations; values are written HTML-escaped.
 */
public class QuickFormTest {

	@Test
	public void templateIsParsedIntoOperations() throws Exception {
		QuickForm form = new QuickForm("f1",
				new StringReader("Total: {{Field amount}} <b>{{jsxml a + b}}</b>{{Other x}}"));
		// Six operations are expected: the text "Total: ", the Field tag, the text " <b>", the
		// jsxml tag, the text "</b>", and the unrecognised {{Other x}} tag. The last one gets the
		// same code as plain text.
		int[] codes = { 1, 2, 1, 12, 1, 1 };
		assertEquals(codes.length, form.opList.length);
		for (int i = 0; i < codes.length; i++)
			assertEquals("op " + i, codes[i], form.opList[i].opCode);
		assertEquals("amount", form.opList[1].paramValue.trim());
		assertEquals("a + b", form.opList[3].paramValue.trim());
		// An unknown tag keeps its braces, because it is carried through as literal text.
		assertEquals("{{Other x}}", form.opList[5].paramValue);

		StringWriter out = new StringWriter();
		// Every markup character is escaped, including the double quote, so the value can also sit
		// safely inside an attribute.
		QuickForm.writeHtml(out, "<a href=\"x\">&</a>");
		assertEquals("&lt;a href=&quot;x&quot;&gt;&amp;&lt;/a&gt;", out.toString());
	}

	@Test
	public void unclosedTagIsAnError() throws Exception {
		try {
			new QuickForm("f2", new StringReader("text {{Field amount"));
			fail("unclosed tag accepted");
		} catch (ModelException e) {
			// The check uses the error code, not the message, to tell this failure apart from
			// others.
			assertEquals(19508, e.getErrorCode());
		}
	}
}
