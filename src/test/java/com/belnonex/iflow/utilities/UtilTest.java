package com.belnonex.iflow.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnonex.iflow.model.util.StringOps;

import org.junit.Test;

public class UtilTest {

	@Test
	public void triggerIsActiveOnlyWhenEnabledAndThePlanAllowsIt() {
		assertTrue(Util.isTriggerActive(1, 0, 1));   // enabled start trigger, published plan
		assertFalse(Util.isTriggerActive(2, 0, 1));  // disabled
		assertFalse(Util.isTriggerActive(1, 0, 3));  // obsolete plan starts no processes
		assertTrue(Util.isTriggerActive(1, 1, 3));   // but its choice triggers still act
		assertFalse(Util.isTriggerActive(1, 1, 4));  // deleted plan
	}

	@Test
	public void ownerListsSplitJoinAndDeduplicate() {
		assertArrayEquals(new String[] { "ann", "bob" }, Util.convertToStringArray("ann, bob"));
		assertEquals(0, Util.convertToStringArray(null).length);
		assertEquals("ann,bob", Util.convertToCommaString(new String[] { "ann", "bob" }));
		assertEquals("bob,ann", StringOps.makeUnique(new String[] { "bob", "ann", "bob" }));
		assertEquals("Plan_ V1.xpdl", Util.validateFileName("Plan/ V1.xpdl"));
	}
}
