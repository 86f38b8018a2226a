package com.belnonex.iflow.server.impl.wfengine;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.Queue;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.impl.metamodel.ProcessType;
import com.belnonex.iflow.server.impl.metamodel.TWFEvent;

import java.util.Hashtable;

/**
 * The server's event queue: posted events are taken by TWFServerDispatcherThreads dispatcher
 * threads, in the order posted, and handed to the handler of their process type.
 */
public class FlowEngine
{
	private static DebugLog dLog = new DebugLog("FlowEngine");

	private ServerEnvServices svcs;
	private Queue eventQueue = new Queue();
	private Hashtable processTypes = new Hashtable();
	private Thread[] dispatchers = null;

	/** Number of events handed to a handler, failed or not. */
	private long dispatched = 0;

	public FlowEngine(ServerEnvServices svcs)
	{
		this.svcs = svcs;
	}

	/**
	 * Starts the dispatcher threads.
	 */
	public synchronized void start()
	{
		if (dispatchers != null)
			return;
		int n = Math.max(1, SystemEnvironment.vTWFServerDispatcherThreads);
		dispatchers = new Thread[n];
		for (int i = 0; i < n; i++)
		{
			dispatchers[i] = new Thread("FlowEngine dispatcher " + i)
			{
				public void run()
				{
					while (true)
					{
						Object evt = eventQueue.remove();
						if (evt == null)
							return;
						dispatch((TWFEvent) evt);
					}
				}
			};
			dispatchers[i].setDaemon(true);
			dispatchers[i].start();
		}
		if (DebugLog.TRACE_INF) dLog.prn("start: " + n + " dispatcher threads");
	}

	public void postEvent(TWFEvent evt)
	{
		if (DebugLog.TRACE_INF) dLog.prn("postEvent(" + evt.eventType + ", pi=" + evt.processInstanceId + ")");
		eventQueue.append(evt);
	}

	/**
	 * The handler of the given process type (0 is the regular process).
	 */
	public synchronized ProcessType getProcessTypeObject(int processTypeId)
	{
		Integer key = Integer.valueOf(processTypeId);
		ProcessType pt = (ProcessType) processTypes.get(key);
		if (pt == null)
		{
			pt = new com.belnonex.iflow.server.impl.metamodel.RegularProcess(svcs, processTypeId);
			processTypes.put(key, pt);
		}
		return pt;
	}

	public synchronized long getDispatchedCount()
	{
		return dispatched;
	}

	public int getQueuedCount()
	{
		return eventQueue.size();
	}

	private void dispatch(TWFEvent evt)
	{
		try
		{
			getProcessTypeObject(0).handleEvent(evt);
		}
		catch (Exception e)
		{
			dLog.prn(DebugLog.ERR, "dispatch(" + evt.eventType + ", pi=" + evt.processInstanceId + "): " + e);
		}
		finally
		{
			synchronized (this)
			{
				dispatched++;
			}
		}
	}
}
