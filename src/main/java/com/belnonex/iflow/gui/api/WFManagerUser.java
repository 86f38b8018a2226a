package com.belnonex.iflow.gui.api;

import com.belnonex.iflow.model.workflow.WFSession;

/**
 * A component that needs the session of the host application.
 */
public interface WFManagerUser {
	void setWFManager(WFSession session);
}
