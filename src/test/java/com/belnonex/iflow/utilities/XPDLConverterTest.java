/*
 * Builds a small process definition by hand and checks two conversions of it: to SVG through
 * SVGGenerator, and to XPDL and back through XPDLConverter. The plan has three activities in a
 * row, Start, Approve and Exit, joined by two arrows, plus one dataset element. The round trip can
 * then compare labels, roles, positions and arrow ends after reading has given new ids.
 */
package com.belnonex.iflow.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.model.wfcore.ProcessDefinitionProxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import org.junit.Test;

public class XPDLConverterTest {

	/**
	 * Every activity built here sits on the row y 40. Only x differs: 20, 150 and 280 in plan().
	 */
	private static ActivityDefinitionStruct activity(long id, String label, long type, String role, int x) {
		ActivityDefinitionStruct a = new ActivityDefinitionStruct();
		a.activityDefinitionId = id;
		a.label = label;
		a.activityTypeId = type;
		a.role = role;
		a.posX = (short) x;
		a.posY = 40;
		return a;
	}

	private static ArrowDefinitionStruct arrow(long id, String label, long from, long to) {
		ArrowDefinitionStruct a = new ArrowDefinitionStruct();
		a.arrowDefinitionId = id;
		a.label = label;
		a.srcActivityDefinitionId = from;
		a.targetActivityDefinitionId = to;
		return a;
	}

	/**
	 * Ids 2, 3 and 5 are activities and 4 and 6 are arrows. Arrow go runs from 2 to 3 and done
	 * from 3 to 5. The dataset element amount has type 4 and the text value 10.
	 */
	private static ProcessDefinitionStruct plan() {
		ProcessDefinitionStruct pds = new ProcessDefinitionStruct();
		pds.processDefinitionId = 1;
		pds.label = "OrderPlan";
		pds.description = "Orders";
		pds.majorVersion = 1;
		DataSetDefinitionElementStruct amount = new DataSetDefinitionElementStruct();
		amount.name = "amount";
		amount.type = 4;
		amount.value = "10";
		pds.dataset.elements = new DataSetDefinitionElementStruct[] {amount};
		pds.activityDefinitions = new ActivityDefinitionStruct[] {activity(2, "Start", 0, "", 20),
				activity(3, "Approve", 1, "manager", 150), activity(5, "Exit", 2, "", 280)};
		pds.arrowDefinitions = new ArrowDefinitionStruct[] {arrow(4, "go", 2, 3), arrow(6, "done", 3, 5)};
		return pds;
	}

	@Test
	public void planToSvg() throws Exception {
		String svg = new SVGGenerator(plan()).getSVG();
		assertTrue(svg, svg.startsWith("<?xml ") && svg.contains("?><svg"));
		assertTrue(svg, svg.contains(">Approve</text>"));
		// Each arrow is drawn with the Triangle marker at its end.
		assertTrue(svg, svg.contains("marker-end=\"url(#Triangle)\""));
	}

	@Test
	public void planToXpdlAndBack() throws Exception {
		ProcessDefinitionStruct pds = plan();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new XPDLConverter().convertToXPDL(pds, new Vector(), "localhost", out);
		String xpdl = out.toString("UTF-8");
		// The WorkflowProcess element keeps the plan's id 1 and its label as Id and Name.
		assertTrue(xpdl, xpdl.contains("<WorkflowProcess AccessLevel=\"PUBLIC\" Id=\"1\" Name=\"OrderPlan\">"));

		// read back with new ids from a plan proxy that is not yet on a server
		ProcessDefinitionStruct back = new XPDLConverter().convertFromXPDL(new ByteArrayInputStream(out.toByteArray()),
				ProcessDefinitionProxy.makeBrandNew());
		assertEquals("OrderPlan", back.label);
		assertEquals("Orders", back.description);
		assertEquals("amount", back.dataset.elements[0].name);
		assertEquals("10", back.dataset.elements[0].value);
		assertEquals(3, back.activityDefinitions.length);
		// Activities and arrows come back in the order they were written, so index 1 is Approve
		// and arrow index 1 is done.
		ActivityDefinitionStruct approve = back.activityDefinitions[1];
		assertEquals("Approve", approve.label);
		assertEquals(1, approve.activityTypeId);
		assertEquals("manager", approve.role);
		assertEquals(150, approve.posX);
		assertEquals(2, back.arrowDefinitions.length);
		ArrowDefinitionStruct done = back.arrowDefinitions[1];
		assertEquals("done", done.label);
		// Reading gives new ids, so the arrow ends are compared with the ids of the read
		// activities, not with 3 and 5.
		assertEquals(approve.activityDefinitionId, done.srcActivityDefinitionId);
		assertEquals(back.activityDefinitions[2].activityDefinitionId, done.targetActivityDefinitionId);
	}
}
