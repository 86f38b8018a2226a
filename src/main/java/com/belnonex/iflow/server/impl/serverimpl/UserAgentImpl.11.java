package com.belnonex.iflow.server.impl.serverimpl;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.archiving.ArchivedProcInstStruct;
import com.belnonex.iflow.common.server.archiving.ProcessInstance;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.dbadapter.dataobjects.ArchivedProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.server.dataobjects.HistoryEventCodeEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceStatesEnum;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.impl.timerfactoryimpl.TimedEvent;
import com.belnonex.iflow.server.intf.TWFProcessDefinition;
import com.belnonex.iflow.server.intf.TWFProcessInstance;
import com.belnonex.iflow.server.intf.UserAgent;
import com.belnonex.iflow.utilities.UDDIPublisher;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class UserAgentImpl implements UserAgent, Serializable {

  protected   String _clientContext;
  protected   String userName;
  private     String password;

  protected   com.belnonex.iflow.common.DebugLog  dLog;  // Debug logging instance
  /**
   * Transient: svcs is not serialized and is null after deserialization until it is set again.
   */
  protected   transient ServerEnvServices   svcs;       // Server environment; use to access other services

  public void reassign(String clientContext, String currentAssignee, String newAssignee, long procInstId, long activityInstanceId, boolean changeOwner) throws ServerOperationFailed {
    if (DebugLog.TRACE_INF)
      dLog.prn("reassign");

    // The admin check comes before any lookup, so non-admin callers fail before the instance is
    // touched.
    AssertAdminUser("ADMIN:reassign ");
    
    TWFProcessInstance procInst = null;
    try{
        procInst = (TWFProcessInstance) svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, procInstId, clientContext);
        procInst.reassign(_clientContext, activityInstanceId, newAssignee, currentAssignee, changeOwner);
   }catch(Exception e){
    // Lookup and reassign failures are both wrapped as 10506.
    ServerOperationFailed sof = new ServerOperationFailed(10506, e);
    dLog.prn(0, "reassign: "+sof.getMessage());
    throw sof;
   }
  }

  public void resetUsersList() throws java.rmi.RemoteException, ServerOperationFailed {
    if (DebugLog.TRACE_INF)
      dLog.prn("resetUsersList()");

    AssertAdminUser("ADMIN:resetUsersList ");
    
    try{
	  svcs.ddFramework.resetUsersList(getClientId());
	}catch(Exception ex){
	  ServerOperationFailed sof = new ServerOperationFailed(ex);
	  throw sof;
	}
  }
  
  public void resetGroupsList() throws java.rmi.RemoteException, ServerOperationFailed {
    if (DebugLog.TRACE_INF)
      dLog.prn("resetGroupsList()");

    AssertAdminUser("ADMIN:resetGroupsList ");
    
    try{
      svcs.dirSession.resetGroupsList();
    }catch(Exception ex){
      ServerOperationFailed sof = new ServerOperationFailed(ex);
      throw sof;
    }
  }
  
  /**
   * Returns the XML of the archived process instance
   */
  private String archiveProcInst(long processInstanceId, boolean deleteFromDb, boolean closed, String clientContext)
      throws java.rmi.RemoteException, ServerOperationFailed {
    if (DebugLog.TRACE_INF)
      dLog.prn("archiveProcInst(processInstanceId = " + processInstanceId + " closed = " + closed + " deleteFromDb = " + deleteFromDb + " )");

    TWFProcessInstance procInst;

    try {
      procInst = (TWFProcessInstance) svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, processInstanceId, clientContext);
    } catch (Exception ex) {
      ServerOperationFailed sof = new ServerOperationFailed(10114, ex);
      dLog.prn(0, "archiveProcInst: "+sof.getMessage());
      throw sof;
    }

    // Get the process instance info for the selected process instance
    ProcessInstanceStruct pis = null;
    pis = procInst.getAllDetails(_clientContext);

    ArchivedProcessInstanceStruct apis = new ArchivedProcessInstanceStruct();
    apis.id = pis.processInstanceId;
    apis.processDefinitionId = pis.processDefinitionId;
    apis.timeCreated = pis.createdTime;
    apis.label = pis.label;

    // If need to archive closed instances only, make sure the instance is
    // closed
    if (closed == true) {
      long procInstState = -1;
      procInstState = procInst.getState();
      // Only states 8, 10 and 11 are accepted. Any other state fails with 10539, naming the
      // instance as label(id).
      if (procInstState != 8L 
          && procInstState != 11L
          && procInstState != 10L) {
        String name = pis.label + "(" + pis.processInstanceId + ")";
        dLog.prn(0, "archiveProcInst: "+name + " is not closed, state : "
            + ProcessInstanceStatesEnum.from_int((int) procInstState).toString());
        throw new ServerOperationFailed(10539, name + " state : "
            + ProcessInstanceStatesEnum.from_int((int) procInstState).toString());
      }
    }

    // Get the history set for the selected process instance
    HistoryStruct[] historySet = null;
    DbConnection dbConn = null;
    try {
      dbConn = svcs.dbAdapter.getConnection();

      historySet = dbConn.getProcessHistory(processInstanceId);

      svcs.dbAdapter.releaseConnection(dbConn);
    } catch (DbOperationFailed db) {
      // dbConn may still be null here if getConnection itself failed. A release failure is only
      // logged so that the original error is the one thrown.
      try {
        svcs.dbAdapter.releaseConnection(dbConn);
      } catch (DbOperationFailed ex) {
        dLog.prn(0, "archiveProcInst: " + ex);
      }

      ServerOperationFailed sof = new ServerOperationFailed(10531, db);
      dLog.prn(0, "archiveProcInst: "+sof.getMessage());
      throw sof;
    }
    // Only handled entries count, and the last one wins: timeCompleted keeps the Exit timestamp
    // only if the final handled entry is an Exit, and otherwise it is reset to 0.
    for (int i = 0; i < historySet.length; i++) {
      if (historySet[i].isHandled == 1) {
        if (historySet[i].eventCode == HistoryEventCodeEnum.Exit.value()) {
          //take the time of termination
          apis.timeCompleted = historySet[i].timestamp;
        } else {
          apis.timeCompleted = 0;
        }
      }
    }

    // Get the timer events
    TimedEvent[] unHandledTimerEventsArray = null;
    Vector unHandledTimerEventsVect = new Vector();

    // Every event returned by getAllTimedEvents is copied as is. A null enumeration gives an empty
    // array.
    Enumeration sElements = svcs.te.getAllTimedEvents();
    if (sElements != null) {
      while (sElements.hasMoreElements()) {
        TimedEvent tEvt = (TimedEvent) sElements.nextElement();
        unHandledTimerEventsVect.addElement(tEvt);
      }
    }

    unHandledTimerEventsArray = new TimedEvent[unHandledTimerEventsVect.size()];
    unHandledTimerEventsVect.copyInto(unHandledTimerEventsArray);

    // Get the process definition for the selected process instance
    TWFProcessDefinition procDef = null;
    ProcessDefinitionStruct pds = null;

    procDef = procInst.getProcessDefinition(_clientContext);
    pds = procDef.getAllDetails(_clientContext);

    // Create the ArchivedProcInstStruct
    ArchivedProcInstStruct api = new ArchivedProcInstStruct(pis, pds, historySet, unHandledTimerEventsArray);

    // Populate the xmlString vairable
    try {
      apis.xmlString = ProcessInstance.convertToXML(api);
    } catch (PrivateDataException pde) {
      ServerOperationFailed sof = new ServerOperationFailed(10532, pde);
      dLog.prn(0, "archiveProcInst: "+sof.getMessage());
      throw sof;
    }

    // Insert this archived process instance's data into the database
    try {
      boolean updateArchive = false;
      dbConn = svcs.dbAdapter.getConnection();
      try {
        dbConn.createArchivedProcessInstance(apis);
      } catch (DbOperationFailed nf) {
        if (DebugLog.TRACE_INF)
          dLog.prn("Process Instance archive already exists for id = " + apis.id);
        updateArchive = true;
      }
      if (updateArchive) {
        dbConn.updateArchivedProcessInstance(apis);   // If already there, update it
      }
      svcs.dbAdapter.releaseConnection(dbConn);
    } catch (DbOperationFailed db) {
      try {
        svcs.dbAdapter.releaseConnection(dbConn);
      } catch (DbOperationFailed ex) {
        dLog.prn(0, "archiveProcInst: " + ex);
      }

      ServerOperationFailed sof = new ServerOperationFailed(10532, db);
      dLog.prn(0, "archiveProcInst: "+sof.getMessage());
      throw sof;
    }

    // delete the process instance if specified in input params
    if (deleteFromDb == true) {
      deleteProcessInstance(processInstanceId, pis, _clientContext);
    }

    return apis.xmlString;
  }

  /**
   * Doubles each backslash and puts a backslash before each double quote, then ends every line
   * with a backslash and a newline. For example, the text a"b becomes a\"b followed by a backslash
   * and a newline. The tokenizer drops empty lines, so runs of newlines collapse into one. An
   * empty string comes back empty, and a string of only newlines comes back unchanged.
   */
  private String insertESC(String scriptString) {
    StringBuffer strBuffer = new StringBuffer(scriptString);
    int len = strBuffer.length();
    for (int i = 0; i < len; i++) {
      if (strBuffer.charAt(i) == '"') {
        strBuffer.insert(i, '\\');
        len++;
        // Skips past the inserted backslash so the same character is not escaped twice. After a
        // quote, i then points at the quote, so the backslash test below does not match it.
        i++;
      }
      if (strBuffer.charAt(i) == '\\') {
        strBuffer.insert(i, '\\');
        len++;
        i++;
      }
    }
    String script = "";
    StringTokenizer st = new StringTokenizer(strBuffer.toString(), "\n");
    if (st.countTokens() > 0) {
      while (st.hasMoreTokens()) {
        script = script + st.nextToken() + "\\\n";
      }
    } else
      script = strBuffer.toString();
    return script;
  }

  private ProcessDefinitionStruct changeIds(ProcessDefinitionStruct procDefStruct) throws java.rmi.RemoteException, ServerOperationFailed {
    try {
      ObjectIDFactory dbObjectIDFactory = svcs.getObjectIDFactory();
      procDefStruct.processDefinitionId = dbObjectIDFactory.getDBObjectID(DbObjectTypeEnum.ProcessDefinition);
      if ( procDefStruct.dataset != null) {
        procDefStruct.dataset.definitionId = procDefStruct.processDefinitionId;
      }
      // Arrow endpoints are negated before any new ids are handed out. Matching then runs only
      // against negated client ids, so a new database id that equals a later activity's client id
      // is never remapped again. For example, client id 3 is stored as -3 in arrows; once activity
      // 3 gets 1001, those arrows hold 1001. This relies on client activity ids being nonzero.
      for ( int j = 0; j < procDefStruct.arrowDefinitions.length; j++) {
        procDefStruct.arrowDefinitions[j].srcActivityDefinitionId = -procDefStruct.arrowDefinitions[j].srcActivityDefinitionId;
        procDefStruct.arrowDefinitions[j].targetActivityDefinitionId = -procDefStruct.arrowDefinitions[j].targetActivityDefinitionId;
      }
      for ( int i = 0; i < procDefStruct.activityDefinitions.length; i++) {
        long clientAssignedId = procDefStruct.activityDefinitions[i].activityDefinitionId;
        // The client id must be read before this overwrite because the arrow remap below needs it.
        procDefStruct.activityDefinitions[i].activityDefinitionId = dbObjectIDFactory.getDBObjectID(DbObjectTypeEnum.ActivityDefinition);
        procDefStruct.activityDefinitions[i].processDefinitionId = procDefStruct.processDefinitionId;
        if (procDefStruct.activityDefinitions[i].dataset != null) {
          procDefStruct.activityDefinitions[i].dataset.definitionId = procDefStruct.activityDefinitions[i].activityDefinitionId;
        }
        for ( int j = 0; j < procDefStruct.arrowDefinitions.length; j++) {
          if (procDefStruct.arrowDefinitions[j].srcActivityDefinitionId == -clientAssignedId) {
            procDefStruct.arrowDefinitions[j].srcActivityDefinitionId = procDefStruct.activityDefinitions[i].activityDefinitionId;
          }
          if (procDefStruct.arrowDefinitions[j].targetActivityDefinitionId == -clientAssignedId) {
            procDefStruct.arrowDefinitions[j].targetActivityDefinitionId = procDefStruct.activityDefinitions[i].activityDefinitionId;
          }
        }
        // Activity-level triggers take ids of type ActivityTimer, and process-level triggers
        // further down take ProcessTimer.
        for (int k = 0; k < procDefStruct.activityDefinitions[i].triggerDefinitions.length; k++) {
        	procDefStruct.activityDefinitions[i].triggerDefinitions[k].id = dbObjectIDFactory.getDBObjectID(DbObjectTypeEnum.ActivityTimer);
            procDefStruct.activityDefinitions[i].triggerDefinitions[k].processDefinitionId = procDefStruct.processDefinitionId;
            procDefStruct.activityDefinitions[i].triggerDefinitions[k].activityDefinitionId = procDefStruct.activityDefinitions[i].activityDefinitionId;
        }
      }
      for ( int j = 0; j < procDefStruct.activityDefinitions.length; j++) {
        for (int k = 0; k < procDefStruct.activityDefinitions[j].timerDefinitions.length; k++) {
          procDefStruct.activityDefinitions[j].timerDefinitions[k].timerDefinitionId = dbObjectIDFactory.getDBObjectID(DbObjectTypeEnum.ActivityTimer);
          procDefStruct.activityDefinitions[j].timerDefinitions[k].activityDefinitionId = procDefStruct.activityDefinitions[j].activityDefinitionId;
        }
      }
      for ( int i = 0; i < procDefStruct.arrowDefinitions.length; i++) {
        procDefStruct.arrowDefinitions[i].arrowDefinitionId = dbObjectIDFactory.getDBObjectID(DbObjectTypeEnum.ArrowDefinition);
        procDefStruct.arrowDefinitions[i].processDefinitionId = procDefStruct.processDefinitionId;
      }
      for( int i = 0; i < procDefStruct.timerDefinitions.length; i++){
        procDefStruct.timerDefinitions[i].timerDefinitionId = dbObjectIDFactory.getDBObjectID(DbObjectTypeEnum.ProcessTimer);
        procDefStruct.timerDefinitions[i].processDefinitionId = procDefStruct.processDefinitionId;
      }
      for (int i = 0; i < procDefStruct.triggerDefinitions.length; i++) {
        procDefStruct.triggerDefinitions[i].id = dbObjectIDFactory.getDBObjectID(DbObjectTypeEnum.ProcessTimer);
        procDefStruct.triggerDefinitions[i].processDefinitionId = procDefStruct.processDefinitionId;
      }
    }catch (Exception e){
      ServerOperationFailed sof = new ServerOperationFailed(10002, e);
      sof.setParam(0, procDefStruct.processDefinitionId);
      dLog.prn(0, "changeIds: "+sof.getMessage());
      throw sof;
    }
    return procDefStruct;
  }

  public void recoverEvents(String serverName) throws java.rmi.RemoteException, ServerOperationFailed{
      AssertAdminUser("ADMIN:recoverEvents ");
  }
  
  private void publishWSDL(String wsdlURL) throws java.rmi.RemoteException, ServerOperationFailed{
    dLog.prn(2, "publishWSDL() : " + wsdlURL);
    AssertAdminUser("publishWSDL");
    // Nothing happens, and no error is raised, when the URL is null or empty or when UDDI
    // publishing is disabled. An already published WSDL is only logged.
    if(wsdlURL!=null && wsdlURL.length() > 0 && UDDIPublisher.isUDDIPublishingEnabled()) {
      try{
        // Publishing uses this agent's own user name and password.
        UDDIPublisher up = new UDDIPublisher(userName, password);
        if (!up.isWSDLPublished(wsdlURL)) {
          up.publishWSDL(wsdlURL);
        } else {
          dLog.prn(2, "WSDL '" + wsdlURL +"' was already published so it can't be published again");
        }        
      }catch(Exception e){
        ServerOperationFailed sof = new ServerOperationFailed(22103, e);
        sof.setParam(0,wsdlURL);
        sof.setParam(1,"");
        sof.setParam(2,userName);
        dLog.prn(0, "publishWSDL: "+sof.getMessage());
        throw sof;
      }
    }
  }
  
  private void unPublishWSDL(String wsdlURL) throws java.rmi.RemoteException, ServerOperationFailed{
    dLog.prn(2, "unPublishWSDL() : " + wsdlURL);
    AssertAdminUser("unPublishWSDL ");
    // Same silent skip as publishWSDL. A WSDL that is not published is only logged.
    if(wsdlURL!=null && wsdlURL.length() > 0 && UDDIPublisher.isUDDIPublishingEnabled()){
      try{
        UDDIPublisher up = new UDDIPublisher(userName, password);
        if (up.isWSDLPublished(wsdlURL)) {
        up.unPublishWSDL(wsdlURL);
        } else {
          dLog.prn(2, "WSDL '" + wsdlURL +"' is not published so it can't be unpublished");
        }
      }catch(Exception e){
        ServerOperationFailed sof = new ServerOperationFailed(22104, e);
        sof.setParam(0,wsdlURL);
        sof.setParam(1,"");
        sof.setParam(2,userName);
        dLog.prn(0, "unPublishWSDL: "+sof.getMessage());
        throw sof;
      }
    }
  }
}
