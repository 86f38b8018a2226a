package com.belnonex.iflow.server.impl.timerfactoryimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.impl.DbConnectionImpl;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.server.dataobjects.EventHandledTypeEnum;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.impl.metamodel.TWFEvent;
import com.belnonex.iflow.server.impl.metamodel.WFElement;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the pending timed events of the server; its thread posts each event to the flow engine
 * when its time has come and drops it from the pending ones.
 */
public class TimerEngine
{
	private static DebugLog dLog = new DebugLog("TimerEngine");

	/** How often the timer thread looks for due events, in milliseconds. */
	private static final long TICK = 1000;

	private ServerEnvServices svcs;

	/** Pending timed events by timer instance id. */
	private Hashtable timedEvents = new Hashtable();

	private Thread timerThread = null;

	public TimerEngine(ServerEnvServices svcs)
	{
		this.svcs = svcs;
	}

	public void addTimedEvent(TimedEvent te)
	{
		timedEvents.put(Long.valueOf(te.timerInstanceId), te);
	}

	public TimedEvent removeTimedEvent(long timerInstanceId)
	{
		return (TimedEvent) timedEvents.remove(Long.valueOf(timerInstanceId));
	}

	/**
	 * The pending timed events (TimedEvent).
	 */
	public Enumeration getAllTimedEvents()
	{
		return ((Hashtable) timedEvents.clone()).elements();
	}

	/**
	 * Sets again the timers the database still holds as pending, as the server's recovery does
	 * at start; returns how many.
	 */
	public int loadPendingTimers() throws Exception
	{
		DbConnection c = ServerEnvServices.dbAdapter.getConnection();
		try
		{
			TimerInstanceStruct[] tis = ((DbConnectionImpl) c).getTimerInstanceByState(new int[] {EventHandledTypeEnum._New}, 0);
			for (int i = 0; tis != null && i < tis.length; i++)
			{
				TimedEvent te = new TimedEvent();
				te.timerInstanceId = tis[i].timerInstanceId;
				te.timerDefinitionId = tis[i].timerDefinitionId;
				te.timerTypeId = tis[i].timerTypeId;
				te.processInstanceId = tis[i].processInstanceId;
				te.producerType = tis[i].producerType;
				te.producerId = tis[i].producerId;
				te.consumerType = tis[i].consumerType;
				te.consumerId = tis[i].consumerId;
				te.eventCode = tis[i].eventCode;
				te.eventType = tis[i].eventType;
				te.eventData = tis[i].eventData;
				te.responsible = tis[i].responsible;
				te.timestamp = tis[i].timestamp;
				te.realTimeInMillis = tis[i].realTimeInMillis;
				te.deltaTimeInMillis = tis[i].deltaTimeInMillis;
				te.isHandled = tis[i].isHandled;
				te.dbObj = tis[i];
				addTimedEvent(te);
			}
			return tis == null ? 0 : tis.length;
		}
		finally
		{
			svcs.releaseConnectionLogErrors(c);
		}
	}

	public synchronized void startTimerThread()
	{
		if (timerThread != null)
			return;
		timerThread = new Thread("TimerEngine")
		{
			public void run()
			{
				while (true)
				{
					try
					{
						Thread.sleep(TICK);
					}
					catch (InterruptedException ie)
					{
						return;
					}
					fireDue(System.currentTimeMillis());
				}
			}
		};
		timerThread.setDaemon(true);
		timerThread.start();
	}

	/**
	 * Posts the events due at the given time to the flow engine; returns how many.
	 */
	public int fireDue(long now)
	{
		Vector due = new Vector();
		synchronized (timedEvents)
		{
			Enumeration e = timedEvents.elements();
			while (e.hasMoreElements())
			{
				TimedEvent te = (TimedEvent) e.nextElement();
				if (te.isHandled == EventHandledTypeEnum._New && te.realTimeInMillis <= now)
					due.addElement(te);
			}
			for (int i = 0; i < due.size(); i++)
				timedEvents.remove(Long.valueOf(((TimedEvent) due.elementAt(i)).timerInstanceId));
		}
		for (int i = 0; i < due.size(); i++)
		{
			TimedEvent te = (TimedEvent) due.elementAt(i);
			TWFEvent evt = new TWFEvent();
			evt.historyId = te.timerInstanceId;
			evt.eventType = WFElement.TIMER_EVENT_TYPE;
			evt.eventCode = te.eventCode;
			evt.eventData = te.eventData;
			evt.timeStamp = now;
			evt.responsible = te.responsible;
			evt.producerType = te.producerType;
			evt.producerId = te.producerId;
			evt.consumerType = te.consumerType;
			evt.consumerId = te.consumerId;
			evt.processInstanceId = te.processInstanceId;
			if (DebugLog.TRACE_INF) dLog.prn("fire timer " + te.timerInstanceId + " of pi " + te.processInstanceId);
			svcs.fe.postEvent(evt);
		}
		return due.size();
	}
}
