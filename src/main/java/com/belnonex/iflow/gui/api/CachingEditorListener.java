package com.belnonex.iflow.gui.api;

/**
 * Told when a caching editor's value changed (1) or is unchanged again (2).
 */
public interface CachingEditorListener {
	void cachedValueChanged(int value);
}
