package com.belnonex.iflow.server.impl.globalnotification;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.Queue;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;

/**
 * Global (e-mail) notification: queued messages are sent through the e-mail adapter by
 * TWFServerGlobalNotificationDispatcherThreads dispatcher threads.
 */
public class GNAgent
{
	private static DebugLog dLog = new DebugLog("GNAgent");

	private ServerEnvServices svcs;
	private Queue messages = new Queue();
	private Thread[] dispatchers = null;

	public GNAgent(ServerEnvServices svcs)
	{
		this.svcs = svcs;
	}

	/**
	 * Queues a message for sending.
	 */
	public void send(EmailMessage msg)
	{
		messages.append(msg);
	}

	public synchronized void startGNDispatcherThreads()
	{
		if (dispatchers != null)
			return;
		int n = Math.max(1, SystemEnvironment.vTWFServerGlobalNotificationDispatcherThreads);
		dispatchers = new Thread[n];
		for (int i = 0; i < n; i++)
		{
			dispatchers[i] = new Thread("GNAgent dispatcher " + i)
			{
				public void run()
				{
					while (true)
					{
						EmailMessage msg = (EmailMessage) messages.remove();
						if (msg == null)
							return;
						deliver(msg);
					}
				}
			};
			dispatchers[i].setDaemon(true);
			dispatchers[i].start();
		}
	}

	/**
	 * Hands one message to the e-mail adapter; returns false (and logs) when it cannot.
	 */
	public boolean deliver(EmailMessage msg)
	{
		if (svcs.smtpEmailAdapter == null)
		{
			dLog.prn(0, "deliver: no e-mail adapter, message dropped: " + msg.subject);
			return false;
		}
		try
		{
			svcs.smtpEmailAdapter.sendEmail(msg);
			return true;
		}
		catch (Exception e)
		{
			dLog.prn(0, "deliver(" + msg.subject + "): " + e);
			return false;
		}
	}
}
