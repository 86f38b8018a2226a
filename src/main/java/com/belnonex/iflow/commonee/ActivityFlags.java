package com.belnonex.iflow.commonee;

/**
 * The bits of ActivityInstanceStruct.flags: what the definition of an activity instance holds,
 * set when the instance is created so that the engine reads the definition only when needed.
 */
public final class ActivityFlags {

	public static final long BODY_SCRIPT = 0x01;
	public static final long BODY_JACTION = 0x02;
	public static final long ROLE_SCRIPT = 0x04;
	public static final long ROLE_JACTION = 0x08;
	public static final long VALID_ROLE = 0x10;
	public static final long TIMERS = 0x20;
	public static final long EPILOG_SCRIPT = 0x40;
	public static final long EPILOG_JACTION = 0x80;

	private ActivityFlags() {
	}

	public static boolean hasBodyScript(long flags) {
		return (flags & BODY_SCRIPT) != 0;
	}

	public static boolean hasBodyJAction(long flags) {
		return (flags & BODY_JACTION) != 0;
	}

	public static boolean hasRoleScript(long flags) {
		return (flags & ROLE_SCRIPT) != 0;
	}

	public static boolean hasRoleJAction(long flags) {
		return (flags & ROLE_JACTION) != 0;
	}

	public static boolean hasValidRole(long flags) {
		return (flags & VALID_ROLE) != 0;
	}

	public static boolean hasTimers(long flags) {
		return (flags & TIMERS) != 0;
	}

	public static boolean hasEpilogScript(long flags) {
		return (flags & EPILOG_SCRIPT) != 0;
	}

	public static boolean hasEpilogJAction(long flags) {
		return (flags & EPILOG_JACTION) != 0;
	}
}
