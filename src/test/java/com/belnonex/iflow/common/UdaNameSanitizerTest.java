package com.belnonex.iflow.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Hashtable;
import org.junit.Test;

public class UdaNameSanitizerTest {

	@Test
	public void namesThatSanitiseAlikeGetDistinctIdentifiers() {
		assertEquals("ab_1", UdaNameSanitizer.getSanitizedString("a-b _1!"));
		Hashtable forward = UdaNameSanitizer.getForwardLookup(new String[] {"a-b", "ab"});
		assertEquals("ab", forward.get("a-b"));
		assertNotEquals(forward.get("a-b"), forward.get("ab"));
		Hashtable reverse = UdaNameSanitizer.getReverseLookup(new String[] {"a-b", "ab"});
		assertEquals(2, reverse.size());
		assertEquals("a-b", reverse.get("ab"));
	}
}
