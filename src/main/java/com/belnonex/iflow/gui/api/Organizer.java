package com.belnonex.iflow.gui.api;

import com.belnonex.iflow.model.util.ModelException;

/**
 * Lists of templates (1), processes (2) or work items (3) to pick from.
 */
public interface Organizer extends SelectionSource {
	void open();
	void close();
	void displayList(int list);
	void updateList() throws ModelException;
	void setSelection(Object[] selection);
	void addSelectionListener(SelectionListener l);
}
