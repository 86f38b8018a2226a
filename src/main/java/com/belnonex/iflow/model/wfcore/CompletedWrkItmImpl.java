package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.WFSession;

import java.util.Hashtable;

/**
 * A completed work item, as the lists of completed work items (filters 13 and 22) return it.
 * It is filled from the list row like any listed work item; the list marks it completed (state
 * -1) with setState, and the server refuses any further action on it.
 */
public class CompletedWrkItmImpl extends WorkItemImpl {

	CompletedWrkItmImpl(Hashtable values, WFSession wfSession)
			throws WFServerException, WFInternalException,
			ModelInternalException {
		super(values, wfSession);
	}
}
