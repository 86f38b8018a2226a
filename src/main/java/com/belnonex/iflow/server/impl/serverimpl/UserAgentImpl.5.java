package com.belnonex.iflow.server.impl.serverimpl;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.DdfOperationFailed;
import com.belnonex.iflow.common.exceptions.ForeignException;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionVersionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.dataobjects.ProcessDefinitionStatesEnum;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.impl.TransportFactory;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.impl.definitionsimpl.TWFProcessDefinitionImpl;
import com.belnonex.iflow.server.impl.metamodel.ProcessType;
import com.belnonex.iflow.server.impl.metamodel.TWFEvent;
import com.belnonex.iflow.server.impl.metamodel.WFElement;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationInfo;
import com.belnonex.iflow.server.impl.notificationimpl.PDNotificationData;
import com.belnonex.iflow.server.intf.TWFProcessDefinition;
import com.belnonex.iflow.server.intf.TWFProcessInstance;
import com.belnonex.iflow.server.intf.UserAgent;
import com.belnonex.iflow.utilities.MetaDataPublisher;
import com.belnonex.iflow.utilities.UDDIPublisher;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Server-side agent for one logged-in client, carrying its context, credentials and directory
 * client id; public methods trace the call and authenticate the context before acting.
 */
public class UserAgentImpl implements UserAgent, Serializable
{
	protected String _clientContext;
	private long DDAdapterClientID;
	protected String userName;
	private String password;
	protected DebugLog dLog;
	/**
	 * Not serialized; after deserialization it is null until set again.
	 */
	protected transient ServerEnvServices svcs;
	private DirSession dirSession = null;

	/**
	 * If true, all callable interface methods are written into the trace.
	 */
	public static boolean traceAllInterfaceCalls = true;

