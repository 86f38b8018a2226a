/*
 * Runs periodic housekeeping on a daemon java.util.Timer: startTimer schedules this task once at a
 * fixed period, and each run asks svcs.lc to trim to BaseSystemEnvironment.vElementsInMemory, then
 * logs the dropped count and svcs.fe's queued event count when info tracing is on.
 */
package com.belnonex.iflow.server.impl.timerfactoryimpl;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The server's housekeeping timer: every ServerGarbageCollectionFrequency seconds it drops the
 * workflow elements no client uses beyond ElementsInMemory and logs the event backlog.
 */
public class EnactmentTimerTask extends TimerTask
{
	private static DebugLog dLog = new DebugLog("EnactmentTimerTask");

	private ServerEnvServices svcs;
	private Timer timer = null;

	public EnactmentTimerTask(ServerEnvServices svcs)
	{
		this.svcs = svcs;
	}

	public synchronized void startTimer()
	{
		if (timer != null)
			return;
		// The frequency is in seconds, so 60 gives 60000 ms, while zero or a negative value falls
		// back to 300 s (300000 ms).
		long period = 1000L * (SystemEnvironment.vTWFServerGarbageCollectionFrequency > 0 ? SystemEnvironment.vTWFServerGarbageCollectionFrequency : 300);
		timer = new Timer("EnactmentTimerTask", true);
		timer.schedule(this, period, period);
	}

	public void run()
	{
		try
		{
			int dropped = svcs.lc.trim(BaseSystemEnvironment.vElementsInMemory);
			if (DebugLog.TRACE_INF)
				dLog.prn("housekeeping: dropped " + dropped + " elements, " + svcs.fe.getQueuedCount() + " events queued");
		}
		catch (Exception e)
		{
			// Catching here keeps the Timer thread alive, because an exception escaping run would
			// cancel the whole Timer.
			dLog.prn(DebugLog.ERR, "run: " + e);
		}
	}
}
