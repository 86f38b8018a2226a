package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;

import java.util.Properties;

/**
 * An object whose data items can be read and, in edit mode, changed: the common part of work
 * items. startEdit locks the object for this session; commitEdit stores the changes and
 * cancelEdit drops them.
 */
public interface DataAccessor {
	public void startEdit() throws WFServerException, WFInternalException, ModelInternalException;

	public void commitEdit() throws WFServerException, WFInternalException;

	public void cancelEdit() throws WFServerException, WFInternalException;

	public boolean isLockedForEdit() throws WFServerException, WFInternalException;

	public DataItem getDataItem(String dataItemName);

	public String getDataItemType(String dataItemName) throws ModelInternalException;

	public String getDataItemValue(String dataItemName) throws ModelInternalException;

	public boolean hasDataItem(String dataItemName);

	public void setDataItemValues(Properties nvlist) throws WFInternalException, WFServerException, ModelInternalException;
}
