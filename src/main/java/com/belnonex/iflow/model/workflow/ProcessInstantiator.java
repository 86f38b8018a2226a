/*
 * Collects the settings of a process before it exists: getDataItem and hasDataItem look up the
 * data items to fill, the setters record name, title, description, parent URI and values, and
 * startNewProcess returns the started ProcessInstance.
 */
package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;

import java.util.Properties;

/**
 * Prepares the name, title, description and data item values of a new process and starts it.
 */
public interface ProcessInstantiator {
	public DataItem getDataItem(String name);

	public boolean hasDataItem(String dataItemName);

	/**
	 * Values arrive as Properties name-value pairs.
	 */
	public void setDataItemValues(Properties nvlist) throws WFInternalException, WFServerException, ModelInternalException;

	public void setDescription(String description);

	public void setName(String name);

	public void setParentProcessURI(String parentProcessURI) throws ModelException;

	public void setTitle(String title);

	public ProcessInstance startNewProcess() throws WFServerException, WFInternalException, ModelInternalException;
}
