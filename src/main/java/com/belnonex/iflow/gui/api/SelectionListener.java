package com.belnonex.iflow.gui.api;

import java.util.EventListener;

/**
 * Told before (may veto) and after the selection of a viewer changes.
 */
public interface SelectionListener extends EventListener {
	boolean selectionChanging(SelectionEvent event);
	void selectionChanged(SelectionEvent event);
}
