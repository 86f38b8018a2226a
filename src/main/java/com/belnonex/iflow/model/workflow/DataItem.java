package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;

/**
 * A named, typed data item value of a process instance or work item, with its analytic flags.
 */
public interface DataItem extends DataItemRef {
	public String getAggregates() throws ModelException;

	public String getCubeNames() throws ModelException;

	public boolean getDimension() throws ModelException;

	public boolean getMeasure() throws ModelException;

	public String getName();

	public String getType();

	public String getValue();

	public boolean isUdaTracking() throws ModelException;

	public boolean isWorkListUDA() throws ModelException;

	public void markAsReadOnly(boolean mark) throws ModelException;

	public void markAsWorkListUDA(boolean mark) throws ModelException;

	public void markUdaTracking(boolean mark) throws ModelException;

	public void setName(String name) throws ModelInternalException;

	public void setType(String type);

	public void setValue(String value);
}
