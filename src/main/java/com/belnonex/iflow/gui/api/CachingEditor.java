package com.belnonex.iflow.gui.api;

/**
 * An editor that keeps its changes until applyCachedChanges writes them to the model.
 */
public interface CachingEditor {
	void addCachingEditorListener(CachingEditorListener l);
	void removeCachingEditorListener(CachingEditorListener l);
	void applyCachedChanges();
}
