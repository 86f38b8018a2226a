package com.belnonex.iflow.common;

import java.io.Serializable;

/**
 * One activation or deactivation of an activity instance made while a process instance is edited:
 * the activity instance, the history event code of the change and the event type text.
 */
public class ActDeactStateStruct implements Serializable {

	public long actInstId;
	public int state;
	public String eventType;
}
