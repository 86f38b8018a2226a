package com.belnonex.iflow.server.impl.serverimpl;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ProcessEditStruct;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.server.dataobjects.MapElement;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationInfo;
import com.belnonex.iflow.server.impl.notificationimpl.PINotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.WINotificationData;
import com.belnonex.iflow.server.intf.BaseProcessInstanceIntf;
import com.belnonex.iflow.server.intf.TWFElementIterator;
import com.belnonex.iflow.server.intf.TWFProcessDefinition;
import com.belnonex.iflow.server.intf.TWFProcessInstance;
import com.belnonex.iflow.server.intf.UserAgent;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Server-side entry points of the UserAgent interface. Every public method ignores its String
 * parameter and acts for the client context held in _clientContext. The usual sequence is trace,
 * authenticate, then checkMaxEvents where needed, then fetch the element through svcs.lc and
 * delegate to it. In this class only pdCreateProcess, pdStartNewProcessWithData, piStart and
 * piMakeChoice call checkMaxEvents.
 */
public class UserAgentImpl implements UserAgent, Serializable
{
  /**
   * This client context is used for every call, authentication and lookup below. The String
   * parameters the methods receive are not used.
   */
  protected String _clientContext;
  /**
   * This name is compared with the process owners before an instance is deleted.
   */
  protected String userName;
  protected DebugLog dLog;
  /**
   * svcs is transient, so it is not written when the agent is serialized and is null in a
   * deserialized copy until it is set again. Every operation here dereferences it.
   */
  protected transient ServerEnvServices svcs;

/*************************************************************************************
 *                           Iterator Management                                     *
 *************************************************************************************/

  private Hashtable iterators;

  /**
   * Turn on/off tracing for all calls to the UserAgent interface
   */
  public static boolean traceAllInterfaceCalls = true;

/*************************************************************************************
 *                            Process Instance Operations                            *
 *************************************************************************************/

	/**
	* <br>Method Domain  : Process Instance <br>
	* Delete process instance.<br><br>
	*
	* @param procInstId The id of a ProcessInstance object (PI) that is to be deleted
	* @exception RemoteException 
	* @exception ServerOperationFailed 
	*/
  public void deleteProcessInstance(long procInstId, ProcessInstanceStruct pis, String notUsed)
         throws RemoteException, ServerOperationFailed{
    // Both public overloads ignore their trailing arguments, including pis, and always request the
    // owner or administrator check.
    deleteProcessInstance(procInstId, true, _clientContext);
  }

  /**
   * <br>Method Domain  : Process Instance <br>
   * Delete a process instance.<br><br>
   *
   * @param procInstId The id of a ProcessInstance object (PI) that is to be deleted
   * @exception RemoteException if there is a network communications problem
   * @exception ServerOperationFailed if there is a runtime communications problem
   */
  public void deleteProcessInstance(long procInstId, String notUsed)
     	throws RemoteException, ServerOperationFailed{
    deleteProcessInstance(procInstId, true, _clientContext);
  }
    
