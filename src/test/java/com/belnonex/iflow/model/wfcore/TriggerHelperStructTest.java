/*
 * Converts a TriggerDefinitionStruct into a TriggerHelperStruct, which turns the struct's stored
 * scripts into the helper's hint, conditions, maps and actions. It then writes them back with
 * getTriggerDefinitionStruct and parses them again, expecting the same content. A script with an
 * unterminated string must be refused with an error code.
 */
package com.belnonex.iflow.model.wfcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.model.util.ModelException;

import org.junit.Test;

/**
 * A trigger's hint, conditions, maps and actions survive the trip through the struct's scripts.
 */
public class TriggerHelperStructTest {

	@Test
	public void triggerContentRoundTripsThroughTheScripts() throws Exception {
		TriggerDefinitionStruct tds = new TriggerDefinitionStruct();
		tds.id = 11;
		tds.processDefinitionId = 5;
		tds.activityDefinitionId = 6;
		tds.typeId = 1;
		tds.state = 2;
		tds.label = "onOrder";
		TriggerHelperStruct h = new TriggerHelperStruct(tds);
		// A fresh struct has no condition script, so the helper starts with no control conditions.
		assertEquals(1, h.paramCount);
		assertEquals(0, h.controlConditions.size());

		// The hint holds double quotes and a newline, so the round trip also tests how these are
		// escaped in the generated script.
		h.hint = "<event name=\"Order\">\n</event>";
		h.controlConditions.addElement("/Order/@type = 'new'");
		h.corrMap.put("orderId", "/Order/Id");
		h.dataMap.put("amount", "/Order/Amount");
		// actionParams and actionConditions are filled as parallel lists: "approve" pairs with
		// "amount < 100", and a null parameter pairs with "true".
		h.actionParams.addElement("approve");
		h.actionConditions.addElement("amount < 100");
		h.actionParams.addElement(null);
		h.actionConditions.addElement("true");
		h.planId = 8;

		TriggerHelperStruct back = new TriggerHelperStruct(h.getTriggerDefinitionStruct());
		assertEquals(11, back.getTriggerDefinitionStruct().id);
		assertEquals(8, back.planId);
		// nodeId comes from the struct's activityDefinitionId, 6, while planId keeps the 8 set on
		// the helper instead of the processDefinitionId of 5.
		assertEquals(6, back.nodeId);
		assertEquals(2, back.state);
		assertEquals("onOrder", back.label);
		assertEquals(h.hint, back.hint);
		assertEquals(h.controlConditions, back.controlConditions);
		assertEquals(h.corrMap, back.corrMap);
		assertEquals(h.dataMap, back.dataMap);
		assertEquals("approve", back.actionParams.elementAt(0));
		// The null parameter comes back as null, not as an empty or "null" string.
		assertNull(back.actionParams.elementAt(1));
		assertEquals(h.actionConditions, back.actionConditions);
	}

	@Test
	public void malformedCallInTheScriptIsRejected() {
		TriggerDefinitionStruct tds = new TriggerDefinitionStruct();
		// The string literal inside the call is never closed, so parsing the script fails while
		// the helper is being built.
		tds.conditions = "addControlCondition(\"unterminated);";
		try {
			new TriggerHelperStruct(tds);
			fail("malformed script accepted");
		} catch (ModelException e) {
			assertEquals(21033, e.getErrorCode());
		}
	}
}
