/*
 * Declares what the host asks of the graph view of a plan or a process instance. The host opens it
 * with the WFApp and hands it a session, a plan and the process instances to show. startEdit,
 * commitEdit and cancelEdit change the plan, and each can fail with the model's or the server's
 * exceptions. Selection is read through SelectionSource and reported to SelectionListeners.
 */
package com.belnonex.iflow.gui.api;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFSession;

/**
 * The graph view of a plan or a process instance.
 */
public interface GraphicalView extends SelectionSource {
	void open(WFApp app);
	void close();
	void setPlan(Plan plan);
	void openProcessInstance(ProcessInstance pi);
	void closeProcessInstance(ProcessInstance pi);
	void startEdit() throws WFInternalException, WFServerException, ModelInternalException;
	void cancelEdit() throws WFInternalException, WFServerException, ModelException;
	void commitEdit() throws WFInternalException, WFServerException, ModelInternalException;
	/**
	 * This is the only selection call that declares a ModelException.
	 */
	void setSelectedNodeState(int state) throws ModelException;
	void setSelection(Object[] selection);
	void setWFSession(WFSession wfs);
	void addSelectionListener(SelectionListener l);
	void removeSelectionListener(SelectionListener l);
}
