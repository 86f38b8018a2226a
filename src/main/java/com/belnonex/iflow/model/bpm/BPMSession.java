/*
 * Declares per-user operations on plans, process instances, work items, documents, saved searches
 * and workflow application packages. Every method except getUserName and newFilter is declared to
 * throw ModelException. BPMHttpSessionBindingListener calls logOut when it is unbound from an HTTP
 * session, and getAdmin hands out the BPMAdmin operations.
 */
package com.belnonex.iflow.model.bpm;

import com.belnonex.iflow.common.wfapp.WFAppManifest;
import com.belnonex.iflow.dbadapter.dataobjects.SearchStruct;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Dashboard;
import com.belnonex.iflow.model.workflow.PlanVersionHistoryElement;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.ProcessInstantiator;
import com.belnonex.iflow.model.workflow.TriggerResult;

import java.io.InputStream;

public interface BPMSession {

	public void logOut() throws ModelException;
	
	public String getUserName();

	public com.belnonex.iflow.model.workflow.Plan getPlan(long id) throws ModelException;

	public com.belnonex.iflow.model.workflow.Plan newPlan() throws ModelException;
	
	public com.belnonex.iflow.model.workflow.Plan copyPlan(String newPlanName, com.belnonex.iflow.model.workflow.Plan oldPlan) throws ModelException;

	public void deletePlan(long id) throws ModelException;

	public ProcessInstantiator getProcessInstantiator(long planId) throws ModelException;

	public ProcessInstance createProcessInstance(long planId) throws ModelException;

	public ProcessInstance getProcessInstance(long processInstanceId) throws ModelException;

	public com.belnonex.iflow.model.workflow.WorkItem getWorkItem(long activityInstanceId) throws ModelException;

	public TriggerResult processTriggerEvent(InputStream trigger) throws ModelException;
	
	public DMSResource getDMSResource(String path) throws ModelException;
	
	public String getServerOption(String name) throws ModelException;

	public PlanVersionHistoryElement[] getPlanVersionHistory(String planName) throws ModelException;
	
	public void refresh() throws ModelException;
	
	public String dumpServerStatistics() throws ModelException;

	public BPMAdmin getAdmin() throws ModelException;

	/**
	 * A Filter made here is what getList takes; Filter declares type codes such as MyWorkItems =
	 * 7, and addCondition and addSortOrder to narrow the list.
	 */
	public Filter newFilter(int filterType);

	public ObjectList getList(Filter filter) throws ModelException;

	/**
	 * getWFAppManifest builds a manifest from plan ids, checkWFAppManifest takes one and returns
	 * one, packageWFApp turns one into a String, and installWFApp takes a String file path.
	 */
	public WFAppManifest getWFAppManifest(long[] planIds) throws ModelException;

	public WFAppManifest checkWFAppManifest(WFAppManifest manifest) throws ModelException;

	public String packageWFApp(WFAppManifest manifest) throws ModelException;

	public String installWFApp(String filePath) throws ModelException;

	public Dashboard getDashboard() throws ModelException;

	public boolean isAdmin() throws ModelException;
	
	/**
	 * Saved searches are looked up and deleted by the searchName, owner and object strings, while
	 * createSearch and updateSearch take a whole SearchStruct.
	 */
	public void deleteSearch( String searchName, String owner, String object ) throws ModelException;
	
	public SearchStruct getSearch( String searchName, String owner, String object ) throws ModelException;
	
	public void createSearch( SearchStruct search ) throws ModelException;
	
	public void updateSearch( SearchStruct search ) throws ModelException;
	
	public SearchStruct[] getAllSearchs(String owner, String object ) throws ModelException;
	
	public SearchStruct getDefaultSearchQuery( String owner, String object ) throws ModelException;

}