	/**
	 * Set the state of a process definition.
	 * @param procDefId 	id of interest
	 * @param newState a valid state (see ProcessDefinitionStatesEnum).
	 * @return the previous state, if the given state is valid and if it represents a state modification that is possible.
	 * @throws ServerOperationFailed otherwise
	 */
	protected int setProcDefState( long procDefId, int newState) throws RemoteException,ServerOperationFailed
	{
		DbConnection dbConn = null;
		ProcessDefinitionStruct procDefStruct = null, curPublishedPDS = null;
		ProcessDefinitionVersionStruct procDefVerStruct = null;
		int curState = -1;
		long currentPublishedProcDefId = -1;
		String procDefName = null;
		String request = null;
		boolean publishingAnotherVersion = false;
		MetaDataPublisher mdp = null;
		UDDIPublisher uddip = null;
		String wsdlUrl = null;
		TWFProcessDefinition procDef = null, currentPublishedProcDef = null;

		try
		{
			dbConn = svcs.dbAdapter.getConnection();
			dbConn.beginTransaction();
			procDefStruct = dbConn.getProcessDefinition( procDefId);
			procDefName = procDefStruct.label;
			curState = procDefStruct.state;
			request = new StringBuffer().append( procDefName). append( " from ").append( ProcessDefinitionStatesEnum.from_int( curState).toString()).append( " to "). append(ProcessDefinitionStatesEnum.from_int( newState).toString()).toString();
			// An unchanged state returns at once with no update, no publishing and no
			// notification; the open transaction is not committed, and the connection is released
			// in finally.
			if( newState == curState) return curState;
			// Check, if the state modification is possible
			if( (newState == 0) 
			||	(newState == 2) 
			||	((newState == 3) && (curState == 0))
			||	(curState == 2)
			||	(curState == 4)
			)
				throw new ServerOperationFailed( 10417, request);
			// ---------------------------------------------------------------------
			procDefVerStruct = dbConn.getProcessDefinitionVersionStruct( procDefName);
			// ---------------------------------------------------------------------
			// If the new state is 1 and another version is currently published, switch that version to state 3 first
			// ---------------------------------------------------------------------
			if (newState == 1)
			{
				// A negative id means no version of this label is currently published.
				currentPublishedProcDefId = procDefVerStruct.publishedProcessDefinitionId;
				if (currentPublishedProcDefId >= 0)
				{
					// Loaded before any change so the catch block can switch its access controller
					// back to 1 if a later step fails.
					currentPublishedProcDef = (TWFProcessDefinition) svcs.lc.getTWFElement( TWFElementTypeEnum.ProcessDefinitionElement, currentPublishedProcDefId, _clientContext);
					curPublishedPDS = dbConn.getProcessDefinition( currentPublishedProcDefId);
					curPublishedPDS.state = 3;
					svcs.updateProcessDefinition( curPublishedPDS, dbConn);
					currentPublishedProcDef.switchAccessController( 3);
					// This makes the UDDI unpublish run even though the new state is 1, and it
					// stops the metadata unpublish, because publishMetaData follows for the new
					// version.
					publishingAnotherVersion = true;
				}
			}
			// -------------------------------------------------------------------
			// Update database
			// -------------------------------------------------------------------
			procDef = (TWFProcessDefinition) svcs.lc.getTWFElement( TWFElementTypeEnum.ProcessDefinitionElement, procDefId, _clientContext);
			procDefStruct.state = newState;
			svcs.updateProcessDefinition( procDefStruct, dbConn);
			procDef.switchAccessController( newState);
			// ------------------------------------------------------------------------
			// if a publisher is active, publish or unpublish accordingly.
			// ------------------------------------------------------------------------
			if( UDDIPublisher.isUDDIPublishingEnabled())
			{
				// uddiUser is used only to label errors; the publisher itself is built with this
				// agent's own credentials.
				String uddiUser = userName;
				if( BaseSystemEnvironment.vUddiPublisherUserName.length() > 0) uddiUser = BaseSystemEnvironment.vUddiPublisherUserName;
				uddip = new UDDIPublisher( procDefStruct, userName, password);
				// The version part is "major.minor", so major 2 and minor 1 give "2.1".
				wsdlUrl = uddip.getPdWsdlURL( SystemEnvironment.vTWFServerEMailBaseURL, procDefStruct.label, procDefStruct.processDefinitionId, new StringBuffer(). append( procDefStruct.majorVersion). append( "."). append( procDefStruct.minorVersion).toString());
				// ----------------------------------------------------------
				// if the new state is 4 or 3, or another version was
				// published, try to unpublish
				// ----------------------------------------------------------
				if( (newState == 4) || (newState == 3) || publishingAnotherVersion)
				{try { uddip.unPublishWSDL( wsdlUrl);} catch (Exception e) {ServerOperationFailed sof = new ServerOperationFailed( 22104, e); sof.setParam( 0, wsdlUrl); sof.setParam( 1, procDefStruct.label); sof.setParam( 2, uddiUser); dLog.prn( 0, "unPublishWSDL: " + sof.getMessage()); throw sof;}}
				// ---------------------------------------
				// if the new state is 1 try to publish it.
				// ---------------------------------------
				if( newState == 1)
				{try { uddip.publishWSDL( wsdlUrl);} catch (Exception e) {ServerOperationFailed sof = new ServerOperationFailed( 22103, e); sof.setParam( 0, wsdlUrl); sof.setParam( 1, procDefStruct.label); sof.setParam( 2, uddiUser); dLog.prn( 0, "publishWSDL: " + sof.getMessage()); throw sof;}}
			}
			// ------------------------------------------------------------------
			if( MetaDataPublisher.isMetaDataPublishingEnabled())
			{
				mdp = new MetaDataPublisher( this, userName, password);
				// Metadata is unpublished by label, so it is skipped when another version was
				// published, which can only happen when the new state is 1.
				if( ((newState == 4) || (newState == 3)) && !publishingAnotherVersion) mdp.unPublishMetaData( procDefStruct.label);
				if( newState == 1) mdp.publishMetaData( procDefStruct);
			}
			// -------------------------------------------------------------------
			dbConn.commitTransaction();
			// -------------------------------------------------------------------
			// Notifications are sent after the commit
			if( (currentPublishedProcDefId != -1) && (currentPublishedProcDef != null)) procDefNotification( NotificationTypeEnum.Modify.value(), currentPublishedProcDefId, procDefName, curPublishedPDS.owner, 3, curPublishedPDS.majorVersion, curPublishedPDS.minorVersion);
			procDefNotification( NotificationTypeEnum.Modify.value(), procDefId, procDefName, procDefStruct.owner, newState, procDefStruct.majorVersion, procDefStruct.minorVersion);
			// -------------------------------------------------------------------
		} catch (Exception ex)
		{
			// Undoes only the in-memory access controllers, the older published version back to 1
			// and this one to its old state. The database changes are undone by the rollback
			// below.
			if( (currentPublishedProcDefId != -1) && (currentPublishedProcDef != null)) currentPublishedProcDef.switchAccessController( 1);	// Switch the previously published version back
			if( (curState != -1) && (procDef != null)) procDef.switchAccessController( curState);
			dLog.prnEx( ex, "setProcDefState");
			// Runs whenever a publisher was created, even if publishing never happened; errors
			// here are only logged so the rollback still runs.
			try { if( (uddip != null) && (wsdlUrl != null)) uddip.unPublishWSDL( wsdlUrl);} catch (Exception e1) {dLog.prn( 0, "setProcDefState: " + e1);}
			try { dbConn.rollbackTransaction();} catch (DbOperationFailed e1) {dLog.prn( 0, "setProcDefState: " + e1);}
			// Every failure, including the 10417 raised above for a forbidden transition and the
			// 22103/22104 publisher errors, reaches the caller as a 10417 wrapping a
			// ForeignException that keeps the original class name, message and stack trace.
			ForeignException fe = new ForeignException( ex.getClass().getName(), -1, ex.getMessage(), null);
			fe.setStackTrace( ex.getStackTrace());
			ServerOperationFailed sof = new ServerOperationFailed( 10417, fe, request);
			dLog.prn( 0, "setProcDefState: " + sof);
			throw sof;
		} finally
		{
			// Release errors are logged, not thrown, so they never hide the result or the 10417
			// above.
			try { if( dbConn != null) { svcs.dbAdapter.releaseConnection( dbConn); dbConn = null; }} catch (Exception ex) {	dLog.prn( 0, "setProcDefState: " + ex); }
		}
		// The state before the change.
		return curState;
	}

