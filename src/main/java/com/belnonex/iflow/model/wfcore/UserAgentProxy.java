/*
 * Declares the operations that a client-side session object offers against one or more named
 * workflow servers: process definitions and instances, list iteration, document and directory
 * access, triggers, packaged apps, analysis figures, KPIs, saved searches and timers. Most methods
 * declare both java.rmi.RemoteException and ServerOperationFailed, so callers must handle a
 * transport failure separately from a server-side failure. The methods that declare neither, such
 * as getWFSession, getServerProxy and getLocalClientId, need no exception handling around them.
 * The login methods of UserAgentServiceProxy return objects of this type, and getServerProxy leads
 * back to that service.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.ActDeactStateStruct;
import com.belnonex.iflow.common.ObjectIDRange;
import com.belnonex.iflow.common.ProcessEditStruct;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.wfapp.WFAppManifest;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcDefVersionHistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.SearchStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;
import com.belnonex.iflow.dmsadapter.dataobjects.Entity;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.TriggerResult;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.server.dataobjects.FilterEnum;
import com.belnonex.iflow.server.dataobjects.IteratorElement;
import com.belnonex.iflow.server.dataobjects.MapElement;
import com.belnonex.iflow.server.dataobjects.OrderByElement;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.dataobjects.SelectElement;
import com.belnonex.iflow.server.dataobjects.TimerStatusAtt;
import com.belnonex.iflow.server.dataobjects.UdaOrderByElement;
import com.belnonex.iflow.server.dataobjects.UdaSelectElement;
import com.belnonex.iflow.server.dataobjects.UserAgentInfo;
import com.belnonex.iflow.server.dataobjects.WorkItemDetailStruct;
import com.belnonex.iflow.server.impl.common.NameValueSet;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public interface UserAgentProxy {
   /**
    * Works as a pair with setWrappedObject; the value is typed as Object, so callers cast it
    * themselves and nothing in this contract limits what may be held.
    */
   public Object getWrappedObject();
   public void setWrappedObject(Object obj);

   /**
    * Declares no checked exceptions, unlike the server operations below, so no RemoteException
    * handling is needed around it.
    */
   public WFSession getWFSession();

   /**
    * Unlike logout, declares no exceptions and takes no server name.
    */
   public void invalidateSession();

   /**
    * Takes no server name, while proxyLogout below names both the target server and the client
    * being logged out.
    */
   public void logout() throws RemoteException, ServerOperationFailed;
   /**
    * Takes another proxy and its client id plus a force flag, the same shape as
    * UserAgentServiceProxy.proxyLogout without the context properties.
    */
   public void proxyLogout(UserAgentProxy client, long clientId, boolean force, String serverName) throws RemoteException, ServerOperationFailed;
   /**
    * The returned long has the same type as the processDefinitionId taken by the definition reads,
    * deletes, locks and pd* edit methods below.
    */
   public long createProcessDefinition(ProcessDefinitionStruct pdStruct, String serverName) throws RemoteException, ServerOperationFailed;
   public ProcessDefinitionStruct getProcessDefinitionStructFromServer(long processDefinitionId, String serverName) throws RemoteException, ServerOperationFailed;
   /**
    * Returns a live ProcessInstanceProxy rather than a plain struct; closeProcessInstance takes
    * the same long instance id.
    */
   public ProcessInstanceProxy getProcessInstance(long processInstanceId, String serverName) throws RemoteException, ServerOperationFailed;
   /**
    * Addresses a work item by instance id plus an activity id given as a String, whereas the pi*
    * work item methods take the activity id as a long.
    */
   public WorkItemDetailStruct getWorkItem(long processInstanceId, String activityId, String serverName) throws RemoteException, ServerOperationFailed;
   /**
    * Second way to reach a work item, by a single long work item id with no instance id.
    */
   public WorkItemDetailStruct getWorkItemWIId(long workItemId, String serverName) throws RemoteException, ServerOperationFailed;

   /**
    * Select and order-by criteria come as four separate arrays, plain and UDA; the returned
    * ElementIteratorProxy is the handle for paging, and closeList and the ei* methods take a long
    * list id.
    */
   public ElementIteratorProxy openListCompositeFilter(FilterEnum filter, SelectElement[] selects, UdaSelectElement[] udaSelects,
                                                  OrderByElement[] orderBy, UdaOrderByElement[] udaOrderBy, String serverName) throws RemoteException, ServerOperationFailed;
   /**
    * Takes a long list id, the same key type used by eiEstimateCount and eiGetNextN.
    */
   public void closeList(long listId, String serverName) throws RemoteException, ServerOperationFailed;
   public void closeProcessInstance(long processInstanceId, String serverName) throws RemoteException, ServerOperationFailed;
   /**
    * Reports its outcome as a String, while checkAccessPermission below reports as a boolean; both
    * take a full ProcessDefinitionStruct rather than an id.
    */
   public String validateProcessDefinition(ProcessDefinitionStruct pdStruct, String serverName) throws RemoteException, ServerOperationFailed;
   public boolean checkAccessPermission(ProcessDefinitionStruct pdStruct, String serverName) throws RemoteException, ServerOperationFailed;
   public void deleteProcessDefinition(long processDefinitionId, String serverName) throws RemoteException, ServerOperationFailed;
   /**
    * One of the server-side reads that takes no server name parameter.
    */
   public String getServerOption(String optionType) throws RemoteException, ServerOperationFailed;
   /**
    * Remote counterpart of getLocalClientId, which declares no exceptions.
    */
   public long getClientId() throws RemoteException, ServerOperationFailed;
   public void startup(String serverName) throws RemoteException, ServerOperationFailed;
   public void shutdown(String serverName) throws RemoteException, ServerOperationFailed;
   /**
    * Targets a client by its long id, the same id type that getClientId returns.
    */
   public void forceLogout(long clientId, String serverName) throws RemoteException, ServerOperationFailed;
   public UserAgentInfo[] getAllUserAgents(String serverName) throws RemoteException, ServerOperationFailed;
   public void deleteAllUserAgents(String serverName) throws RemoteException, ServerOperationFailed;
   public void unlockProcessDefinition(long processDefinitionId, String serverName) throws RemoteException, ServerOperationFailed;
   public void unlockProcessInstance(long processInstanceId, String serverName) throws RemoteException, ServerOperationFailed;
   public void deleteProcessInstance(long processInstanceId, String serverName) throws RemoteException, ServerOperationFailed;
   /**
    * Single-item archive methods return a String, while the multiple and date-range variants
    * return long arrays; each takes a remove flag.
    */
   public String archiveProcDef(long processDefinitionId, boolean remove, String serverName) throws RemoteException, ServerOperationFailed;
   public long[] archiveMultipleProcDefs(long[] processDefinitionIds, boolean remove, String serverName) throws RemoteException, ServerOperationFailed;
   public String archiveProcInst(long processDefinitionId, boolean remove, String serverName) throws RemoteException, ServerOperationFailed;
   public String archiveClosedProcInst(long processDefinitionId, boolean remove, String serverName) throws RemoteException, ServerOperationFailed;
   public long[] archiveMultipleProcInsts(long[] processInstanceIds, boolean remove, String serverName) throws RemoteException, ServerOperationFailed;
   public long[] archiveMultipleClosedProcInsts(long[] processInstanceIds, boolean remove, String serverName) throws RemoteException, ServerOperationFailed;
   /**
    * Start and end dates are passed as long values, and the result is an array of ids.
    */
   public long[] archiveClosedProcInstsByDateRange(long startDate,long endDate, boolean remove, String serverName) throws RemoteException, ServerOperationFailed;
   public String getArchivedProcDef(long processDefinitionId, String serverName) throws RemoteException, ServerOperationFailed;
   public String getArchivedProcInst(long processInstanceId, String serverName) throws RemoteException, ServerOperationFailed;
   /**
    * Takes XML text and returns a ProcessDefinitionProxy, whereas createProcInstFromXML returns
    * only a ProcessInstanceStruct.
    */
   public ProcessDefinitionProxy createProcDefFromXML(String xml, String serverName) throws RemoteException, ServerOperationFailed;
   public ProcessInstanceStruct createProcInstFromXML(String xml, String serverName) throws RemoteException, ServerOperationFailed;
   public void publishProcessDefinition(long processDefinitionId,String serverName) throws RemoteException, ServerOperationFailed;
   public void obsoleteProcessDefinition(long processDefinitionId, String serverName) throws RemoteException, ServerOperationFailed;
   /**
    * The three version creators return a long id; they differ in whether an alias or a whole
    * ProcessDefinitionStruct is supplied.
    */
   public long createProcDefVersionForName(String name, String version, String serverName) throws RemoteException, ServerOperationFailed;
  public long createProcDefVersion(String name, String alias, String version, String serverName) throws RemoteException, ServerOperationFailed;
   public long createProcDefVersionFromProcDef(String name, String alias, ProcessDefinitionStruct pdStruct, String serverName) throws RemoteException, ServerOperationFailed;
   /**
    * Keyed by a String id, unlike the long definition ids used elsewhere.
    */
   public ProcDefVersionHistoryStruct[] getPlanVersionHistory(String id, String serverName) throws RemoteException, ServerOperationFailed;

   /**
    * Takes no server name; the activity is given as a long together with a boolean flag, and
    * comments and version are plain strings.
    */
   public void reassign(String id, String version, String comments, long processInstanceId, long activityId, boolean isWorkItemId) throws RemoteException, ServerOperationFailed;

   public long[] getProcInstsIdsForProcDef(long processDefinitionId, String serverName) throws RemoteException, ServerOperationFailed;
   public ProcessInstanceStruct markProcessAsError(long processInstanceId, String errorNodeId, String serverName) throws RemoteException, ServerOperationFailed;

   /**
    * pdEdit returns an int, pdIsLockedForEdit reports a boolean, and pdCommit and pdCancel share
    * the same processDefinitionId key.
    */
   public int pdEdit(long processDefinitionId, String serverName) throws RemoteException, ServerOperationFailed;
   public boolean pdIsLockedForEdit(long processDefinitionId, String serverName) throws RemoteException, ServerOperationFailed;
   /**
    * Takes the edited ProcessDefinitionStruct and returns a ProcessDefinitionStruct.
    */
   public ProcessDefinitionStruct pdCommit(long processDefinitionId, ProcessDefinitionStruct pdStruct, String serverName) throws RemoteException, ServerOperationFailed;
   public void pdCancel(long processDefinitionId, String serverName) throws RemoteException, ServerOperationFailed;
   /**
    * Starter data, priority attributes and attachment attributes are passed as three arrays, and a
    * long is returned.
    */
   public long pdStartNewProcessWithData(long processDefinitionId, ProcessInstanceAVLElement[] starters, NameValueStruct[] priorityAtts, NameValueStruct[] attachAtts, String serverName) throws RemoteException, ServerOperationFailed;
   public long pdCreateProcess(long processDefinitionId, String serverName) throws RemoteException, ServerOperationFailed;

   /**
    * The deepCopy flag also appears on piCancel, so an edit and its cancel can be called with
    * matching values.
    */
   public int piEdit(long processInstanceId, String serverName, boolean deepCopy) throws RemoteException, ServerOperationFailed;
   public boolean piIsLockedForEdit(long processInstanceId, String serverName) throws RemoteException, ServerOperationFailed;
   /**
    * Both commit variants take a ProcessEditStruct and return the resulting ProcessInstanceStruct.
    */
   public ProcessInstanceStruct piCommit(long processInstanceId, ProcessEditStruct piEdit, String serverName) throws RemoteException, ServerOperationFailed;
   public ProcessInstanceStruct piCommitForMulipleEdit(long processInstanceId, ProcessEditStruct piEdit, String serverName) throws RemoteException, ServerOperationFailed;
   public void piCancel(long processInstanceId, String serverName, boolean deepCopy) throws RemoteException, ServerOperationFailed;
   /**
    * Enactment edit triple: piEditForEnactment returns an int, and its commit variant takes the
    * server name before the edit struct, the reverse of piCommit.
    */
   public int piEditForEnactment(long processInstanceId, String serverName) throws RemoteException, ServerOperationFailed;
   public ProcessInstanceStruct piCommitEditForEnactment(long processInstanceId, String serverName, ProcessEditStruct piEdit) throws RemoteException, ServerOperationFailed;
   public void piCancelEditForEnactment(long processInstanceId, String serverName) throws RemoteException, ServerOperationFailed;
   /**
    * Takes no server name; the node and its target state travel in the ActDeactStateStruct.
    */
   public void piActivateDeactivateNode(long processInstanceId, ActDeactStateStruct actDef) throws RemoteException, ServerOperationFailed;
   public ProcessInstanceStruct piGetAllDetails(long processInstanceId, String serverName) throws RemoteException, ServerOperationFailed;
   /**
    * Input mappings are passed as a MapElement array, and a long is returned.
    */
   public long piSubProcessWorkItem(long processInstanceId, long activityId, long processDefinitionId, MapElement[] map, String serverName) throws RemoteException, ServerOperationFailed;
   /**
    * Returns an iterator proxy rather than an array, unlike piGetOutStandingEvents, which returns
    * HistoryStruct values directly.
    */
   public ElementIteratorProxy piGetHistory(long processInstanceId, String serverName) throws RemoteException, ServerOperationFailed;
   public HistoryStruct[] piGetOutStandingEvents(long processInstanceId, String serverName) throws RemoteException, ServerOperationFailed;
   public NameValueStruct[] piGetAttachments(long processInstanceId, String serverName) throws RemoteException, ServerOperationFailed;
   public void piStart(long processInstanceId, String serverName) throws RemoteException, ServerOperationFailed;
   public void piAbort(long processInstanceId, String serverName) throws RemoteException, ServerOperationFailed;
   public void piSuspend(long processInstanceId, String serverName) throws RemoteException, ServerOperationFailed;
   public void piResume(long processInstanceId, String serverName) throws RemoteException, ServerOperationFailed;
   /**
    * Here the server name comes before routerID instead of last, so positional calls must follow
    * this order.
    */
   public void piMakeChoice(long processInstanceId, long activityId, long choiceId, String serverName, long routerID) throws RemoteException, ServerOperationFailed;
   /**
    * Priority is a plain int, and no range is stated in the signature.
    */
   public void piSetWorkItemPriority(long processInstanceId, long activityId, int priority, String serverName) throws RemoteException, ServerOperationFailed;
   public void piSuspendWorkItem(long processInstanceId, long activityId, String serverName) throws RemoteException, ServerOperationFailed;
   public void piResumeWorkItem(long processInstanceId, long activityId, String serverName) throws RemoteException, ServerOperationFailed;
   public void piMarkWorkItemRead(long processInstanceId, long activityId, String serverName) throws RemoteException, ServerOperationFailed;
   public void piAcceptWorkItem(long processInstanceId, long activityId, String serverName) throws RemoteException, ServerOperationFailed;
   public void piDeclineWorkItem(long processInstanceId, long activityId, String serverName) throws RemoteException, ServerOperationFailed;
   /**
    * Takes a String array of assignments and a work item id, unlike the top-level reassign, which
    * takes a single id and version.
    */
   public void piReassign(long processInstanceId, long workItemId, String[] assignment, String serverName) throws RemoteException, ServerOperationFailed;
   /**
    * Low-level timer calls keyed by ids; the composite timer methods at the end take already
    * loaded proxies and structs instead.
    */
   public TimerStatusAtt[] piGetActivityTimers(long processInstanceId, long activityId, String serverName) throws RemoteException, ServerOperationFailed;
   public void piDeleteActivityTimer(long processInstanceId, long activityId, long timerId, String serverName) throws RemoteException, ServerOperationFailed;
   public TimerStatusAtt[] piGetProcessTimers(long processInstanceId, String serverName) throws RemoteException, ServerOperationFailed;
   public void piDeleteProcessTimer(long processInstanceId, long timerId, String serverName) throws RemoteException, ServerOperationFailed;
   public void piDeleteProcessTimerInstance(long processInstanceId, long timerId, String serverName) throws RemoteException, ServerOperationFailed;
   /**
    * Asks for a block of the given size for one database object type and returns it as an
    * ObjectIDRange; no server name is taken.
    */
   public ObjectIDRange getObjectIDRange(DbObjectTypeEnum dbObjectType,int size) throws RemoteException, ServerOperationFailed;
   /**
    * The server name sits before the time value, unlike most pi* methods.
    */
   public void piRecordWorkTime(long processInstanceId, long activityId, String serverName, long time) throws RemoteException, ServerOperationFailed;
   /**
    * Output data comes as Properties, and any error is reported in a separate String.
    */
   public void piSubProcessCompleted(long processInstanceId, long activityId, String serverName, Properties outData, String error) throws RemoteException, ServerOperationFailed;
   /**
    * Keyed only by instance id, with no server name.
    */
   public int piGetSeqId(long processInstanceId) throws RemoteException, ServerOperationFailed;
   public void resetLDAPUsersList() throws RemoteException, ServerOperationFailed;
   public void resetLDAPGroupsList() throws RemoteException, ServerOperationFailed;

   /**
    * eiEstimateCount returns an int, eiGetNextN takes a long count, and the batch methods add an
    * iterator id and an int maximum size.
    */
   public int eiEstimateCount(long listId) throws RemoteException, ServerOperationFailed;
   public IteratorElement[] eiGetNextN(long listId, long n) throws RemoteException, ServerOperationFailed;
   public IteratorElement[] eiGetNextBatch(long iterId, long listId, int maxSize) throws RemoteException, ServerOperationFailed;
   public IteratorElement[] eiGetPreviousBatch(long iterId, long listId, int maxSize) throws RemoteException, ServerOperationFailed;

   /**
    * Document store access by path string; dmsOpenForReading and dmsOpenForWritting return an int,
    * the same type taken by dmsReadFile, dmsWriteToFile and dmsCloseFile.
    */
   public Entity[] dmsGetDocuments(String path) throws RemoteException, ServerOperationFailed;
   public String dmsCheckOut(String id, String mode) throws RemoteException, ServerOperationFailed;
   /**
    * The file is identified by an int, the same type as the open handles.
    */
   public void dmsCheckIn(String path, int fileId) throws RemoteException, ServerOperationFailed;
   public String dmsGetReadDirectory() throws RemoteException, ServerOperationFailed;
   public String dmsGetWriteDirectory() throws RemoteException, ServerOperationFailed;
   public void dmsCheckInNew(String path, String name, boolean overWrite) throws RemoteException, ServerOperationFailed;
   public String[] dmsGetRootDirectories() throws RemoteException, ServerOperationFailed;
   public void dmsDeleteFile(String path) throws RemoteException, ServerOperationFailed;
   public void dmsLock(String path) throws RemoteException, ServerOperationFailed;
   public void dmsUnLock(String path) throws RemoteException, ServerOperationFailed;
   public int dmsOpenForReading(String path, int type) throws RemoteException, ServerOperationFailed;
   public int dmsOpenForWritting(String path, int type, boolean overwrite) throws RemoteException, ServerOperationFailed;
   public byte[] dmsReadFile(int id) throws RemoteException, ServerOperationFailed;
   /**
    * The length is passed separately from the byte array.
    */
   public void dmsWriteToFile(int id, byte[] data, int length) throws RemoteException, ServerOperationFailed;
   /**
    * The commit and remove flags are both chosen by the caller at close time.
    */
   public void dmsCloseFile(int id, boolean commit, boolean remove) throws RemoteException, ServerOperationFailed;

   /**
    * Directory calls key users by name, and profiles are exchanged as AttributeData arrays.
    */
   public String[] dirGetUserList(String filter) throws RemoteException, ServerOperationFailed;
   public String[] dirGetGroups() throws RemoteException, ServerOperationFailed;
   public AttributeData[] dirGetUserProfile(String user) throws RemoteException, ServerOperationFailed;
   public void dirCreateUserProfile(String user, AttributeData[] attributes) throws RemoteException, ServerOperationFailed;
   public void dirUpdateUserProfile(String user, AttributeData[] attributes) throws RemoteException, ServerOperationFailed;
   public String[] dirGetUserDirectories(String user) throws RemoteException, ServerOperationFailed;
   public void dirDeleteUserProfile(String user) throws RemoteException, ServerOperationFailed;

   /**
    * Takes the trigger definition and a numeric state, and returns an int.
    */
   public int setTriggerState(TriggerDefinitionStruct trigger, int stateNumber) throws RemoteException, ServerOperationFailed;
   /**
    * Takes a resource description String and returns a TriggerResult.
    */
   public TriggerResult processTriggerEvent(String resourceDescription) throws RemoteException, ServerOperationFailed;

   /**
    * Declares no checked exceptions and returns the service-level proxy defined in
    * UserAgentServiceProxy.
    */
   public UserAgentServiceProxy getServerProxy();

   public void recoverEvents(String serverName) throws RemoteException, ServerOperationFailed;

   /**
    * Takes a Properties set, with no server name.
    */
   public void updateIflowProperty(Properties iFlowProperty) throws RemoteException, ServerOperationFailed;

   //Web apps
   public WFAppManifest getWFAppManifest(long[] processDefinitionIds, String serverName) throws RemoteException, ServerOperationFailed;
   /**
    * Takes a manifest and returns a manifest, so callers must use the returned value.
    */
   public WFAppManifest checkWFAppManifest(WFAppManifest manifest) throws RemoteException, ServerOperationFailed;
   /**
    * Returns a String, which is the same type installWFApp takes as its package argument.
    */
   public String packageWFApp(WFAppManifest manifest) throws RemoteException, ServerOperationFailed;
   public String installWFApp(String appPackage) throws RemoteException, ServerOperationFailed;

   //Analysis
   public long getActivityWaitTime(long planActivityId) throws RemoteException, ServerOperationFailed;
   /**
    * Analysis figures return a long and are keyed either by a plan activity id or by a plan id.
    */
   public long getNoOfActivitiesWaiting(long planActivityId) throws RemoteException, ServerOperationFailed;
   public long getActivityCycleTime(long planActivityId) throws RemoteException, ServerOperationFailed;
   public long getProcessWaitTime(long planId) throws RemoteException, ServerOperationFailed;
   public long getNoOfProcessesWaiting(long planId) throws RemoteException, ServerOperationFailed;
   public long getProcessCycleTime(long planId) throws RemoteException, ServerOperationFailed;
   public long getAvgTimeAllActivity() throws RemoteException, ServerOperationFailed;
   public long getAvgTimeAllProcesses() throws RemoteException, ServerOperationFailed;
   public long getAllProcessesWaiting() throws RemoteException, ServerOperationFailed;
   /**
    * Returns a raw Hashtable, so key and value types are not fixed by the signature.
    */
   public Hashtable getAllTemplates() throws RemoteException, ServerOperationFailed;
   public Hashtable getAllActivities(long planId) throws RemoteException, ServerOperationFailed;

   //KPI
   public void addKPI(KPIDefinitionStruct kpiDef) throws RemoteException, ServerOperationFailed;
   /**
    * KPI definitions are added and updated as whole structs, but deleted and evaluated by a long
    * id.
    */
   public KPIDefinitionStruct[] getKPIThresholdDefs() throws RemoteException, ServerOperationFailed;
   public void updateKPIDef(KPIDefinitionStruct kpiDef) throws RemoteException, ServerOperationFailed;
   public void deleteKPIDef(long kpiDefId) throws RemoteException, ServerOperationFailed;
   public long getKPIValue(long kpiDefId) throws RemoteException, ServerOperationFailed;

   public boolean isAdmin() throws RemoteException, ServerOperationFailed;
   /**
    * Takes no arguments and returns nothing, so any result shows only through side effects or an
    * exception.
    */
   public void syncUpWithRepository() throws RemoteException, ServerOperationFailed;
   /**
    * Takes a user name and a remove flag alongside the instance id, and returns a String.
    */
   public String refreshWIforProcess(long processInstanceId, String user, boolean remove, String serverName) throws RemoteException, ServerOperationFailed;

   /**
    * Keyed by a long named reusableId rather than a plan or definition id.
    */
   public long[] getActiveProcessInstancesForPlan(long reusableId) throws RemoteException, ServerOperationFailed;

   //OptimizedUDAList
   long[] getAllProcessDefinitionIds() throws RemoteException, ServerOperationFailed;
   /**
    * These members omit the public modifier, but interface members are public regardless.
    */
   NameValueStruct[] getOptimizedUDAList() throws RemoteException, ServerOperationFailed;
   /**
    * The action is passed as an int code with a name and a type string.
    */
   void replaceOptimizedUDA(String name, String type, int action) throws RemoteException, ServerOperationFailed;

   //Searches
   public void deleteSearch(String code, String owner, String serverName) throws RemoteException, ServerOperationFailed;
   /**
    * Saved searches are keyed by a code plus an owner; create and update take a whole SearchStruct
    * and no server name.
    */
   public SearchStruct getSearch(String code, String owner, String serverName) throws RemoteException, ServerOperationFailed;
   public void createSearch(SearchStruct data) throws RemoteException, ServerOperationFailed;
   public void updateSearch(SearchStruct data) throws RemoteException, ServerOperationFailed;
   public SearchStruct[] getAllSearchs(String owner, String serverName) throws RemoteException, ServerOperationFailed;
   public SearchStruct getDefaultSearchQuery(String owner, String serverName) throws RemoteException, ServerOperationFailed;

   // workitem access support
   public long getLocalClientId();
   /**
    * Takes a separate session proxy as an argument, and declares only WFServerException, not
    * RemoteException.
    */
   public ProcessInstanceProxy getProcessInstanceFromWIDStruct(WorkItemDetailStruct aWorkItem, UserAgentProxy session, String serverName) throws WFServerException;
   /**
    * Inverse pair by type with convertToByteArrayOrXML; both declare only ServerOperationFailed.
    */
   public NameValueSet convertFromByteArrayOrXML(byte[] aBuffer) throws ServerOperationFailed;
   public byte[] convertToByteArrayOrXML(NameValueSet aNameValueSet) throws ServerOperationFailed;

   /**
    * The caller supplies the instance proxy, struct and session proxy it already holds, and passes
    * a sessionID string instead of a server name.
    */
   public TimerStatusAtt[] getActivityTimers(ProcessInstanceProxy processInstance, ProcessInstanceStruct processInstanceStruct, UserAgentProxy proxy, long processInstanceId, long activityId, String sessionID ) throws RemoteException, ServerOperationFailed;
   public TimerStatusAtt[] getProcessTimers(ProcessInstanceProxy processInstance, ProcessInstanceStruct processInstanceStruct, UserAgentProxy proxy, long processInstanceId, String sessionID ) throws RemoteException, ServerOperationFailed;
   /**
    * Raw Vector of activity definitions, together with the edit struct and the definition proxy
    * loaded by the caller.
    */
   public void deleteProcessTimer(ProcessInstanceProxy processInstance, ProcessEditStruct processEdit, ProcessDefinitionProxy processDefinition, Vector activityDefinitions, UserAgentProxy proxy, long processInstanceId, long timerId, String serverName)  throws RemoteException, ServerOperationFailed;
   public void deleteActivityTimer(ProcessInstanceProxy processInstance, ProcessEditStruct processEdit, ProcessDefinitionProxy processDefinition, Vector activityDefinitions, UserAgentProxy proxy, long processInstanceId, long activityDefId, long timerId, String serverName) throws RemoteException, ServerOperationFailed;
   /**
    * Unlike deleteProcessTimer, takes no instance proxy and no definition proxy.
    */
   public void deleteProcessTimerInstance(ProcessEditStruct processEdit, Vector activityDefinitions, UserAgentProxy proxy, long processInstanceId, long timerId, String serverName) throws RemoteException, ServerOperationFailed;
}
