/*
 * Runs the client's notification path without a server. Notifications are serialized the way an
 * RMI callback receives them, handed to an NtfxAdapter, and queued. An NtfxDispatcher thread then
 * passes them to the NtfxFilterers registered in a shared Hashtable. Other tests call forward
 * directly to check a filterer's own rules on its own. A Recorder stands in for the listener and
 * records every NtfxEvent that gets through.
 */
package com.belnonex.iflow.model.wfcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belnonex.iflow.common.Queue;
import com.belnonex.iflow.model.event.NtfxEvent;
import com.belnonex.iflow.model.event.NtfxListener;
import com.belnonex.iflow.server.dataobjects.NotificationEvent;
import com.belnonex.iflow.server.impl.notificationimpl.AINotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationInfo;
import com.belnonex.iflow.server.impl.notificationimpl.PINotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.WINotificationData;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/**
 * The client's notification path without a server: what the RMI callback receives is queued,
 * dispatched to the filterers, and only matching notifications reach the listeners as NtfxEvents.
 */
public class NtfxFiltererTest {

	/** A session of user alice whose filterers are kept by the test instead of the server proxy. */
	private static WFSessionImpl session() {
		// The no-op saveNtfx stops a filterer from being registered through the server. The fixed
		// user name is what the work-item filterer compares assignees against.
		return new WFSessionImpl() {
			public void saveNtfx(String key, NtfxFilterer ntfx) {
			}

			public String getUserName() {
				return "alice";
			}
		};
	}

	private static class Recorder implements NtfxListener {
		final Vector events = new Vector();

		/**
		 * The method is synchronized with await, so notifyAll wakes a waiting test thread as soon
		 * as an event arrives.
		 */
		public synchronized void receivedNtfx(NtfxEvent event) {
			events.addElement(event);
			notifyAll();
		}

		synchronized NtfxEvent await(int count) throws InterruptedException {
			// Waits at most about five seconds, in slices of 100 ms. If nothing arrives,
			// lastElement on the empty Vector throws NoSuchElementException, so the test fails
			// instead of hanging.
			long end = System.currentTimeMillis() + 5000;
			while (events.size() < count && System.currentTimeMillis() < end)
				wait(100);
			return (NtfxEvent) events.lastElement();
		}
	}

	private static WINotificationData workItem(String responsible, long wiId) {
		WINotificationData wi = new WINotificationData();
		// The event class set here is the object type the resulting NtfxEvent must report, 4 in
		// the first test.
		wi.eventClass = 4;
		wi.eventType = 0;
		wi.workItemId = wiId;
		wi.responsible = responsible;
		wi.activityInstanceId = 7;
		wi.processInstanceId = 42;
		wi.activityLabel = "Approve";
		wi.processInstanceLabel = "Order 42";
		wi.processDefinitionLabel = "Order";
		wi.templateIdentifier = "T1";
		wi.workItemState = 5;
		wi.priority = 8;
		return wi;
	}