  private void deleteProcessInstance(long procInstId, boolean securityCheckRequired, String notUsed)
      throws RemoteException, ServerOperationFailed {

    // Sends a delete notification for each work item of the process instance,
    // one for the process instance itself and one for its sequence ID.

    if (DebugLog.TRACE_INF)
      dLog.prn("deleteProcessInstance(procInstId = "+procInstId+" )");

    DbConnection dbConn = null;
    ProcessInstanceStruct procInstStruct = null;

    try {
      // The instance, its details and its definition are all read before anything is deleted,
      // because the notifications and the state test below still need them after the delete.
      TWFProcessInstance procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, procInstId, _clientContext);
      
      procInstStruct = procInst.getAllDetails(_clientContext);
      
      ProcessDefinitionStruct procDefStruct = procInst.getProcessDefinitionDetails();
      

      // The check compares the userName field with the owners of the loaded instance. It runs
      // before a connection is taken, so a refusal leaves nothing to release.
      if(securityCheckRequired && !isProcessOwnerOrAdmin(userName, procInstStruct.owners, procInstId))
      {
        throw new ServerOperationFailed(10216, Long.toString(procInstId));
      }

      //get a connection
      dbConn = svcs.dbAdapter.getConnection();

      // collect the work items of the active activities before the instance is deleted
      long [] actIds = null;
      // Work items are read while the instance still exists in the database, because the
      // notifications sent after the delete need their ids, labels and states. Example: two active
      // activities with three and one responsibles give four work items, so the method pushes four
      // work item notifications, one process instance notification and one sequence ID
      // notification, six in all.
      Vector processWorkItemsVect = new Vector();
      actIds = procInst.getActiveActivities();

      for (int i = 0; i < actIds.length; i++) {

        String[] responsibles = dbConn.getActivityResponsibles(actIds[i]);

        for (int j = 0; j < responsibles.length; j++) {
          WorkItemStruct wis = dbConn.getWorkItem(actIds[i], responsibles[j]);
          processWorkItemsVect.addElement(wis);
        }
      }

      // delete pi from db
      dbConn.deleteProcessInstance(procInstStruct.processInstanceId);
      
      // The connection is released before any notification is pushed and then set to null, so a
      // failure in the later steps does not make the catch block release it a second time.
      svcs.dbAdapter.releaseConnection(dbConn);
      dbConn = null;
      // end delete pi from db

      NotificationInfo ni = null;
      WINotificationData nd = null;

      // Notifications go out in a fixed order: work items first, then the process instance, then
      // its sequence ID. Each work item notification takes its own time stamp.
      for(int m=0; m<processWorkItemsVect.size(); m++){

        WorkItemStruct ws = (WorkItemStruct)processWorkItemsVect.elementAt(m);

        ni = new NotificationInfo();
        nd = new WINotificationData();

        nd.eventType = NotificationTypeEnum.Delete.value();
        nd.eventClass = NotificationClassEnum.WorkItem.value();

        nd.activityInstanceId = ws.activityInstanceId;
        // This field takes the caller's id, while the database delete and the other notifications
        // use the id read from the loaded instance.
        nd.processInstanceId = procInstId;
        nd.workItemId = ws.workItemId;
        nd.activityLabel = ws.label;
        nd.processInstanceLabel = procInstStruct.label;
        nd.timeStamp = System.currentTimeMillis();
        nd.responsible = ws.responsible;
        nd.workItemState = ws.state;
        nd.templateIdentifier = ws.templateIdentifier;
        nd.processDefinitionLabel = ws.processDefinitionLabel;

        ni.data = nd;
        ni.serializedData=new byte[0];
        ni.serializedData = WINotificationData.convertToByteArray(nd);

        this.svcs.nm.push(ni);
      }

      ni = new NotificationInfo();
      PINotificationData pind = new PINotificationData();

      pind.eventType = NotificationTypeEnum.Delete.value();
      pind.eventClass = NotificationClassEnum.ProcessInstance.value();

      pind.procInstId=procInstStruct.processInstanceId;
      pind.procInstLabel=procInstStruct.label;
      pind.procInstOwner=procInstStruct.owners;
      pind.procInstState=procInstStruct.state;
      pind.procInstInitiator=procInstStruct.initiator;
      pind.priority=procInstStruct.priority;
      ni.data = pind;
      ni.serializedData=new byte[0];
      ni.serializedData = PINotificationData.convertToByteArray(pind);

      this.svcs.nm.push(ni);

      //Now remove the deleted process instance from the TWF env.
      svcs.lc.removeTWFElement(TWFElementTypeEnum.ProcessInstanceElement, procInstStruct.processInstanceId);

      // The process definition is deleted together with the instance only when its state is 2. If
      // that delete fails, the instance is already gone from the database and the environment, the
      // sequence ID notification is not sent, and the caller gets 10407.
      if (procDefStruct.state == 2)
         deleteProcessDefinition(procDefStruct.processDefinitionId, this._clientContext);
      
      //----------------------------------------------------------
      // Sequence ID delete notification
      //----------------------------------------------------------

      NotificationInfo sqni = new NotificationInfo();
      SQNotificationData sqnd = new SQNotificationData();

      sqnd.eventType = NotificationTypeEnum.Delete.value();
      sqnd.eventClass = NotificationClassEnum.SequenceId.value();

      sqnd.procInstId=procInstStruct.processInstanceId;
      sqnd.sequenceId=procInstStruct.sequenceId;
      // The object type marks the sequence ID as belonging to a process instance.
      sqnd.objectType=NotificationClassEnum.ProcessInstance.value();

      sqni.data = sqnd;
      sqni.serializedData=new byte[0];
      sqni.serializedData = SQNotificationData.convertToByteArray(sqnd);

      this.svcs.nm.push(sqni);
    }catch (Exception e) {
      try{
        // Only a connection still held is released here. A failure after the database delete
        // arrives with dbConn already null, and the delete itself is not undone.
        if (dbConn != null) {
					svcs.dbAdapter.releaseConnection(dbConn);
        }
        dbConn = null;
      }catch(Exception db){
      	dLog.prn(0,"deleteProcessInstance: "+db);
      }
      
      // Every exception is wrapped as 10407, including the 10216 thrown by the owner check, which
      // then travels only as the cause.
      ServerOperationFailed sof = new ServerOperationFailed(10407, e, Long.toString(procInstId));
      dLog.prn(0,"deleteProcessInstance: "+sof);
      throw sof;
    }
  }

	/**
	* <br>Method Domain  : Process Definition <br>
	* <br>Create a new process instance given a template.<br><br>
	*
	* @param procDefId Identifies a ProcessDefinition object (PD)
  * @return long the id of a new ProcessInstance object (PI) based on the PD
	* @exception RemoteException 
	* @exception ServerOperationFailed 
	*/
  public long pdCreateProcess(long procDefId, String notUsed)throws RemoteException, ServerOperationFailed
  {
    if(traceAllInterfaceCalls) dLog.prn(-1,"pdCreateProcess("+procDefId+")");

    authenticate(_clientContext,"pdCreateProcess");
    checkMaxEvents("pdCreateProcess");

    DbConnection dbConn = null;
    try
    {
      dbConn = this.svcs.dbAdapter.getConnection();
       // The transaction is opened before the definition is loaded and validated, so every failure
       // from here on goes through the rollback in the catch block.
       dbConn.beginTransaction();
      TWFProcessDefinition procDef = (TWFProcessDefinition)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessDefinitionElement, procDefId, this._clientContext);
      // validate the process definition before creating an instance of it
      String errMsg = validateProcessDefinition(procDef.getAllDetails(), null);
      // An empty message means the definition passed validation, and any text is sent back as
      // 18828. Because this throw happens inside the try, the catch rolls the transaction back and
      // the caller receives 10401 with the 18828 as its cause.
      if (errMsg.length() > 0)
      {
        ServerOperationFailed sof = new ServerOperationFailed(18828, errMsg);
        dLog.prn(0, "UserAgentImpl.pdCreateProcess: "+sof);        
        throw sof;
      }

      TWFProcessInstance procInst = procDef.createProcess(this._clientContext);
      long processInstanceId = procInst.getAllDetails(this._clientContext).processInstanceId;
         
      //Commit the transaction
      dbConn.commitTransaction();
      // The connection is released only after the commit. dbConn is set to null so the catch block
      // neither rolls back nor releases it again.
      svcs.releaseConnectionLogErrors(dbConn);
      dbConn=null;
      
      return processInstanceId;
    }
    catch(Exception e)
    {
      try
      {
        if(dbConn!=null)
        {
          dbConn.rollbackTransaction();
          svcs.releaseConnectionLogErrors(dbConn);
          dbConn=null;
        }
      }
      catch(DbOperationFailed ex)
      {
      	dLog.prn(0,"pdCreateProcess: "+ex);
      }
      dLog.prn(0,"pdCreateProcess: "+e);
      throw new ServerOperationFailed(10401, e);
    }
  }

	/**
	* <br>Method Domain  : Process Definition <br>
	* Start a new process instance using a process definition id<br><br> 
	* This method creates the process instance with its data and starts it.
	*
	* @param processDefinitionId Identifies a ProcessDefinition object (PD)
	* @param avl attribute values of the new process instance
	* @param dataSetAvl data set values of the new process instance
	* @param attachments attachments of the new process instance
  * @return long the id of a new ProcessInstance object (PI) based on the PD
	* @exception RemoteException 
	* @exception ServerOperationFailed 
	*/
  public long pdStartNewProcessWithData(long processDefinitionId, ProcessInstanceAVLElement[] avl, NameValueStruct[] dataSetAvl,
    NameValueStruct[] attachments, String notUsed)
    throws RemoteException, ServerOperationFailed
  {
    if(traceAllInterfaceCalls) dLog.prn(-1,"pdStartNewProcessWithData("+processDefinitionId+")");
    authenticate(_clientContext,"pdStartNewProcessWithData");
    checkMaxEvents("pdStartNewProcessWithData");
    
    TWFProcessDefinition procDef = (TWFProcessDefinition)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessDefinitionElement, processDefinitionId, this._clientContext);
    // validate the process definition before starting an instance of it
    String errMsg = validateProcessDefinition(procDef.getAllDetails(), null);
    // Validation runs outside the try, so a 18828 reaches the caller unchanged and the cleanup in
    // the catch block is not attempted.
    if (errMsg.length() > 0)
    {
      ServerOperationFailed sof = new ServerOperationFailed(18828, errMsg);
      dLog.prn(0, "UserAgentImpl.pdStartNewProcessWithData: "+sof);        
      throw sof;
    }

    BaseProcessInstanceIntf procInst = null;
    try {
    	
    	procInst = procDef.startNewProcessWithData(avl,dataSetAvl,attachments,this._clientContext);
    	
    } catch(Exception e) {
    	try {
    	  svcs.lc.removeTWFElement(TWFElementTypeEnum.ProcessInstanceElement, procInst.getTWFElementId());
    	} catch(Exception e1) {
    		// cleanup failures are ignored
    	}
    	// RemoteException and ServerOperationFailed are rethrown as they are, keeping their own
    	// error codes. Any other exception is wrapped in a new ServerOperationFailed.
    	if(e instanceof RemoteException)
    		throw (RemoteException)e;
    	else if (e instanceof ServerOperationFailed)
    		throw (ServerOperationFailed)e;
    	else
    		throw new ServerOperationFailed(e);
    }
    return (procInst.getTWFElementId());
  }

	/**
	* <br>Method Domain  : Process Instance Editing <br>
	* <br>Request the edit data for a new or existing process instance.<br>
	* <br>Should always invoke Cancel Edit or a Commit Edit after invoking Edit
	*
	* @param piId Identifies a  ProcessInstance object (PI) to be edited
  * @return the result of the edit request on the process instance
	* @exception RemoteException 
	* @exception ServerOperationFailed 
	* @see ProcessEditStruct
	*/
	public int  piEdit( long piId, String notUsed, boolean editProcess)throws RemoteException, ServerOperationFailed
	{					
		if(traceAllInterfaceCalls) dLog.prn(-1,"piEdit("+piId+")");	      

		authenticate(_clientContext,"piEdit");	      
    
		TWFProcessInstance procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, this._clientContext);
		return procInst.edit(_clientContext, editProcess);
	}

	/**
	* <br>Method Domain  : Process Instance Editing <br>
	* <br>Check if a process instance is locked for edit.<br>
	*
	* @param piId Identifies a  ProcessInstance object (PI) 
  * @return boolean True if the process instance is currently locked for edit 
	* @exception RemoteException 
	* @exception ServerOperationFailed 
	*/
  public boolean piIsLockedForEdit( long piId, String notUsed)throws RemoteException, ServerOperationFailed
  {         
    if(traceAllInterfaceCalls) dLog.prn(-1,"piIsLockedForEdit("+piId+")");    
    authenticate(_clientContext,"piIsLockedForEdit");         
    
    TWFProcessInstance procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, this._clientContext);
    return procInst.isLockedForEdit(_clientContext);
  }

	/**
	* <br>Method Domain  : Process Instance Editing <br>
	* <br>Commit changes to a new or an existing process instance.<br><br> 
	*
	* @param piId Identifies a  ProcessInstance object (PI) 
	* @param piEditStruct ProcessEditStruct struct holding changes to the PI data. 
	* @see ProcessEditStruct
	* @see NameValueStruct
  * @return the details of the committed process instance
	* @exception RemoteException 
	* @exception ServerOperationFailed 
	*/
	public ProcessInstanceStruct piCommit( long piId, ProcessEditStruct piEditStruct
																	,String notUsed)throws RemoteException, ServerOperationFailed
  {
    if (traceAllInterfaceCalls) dLog.prn(-1, "piCommit("+piId+")");

    authenticate(this._clientContext, "piCommit");

    // The process definition part is validated only when the edit carries one. Edits of instance
    // data alone skip validation.
    if (piEditStruct.procDefStruct != null)
    {
      // validate the edited process definition before committing
      String errMsg = validateProcessDefinition(piEditStruct.procDefStruct, null);
      if (errMsg.length() > 0)
      {
        ServerOperationFailed sof = new ServerOperationFailed(18828, errMsg);
        dLog.prn(0, "UserAgentImpl.piCommit: "+sof);        
        throw sof;
      }
    }

    TWFProcessInstance procInst = (TWFProcessInstance)this.svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, this._clientContext);
    return procInst.commit(piEditStruct, this._clientContext);
  }
 
	/**
	* <br>Method Domain  : Process Instance Editing <br>
	* <br>Commit changes after performing multiple edit on a new or existing process instance.<br><br> 
	*
	* @param piId Identifies a  ProcessInstance object (PI) 
	* @param piEditStruct ProcessEditStruct struct holding changes to the PI data. 
	* @see ProcessEditStruct
	* @see NameValueStruct
  * @return the details of the committed process instance
	* @exception RemoteException 
	* @exception ServerOperationFailed 
	*/
  public ProcessInstanceStruct piCommitForMulipleEdit( long piId, ProcessEditStruct piEditStruct
      ,String notUsed)throws RemoteException, ServerOperationFailed
    {
      if (traceAllInterfaceCalls) dLog.prn(-1, "piCommitForMulipleEdit("+piId+")");

      authenticate(this._clientContext, "piCommitForMulipleEdit");

      TWFProcessInstance procInst = (TWFProcessInstance) svcs.lc.getTWFElement(
          TWFElementTypeEnum.ProcessInstanceElement, piId, this._clientContext);

      // Unlike piCommit, this path runs no process definition validation before the commit.
      return procInst.commitForMulipleEdit(piEditStruct, this._clientContext);
    }

	/**
	* <br>Method Domain  : Process Instance Editing <br>
	* <br>Cancel changes made to a process (edit mode should always be cancelled or committed).<br><br> 
	*
	* @param piId Identifies a  ProcessInstance object (PI) 
	* @exception RemoteException 
	* @exception ServerOperationFailed 
	*/
	public void piCancel( long piId, String notUsed, boolean cancelProcessDefEdit)throws RemoteException, ServerOperationFailed
	{						
		if(traceAllInterfaceCalls) dLog.prn(-1,"piCancel("+piId+")");	    	

		authenticate(_clientContext , "piCancel");

		TWFProcessInstance procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, this._clientContext);
		procInst.cancel(_clientContext, cancelProcessDefEdit);
	}

