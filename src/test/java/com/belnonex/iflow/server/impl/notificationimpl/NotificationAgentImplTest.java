/*
 * Checks which registered observers receive a pushed notification, using an engine stub that
 * records each event instead of delivering it. Three observers are registered under the Any,
 * ProcessDefinition and SequenceId classes. The test then reads each event's observer list to see
 * how the agent chose recipients.
 */
package com.belnonex.iflow.server.impl.notificationimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;

import java.util.Vector;

import org.junit.Test;

/**
 * Which registered observers a pushed notification is posted to.
 */
public class NotificationAgentImplTest
{
	/**
	 * Shared by the stub engine and the test, so each assertion reads the event of the latest push
	 * from the end.
	 */
	private final Vector posted = new Vector();

	/**
	 * The engine only records posted events, and start does nothing, so no delivery takes place.
	 */
	private final NotificationEngineIntf engine = new NotificationEngineIntf()
	{
		public void postNotification(NotificationEventObject neo)
		{
			posted.addElement(neo);
		}

		public void start()
		{
		}
	};

	/**
	 * The observer id is not set here, and ids are compared only after register.
	 */
	private static NotificationObserverInfo observer(NotificationClassEnum eventClass)
	{
		NotificationObserverInfo oi = new NotificationObserverInfo();
		oi.observerType = 2;
		oi.eventClass = eventClass;
		return oi;
	}

	/**
	 * Every notification carries PDNotificationData, even for other classes, so routing can depend
	 * only on the eventClass number.
	 */
	private static NotificationInfo notification(int eventClass)
	{
		NotificationInfo ni = new NotificationInfo();
		ni.data = new PDNotificationData();
		ni.data.eventClass = eventClass;
		return ni;
	}

	@Test
	public void routesByNotificationClass() throws Exception
	{
		NotificationAgentImpl agent = new NotificationAgentImpl(engine);
		NotificationObserverInfo any = observer(NotificationClassEnum.Any);
		NotificationObserverInfo pd = observer(NotificationClassEnum.ProcessDefinition);
		NotificationObserverInfo sq = observer(NotificationClassEnum.SequenceId);
		agent.register(any);
		agent.register(pd);
		agent.register(sq);
		assertNotEquals(any.observerId, pd.observerId);

		agent.push(notification(NotificationClassEnum._ProcessDefinition));
		// Two recipients are the Any observer and the ProcessDefinition observer; the SequenceId
		// observer is left out.
		assertEquals(2, ((NotificationEventObject) posted.lastElement()).observerList.size());

		// sequence number notifications reach only their own observers
		agent.push(notification(NotificationClassEnum._SequenceId));
		Vector to = ((NotificationEventObject) posted.lastElement()).observerList;
		assertEquals(1, to.size());
		assertEquals(sq, to.elementAt(0));

		// nobody left for work items once Any is gone: nothing is posted
		agent.unregister(any.observerId);
		// The event count before the push is kept so that "nothing posted" can be checked as an
		// unchanged size.
		int before = posted.size();
		agent.push(notification(NotificationClassEnum._WorkItem));
		assertEquals(before, posted.size());
	}
}
