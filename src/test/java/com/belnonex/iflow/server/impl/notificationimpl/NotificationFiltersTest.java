/*
 * Checks the notification filter classes, each of which decides from fields of a notification data
 * object whether that data passes. It also checks the byte form of sequence notification data,
 * which is Java serialization while the static proactive switch is on. With the switch off, the
 * byte form is a fixed default array.
 */
package com.belnonex.iflow.server.impl.notificationimpl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

import org.junit.Test;

public class NotificationFiltersTest {

	/**
	 * The template and label values are the ones matched by the TINFE, PDLNFE and PILNFE cases
	 * below.
	 */
	private static WINotificationData wi(String responsible, long piId) {
		WINotificationData d = new WINotificationData();
		d.responsible = responsible;
		d.processInstanceId = piId;
		d.templateIdentifier = "T1";
		d.processDefinitionLabel = "Plan";
		d.processInstanceLabel = "Case 7";
		return d;
	}

	private static PDNotificationData pd(String owner, int state) {
		PDNotificationData d = new PDNotificationData();
		d.procDefOwner = owner;
		d.procDefState = state;
		return d;
	}

	@Test
	public void workItemAndInstanceFiltersDecideFromTheirFields() {
		PINotificationData pi = new PINotificationData();
		pi.procInstId = 7;
		AINotificationData ai = new AINotificationData();
		ai.processInstanceId = 8;
		assertTrue(new OnePIAINFE(7).evaluate(pi));
		// The same instance-id filter accepts work item data whose processInstanceId is 7.
		assertTrue(new OnePIAINFE(7).evaluate(wi("ann", 7)));
		assertFalse(new OnePIAINFE(7).evaluate(ai));
		assertTrue(new AllPINFE().evaluate(pi));
		assertFalse(new AllPINFE().evaluate(ai));
		assertTrue(new AllWINFE().evaluate(wi("ann", 1)));
		assertTrue(new OwnerWINFE("ann").evaluate(wi("ann", 1)));
		assertFalse(new OwnerWINFE("bob").evaluate(wi("ann", 1)));
		// An owner filter rejects data that is not work item data, even though the instance
		// filters above accept several data types.
		assertFalse(new OwnerWINFE("ann").evaluate(pi));
		assertTrue(new TINFE("T1").evaluate(wi("ann", 1)));
		assertFalse(new PDLNFE("Other").evaluate(wi("ann", 1)));
		assertTrue(new PILNFE("Case 7").evaluate(wi("ann", 1)));
	}

	@Test
	public void definitionFiltersFollowTheListQueries() {
		// all definitions: published ones, and the user's own drafts
		assertTrue(new AllPDNFE("ann").evaluate(pd("bob", 1)));
		// Owner "ANN" passes for user "ann" in state 0, so the owner comparison ignores case.
		assertTrue(new AllPDNFE("ann").evaluate(pd("ANN", 0)));
		// State 0 is accepted only for the user's own definition, while state 1 passes for any
		// owner.
		assertFalse(new AllPDNFE("ann").evaluate(pd("bob", 0)));
		// own definitions that are not private (2), obsoleted (3) or deleted (4)
		assertTrue(new OwnerPDNFE("ann").evaluate(pd("ann", 0)));
		assertFalse(new OwnerPDNFE("ann").evaluate(pd("ann", 3)));
		// own inactive definitions: neither draft nor published
		assertTrue(new OwnerIPDNFE("ann").evaluate(pd("ann", 2)));
		assertFalse(new OwnerIPDNFE("ann").evaluate(pd("ann", 1)));
	}

	@Test
	public void sequenceNotificationTravelsAsBytesUnlessNotificationIsOff() throws Exception {
		SQNotificationData sq = new SQNotificationData();
		sq.eventClass = 5;
		sq.procDefId = 42;
		sq.sequenceId = 3;
		// The result is readable by a plain ObjectInputStream, so the data object itself is
		// serialized.
		byte[] bytes = SQNotificationData.convertToByteArray(sq);
		SQNotificationData back = (SQNotificationData) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
		assertEquals(42, back.procDefId);
		assertEquals(3, back.sequenceId);
		assertEquals(5, back.eventClass);
		// The flag is static and shared, so the finally block restores it for the other tests.
		NotificationData.proactiveNotificationOn = false;
		try {
			// When notification is off, the default bytes are returned in place of the serialized
			// object.
			assertArrayEquals(NotificationData.defaultNotificationBytes, SQNotificationData.convertToByteArray(sq));
		} finally {
			NotificationData.proactiveNotificationOn = true;
		}
	}
}