/**
*Get all details of a PI .
*@param piId Identifies a ProcessInstance object (PI)
*@return ProcessInstanceStruct
*@throws RemoteException 
*@throws ServerOperationFailed 
*/
    public ProcessInstanceStruct piGetAllDetails(long piId, String notUsed)throws RemoteException, ServerOperationFailed
    {
      if(traceAllInterfaceCalls) dLog.prn(-1,"piGetAllDetails("+piId+")"); 

      authenticate(_clientContext, "piGetAllDetails");
      TWFProcessInstance procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, this._clientContext);
      return procInst.getAllDetails(_clientContext);
    }    

/**
* Get an iterator over the history of a TWF PI.
* Each time a call to this method is made, a new iterator will be returned.  
* It is the callers responsibility for exhausting the iterator and remove it if history is no longer being requested
*                                                    
* @param  piId the given process instance id                                                                           
* @return the id of the history iterator                                
* @throws RemoteException
* @throws ServerOperationFailed
*/
    public long piGetHistory( long piId, String notUsed) throws RemoteException, ServerOperationFailed 
    {
      if(traceAllInterfaceCalls) dLog.prn(-1,"piGetHistory("+piId+")");

      authenticate(_clientContext, "piGetHistory");
      TWFProcessInstance procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, this._clientContext);
      TWFElementIterator piEi = procInst.getHistory(_clientContext);
      // Each call registers a new iterator in the iterators table under its object id. The entry
      // stays until the caller removes it, so history that is never exhausted or removed keeps its
      // iterator held. An iterator whose id is already a key replaces the earlier entry.
      this.iterators.put(new Long(piEi.getObjectId()),piEi);
      return piEi.getObjectId();
    }      

	/**
	* <br>Method Domain  : Process Instance <br> 
	* <br>Run a process instance.<br>
	* <br><br>
	*
	* @param piId Identifies ProcessInstance object (PI) to be run
	* @exception RemoteException
	* @exception ServerOperationFailed
	*/
	public void piStart( long piId, String notUsed) throws RemoteException, ServerOperationFailed
	{           
	  if(traceAllInterfaceCalls) dLog.prn(-1,"piStart("+piId+")");	    
    authenticate(_clientContext,"piStart");
    checkMaxEvents("piStart");
    
    TWFProcessInstance procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, this._clientContext);
    procInst.start(_clientContext);
	}


	/**
	* <br>Method Domain  : Process Instance <br>
  *<br>Abort a process instance.<br>
	* 
	* @param piId Identifies a ProcessInstance object (PI)
	* @exception RemoteException 
	* @exception ServerOperationFailed 
	*/
	public void piAbort( long piId, String notUsed) throws RemoteException, ServerOperationFailed
  {
    if(traceAllInterfaceCalls) dLog.prn(-1,"piAbort("+piId+")");	    
    authenticate(_clientContext,"piAbort");         
    
    TWFProcessInstance procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, this._clientContext);
    procInst.abort(_clientContext);
  }

	/**
	* <br>Method Domain  : Process Instance <br>
  * Suspend a process instance.
	* 
	* @param piId Identifies a ProcessInstance object (PI)
	* @exception RemoteException 
	* @exception ServerOperationFailed 
	*/
	public void piSuspend( long piId, String notUsed) throws RemoteException, ServerOperationFailed
  {
    if(traceAllInterfaceCalls) dLog.prn(-1,"piSuspend("+piId+")"); 
    authenticate(_clientContext,"piSuspend");        
    
    TWFProcessInstance procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, this._clientContext);
    procInst.suspend(_clientContext);
  }


	/**
	* <br>Method Domain  : Process Instance <br>
  * Resume a process instance which was suspended.
	* 
	* @param piId Identifies a ProcessInstance object (PI)
	* @exception RemoteException 
	* @exception ServerOperationFailed 
	*/
	public void piResume( long piId, String notUsed) throws RemoteException, ServerOperationFailed
  {
    if(traceAllInterfaceCalls) dLog.prn(-1,"piResume("+piId+")");	    	
    authenticate(_clientContext,"piResume");        
    
    TWFProcessInstance procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, this._clientContext);
    procInst.resume(_clientContext);  
  }


    /**
    * <br>Method Domain	: Process Instance <br> 
    * <br>Make a choice on a work item of a process instance.
    * <br><br>
    *
    *<br>@param piId Identifies a ProcessInstance object (PI)
    *<br>@param wid Identifies the work item on which the choice is made
    *<br>@param arrowId Identifies the arrow of the chosen path
    *<br>@param duration duration passed on to the process instance
    *<br>@throws RemoteException 
    *<br>@throws ServerOperationFailed 
    */
    public void piMakeChoice( long piId, long wid, long arrowId, String notUsed, long duration)throws RemoteException, ServerOperationFailed	{

      if(traceAllInterfaceCalls) dLog.prn(-1,"piMakeChoice("+piId+","+wid+","+arrowId+")");


      authenticate(_clientContext,"piMakeChoice");    
  		checkMaxEvents( "piMakeChoice");
      
      TWFProcessInstance procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, this._clientContext);
      procInst.makeChoice(wid, arrowId, _clientContext, duration);
    }
    
    /**
    *<br>Method Domain	: Work Items <br> 
    *<br>Mark a work item as read.
    * <br><br>
    *
    * <br>@param piId Identifies a ProcessInstance object (PI)
    * <br>@param workItemId Identifies workitem to be marked as read
    * <br>@exception RemoteException 
    * <br>@exception ServerOperationFailed 
    */
    public void piMarkWorkItemRead(long piId, long workItemId, String notUsed)throws RemoteException, ServerOperationFailed{

      if(traceAllInterfaceCalls) dLog.prn(-1,"piMarkWorkItemRead("+piId+","+workItemId+")");

      authenticate(_clientContext,"piMarkWorkItemRead");        
      
      TWFProcessInstance procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, this._clientContext);
      procInst.markWorkItemRead(workItemId, _clientContext);
    }

    	/**
    	*<br>Method Domain	: Work Items <br> 
    	*<br>Sub-processes a work item into a subprocess
    	* <br><br>
      *@exception ServerOperationFailed 
    	*/    
      public long piSubProcessWorkItem(long procInstId, long subProcessDefinitionId, long activityInstanceId, MapElement[] compositActTemplateAndProcDefRefs, String notUsed)
        throws RemoteException, ServerOperationFailed{

        if(traceAllInterfaceCalls) dLog.prn(-1,"piSubProcessWorkItem("+procInstId+","+subProcessDefinitionId+","+activityInstanceId+")");

        authenticate(_clientContext,"piSubProcessWorkItem");        
        
        TWFProcessInstance procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, procInstId, this._clientContext);
        return procInst.subProcessWorkItem(subProcessDefinitionId, activityInstanceId, compositActTemplateAndProcDefRefs, this._clientContext);
      }
    	 	
    	/**
      *<br>Method Domain	: Work Items <br> 
      * Suspend a work item.
      * <br><br>
      * <br>@param workItemId Identifies the work item to suspend
      * <br>@exception ServerOperationFailed 
    	*/    
      public void piSuspendWorkItem(long procInstId, long workItemId, String notUsed)
        throws RemoteException, ServerOperationFailed{

        if(traceAllInterfaceCalls) dLog.prn(-1,"piSuspendWorkItem("+procInstId+","+workItemId+")");

        authenticate(_clientContext,"piSuspendWorkItem");        
        
        TWFProcessInstance procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, procInstId, this._clientContext);
        procInst.suspendWorkItem(workItemId, _clientContext);
      }
     	    
    	/**
    	*<br>Method Domain	: Work Items <br> 
    	* Resume a work item.
    	* <br><br>
    	* <br>@param workItemId Identifies the work item to resume
    	*<br>@exception RemoteException
    	*<br>@exception ServerOperationFailed 
    	*/    
      public void piResumeWorkItem(long procInstId, long workItemId, String notUsed)
        throws RemoteException, ServerOperationFailed{

        if(traceAllInterfaceCalls) dLog.prn(-1,"piResumeWorkItem("+procInstId+","+workItemId+")");
        
        authenticate(_clientContext,"piResumeWorkItem");        
        
        TWFProcessInstance procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, procInstId, this._clientContext);
        procInst.resumeWorkItem(workItemId, _clientContext);
      }

    	/**
    	*<br>Method Domain	: Work Items <br> 
    	*  Accept a work item.
    	* <br><br>
    	*<br>@param workItemId Identifies the work item to accept
    	*<br>@exception RemoteException
    	*<br>@exception ServerOperationFailed 
    	*/    
      public void piAcceptWorkItem(long procInstId, long workItemId, String notUsed) 
        throws RemoteException, ServerOperationFailed{

        if(traceAllInterfaceCalls) dLog.prn(-1,"piAcceptWorkItem("+procInstId+","+workItemId+")");
        
        authenticate(_clientContext,"piAcceptWorkItem");        
        
        TWFProcessInstance procInst = (TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, procInstId, this._clientContext);
        procInst.acceptWorkItem(workItemId, _clientContext);
      }
    
}
