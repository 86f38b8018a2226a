package com.belnonex.iflowqa.testframe;

// This is a class that allows a polling thread to sleep for
// up to thirty seconds, checking for success at a 100 ms rate
// 
// It throws an exception if it exceeds the time alloted.
//
// Usage is:
//
//    try {
//    	SafeSleep ss = new SafeSleep("waiting for process to start");
//
//	while ( !somePredicateIsTrue ) {
//		try {
//			ss.nap();
//		} catch (java.lang.Exception e) {
//			... handle times out
//		}
//	}
//    } catch ( Exception e ) {
//	... some other exception - e.g. outOfMemory....
//    }
// 
public class SafeSleep {
	String msg;
	// timeout value in ms ...
	long timeout;
	int period;

	final int napPeriod = 100;

	public SafeSleep() {
		this(30, null);
	}

	public SafeSleep(String message) {
		this(30, message);
	}

	/**
	 * The deadline is fixed here, so time spent between naps also counts. seconds*1000 is computed
	 * in int, so more than 2147483 seconds overflows before widening.
	 */
	public SafeSleep(int seconds, String message) {
		msg = message;
		period = seconds;
		timeout = System.currentTimeMillis() + (long) (seconds * 1000);
	}

	// return true if currentTime > timeout value;
	private boolean exceeded() {
		if (System.currentTimeMillis() > timeout) {
			return true;
		}
		return false;
	}

	/**
	 * The deadline is checked before sleeping, so the last nap can end up to 100 ms past it, and
	 * the next call throws. A null message appears as "null".
	 */
	public void nap() throws Exception {
		if (exceeded()) {
			throw new Exception(period + " second wait timed out: " + msg);
		}
		Thread.sleep(napPeriod);
	}

}
