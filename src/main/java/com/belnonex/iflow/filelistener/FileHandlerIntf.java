package com.belnonex.iflow.filelistener;

import com.belnonex.iflow.model.workflow.TriggerResult;

/**
 * Receives the event files a FileListener picks up in the server (the trigger handler), and
 * event XML handed over directly.
 */
public interface FileHandlerIntf {

	/** Handles the event file at the given path. */
	public TriggerResult processFile(String xmlFileName);

	/** Handles an event given as XML text. */
	public TriggerResult processEventXml(String eventXml);
}
