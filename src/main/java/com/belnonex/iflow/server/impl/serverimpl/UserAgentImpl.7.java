package com.belnonex.iflow.server.impl.serverimpl;

import com.belnonex.iflow.common.ActDeactStateStruct;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ProcessEditStruct;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dmsadapter.dataobjects.Entity;
import com.belnonex.iflow.dmsadapter.intf.DmsSession;
import com.belnonex.iflow.server.dataobjects.IteratorElement;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.dataobjects.TimerStatusAtt;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.intf.TWFElementIterator;
import com.belnonex.iflow.server.intf.UserAgent;
import com.belnonex.iflow.utilities.Util;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Properties;

public class UserAgentImpl implements UserAgent, Serializable
{
	protected String _clientContext;
    protected DebugLog dLog;
    protected transient ServerEnvServices svcs;

    private Hashtable iterators;    //iterator objects
	private DmsSession dmsSession = null;
	public static boolean traceAllInterfaceCalls = true;

    //----------------- PROCESS INSTANCE --------------------------

	/**
	* Decline to process specific work item.
	* @param piId - Process instance id.
	* @param workItemId - Work item id.
	* @param a_clientContext - not used
	* @exception RemoteException - if RMI transport error occurs 
	* @exception ServerOperationFailed - if authentication or the operation fails.
	* @see com.belnonex.iflow.server.intf.TWFProcessInstance.
	*/
	public void piDeclineWorkItem(long piId, long workItemId, String a_clientContext) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls )
			dLog.prn( -1, "piDeclineWorkItem(" + piId + "," + workItemId + ")" );
		authenticate(_clientContext, "piDeclineWorkItem");
		com.belnonex.iflow.server.intf.TWFProcessInstance procInst = 
			(com.belnonex.iflow.server.intf.TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, _clientContext);
		procInst.declineWorkItem( workItemId, _clientContext );		
	}

	/**
	* Reassign work item to a specific set of assignees.
	* @param piId - Process instance id.
	* @param activityInstanceId - Activity instance id.
	* @param reassignSet - A set of users
	* @param a_clientContext - not used
	* @exception RemoteException - if RMI transport error occurs 
	* @exception ServerOperationFailed - if authentication or the operation fails.
	* @see com.belnonex.iflow.server.intf.TWFProcessInstance.
	*/
	public void piReassign(long piId, long activityInstanceId, String reassignSet, String a_clientContext) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls )
			dLog.prn( -1, "piReassign(" + piId + "," + activityInstanceId + ")" );
		authenticate(_clientContext, "piReassign");
		com.belnonex.iflow.server.intf.TWFProcessInstance procInst = 
			(com.belnonex.iflow.server.intf.TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, _clientContext);
		procInst.reassign( activityInstanceId, Util.convertToStringArray(reassignSet), _clientContext );
	}



	/**
	* Reassign work item to a specific set of assignees.
	* @param piId - Process instance id.
	* @param nodeId - Activity instance id.
	* @param reassignSet - A set of users
	* @param a_clientContext - not used
	* @exception RemoteException - if RMI transport error occurs 
	* @exception ServerOperationFailed - if the operation fails.
	* @see com.belnonex.iflow.server.intf.TWFProcessInstance.
	*/

	public void piReassign(
		long piId,
		long nodeId,
		String[] reassignSet,
		String a_clientContext)
		throws RemoteException, ServerOperationFailed
	{
		com.belnonex.iflow.server.intf.TWFProcessInstance procInst =
			(com.belnonex.iflow.server.intf.TWFProcessInstance) svcs.lc.getTWFElement(
				TWFElementTypeEnum.ProcessInstanceElement,
				piId,
				_clientContext);
		procInst.reassign(nodeId, reassignSet, _clientContext);
	}

	/**
	* Get Process instance attachments.
	* @param piId - Process instance id.
	* @param a_clientContext - not used
	* @exception RemoteException - if RMI transport error occurs 
	* @exception ServerOperationFailed - if authentication or the operation fails.
	* @see com.belnonex.iflow.server.intf.TWFProcessInstance.
	*/
	public NameValueStruct[] piGetAttachments(long piId, String a_clientContext) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls )
			dLog.prn( -1, "piGetAttachments(" + piId + ")" );
		authenticate(_clientContext, "piGetAttachments");
		com.belnonex.iflow.server.intf.TWFProcessInstance procInst = 
			(com.belnonex.iflow.server.intf.TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, _clientContext);
		NameValueStruct[] piAtt = null;
		piAtt = procInst.getAttachments( _clientContext );
		return piAtt;	
	}

	
	/**
	* Edit process instance for runtime changes.
	* @param piId - Process instance id.
	* @param a_clientContext - not used
	* @exception RemoteException - if RMI transport error occurs 
	* @exception ServerOperationFailed - if authentication or the operation fails.
	* @see com.belnonex.iflow.server.intf.TWFProcessInstance.
	*/
	public int piEditForEnactment( long piId, String a_clientContext ) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls )
			dLog.prn( -1, "piEditForEnactment("+piId+")" );
		authenticate(_clientContext, "piEditForEnactment");
		com.belnonex.iflow.server.intf.TWFProcessInstance procInst = 
			(com.belnonex.iflow.server.intf.TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, _clientContext);
		return procInst.editForEnactment( _clientContext );
	}
	
	/**
	* Commit the runtime changes made to a process instance.
	* Errors during the commit are logged and null is returned.
	* @param piId - Process instance id.
	* @param a_clientContext - not used
    * @param pes - Process Edit Structure
	* @exception RemoteException - if RMI transport error occurs 
	* @exception ServerOperationFailed - if authentication fails.
	* @see com.belnonex.iflow.server.intf.TWFProcessInstance.
	*/
	public ProcessInstanceStruct piCommitEditForEnactment( long piId, String a_clientContext, ProcessEditStruct pes ) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls )
			dLog.prn( -1, "piCommitEditForEnactment("+piId+")" );
		authenticate(_clientContext, "piCommitEditForEnactment");
		com.belnonex.iflow.server.intf.TWFProcessInstance procInst = 
			(com.belnonex.iflow.server.intf.TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, _clientContext);
		ProcessInstanceStruct pis = null;
		try {
			pis = procInst.commitEditForEnactment( _clientContext, pes );
		} catch (Exception e) {
			dLog.prn (0,"*****ERROR***************");
			dLog.prn (e);
		}
		return pis;
	}
	
	
	/**
	* Cancel the runtime editing of a process instance.
	* @param piId - Process instance id.
	* @param a_clientContext - not used
	* @exception RemoteException - if RMI transport error occurs 
	* @exception ServerOperationFailed - if authentication or the operation fails.
	* @see com.belnonex.iflow.server.intf.TWFProcessInstance.
	*/
	public void piCancelEditForEnactment( long piId, String a_clientContext ) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls )
			dLog.prn( -1, "piCancelEditForEnactment("+piId+")" );
		authenticate(_clientContext, "piCancelEditForEnactment");
		com.belnonex.iflow.server.intf.TWFProcessInstance procInst = 
			(com.belnonex.iflow.server.intf.TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, _clientContext);
		procInst.cancelEditForEnactment( _clientContext );
	}

	/**
	* Activate / Deactivate node.
	* @param piId - Process instance id.
	* @param activateDeactivateStruct - activation structure from the client
	* @exception RemoteException - if RMI transport error occurs 
	* @exception ServerOperationFailed - if authentication or the operation fails.
	* @see ActDeactStateStruct
	* @see com.belnonex.iflow.server.intf.TWFProcessInstance.
	*/
	public void piActivateDeactivateNode( long piId, ActDeactStateStruct activateDeactivateStruct ) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls )
			dLog.prn( -1, "piActivateDeactivateNode("+piId+")" );
		authenticate(_clientContext, "piActivateDeactivateNode");
		com.belnonex.iflow.server.intf.TWFProcessInstance procInst = 
			(com.belnonex.iflow.server.intf.TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, _clientContext);
		procInst.activateDeactivateNode( activateDeactivateStruct, _clientContext );
	}

	/**
	* Get the outstanding history events of a process instance.
	* @param piId - Process instance id.
	* @param a_clientContext - not used
	* @exception RemoteException - if RMI transport error occurs 
	* @exception ServerOperationFailed - if authentication or the operation fails.
	* @see HistoryStruct
	* @see com.belnonex.iflow.server.intf.TWFProcessInstance.
	*/
	public HistoryStruct[] piGetOutStandingEvents( long piId, String a_clientContext ) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls )
			dLog.prn( -1, "piGetOutStandingEvents("+piId+")" );
		authenticate( _clientContext, "piGetOutStandingEvents" );
		com.belnonex.iflow.server.intf.TWFProcessInstance procInst = 
			(com.belnonex.iflow.server.intf.TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, _clientContext );
		return procInst.getOutStandingEvents( _clientContext );
	}

	/**
	* Get Process Instance Timers.
	* @param instanceId - Process instance id.
	* @param a_clientContext - not used
	* @exception RemoteException - if RMI transport error occurs 
	* @exception ServerOperationFailed - if authentication or the operation fails.
	* @see TimerStatusAtt
	* @see com.belnonex.iflow.server.intf.TWFProcessInstance.
	*/
	public TimerStatusAtt[] piGetProcessTimers(long instanceId, String a_clientContext) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls )
			dLog.prn( -1, "piGetProcessTimers(" + instanceId + ")" );
		authenticate(_clientContext, "piGetProcessTimers");
		com.belnonex.iflow.server.intf.TWFProcessInstance procInst = 
			(com.belnonex.iflow.server.intf.TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, instanceId, _clientContext);
		return procInst.getProcessTimers( _clientContext );
	}	

	/**
	* Get Process Instance Activity Timers.
	* @param piId - Process instance id.
	* @param activityInstanceId - Activity instance id.
	* @param a_clientContext - not used
	* @exception RemoteException - if RMI transport error occurs 
	* @exception ServerOperationFailed - if authentication or the operation fails.
	* @see TimerStatusAtt
	* @see com.belnonex.iflow.server.intf.TWFProcessInstance.
	*/
	public TimerStatusAtt[] piGetActivityTimers(long piId, long activityInstanceId, String a_clientContext) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls )
			dLog.prn( -1, "piGetActivityTimers(" + piId + "," + activityInstanceId + ")" );
		authenticate(_clientContext, "piGetActivityTimers");
		com.belnonex.iflow.server.intf.TWFProcessInstance procInst = 
			(com.belnonex.iflow.server.intf.TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, _clientContext);
		return procInst.getActivityTimers(activityInstanceId, _clientContext );
	}	

	/**
	* Delete a process timer instance.
	* @param piId - Process instance id.
	* @param timerInstanceId - Timer instance id.
	* @param a_clientContext - not used
	* @exception RemoteException - if RMI transport error occurs 
	* @exception ServerOperationFailed - if authentication or the operation fails.
	* @see com.belnonex.iflow.server.intf.TWFProcessInstance.
	*/
	public void piDeleteProcessTimerInstance(long piId, long timerInstanceId, String a_clientContext) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls )
			dLog.prn( -1, "piDeleteProcessTimerInstance(" + piId + "," + timerInstanceId+ ")" );
		authenticate(_clientContext, "piDeleteProcessTimerInstance");
		com.belnonex.iflow.server.intf.TWFProcessInstance procInst = 
			(com.belnonex.iflow.server.intf.TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, _clientContext);
		procInst.deleteProcessTimerInstance( timerInstanceId, _clientContext );
	}
	
	/**
	* Delete an activity timer.
	* @param piId - Process instance id.
	* @param activityDefinitionId - Activity definition id.
	* @param timerDefinitionId - Timer definition id.
	* @param a_clientContext - not used
	* @exception RemoteException - if RMI transport error occurs 
	* @exception ServerOperationFailed - if authentication or the operation fails.
	* @see com.belnonex.iflow.server.intf.TWFProcessInstance.
	*/
	public void piDeleteActivityTimer(long piId, long activityDefinitionId, long timerDefinitionId, String a_clientContext) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls )
			dLog.prn( -1, "piDeleteActivityTimer(" + piId + "," + activityDefinitionId+ "," + timerDefinitionId +")" );
		authenticate(_clientContext, "piDeleteActivityTimer");
		com.belnonex.iflow.server.intf.TWFProcessInstance procInst = 
			(com.belnonex.iflow.server.intf.TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, _clientContext);
		procInst.deleteActivityTimer( activityDefinitionId, timerDefinitionId, _clientContext );
	}

	/**
	* Delete a process timer.
	* @param piId - Process instance id.
	* @param timerDefinitionId - Timer definition id.
	* @param a_clientContext - not used
	* @exception RemoteException - if RMI transport error occurs 
	* @exception ServerOperationFailed - if authentication or the operation fails.
	* @see com.belnonex.iflow.server.intf.TWFProcessInstance.
	*/
	public void piDeleteProcessTimer(long piId, long timerDefinitionId, String a_clientContext) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls )
			dLog.prn( -1, "piDeleteProcessTimer(" + piId + "," + timerDefinitionId +")" );
		authenticate(_clientContext, "piDeleteProcessTimer");
		com.belnonex.iflow.server.intf.TWFProcessInstance procInst = 
			(com.belnonex.iflow.server.intf.TWFProcessInstance)svcs.lc.getTWFElement(TWFElementTypeEnum.ProcessInstanceElement, piId, _clientContext);
		procInst.deleteProcessTimer( timerDefinitionId, _clientContext );
	}

	/**
	* Record work time for an activity of a process.
	* @param piId - Process instance id.
	* @param activityInstanceId - Activity instance id.
	* @param a_clientContext - not used
	* @param workTime - time to record
	* @exception RemoteException - if RMI transport error occurs 
	* @exception ServerOperationFailed - if authentication or the operation fails.
	* @see com.belnonex.iflow.server.intf.TWFProcessInstance.
	*/
	public void piRecodWorkTime(long piId, long activityInstanceId, String a_clientContext, long workTime ) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls )
			dLog.prn( -1, "piRecodWorkTime(" + piId + "," + activityInstanceId+ "," + workTime +")" );
		authenticate( _clientContext, "piRecodWorkTime" );
		com.belnonex.iflow.server.intf.TWFProcessInstance procInst = 
			(com.belnonex.iflow.server.intf.TWFProcessInstance)svcs.lc.getTWFElement( TWFElementTypeEnum.ProcessInstanceElement, piId, _clientContext );
		procInst.recordWorkTime( activityInstanceId, _clientContext, workTime );
	}

	/**
	* Sub-process is completed.
	* @param piId - Process instance id.
	* @param activityInstanceId - Activity instance id in the parent process instance.
	* @param newStatus - New status
	* @param dataItemProperties - data passed back to the parent process.
	* @param a_clientContext - not used
	* @exception RemoteException - if RMI transport error occurs 
	* @exception ServerOperationFailed - if authentication or the operation fails.
	* @see com.belnonex.iflow.server.intf.TWFProcessInstance.
	*/
	public void piSubProcessCompleted(long piId, long activityInstanceId, String newStatus, Properties dataItemProperties, String a_clientContext) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls )
			dLog.prn( -1, "piSubProcessCompleted(" + piId + "," + activityInstanceId+ "," + newStatus+ ")" );
		authenticate( _clientContext, "piSubProcessCompleted" );
		com.belnonex.iflow.server.intf.TWFProcessInstance procInst = 
			(com.belnonex.iflow.server.intf.TWFProcessInstance)svcs.lc.getTWFElement( TWFElementTypeEnum.ProcessInstanceElement, piId, _clientContext );
		procInst.subProcessCompleted( activityInstanceId,  newStatus, dataItemProperties, _clientContext );
	}

	/**
	* Gets the sequence id of a process instance.
	* @param piId - Process instance id.
	* @return sequenceId of the process instance
	* @exception RemoteException - if RMI transport error occurs
	* @exception ServerOperationFailed - if the server cannot get the data .
	*/
	public int piGetSeqId( long piId ) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls )
			dLog.prn( -1, "piGetSeqId(" + piId + ")" );
		int seqId = -1;
		try
		{
			com.belnonex.iflow.server.intf.TWFProcessInstance procInst = 
				(com.belnonex.iflow.server.intf.TWFProcessInstance)svcs.lc.getTWFElement( TWFElementTypeEnum.ProcessInstanceElement, piId, _clientContext );
			seqId = procInst.getAllDetails( _clientContext ).sequenceId;
		}
		catch( Exception e )
		{
			dLog.prn( 0, "piGetSeqId : Error while while getting the sequence id for process :" + piId + " : "+ e.getMessage() );
			ServerOperationFailed sof = new ServerOperationFailed( 10546, e );
			throw sof;
		}
		return seqId;
	}

	private void authenticate( String a_clientContext, String callingMethod ) throws RemoteException, ServerOperationFailed
	{
		if( !svcs.au.authenticate( _clientContext ) )
		{ 
			String name = svcs.au.getClientLoginNameFromContext( _clientContext );
			ServerOperationFailed sof = new ServerOperationFailed( 10403, name );
			if ( (name ==null) || (name.length() == 0) )
			{
				sof = new ServerOperationFailed(10101, "no user session found");
			}
			dLog.prn(0, callingMethod+": "+sof);
			throw sof;
		}
	}

	/**
	 * estimateCount
	 * @param elementIteratorId
	 * @return approximate count of elements in the iterator.
	 * @throws ServerOperationFailed
	 */
	public int eiEstimateCount(long elementIteratorId) throws ServerOperationFailed
	{
		if (traceAllInterfaceCalls)
			dLog.prn("eiEstimateCount elementIteratorId="+elementIteratorId);
		try
		{
			TWFElementIterator ei = (TWFElementIterator)iterators.get(new Long(elementIteratorId));
			return ei.estimateCount();
		}
		catch( Exception e )
		{
			ServerOperationFailed sof = new ServerOperationFailed( 19513, e );
			dLog.prnEx( sof, "eiEstimateCount");
			throw sof;
		}
	}
	

	/**
	 * eiGetNextN
	 * @param objectId
	 * @param howMany
	 * @throws ServerOperationFailed
	 */
	public IteratorElement[] eiGetNextN( long objectId, long howMany ) throws ServerOperationFailed
	{
		if (traceAllInterfaceCalls)
			dLog.prn("eiGetNextN objectid="+objectId);
		try 
		{
			TWFElementIterator ei = (TWFElementIterator)iterators.get(new Long(objectId));
			return ei.getNextN( howMany );
		}
		catch( Exception e )
		{
			ServerOperationFailed sof = new ServerOperationFailed( 10001, e );
			dLog.prnEx( sof, "eiGetNextN");
			throw sof;
		}
	}
	

	/**
	 * eiGetNextBatch
	 * @param objectId
	 * @param batchStartId
	 * @param howMany
	 * @throws ServerOperationFailed
	 */
	public IteratorElement[] eiGetNextBatch( long objectId, long batchStartId, int howMany ) throws ServerOperationFailed
	{
		if (traceAllInterfaceCalls)
			dLog.prn("eiGetNextBatch objectid="+objectId);
		try 
		{
			TWFElementIterator ei = (TWFElementIterator)iterators.get(new Long(objectId));
			return ei.getNextBatch( batchStartId, howMany );
		}
		catch( Exception e )
		{
			ServerOperationFailed sof = new ServerOperationFailed( 10001, e, Long.toString(objectId) );
			dLog.prnEx( sof, "eiGetNextBatch" );
			throw sof;
		}
	}

	/**
	 * eiGetPreviousBatch
	 * @param objectId
	 * @param batchEndId
	 * @param howMany
	 * @throws ServerOperationFailed
	 */
	public IteratorElement[] eiGetPreviousBatch( long objectId, long batchEndId, int howMany ) throws ServerOperationFailed
	{
		if (traceAllInterfaceCalls)
			dLog.prn("eiGetPreviousBatch objectid="+objectId);
		try 
		{
			TWFElementIterator ei = (TWFElementIterator)iterators.get(new Long(objectId));
			return ei.getPreviousBatch( batchEndId, howMany );
		}
		catch( Exception e )
		{
			ServerOperationFailed sof = new ServerOperationFailed( 10001, e, Long.toString(objectId) );
			dLog.prnEx( sof, "eiGetPreviousBatch");
			throw sof;
		}
	}
	
	/**
	 * dmsGetDocuments
	 * 
	 * @param dirPath
	 * @throws ServerOperationFailed
	 */
	public Entity[] dmsGetDocuments( String dirPath ) throws RemoteException, ServerOperationFailed
	{
		if (traceAllInterfaceCalls)
			dLog.prn(-1, "dmsGetDocuments path="+dirPath);
		try 
		{
			// allocate a DMS session the first time one is needed, then reuse it.
			if( dmsSession == null )
			{
				dmsSession = getDmsSession("notUsed");
			}
			return dmsSession.getDocuments( dirPath );
		}
		catch( Exception e )
		{
			ServerOperationFailed sof = new ServerOperationFailed( 14604, e, dirPath );
			dLog.prnEx( sof, "dmsGetDocuments" );
			throw sof;
		}
	}

	/**
	 * dmsCheckOut
	 * 
	 * @param file
	 * @param lockType
	 * @throws ServerOperationFailed
	 */
	public String dmsCheckOut( String file, String lockType ) throws RemoteException, ServerOperationFailed
	{
		if (traceAllInterfaceCalls)
			dLog.prn(-1, "dmsCheckOut file="+file);
		try 
		{
			if( dmsSession == null )
			{
				dmsSession = getDmsSession("notUsed");
			}
			return dmsSession.checkOut( file, lockType );
		}
		catch( Exception e )
		{
			ServerOperationFailed sof = new ServerOperationFailed( 14601, e, file );
			dLog.prnEx( sof, "dmsCheckOut" );
			throw sof;
		}
	}

	/**
	 * dmsCheckIn
	 * 
	 * @param path
	 * @param fileID
	 * @throws ServerOperationFailed
	 */
	public void dmsCheckIn( String path, int fileID ) throws RemoteException, ServerOperationFailed
	{
		if (traceAllInterfaceCalls)
			dLog.prn(-1, "dmsCheckIn path="+path);
		try 
		{
			if (dmsSession == null)
			{
				dmsSession = getDmsSession("notUsed");
			}
			dmsSession.checkIn( path, fileID );
		}
		catch (Exception e)
		{
			ServerOperationFailed sof = new ServerOperationFailed( 14601, e, path );
			dLog.prn(0, "dmsCheckIn: "+sof);
			throw sof;
		}
	}

 	/**
 	 * Gets the directory to read from
 	 * @return dir to read from
 	 * @throws ServerOperationFailed
 	 */
 	public String dmsGetReadDirectory() throws RemoteException, ServerOperationFailed
 	{
 		if (traceAllInterfaceCalls)
 			dLog.prn(-1, "dmsGetReadDirectory" );
 		try
 		{
			if (dmsSession == null)
			{
				dmsSession = getDmsSession("notUsed");
			}
 			return dmsSession.getReadDirectory();
 		}
 		catch (Exception e)
 		{
			ServerOperationFailed sof = new ServerOperationFailed( 14601, e );
			dLog.prn(0, "dmsGetReadDirectory: "+sof);
			throw sof;
 		}
 	}
 
 	/**
 	 * Get the directory to write to
 	 * @return dir to write to
 	 * @throws ServerOperationFailed
 	 */
 	public String dmsGetWriteDirectory() throws RemoteException, ServerOperationFailed
 	{
 		if (traceAllInterfaceCalls)
 			dLog.prn(-1, "dmsGetWriteDirectory" );
 		try
 		{
			if (dmsSession == null )
			{
				dmsSession = getDmsSession("notUsed");
			}
 			return dmsSession.getWriteDirectory();
 		}
 		catch (Exception e)
 		{
			ServerOperationFailed sof = new ServerOperationFailed( 14601, e );
			dLog.prn(0, "dmsGetWriteDirectory: "+sof);
			throw sof;
 		}
 	}
 

 	public void dmsCheckInNew( String srcPath, String destPath, boolean forceCreation ) throws RemoteException, ServerOperationFailed
 	{
 		if (traceAllInterfaceCalls)
 			dLog.prn(-1, "dmsCheckInNew path="+ destPath+ " file="+srcPath);
 		try 
		{
 			if (dmsSession == null)
 			{
				dmsSession = getDmsSession("notUsed");
			}
 			dmsSession.checkInNew(srcPath, destPath, forceCreation);

 		}
		catch ( Exception e )
		{
			ServerOperationFailed sof = new ServerOperationFailed( 14601, e, srcPath );
			sof.setParam( 1, destPath );
			dLog.prnEx( sof, "dmsCheckInNew" );
			throw sof;
		}
 	}


	/**
	 * @return the root directories of the DMS session
	 * @throws ServerOperationFailed
	 */
	public String[] dmsGetRootDirectories() throws RemoteException, ServerOperationFailed
	{
		if (traceAllInterfaceCalls)
			dLog.prn(-1, "dmsGetRootDirectories");
		try 
		{
			if (dmsSession == null)
			{
				dmsSession = getDmsSession("notUsed");
			}
			return dmsSession.getRootDirectories();
		}
		catch (Exception e)
		{
			ServerOperationFailed sof = new ServerOperationFailed( 14601, e );
			dLog.prn(0, "dmsGetRootDirectories: "+sof);
			throw sof;
		}
	}

	/**
	 * dmsDeleteFile
	 * delete the file in DMS
	 * @param filePath
	 * @throws RemoteException, ServerOperationFailed.
	 */
	public void dmsDeleteFile(String filePath) throws RemoteException, ServerOperationFailed
	{
		if (traceAllInterfaceCalls)
			dLog.prn(-1, "dmsDeleteFile(filePath:"+filePath+")" );
		try
		{
			if( dmsSession == null )
			{
				dmsSession = getDmsSession( "notUsed" );
			}
			dmsSession.deleteFile( filePath );
		}
		catch( Exception e )
		{
			ServerOperationFailed sof = new ServerOperationFailed( 10024, e );
			dLog.prn( 0, "dmsDeleteFile: " + sof );
			throw sof;
		}
	}

	/**
	* dmsOpenForReading
	* @param file, sizeInK
	* @see DmsSession.
	*/
	public int dmsOpenForReading(String file, int sizeInK) throws RemoteException, ServerOperationFailed
	{
		if (traceAllInterfaceCalls)
			dLog.prn(-1, "dmsOpenForReading");
		try 
		{
			if( dmsSession == null )
			{
				dmsSession = getDmsSession("notUsed");
			}
			return dmsSession.openForReading( file, sizeInK );
		}
		catch( Exception e )
		{
			ServerOperationFailed sof = new ServerOperationFailed( 14601, e );
			dLog.prn(0, "dmsOpenForReading: "+sof);
			throw sof;
		}
	}
}