	/**
	 * Creates a notification and pushes it to the notification layer.
	 */
	protected void procDefNotification( int eventType, long procDefId, String label, String owner, int state, int majorVer, int minorVer) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls) dLog.prn( -1, "procDefNotification(" + eventType + "," + label + ")" );

		NotificationInfo ni = new NotificationInfo();
		PDNotificationData nd = new PDNotificationData();
		nd.eventClass = NotificationClassEnum.ProcessDefinition.value();
		nd.eventType = eventType;
		nd.procDefId = procDefId;
		nd.procDefLabel = label;
		nd.procDefOwner = owner;
		nd.procDefState = state;
		nd.procDefMajorVersion = majorVer;
		nd.procDefMinorVersion = minorVer;

		ni.data = nd;
		// Empty until conversion succeeds; any IOException from converting or pushing becomes
		// 10213.
		ni.serializedData = new byte[ 0];

		try
		{
			ni.serializedData = PDNotificationData.convertToByteArray( nd);
			svcs.nm.push( ni);
		} catch (IOException io)
		{
			ServerOperationFailed sof = new ServerOperationFailed( 10213, io);
			dLog.prn( 0, "procDefNotification: " + sof);
			throw sof;
		}
	}

	/**
	 * Checks if user is process owner or TWF Admin.
	 */
	protected boolean isProcessOwnerOrAdmin( String user, String ownerCSList, long procInstId) throws RemoteException, ServerOperationFailed
	{
		boolean isOwnerOrAdmin = false;
		// The default delimiters are whitespace only, so a comma-joined list without spaces is
		// read as one single owner name.
		StringTokenizer st = new StringTokenizer( ownerCSList);
		// The loop body is the following if statement alone; matching ignores case.
		while(st.hasMoreTokens())

		if(st.nextToken().equalsIgnoreCase( user))
		{
			isOwnerOrAdmin /*result*/ = true;
			break;
		}

		if( !isOwnerOrAdmin)
		{
			try
			{
				// The admin role is looked up only when the user is not among the owners; any
				// lookup failure is reported as 10603.
				String [] adminUsers = svcs.dirSession.getUserList( SystemEnvironment.vTWFAdminRole, procInstId);
				for( int i=0; i < adminUsers.length; i++)
					if( adminUsers[i].equalsIgnoreCase( user))
					{ isOwnerOrAdmin /*result*/ = true; break;}
			} catch( Exception e)
			{
				ServerOperationFailed sof = new ServerOperationFailed( 10603, e);
				dLog.prn( 0, "isProcessOwnerOrAdmin: " + sof);
				throw sof;
			}
		}
		return isOwnerOrAdmin;
	}

	/**
	 * Destroy the UserAgent
	 * @throws RemoteException
	 */
	public void logout() throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls) dLog.prn( -1, "logout()");
		try
		{
			// Returns false for a client already removed, so a repeated logout does not release or
			// destroy anything twice.
			boolean deleted = svcs.au.deleteClient( DDAdapterClientID);
			if( deleted) // Prevent delete unknown user objects, if the foreign client try to logout more than one times accidentally.
			{
				releaseResources();
				TransportFactory.destroyUserAgent( this);
				svcs.ddFramework.logout( DDAdapterClientID);
			}
		} catch( DdfOperationFailed ddf)
		{
			dLog.prn( 0, "logout: " + ddf);
		}
	}

	/**
	 * Get a range of unique IDs
	 *
	 * @param dbObjectType
	 *            The object for which you want the IDs
	 * @param numberOfId
	 *            The number of IDs you want
	 * @return The range of ids
	 * @throws ServerOperationFailed
	 * @throws RemoteException
	 */
	public com.belnonex.iflow.common.ObjectIDRange getObjectIDRange( DbObjectTypeEnum dbObjectType, int numberOfId) throws RemoteException, ServerOperationFailed
	{
		// No trace and no authenticate call here, unlike the other interface methods.
		return svcs.getObjectIDFactory().getObjectIDRange( dbObjectType, numberOfId);
	}


	/**
	 * Get access to a process definition for editing
	 * @param processDefinitionId
	 * @return state (see ProcessDefinitionStatesEnum)
	 * @throws RemoteException
	 */
	public int pdEdit( long processDefinitionId, String notUsed) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls) dLog.prn( -1, "pdEdit(" + processDefinitionId + ")");
		authenticate( _clientContext, "pdEdit");

		TWFProcessDefinition procDef = (TWFProcessDefinition) svcs.lc.getTWFElement( TWFElementTypeEnum.ProcessDefinitionElement, processDefinitionId, _clientContext);
		// Returns the definition's state as reported by edit.
		return procDef.edit( _clientContext);
	}

	/**
	 * Alert checkAccess of the definition AccessController
	 * @param procDefStruct
	 * @return boolean
	 * @throws RemoteException
	 */
	public boolean checkAccessPermission( ProcessDefinitionStruct procDefStruct, String notUsed) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls) dLog.prn( -1, "checkAccessPermission()");
		authenticate( _clientContext, "checkAccessPermission");

		return TWFProcessDefinitionImpl.checkAccessPermission( svcs, procDefStruct, _clientContext);
	}

	/**
	 * Get ids of all process instances that exist for a particular process definition id.
	 * @param procDefId a process definition Id for which process instance ids are required
	 * @throws RemoteException in case of communication error
	 * @throws ServerOperationFailed other error.
	 */
	public long[] getProcInstsIdsForProcDef(long procDefId, String notUsed) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls) dLog.prn( -1, "getProcInstsIdsForProcDef( " + procDefId + " )");
		authenticate( _clientContext, "getProcInstsIdsForProcDef");
		DbConnection dbConn = null;
		try
		{
			try
			{
				dbConn = svcs.dbAdapter.getConnection();
				// The result is computed before finally releases the connection; a release failure
				// throws 10434 in place of the result.
				return dbConn.getProcInstIdsForProcDef(procDefId);
			} catch (DbOperationFailed e)
			{
				// Only the id goes into the error; the DbOperationFailed itself is not attached.
				ServerOperationFailed sof = new ServerOperationFailed( 10448, " procDefId : " + procDefId);
				dLog.prn( 0, "getProcInstsIdsForProcDef: " + sof);
				throw sof;
			}
		} finally
		{
			try { if( dbConn != null) { svcs.dbAdapter.releaseConnection( dbConn); dbConn = null; }} catch (DbOperationFailed ex) {ServerOperationFailed sof = new ServerOperationFailed( 10434, ex); dLog.prn( 0, "getWorkItem: " + sof); throw sof;}
		}
	}

	/**
	 * Mark Process as Error -> the process will be terminated by the generic Process.
	 * Only the process owner or an admin user may do this.
	 * @param procInstId the process instance Id to mark as error
	 * @param reason the reason for marking the instance as error
	 * @param notUsed not used
	 * @return ProcessInstanceStruct with detailed information
	 * @throws RemoteException in case of communication error
	 * @throws ServerOperationFailed other error.
	 */
	public ProcessInstanceStruct markProcessAsError(long procInstId, String reason, String notUsed) throws RemoteException, ServerOperationFailed 
	{
		if( traceAllInterfaceCalls) dLog.prn( -1, "markProcessAsError( " + procInstId + " )");
		authenticate( _clientContext, "markProcessAsError");
		DbConnection dbConn = null;
		try
		{
			try
			{
				ProcessInstanceStruct ci;
				TWFProcessInstance ti = (TWFProcessInstance) svcs.lc.getTWFElement( TWFElementTypeEnum.ProcessInstanceElement, procInstId, _clientContext);
				ci = ti.getAllDetails( _clientContext);
				// -----------------------------------------------------------------------
				// Check if this user is a process owner or a TWF admin
				// -----------------------------------------------------------------------
				if( isProcessOwnerOrAdmin( userName, ci.owners, procInstId))
				{
					// Parse the consumer id from the reason, if possible
					long consumerId = -1;
					try
					{
						// Takes the text from index 6 up to the first ')', so "abcde(42) text"
						// gives 42. A null reason, a missing ')' or a non-numeric part leaves -1.
						consumerId = Long.parseLong(reason.substring( 6, reason.indexOf( ")")));
					} catch (Exception e) {consumerId = -1;}
					// -----------------------------------------------------------------------------------------
					// Prepare entry in history and terminate this instance by the generic process!
					// -----------------------------------------------------------------------------------------
					TWFEvent evt = new TWFEvent();
					evt.historyId = svcs.getObjectIDFactory().getDBObjectID(DbObjectTypeEnum.History);
					evt.eventType = "__Terminate";
					evt.eventCode = 0;
					evt.eventData = WFElement.DEFAULT_BINARY_DATA;
					evt.timeStamp = new Date().getTime();
					evt.responsible = "__process";
					// Marked as handled when written, so the termination below works from this
					// row.
					evt.isHandled = 4;
					evt.producerType = WFElement.METATYPE_PROCESS;
					evt.producerId = procInstId;
					evt.consumerType = WFElement.METATYPE_PROCESS;
					evt.consumerId = consumerId;
					evt.processInstanceId = procInstId;
					// Must run before getDBObj so the stored history row holds the fields set
					// above.
					evt.updateDBObj();
					dbConn = svcs.dbAdapter.getConnection();
					// The history row is written before terminate is called, on a connection
					// released in finally.
					dbConn.createHistory( evt.getDBObj());

					// No client context exists for the generic process, so 0 is passed.
					ProcessType pt = svcs.fe.getProcessTypeObject( 0);					/* no context available->0 */
					pt.terminate( evt, reason);

					// Re-read after termination so the returned struct shows the new state.
					ci = ti.getAllDetails( _clientContext);
				} else throw new ServerOperationFailed( 10077, Long.toString(procInstId) + " Mot a owner or admin user");
				return( ci);
			} catch (Exception e)
			{
				dLog.prn( 0, "*****MarkProcessError ERROR***************");
				dLog.prn( e);
				ServerOperationFailed sof = new ServerOperationFailed( 10077, e, Long.toString(procInstId));
				dLog.prn( 0, "markProcessAsError: " + sof);
				throw sof;
			}
		} finally
		{
			try { if( dbConn != null) { svcs.dbAdapter.releaseConnection( dbConn); dbConn = null; }} catch (DbOperationFailed ex) {ServerOperationFailed sof = new ServerOperationFailed( 10434, ex); dLog.prn( 0, "markProcessAsError: " + sof); throw sof;}
		}
	}

	/**
	 * @param pdId
	 * @return boolean locked or not locked
	 * @throws RemoteException
	 */
	public boolean pdIsLockedForEdit( long pdId, String notUsed) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls) dLog.prn( -1, "pdIsLockedForEdit(" + pdId + ")");
		authenticate( _clientContext, "pdIsLockedForEdit");

		TWFProcessDefinition procDef = (TWFProcessDefinition) svcs.lc.getTWFElement( TWFElementTypeEnum.ProcessDefinitionElement, pdId, _clientContext);
		return procDef.isLockedForEdit( _clientContext);
	}

	/**
	 * Cancel/Release access to a process definition
	 * @param processDefinitionId
	 * @throws RemoteException
	 */
	public void pdCancel( long processDefinitionId, String notUsed) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls) dLog.prn( -1, "pdCancel(" + processDefinitionId + ")");
		authenticate( _clientContext, "pdCancel");

		TWFProcessDefinition procDef = (TWFProcessDefinition) svcs.lc.getTWFElement( TWFElementTypeEnum.ProcessDefinitionElement, processDefinitionId, _clientContext);
		procDef.cancel( _clientContext);
	}

	/**
	 * Commit modifications done to a process definition and delete its closed process instances
	 * @param processDefinitionId
	 * @throws RemoteException
	 */
	public ProcessDefinitionStruct pdCommit( long processDefinitionId, ProcessDefinitionStruct procDefStruct, String notUsed) throws RemoteException, ServerOperationFailed
	{
		if( traceAllInterfaceCalls) dLog.prn( -1, "pdCommit(" + processDefinitionId + ")");
		authenticate( _clientContext, "pdCommit");

		TWFProcessDefinition procDef = (TWFProcessDefinition) svcs.lc.getTWFElement( TWFElementTypeEnum.ProcessDefinitionElement, processDefinitionId, _clientContext);
		// The commit runs outside the try, so its failure propagates unchanged and no instances
		// are deleted.
		ProcessDefinitionStruct procDefStr = procDef.commit(procDefStruct, _clientContext);

		DbConnection dbConn = null;
		try
		{
			dbConn = svcs.dbAdapter.getConnection();
			long [] procInsts = getClosedProcessIds( processDefinitionId, null, dbConn);
			// Released before the loop so no connection is held while each instance is deleted.
			svcs.dbAdapter.releaseConnection( dbConn);
			dbConn = null;
			for( int i = 0; i < procInsts.length; i++)
			{
				// A failure part way leaves earlier deletions and the commit in place and is
				// reported as 10007.
				deleteProcessInstance( procInsts[ i], false, _clientContext);
			}
			return procDefStr;
		} catch( Exception e)
		{
			try { if( dbConn != null) {svcs.dbAdapter.releaseConnection( dbConn); } dbConn = null;} catch (DbOperationFailed db) { dLog.prn( 0, "pdCommit: " + db); }
			ServerOperationFailed sof = new ServerOperationFailed( 10007, e);
			dLog.prn( 0, "pdCommit: " + sof);
			throw sof;
		}
	}

}
