package com.belnonex.iflow.server.impl.notificationimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.intf.NotificationAgent;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The server's notification manager. Observers register for one notification class: Any receives
 * the notifications of every business object class, SequenceId only the sequence number
 * notifications, and any other class only its own. Each pushed notification is posted to the
 * notification engine together with the observers it concerns.
 */
public class NotificationAgentImpl implements NotificationAgent, java.io.Serializable
{
	private transient DebugLog dLog = new DebugLog("NotificationAgentImpl");

	private transient NotificationEngineIntf ne;

	/**
	 * Registered observers by observer id.
	 */
	private Hashtable observers = new Hashtable();

	private long nextObserverId = 0;

	public NotificationAgentImpl(NotificationEngineIntf ne)
	{
		this.ne = ne;
	}

	public synchronized void register(NotificationObserverInfo observerInfo) throws ServerOperationFailed
	{
		if (observerInfo == null)
			throw new ServerOperationFailed(ErrorMessage.NO_FURTHER_NOTIFICATIONS_WILL_BE_SENT);
		observerInfo.observerId = ++nextObserverId;
		if (observerInfo.eventClass == null)
			observerInfo.eventClass = NotificationClassEnum.Any;
		try
		{
			if (observerInfo.corbaObserver != null)
				observerInfo.corbaObserver.setObserverId(observerInfo.observerId);
		}
		catch (Exception e)
		{
			if (DebugLog.TRACE_INF) dLog.prn("register: setObserverId " + e);
		}
		observers.put(Long.valueOf(observerInfo.observerId), observerInfo);
		if (DebugLog.TRACE_INF) dLog.prn("register: observer " + observerInfo.observerId + " for " + observerInfo.eventClass);
	}

	public synchronized void unregister(long observerId) throws ServerOperationFailed
	{
		if (observers.remove(Long.valueOf(observerId)) == null && DebugLog.TRACE_INF)
			dLog.prn("unregister: unknown observer " + observerId);
	}

	public void push(NotificationInfo notificationInfo) throws ServerOperationFailed
	{
		if (notificationInfo == null || notificationInfo.data == null)
			return;
		NotificationEventObject neo = new NotificationEventObject();
		neo.notificationInfo = notificationInfo;
		int eventClass = notificationInfo.data.eventClass;
		synchronized (this)
		{
			Enumeration e = observers.elements();
			while (e.hasMoreElements())
			{
				NotificationObserverInfo oi = (NotificationObserverInfo) e.nextElement();
				if (concerns(oi.eventClass.value(), eventClass))
					neo.observerList.addElement(oi);
			}
		}
		if (neo.observerList.isEmpty())
			return;
		ne.postNotification(neo);
	}

	/**
	 * Whether an observer of the given class receives a notification of the given class.
	 */
	static boolean concerns(int observerClass, int eventClass)
	{
		if (observerClass == eventClass)
			return true;
		return observerClass == NotificationClassEnum._Any && eventClass != NotificationClassEnum._SequenceId;
	}
}