	/**
	 * Wraps the Java-serialized bytes in a NotificationEvent, the form the adapter's push method
	 * takes.
	 */
	private static NotificationEvent serialized(NotificationData nd) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(nd);
		out.close();
		NotificationEvent ne = new NotificationEvent();
		ne.data = bytes.toByteArray();
		return ne;
	}

	@Test
	public void pushedWorkItemNotificationsReachOnlyTheAssigneesList() throws Exception {
		// The key "alice7" is the same one used to register the filterer in the table the
		// dispatcher reads.
		NtfxFilterer myWorkItems = new NtfxFilterer(7, session(), "alice7");
		Recorder listener = new Recorder();
		myWorkItems.addNtfxListener(listener);
		Hashtable filterers = new Hashtable();
		filterers.put("alice7", myWorkItems);
		Queue queue = new Queue();
		NtfxDispatcher dispatcher = new NtfxDispatcher(queue, 0, filterers);
		// As a daemon, the dispatcher thread cannot keep the JVM alive if stopThread fails to end
		// it.
		dispatcher.setDaemon(true);
		dispatcher.start();
		NtfxAdapter adapter = new NtfxAdapter(queue);
		try {
			// Bob's item is pushed first. If it were let through wrongly, it would be the first
			// event recorded.
			adapter.push(serialized(workItem("bob", 100)));
			adapter.push(serialized(workItem("alice", 101)));
			NtfxEvent e = listener.await(1);
			// The pause gives a wrongly delivered event time to arrive, so the size check below
			// really proves that only one got through.
			Thread.sleep(200);
			assertEquals(1, listener.events.size());
			assertEquals(101, e.getObjectId());
			assertEquals(0, e.getType());
			assertEquals(4, e.getObjectType());
			assertEquals("alice", e.getObjectAssignee());
			assertEquals("Approve", e.getObjectName());
			assertEquals(42, e.getProcessId());
			assertEquals(7, e.getNodeInstanceId());
			assertEquals("Order 42", e.getProcessInstanceName());
			assertEquals("Order", e.getPlanName());
			assertEquals("T1", e.getPlanIdentifier());
			assertEquals(5, e.getObjectState());
			assertEquals(8, e.getPriority());
		} finally {
			// The order is: stop the dispatcher, release the queue, and force-unexport the
			// adapter. An adapter left exported would keep RMI's runtime threads running after the
			// test.
			dispatcher.stopThread();
			queue.shutdown();
			UnicastRemoteObject.unexportObject(adapter, true);
		}
	}

	@Test
	public void processFiltererPassesItsOwnNotificationsOnlyAndDropsOldOnes() throws Exception {
		NtfxFilterer oneProcess = new NtfxFilterer(42L, session(), "pi42");
		Recorder listener = new Recorder();
		oneProcess.addNtfxListener(listener);

		AINotificationData ai = new AINotificationData();
		ai.eventClass = 3;
		ai.eventType = 5;
		ai.processInstanceId = 42;
		ai.activityInstanceId = 9;
		ai.activityInstanceState = 2;
		PINotificationData other = new PINotificationData();
		other.procInstId = 43;
		other.receivedTime = System.currentTimeMillis();
		// The notification for process 43 carries a current time but is still dropped, because it
		// belongs to another process.
		oneProcess.forward(other);
		// A receive time of 0 makes this notification count as old, so it is dropped even though
		// it belongs to process 42.
		ai.receivedTime = 0;
		oneProcess.forward(ai);
		assertEquals(0, listener.events.size());

		// A batch carries its receive time first and the notifications as NotificationInfos.
		NotificationInfo info = new NotificationInfo();
		info.data = ai;
		Vector batch = new Vector();
		batch.addElement(Long.valueOf(System.currentTimeMillis()));
		batch.addElement(info);
		// The same ai, still with a receive time of 0, now passes because it comes inside a
		// timestamped batch. The positive timestamp asserted below is therefore not ai's own zero.
		oneProcess.forward(batch);
		assertEquals(1, listener.events.size());
		NtfxEvent e = (NtfxEvent) listener.events.elementAt(0);
		assertEquals(3, e.getObjectType());
		assertEquals(9, e.getObjectId());
		assertEquals(2, e.getObjectState());
		assertEquals(42, e.getProcessId());
		assertTrue(e.getObjectTimeStamp() > 0);
	}

	@Test
	public void plainFiltererPassesABatchWithoutTimestampToItsListener() throws Exception {
		// A filterer built with no arguments passes the work item on without any assignee or
		// process check.
		NtfxFilterer all = new NtfxFilterer();
		Recorder listener = new Recorder();
		all.addNtfxListener(listener);
		NotificationInfo info = new NotificationInfo();
		info.data = workItem("alice", 101);
		Vector batch = new Vector();
		// The batch has no leading Long time, only the NotificationInfo, and it is still
		// delivered.
		batch.addElement(info);
		all.forward(batch);
		assertEquals(1, listener.events.size());
		assertEquals(101, ((NtfxEvent) listener.events.elementAt(0)).getObjectId());
	}
}
