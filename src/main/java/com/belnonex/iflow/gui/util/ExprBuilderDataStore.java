package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.gui.trigger.EventBrowser;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFSession;

/**
 * What the expression builder works on: the plan or process instance whose UDAs it offers,
 * the session and repository it reads function definitions through, an event browser for
 * trigger expressions, and a mask of the parts to leave out.
 */
public interface ExprBuilderDataStore {
	Plan getPlan();
	void setPlan(Plan plan);
	ProcessInstance getProcessInstance();
	void setProcessInstance(ProcessInstance pi);
	WFSession getSession();
	void setSession(WFSession session);
	DocRepository getDocRepos();
	void setDocRepos(DocRepository docRepos);
	int getDisableMask();
	void setDisableMask(int mask);
	EventBrowser getEventBrowser();
	void setEventBrowser(EventBrowser browser);
}
