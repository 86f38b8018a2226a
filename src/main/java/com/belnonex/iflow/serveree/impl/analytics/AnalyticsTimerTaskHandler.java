package com.belnonex.iflow.serveree.impl.analytics;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.commonee.SystemEnvironment;
import com.belnonex.iflow.serveree.impl.metamodel.VMEvent;

import java.io.OutputStream;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Ships the analytics events (VMEvent, as XPDLogEvents XML) of the server to the analytics server
 * AnalyticsServerName:AnalyticsServerPort. The events are queued and sent by a timer; events
 * that could not be sent stay queued for the next run.
 */
public class AnalyticsTimerTaskHandler {
	private static DebugLog dLog = new DebugLog("AnalyticsTimerTaskHandler");

	/** How often the queued events are sent, in milliseconds. */
	private static final long PERIOD = 60000;

	private Vector pending = new Vector();
	private Timer timer = null;

	public AnalyticsTimerTaskHandler() {
	}

	/**
	 * Queues one event for the analytics server.
	 */
	public void addVMEvent(VMEvent evt) throws Exception {
		pending.addElement(evt.getXMLString());
	}

	public synchronized void startTimer() {
		if (timer != null)
			return;
		timer = new Timer("AnalyticsTimerTask", true);
		timer.schedule(new TimerTask() {
			public void run() {
				sendPending();
			}
		}, PERIOD, PERIOD);
	}

	/**
	 * Sends the queued events in one connection; returns how many were sent.
	 */
	public int sendPending() {
		String host = SystemEnvironment.vAnalyticsServerName;
		if (host == null || host.trim().length() == 0 || pending.isEmpty())
			return 0;
		int sent = 0;
		Socket s = null;
		try {
			s = new Socket(host.trim(), Integer.parseInt(SystemEnvironment.vAnalyticsServerPort.trim()));
			OutputStream out = s.getOutputStream();
			while (!pending.isEmpty()) {
				String xml = (String) pending.elementAt(0);
				out.write(xml.getBytes("UTF-8"));
				out.flush();
				pending.removeElementAt(0);
				sent++;
			}
		}
		catch (Exception e) {
			dLog.prn(DebugLog.ERR, "sendPending: " + e);
		}
		finally {
			try {
				if (s != null)
					s.close();
			}
			catch (Exception e) {
			}
		}
		return sent;
	}
}
