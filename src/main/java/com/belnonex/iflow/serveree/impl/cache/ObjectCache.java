package com.belnonex.iflow.serveree.impl.cache;

import com.belnonex.iflow.serveree.impl.analytics.AnalyticsTimerTaskHandler;

/**
 * Objects of the server that live as long as it does.
 */
public class ObjectCache {

	private static AnalyticsTimerTaskHandler analyticsTimerTask = null;

	private ObjectCache() {
	}

	public static synchronized void setAnalyticsTimerTask(AnalyticsTimerTaskHandler ath) {
		analyticsTimerTask = ath;
	}

	public static synchronized AnalyticsTimerTaskHandler getAnalyticsTimerTask() {
		return analyticsTimerTask;
	}
}
