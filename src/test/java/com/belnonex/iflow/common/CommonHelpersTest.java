package com.belnonex.iflow.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belnonex.iflow.utilities.TextEncrypter;

import java.util.Enumeration;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CommonHelpersTest {

	@Test
	public void domRoundTripKeepsTextAndEscapesSpecialCharacters() throws Exception {
		Document doc = DOMUtils.createDocument("Root");
		Element root = doc.getDocumentElement();
		DOMUtils.createChildElement(doc, root, "Script", "if (a < b && c > \"d\") x = 'y';");
		DOMUtils.createChildElement(doc, root, "Empty");
		String xml = DOMUtils.convertDomToString(doc);
		assertFalse(xml.startsWith("<?xml"));
		assertTrue(xml.contains("&lt;") && xml.contains("&amp;&amp;"));

		Element back = DOMUtils.convertStringToDom(xml);
		assertEquals("if (a < b && c > \"d\") x = 'y';", DOMUtils.textValueOf(back, "Script", false));
		assertEquals("", DOMUtils.textValueOf(back, "Empty", true));
		assertNull(DOMUtils.textValueOf(back, "Missing", true));
		Enumeration children = DOMUtils.getChildElements(back);
		assertEquals("Script", ((Element) children.nextElement()).getTagName());
		assertEquals(1, DOMUtils.findNodes(back, "Empty").getLength());

		String s = "<a href=\"x\">O'Neil & Co</a>";
		assertEquals("&lt;a href=&quot;x&quot;&gt;O&apos;Neil &amp; Co&lt;/a&gt;", DOMUtils.xmlEscape(s));
		assertEquals(s, DOMUtils.xmlUnEscape(DOMUtils.xmlEscape(s)));
		assertEquals("A&B &bogus; \u00e9", DOMUtils.xmlUnEscape("&#65;&amp;B &bogus; &#xe9;"));
	}

	@Test
	public void javaScriptLiteralsRoundTrip() {
		String text = "1\"2\\3\n4\r5\t6\f7\b8";
		String literal = "\"1\\\"2\\\\3\\n4\\r5\\t6\\f7\\b8\"";
		assertEquals(literal, JSConversions.quote4JS(text));
		assertEquals(text, JSConversions.unquote4JS(literal));
		assertEquals("it's \u00e9", JSConversions.unquote4JS("'it\\'s \\u00e9'"));
	}

	@Test
	public void idRangeHandsOutEachReservedIdOnce() {
		ObjectIDRange range = new ObjectIDRange();
		assertFalse(range.hasMore());
		range.fill(500, 20);
		assertEquals(500, range.consume());
		assertEquals(501, range.consume(10));
		assertEquals(9, range.numLeft());
		ObjectIDRange copy = new ObjectIDRange();
		copy.set(range);
		assertEquals(511, copy.consume(9));
		assertFalse(copy.hasMore());
		assertEquals(520, copy.idRangeEnd);
		try {
			copy.consume();
			fail("a used-up range must not hand out ids beyond its end");
		} catch (IllegalStateException expected) {
		}
		assertEquals(511, range.nextId);
	}

	@Test
	public void encryptedSettingsDecryptAndPlainOnesAreKept() throws Exception {
		if (BaseSystemEnvironment.debugLog == null) {
			BaseSystemEnvironment.debugLog = new DebugLog("CommonHelpersTest"); // normally set when the config is read
		}
		TextEncrypter te = new TextEncrypter("DESede", "a key of the configuration file");
		String enc = te.encrypt("s3cret pass\u00e9");
		assertEquals("s3cret pass\u00e9", te.decrypt(enc));
		assertEquals("s3cret pass\u00e9", BaseSystemEnvironment.decrptText(te, " " + enc + " ", "SMTPPassword"));
		// a value that was never encrypted stays as written
		assertEquals("postgres", BaseSystemEnvironment.decrptText(te, "postgres", "DBALoginPassword"));
		// another key does not give back the text
		String other = BaseSystemEnvironment.decrptText(new TextEncrypter("DESede", "another key, not the same"), enc, "x");
		assertFalse("s3cret pass\u00e9".equals(other));
		TextEncrypter des = new TextEncrypter("DES");
		assertEquals("token", des.decrypt(des.encrypt("token")));
	}
}
