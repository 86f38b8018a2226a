/*
 * Checks that SVGRender.extendedAttributes stops with a NumberFormatException on a swim lane whose
 * width is not a number, and that the lane's text has not been written to the output by then.
 */
package com.belnonex.iflow.svg;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

public class SVGRenderTest {

	/** A lane width that is not a number fails before the lane's text reaches the page. */
	@Test
	public void nonNumericLaneSizeIsNotWritten() throws Exception {
		// The parser turns the escaped width into the text <full>, so any raw copy of it would
		// show up in the output.
		String xml = "<ExtendedAttributes><ExtendedAttribute Name=\"SWIM_LANES\"><SWIM_LANES>"
				+ "<SWIM_LANE Name=\"Sales\"><Width>&lt;full&gt;</Width></SWIM_LANE></SWIM_LANES></ExtendedAttribute></ExtendedAttributes>";
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		StringWriter out = new StringWriter();
		try {
			SVGRender.extendedAttributes(out, doc);
			fail(out.toString());
		} catch (NumberFormatException e) {
			assertFalse(out.toString(), out.toString().contains("<full>"));
		}
	}
}
