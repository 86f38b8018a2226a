package com.belnonex.iflow.gui.api;

import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;

/**
 * A scaled overview of the plan or process instance shown in the graph view.
 */
public interface ThumbnailView extends SelectionSource {
	void setPlan(Plan plan);
	void setSelection(Object[] selection);
	void openProcessInstance(ProcessInstance pi);
	void closeProcessInstance(ProcessInstance pi);
	void addSelectionListener(SelectionListener l);
	void removeSelectionListener(SelectionListener l);
}
