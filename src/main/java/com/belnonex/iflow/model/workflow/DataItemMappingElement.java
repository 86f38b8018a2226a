package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

/**
 * Maps a data item of a parent process to one of a child process, as input, output or both.
 */
public interface DataItemMappingElement {
	public boolean equals(DataItemMappingElement element) throws ModelException;

	public String getChildDataItemName() throws ModelException;

	public String getParentDataItemName() throws ModelException;

	public boolean isInput() throws ModelException;

	public boolean isOutput() throws ModelException;
}
