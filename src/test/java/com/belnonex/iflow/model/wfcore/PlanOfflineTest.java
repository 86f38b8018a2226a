/*
 * Edits a new plan in memory, exports it to XPDL, and reads it back into a second plan. Both plans
 * get a session from session() and must call startEdit before any change. Other tests check that
 * refused node, trigger and timer-action types leave nothing behind. They also check that the
 * model builds the concrete sub-types callers cast to.
 */
package com.belnonex.iflow.model.wfcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belnonex.iflow.common.DataAttributes;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.ActivityNode;
import com.belnonex.iflow.model.workflow.EscalateAction;
import com.belnonex.iflow.model.workflow.ExitNode;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ScriptAction;
import com.belnonex.iflow.model.workflow.SendMailAction;
import com.belnonex.iflow.model.workflow.StartNode;
import com.belnonex.iflow.model.workflow.TimerDef;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * Client-side plan work that needs no server: a brand-new plan is edited, exported to XPDL and
 * read back; the nodes and timer actions the model creates are of the sub-types callers cast to.
 */
public class PlanOfflineTest {

	/** Supplies only what a plan asks its session for offline: the server name and the user. */
	private static WFSessionImpl session() {
		return new WFSessionImpl() {
			// Every server option asked for returns the same name, whatever the option is.
			public String getServerOption(String name) {
				return "testFlow";
			}

			public String getUserName() {
				return "alice";
			}
		};
	}

	private static Node named(Plan plan, String name) {
		Node[] nodes = plan.getNodes();
		for (int i = 0; i < nodes.length; i++)
			if (nodes[i].getName().equals(name))
				return nodes[i];
		// fail throws an AssertionError, so the return after it only satisfies the compiler.
		fail("no node " + name);
		return null;
	}

	@Test
	public void planBuiltOfflineRoundTripsThroughXpdlWithTypedNodes() throws Exception {
		PlanImpl plan = new PlanImpl();
		plan.setWFSession(session());
		plan.startEdit();
		plan.setName("Order");
		// The types map to classes as asserted below: 0 gives a StartNode, 2 an ActivityNode, and
		// 1 an ExitNode.
		Node start = plan.addNode("Start", 0);
		Node approve = plan.addNode("Approve", 2);
		Node end = plan.addNode("End", 1);
		plan.addArrow("toApprove", start, approve);
		plan.addArrow("done", approve, end);
		// a form path outside the server root is given back as stored, separators and all
		approve.addForm("order", "C:\\forms\\order.xml");
		assertTrue(start instanceof StartNode);
		assertTrue(approve instanceof ActivityNode);
		assertTrue(end instanceof ExitNode);
		try {
			plan.addNode("Bad", 3);
			fail("node type 3 accepted");
		} catch (ModelException e) {
			// The count stays at three, which shows that a refused type leaves no half-added node
			// in the plan.
			assertEquals(3, plan.getNodes().length);
		}

		ByteArrayOutputStream xpdl = new ByteArrayOutputStream();
		plan.convertToXPDL(xpdl);
		PlanImpl copy = new PlanImpl();
		copy.setWFSession(session());
		// The copy needs its own session and edit mode before the XPDL can be loaded into it.
		copy.startEdit();
		copy.convertFromXPDL(new ByteArrayInputStream(xpdl.toByteArray()));

		assertEquals("Order", copy.getName());
		assertEquals(3, copy.getNodes().length);
		// Two arrows come back, so the connections survive the export as well as the nodes.
		assertEquals(2, copy.getArrows().length);
		assertTrue(named(copy, "Start") instanceof StartNode);
		assertTrue(named(copy, "Approve") instanceof ActivityNode);
		assertEquals("C:\\forms\\order.xml", named(copy, "Approve").getForm("order").getPath());
		assertTrue(named(copy, "End") instanceof ExitNode);
	}

	@Test
	public void triggerOfAnUnknownTypeIsRefusedWithoutBreakingTheNode() throws Exception {
		PlanImpl plan = new PlanImpl();
		plan.setWFSession(session());
		plan.startEdit();
		Node choice = plan.addNode("Choose", 2);
		try {
			// Trigger type 2 is refused. The single trigger counted below shows that the refusal
			// added nothing.
			choice.addTrigger("later", 2);
			fail("trigger type 2 accepted");
		} catch (ModelException e) {
		}
		choice.addTrigger("decision", 1);
		assertEquals(1, choice.getTriggers().length);
	}

	@Test
	public void timerActionsAreCreatedAsTheirSubTypes() throws Exception {
		TimerDef td = new TimerDefImpl();
		assertTrue(td.addTimerAction(1) instanceof SendMailAction);
		assertTrue(td.addTimerAction(2) instanceof ScriptAction);
		assertTrue(td.addTimerAction(3) instanceof EscalateAction);
		// Types 5 and 6 give implementation classes, while 1 to 3 give the model interfaces. That
		// makes five actions, and type 4 is refused in between.
		assertTrue(td.addTimerAction(5) instanceof ExecuteJavaActionSetImpl);
		assertTrue(td.addTimerAction(6) instanceof CompleteTimerActionImpl);
		assertEquals(5, td.getTimerActions().length);
		try {
			td.addTimerAction(4);
			fail("action type 4 accepted");
		} catch (ModelException e) {
			// Only the error code is checked for the refused type.
			assertEquals(18601, e.getErrorCode());
		}
	}

	/** A plain data item marked read-only and then not again is no longer read-only to the server. */
	@Test
	public void dataItemMarkedReadOnlyThenNotKeepsNoReadOnlyFlag() throws Exception {
		PlanImpl plan = new PlanImpl();
		plan.setWFSession(session());
		plan.startEdit();
		// The cast relies on addDataItemRef returning the implementation class, which gives access
		// to markAsReadOnly.
		DataItemRefImpl note = (DataItemRefImpl) plan.addDataItemRef("note", "STRING", "none");
		note.markAsReadOnly(true);
		note.markAsReadOnly(false);
		// The read-only flag is read from the attribute value the server would receive, not from
		// an accessor on the item.
		assertFalse(DataAttributes.isReadOnly(note.getAttribute()));
	}
}
