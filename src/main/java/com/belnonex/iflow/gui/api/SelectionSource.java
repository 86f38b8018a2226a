package com.belnonex.iflow.gui.api;

/**
 * A viewer whose selection can be read; it is the source of SelectionEvents.
 */
public interface SelectionSource {
	Object[] getSelection();
}
