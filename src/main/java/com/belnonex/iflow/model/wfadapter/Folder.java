package com.belnonex.iflow.model.wfadapter;

import com.belnonex.iflow.model.util.ModelInternalException;

/**
 * A folder in the document store.
 */
public interface Folder extends DMSObject {
	public DMSObject[] getContents() throws ModelInternalException;
}
