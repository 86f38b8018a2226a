package com.belnonex.iflow.model.event;

import java.util.EventListener;

/**
 * Receives the server notifications that pass an NtfxFilterer.
 */
public interface NtfxListener extends EventListener {
	public void receivedNtfx(NtfxEvent event);
}
