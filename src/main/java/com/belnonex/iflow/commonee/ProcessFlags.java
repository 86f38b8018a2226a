package com.belnonex.iflow.commonee;

/**
 * The bits of ProcessInstanceStruct.flags: what the definition of a process instance holds,
 * set when the instance is created.
 */
public final class ProcessFlags {

	public static final long INIT_SCRIPT = 0x01;
	public static final long INIT_JACTION = 0x02;
	public static final long TIMERS = 0x04;

	private ProcessFlags() {
	}

	public static boolean hasInitScript(long flags) {
		return (flags & INIT_SCRIPT) != 0;
	}

	public static boolean hasInitJAction(long flags) {
		return (flags & INIT_JACTION) != 0;
	}

	public static boolean hasTimers(long flags) {
		return (flags & TIMERS) != 0;
	}
}
