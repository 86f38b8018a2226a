package com.belnonex.iflow.apps.admin;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.server.dataobjects.FilterEnum;
import com.belnonex.iflow.common.ErrorMessage;

/**
 * Reads the admin lists (templates, processes, work items, archives) from the server through an
 * object list on the admin session. Each call opens the list, copies its objects and closes it.
 */
public class ListSpecHolder {

	private WFAdminSession m_wfas;

	public ListSpecHolder(WFAdminSession p_wfas) {
		m_wfas = p_wfas;
	}

	// Opens the list of the given filter (FilterEnum) and returns its objects, never null.
	private Object[] getList(int filter) throws ModelException {
		Log.println(2, "ListSpecHolder.getList: " + filter);
		WFObjectList wfol = WFObjectFactory.getWFObjectList(m_wfas);
		if (wfol == null) {
			throw new ModelException(ErrorMessage.INVALID_INPUT_PARAMETER, "No admin session");
		}
		wfol.openList(filter);
		Object[] list = null;
		try {
			list = wfol.getAllObjects();
		} finally {
			wfol.closeList();
		}
		return list == null ? new Object[0] : list;
	}

	public Object[] getAllProcessDefinitions() throws ModelException {
		return getList(FilterEnum._AllProcessDefinitions);
	}

	public Object[] getAllProcessInstances() throws ModelException {
		return getList(FilterEnum._AllProcesses);
	}

	public Object[] getAllActiveProcesses() throws ModelException {
		return getList(FilterEnum._AllActiveProcesses);
	}

	public Object[] getAllWorkItems() throws ModelException {
		return getList(FilterEnum._AllWorkItems);
	}

	public Object[] getAllArchivedPlans() throws ModelException {
		return getList(FilterEnum._AllArchivedProcessDefinitions);
	}

	public Object[] getAllArchivedProcesses() throws ModelException {
		return getList(FilterEnum._AllArchivedProcessInstances);
	}
}
