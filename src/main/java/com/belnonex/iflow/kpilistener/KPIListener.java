/*
 * Polls a KPI processor on a daemon thread. listenToKPIs reads the polling interval in seconds
 * from a properties file and stores it with the processor; only the first call starts the thread,
 * and later calls just replace the stored interval and processor. run sleeps for the interval,
 * then asks the processor to check thresholds, logging and swallowing any exception so one failed
 * check does not end the polling.
 */
package com.belnonex.iflow.kpilistener;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.server.intf.KPIProcessorIntf;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Watches the KPI thresholds: every PollingInterval seconds (from the properties file named by
 * KPIListenerConfigFile, default 60) it asks the KPI processor to compare the KPI values with
 * their thresholds.
 */
public class KPIListener implements Runnable
{
	private static DebugLog dLog = new DebugLog("KPIListener");

	private KPIProcessorIntf processor;
	private long intervalMillis = 60000;
	private Thread thread = null;

	public KPIListener()
	{
	}

	public synchronized void listenToKPIs(String configFile, KPIProcessorIntf processor) throws IOException
	{
		Properties p = new Properties();
		InputStream in = new FileInputStream(configFile);
		try
		{
			p.load(in);
		}
		finally
		{
			in.close();
		}
		// A missing key gives 60 and surrounding spaces are trimmed; text that is not a number
		// throws NumberFormatException.
		int seconds = Integer.parseInt(p.getProperty("PollingInterval", "60").trim());
		if (seconds <= 0)
			throw new IOException(configFile + ": PollingInterval must be positive");
		// The 1000L keeps the product long, so 90 seconds gives 90000 milliseconds.
		this.intervalMillis = seconds * 1000L;
		this.processor = processor;
		if (thread == null)
		{
			thread = new Thread(this, "KPIListener");
			// As a daemon, the thread does not keep the JVM running on its own.
			thread.setDaemon(true);
			thread.start();
		}
	}

	public void run()
	{
		while (true)
		{
			try
			{
				Thread.sleep(intervalMillis);
			}
			catch (InterruptedException ie)
			{
				// An interrupt during the sleep is the only way the loop ends.
				return;
			}
			try
			{
				processor.processThresholdEvent();
			}
			catch (Exception e)
			{
				dLog.prn(DebugLog.ERR, "processThresholdEvent: " + e);
			}
		}
	}
}
