/*
 * Each value is kept exactly as set, with no checks. The getters return null, or 0 for the mask,
 * until the matching setter is called. Setting one value never touches the others.
 */
package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.gui.trigger.EventBrowser;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFSession;

/**
 * Plain holder of the expression builder's inputs.
 */
public class ExprBuilderDataStoreImpl implements ExprBuilderDataStore {
	private Plan plan;
	private ProcessInstance pi;
	private WFSession session;
	private DocRepository docRepos;
	/**
	 * This is a bit mask; UDA (1) from ExprBuilderConstants leaves the UDA variables out.
	 */
	private int disableMask;
	private EventBrowser eventBrowser;

	public Plan getPlan() { return plan; }
	public void setPlan(Plan plan) { this.plan = plan; }
	public ProcessInstance getProcessInstance() { return pi; }
	public void setProcessInstance(ProcessInstance pi) { this.pi = pi; }
	public WFSession getSession() { return session; }
	public void setSession(WFSession session) { this.session = session; }
	public DocRepository getDocRepos() { return docRepos; }
	public void setDocRepos(DocRepository docRepos) { this.docRepos = docRepos; }
	public int getDisableMask() { return disableMask; }
	public void setDisableMask(int mask) { disableMask = mask; }
	public EventBrowser getEventBrowser() { return eventBrowser; }
	public void setEventBrowser(EventBrowser browser) { eventBrowser = browser; }
}
