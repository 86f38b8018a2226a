package com.belnonex.iflow.server.impl.memorymgmt;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.impl.definitionsimpl.TWFProcessDefinitionImpl;
import com.belnonex.iflow.server.impl.serverimpl.TWFElement;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Loads, caches and releases the workflow elements (process definitions) the clients work on.
 * Each element is loaded from the database once and shared; the controller remembers which
 * client contexts use it, and the memory monitor drops elements that nobody uses and nobody
 * edits when more than ElementsInMemory are held.
 */
public class LifeCycleController
{
	private static DebugLog dLog = new DebugLog("LifeCycleController");

	private ServerEnvServices svcs;

	/** Elements by id. */
	private Hashtable elements = new Hashtable();

	/** For each element id, the contexts using it (a Hashtable used as a set). */
	private Hashtable users = new Hashtable();

	private Thread monitor = null;

	public LifeCycleController(ServerEnvServices svcs)
	{
		this.svcs = svcs;
	}

	/**
	 * Returns the element of the given type and id, loading it when it is not held yet.
	 */
	public TWFElement getTWFElement(TWFElementTypeEnum type, long id, String context) throws ServerOperationFailed
	{
		if (type.value() == TWFElementTypeEnum._ProcessInstanceElement)
			return com.belnonex.iflow.server.impl.instancesimpl.TWFProcessInstanceImpl.find(svcs, id);
		if (type.value() != TWFElementTypeEnum._ProcessDefinitionElement)
		{
			// process instances are the enactment engine's elements
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.RETRIEVE_PROCESS_FROM_LCC_FAILED);
			dLog.prn(DebugLog.ERR, "getTWFElement(" + type + ", " + id + "): " + sof + " (no process instance support)");
			throw sof;
		}
		Long key = Long.valueOf(id);
		TWFElement elem;
		synchronized (this)
		{
			elem = (TWFElement) elements.get(key);
			if (elem != null)
				use(key, context);
		}
		if (elem == null)
		{
			TWFProcessDefinitionImpl pd = TWFProcessDefinitionImpl.load(svcs, id);
			if (pd == null)
			{
				ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.RETRIEVE_TEMPLATE_FROM_LCC_FAILED);
				dLog.prn(DebugLog.ERR, "getTWFElement: no process definition " + id);
				throw sof;
			}
			synchronized (this)
			{
				elem = (TWFElement) elements.get(key);
				if (elem == null)
				{
					elements.put(key, pd);
					elem = pd;
				}
				use(key, context);
			}
		}
		return elem;
	}

	/**
	 * Holds an element that was just created.
	 */
	public synchronized void addTWFElement(TWFElement elem)
	{
		elements.put(Long.valueOf(elem.getTWFElementId()), elem);
	}

	/**
	 * The context no longer uses the element.
	 */
	public synchronized void releaseTWFElement(long id, String context)
	{
		Hashtable ctxs = (Hashtable) users.get(Long.valueOf(id));
		if (ctxs != null && context != null)
			ctxs.remove(context);
	}

	/**
	 * Drops the element (it was deleted or must be read again from the database).
	 */
	public synchronized void removeTWFElement(TWFElementTypeEnum type, long id)
	{
		elements.remove(Long.valueOf(id));
		users.remove(Long.valueOf(id));
	}

	/**
	 * The client of the context logged out: its uses end and its edit locks are released.
	 */
	public synchronized void releaseUserAgentResources(String context)
	{
		if (context == null)
			return;
		Enumeration e = users.elements();
		while (e.hasMoreElements())
			((Hashtable) e.nextElement()).remove(context);
		e = elements.elements();
		while (e.hasMoreElements())
		{
			Object elem = e.nextElement();
			if (elem instanceof TWFProcessDefinitionImpl)
				((TWFProcessDefinitionImpl) elem).releaseLockOf(context);
		}
	}

	/**
	 * Number of elements held.
	 */
	public synchronized int size()
	{
		return elements.size();
	}

	/**
	 * Starts the thread that keeps the number of held elements within ElementsInMemory, checking
	 * every ServerMemoryMonitoringFrequency seconds.
	 */
	public synchronized void startMemoryMonitor()
	{
		if (monitor != null)
			return;
		final int seconds = SystemEnvironment.vTWFServerMemoryMonitoringFrequency > 0 ? SystemEnvironment.vTWFServerMemoryMonitoringFrequency : 60;
		monitor = new Thread("LifeCycleController memory monitor")
		{
			public void run()
			{
				while (true)
				{
					try
					{
						Thread.sleep(seconds * 1000L);
					}
					catch (InterruptedException ie)
					{
						return;
					}
					trim(BaseSystemEnvironment.vElementsInMemory);
				}
			}
		};
		monitor.setDaemon(true);
		monitor.start();
	}

	/**
	 * Drops unused, unlocked elements while more than max are held (max 0 or less: no limit).
	 * Returns the number dropped.
	 */
	public synchronized int trim(int max)
	{
		if (max <= 0 || elements.size() <= max)
			return 0;
		Vector drop = new Vector();
		Enumeration keys = elements.keys();
		while (keys.hasMoreElements() && elements.size() - drop.size() > max)
		{
			Long key = (Long) keys.nextElement();
			Hashtable ctxs = (Hashtable) users.get(key);
			Object elem = elements.get(key);
			boolean locked = elem instanceof TWFProcessDefinitionImpl && ((TWFProcessDefinitionImpl) elem).getEditContext() != null;
			if ((ctxs == null || ctxs.isEmpty()) && !locked)
				drop.addElement(key);
		}
		for (int i = 0; i < drop.size(); i++)
		{
			elements.remove(drop.elementAt(i));
			users.remove(drop.elementAt(i));
		}
		if (DebugLog.TRACE_INF && drop.size() > 0)
			dLog.prn("trim: dropped " + drop.size() + " elements");
		return drop.size();
	}

	private synchronized void use(Long key, String context)
	{
		if (context == null)
			return;
		Hashtable ctxs = (Hashtable) users.get(key);
		if (ctxs == null)
		{
			ctxs = new Hashtable();
			users.put(key, ctxs);
		}
		ctxs.put(context, context);
	}
}
