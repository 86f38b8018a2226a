/*
 * Keeps an in-memory list of active trigger definitions and runs each trigger's script against an
 * incoming event, which arrives either as a file name or as an xml string. The first processFile
 * or processEventXml call runs init. init registers this handler for process definition
 * notifications and loads every trigger from the database. After that, push keeps the list in step
 * with create, delete and modify events. Each evaluation starts a new TriggerResultImpl in
 * trigResult, and the callbacks processStarted and choiceMade record into it and pass events on to
 * the registered listeners.
 */
package com.belnonex.iflow.server.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.filelistener.FileHandlerIntf;
import com.belnonex.iflow.model.wfcore.TriggerResultImpl;
import com.belnonex.iflow.model.workflow.TriggerResult;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationEvent;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.impl.JavaScriptUtil;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.impl.jsextension.JSXMLObjCache;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationObserverInfo;
import com.belnonex.iflow.server.impl.notificationimpl.PDNotificationData;
import com.belnonex.iflow.server.intf.NotificationPushObserver;
import com.belnonex.iflow.server.intf.TWFProcessDefinition;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.mozilla.javascript.Scriptable;

public class TriggerHandler implements FileHandlerIntf, NotificationPushObserver,
		TriggerFiredListener {

	// Hold on a reference to Server Env Services to use wherever it is needed
	public static ServerEnvServices svcs;
	// System environment of the server
	SystemEnvironment sysEnv;

	// Collection for holding trigger definitions
	Vector allTriggerDefs = new Vector();

	// Global JavaScript scope
	Scriptable globalJsScope = null;
	// For recording debug output, warnings, errors etc
	private DebugLog dLog;

	/**
	 * Set only after loadAllTriggers succeeds, so a failed load is tried again on the next event.
	 */
	private boolean hasBeenInitialized = false;

	/**
	 * Keeps notification registration to a single call even when init is retried after a failed
	 * load.
	 */
	private boolean registeredForNotification = false;

	// For the current event
	Scriptable eventData = null;

	/**
	 * Replaced at the start of each processEvent call. processStarted and choiceMade add to
	 * whichever result is current, so they rely on an evaluation having created it.
	 */
	private TriggerResultImpl trigResult;

	// Cache for xml documents
	private JSXMLObjCache xmlFileCache;

	/**
	 * Listeners added through addTriggerFiredListener; nulls are rejected, but the same listener
	 * can be added twice and then receives each event twice.
	 */
	private ArrayList lstnrs =new ArrayList();
	
//	 Constructor
	public TriggerHandler(ServerEnvServices svcs) throws Exception {
		dLog = new DebugLog("TriggerHandler");
		// The field is static, so each new instance replaces the services seen by every instance.
		this.svcs = svcs;
	}

	/**
	 * Appends the process-level triggers and then each activity's triggers of every trigger
	 * process definition to allTriggerDefs, without clearing the list first. For example, one
	 * definition with 1 process-level trigger and two activities holding 2 and 0 triggers adds 3
	 * entries.
	 */
	private void loadAllTriggers() throws Exception {
		if (DebugLog.TRACE_INF)
			dLog.prn(DebugLog.INF, "loadAllTriggers()");
		DbConnection dbConn = null;
		long[] allProcDefIds = new long[0];
		try {
			// The connection only supplies the definition ids; the definitions themselves come
			// through svcs.lc.
			dbConn = this.svcs.dbAdapter.getConnection();
			allProcDefIds = dbConn.getAllTriggerProcessDefinitions();
			dLog.prn(DebugLog.INF, " No of Trigger Process Definition : "
					+ allProcDefIds.length);
			TWFProcessDefinition procDef = null;
			TriggerDefinitionStruct triggers[] = null;
			ProcessDefinitionStruct pds = null;
			for (int i = 0; i < allProcDefIds.length; i++) {
				if (DebugLog.TRACE_INF)
					dLog.prn(DebugLog.INF, "" + "loading triggers of process definition id: "
							+ allProcDefIds[i]);
				procDef = (TWFProcessDefinition) svcs.lc.getTWFElement(
						TWFElementTypeEnum.ProcessDefinitionElement,
						allProcDefIds[i],
						this.svcs.getServerContext());
				triggers = procDef.getActiveTriggerDefinitions(null);
				for (int j = 0; j < triggers.length; j++) {
					if (DebugLog.TRACE_INF)
						dLog.prn(DebugLog.INF, "" + "loading trigger id : "
								+ triggers[j].id);
					allTriggerDefs.addElement(triggers[j]);
				}
				pds = procDef.getAllDetails(null);
				for (int k = 0; k < pds.activityDefinitions.length; k++) {
					triggers = procDef.getActiveTriggerDefinitions(
							pds.activityDefinitions[k], null);
					for (int j = 0; j < triggers.length; j++) {
						if (DebugLog.TRACE_INF)
							dLog.prn(DebugLog.INF, ""
									+ "loading trigger id : "
									+ triggers[j].id);
						allTriggerDefs.addElement(triggers[j]);
					}
				}
			}
		} catch (Exception e) {
			dLog.prn(DebugLog.ERR, "Failed to load Trigger definitions.");
			dLog.prn(e);
			// Only the text of the cause is kept in the new exception; init catches it and reports
			// failure.
			throw new Exception(e.toString());
		} finally {
			// Runs on success and failure alike, so the connection is returned even when a
			// definition fails to load.
			if (dbConn != null) {
				cleanUpDBConnection(dbConn, "loadAllTriggers");
				dbConn = null;
			}
		}

		if (DebugLog.TRACE_INF) {
			printTriggerInfo("loadAllTriggers");
		}

	}

	/**
	 * Perform one off initialization. Register to server for process definition
	 * CUD notifications. Load triggers
	 */
	private boolean init() {
		// Any exception, from registration or loading, makes this return false and leaves
		// hasBeenInitialized unset.
		try {
			if (!hasBeenInitialized) {
				dLog.prn(DebugLog.INF, "init(confString)");

				// Runs again on every retry until initialization succeeds.
				svcs.au.addServerInternalContext("iflowTrigger");
				if (!registeredForNotification) {
					registerForNotification();
					registeredForNotification = true;
				}
				// Drops entries that an earlier failed load may have appended, so a retry does not
				// duplicate triggers.
				allTriggerDefs.removeAllElements();
				loadAllTriggers();
				hasBeenInitialized = true;
			}

			return true;
		} catch (Exception ex) {
			dLog.prn(DebugLog.ERR, "TriggerHandler Initialization FAILED.");
			dLog.prn(ex);

			return false;
		}
	}

	/*
	 * @see com.belnonex.iflow.filelistener.FileHandlerIntf#processFile(java.lang.String)
	 */
	public TriggerResult processFile(String xmlFileName) {
		
		dLog.prn(DebugLog.INF, "processFile(" + xmlFileName + ")");

		// When init fails, no trigger is evaluated; the result only carries the error flag and no
		// exception entry.
		if (init())
			{
				return processEvent(xmlFileName, null);
			}
		else
		{
			this.trigResult = new TriggerResultImpl();
			this.trigResult.setTriggerEvaluationError(true);
			return this.trigResult;
		}
	}
	
	/*
	 * @see com.belnonex.iflow.filelistener.FileHandlerIntf#processEventXml(java.lang.String)
	 */
	public TriggerResult processEventXml(String eventXml) {
		
		dLog.prn(DebugLog.INF, "processEventXml(" + eventXml + ")");
		
	    // Same path as processFile, but the event is passed as an xml string instead of a file
	    // name.
	    if (init())
	    	{
	    		return processEvent(null, eventXml);
	    	}
	    else
	    {
	    	this.trigResult = new TriggerResultImpl();
	    	this.trigResult.setTriggerEvaluationError(true);
	    	return this.trigResult;
	    }
	}

	/**
	 * Evaluates the script of every loaded trigger against the event, given
	 * either as a file name or as an xml string, and collects the results.
	 */
	private TriggerResult processEvent(String eventFileName, String eventXml) 
	{
		dLog.prn(DebugLog.INF, "processEvent()");

		// A fresh result per event, so results from earlier events never mix into this one.
		this.trigResult = new TriggerResultImpl();
		
		// Triggers run in list order, which is load order followed by any later notification
		// additions.
		for (int i = 0; i < allTriggerDefs.size(); i++) {
			TriggerDefinitionStruct tds = (TriggerDefinitionStruct) allTriggerDefs.elementAt(i);

			// Conditions and actions are joined with no separator and evaluated as one script.
			String finalRuntimeTriggerScript =
			tds.conditions + tds.actions;

			// Sets the processDefinitionId and activityDefinitionId (if any)
			// in the JavaScriptUtil object, which the trigger script has access to
			try 
			{
				JavaScriptUtil jsu = null;
				
				try
				{
				   // Built anew for each trigger from the same event inputs and this handler.
				   jsu = new JavaScriptUtil(eventFileName, eventXml, this);
				}
				catch(Exception e)
				{
					dLog.prn(DebugLog.ERR, "Failed to create JavaScriptUtil object.");
					trigResult.setTriggerEvaluationError(true);
					ServerOperationFailed sof = new ServerOperationFailed(0,"Failed to create JavaScriptUtil object");
					trigResult.exceptionList.add(sof);
					// Failing to build the helper ends the whole loop at once: later triggers are
					// skipped, while outcomes already recorded for earlier triggers stay in the
					// result.
					return trigResult;
				}
				jsu.setIdsForTrigger(tds.processDefinitionId,
						tds.activityDefinitionId);
				jsu.evaluateScript(finalRuntimeTriggerScript, "Trigger Script");
			}
			catch(Exception e)
			{
				dLog.prn(DebugLog.ERR, "Failed to evaluate script.");
				trigResult.setTriggerEvaluationError(true);
				ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.TRIGGER_EVALUATION_FAILED,e.getMessage());
				trigResult.exceptionList.add(sof);
			}
		}
		
		return trigResult;
	}

	/********************************************************************************
	 * Methods for maintaining the collection of triggers on iFlow item change
	 * events
	 ********************************************************************************/

	private void deleteProcDefTriggers(long procDefId) {
		dLog.prn(DebugLog.INF, "deleteProcDefTriggers("+procDefId+")");
		Enumeration sElements = allTriggerDefs.elements();
		TriggerDefinitionStruct tds = null;
		Vector tmpVect = new Vector();
		while (sElements.hasMoreElements()) {
			tds = (TriggerDefinitionStruct) sElements.nextElement();
			if (tds.processDefinitionId == procDefId) {
				if (DebugLog.TRACE_INF)
					dLog.prn(DebugLog.INF, "" + "Deleting trigger id : " + tds.id
							+ " of process definition id : "
							+ tds.processDefinitionId);
				// Matches are collected first and removed afterwards, so the Vector is not changed
				// while it is being enumerated.
				tmpVect.addElement(tds);
			}
		}
		sElements = tmpVect.elements();
		while (sElements.hasMoreElements()) {
			// removeElement drops the first equal entry, so each collected match removes one
			// occurrence.
			allTriggerDefs.removeElement(sElements.nextElement());
		}
		if (DebugLog.TRACE_INF) {
			printTriggerInfo("deleteProcDefTriggers");
		}
	}

	/**
	 * Loads triggers the same way loadAllTriggers does, but for a single definition and with no
	 * database connection. Errors are logged and swallowed, and triggers appended before a failure
	 * stay in the list.
	 */
	private void addProcDefTriggers(long procDefId) {
		dLog.prn(DebugLog.INF, "addProcDefTriggers("+procDefId+")");
		try {
			TWFProcessDefinition procDef = null;
			TriggerDefinitionStruct triggers[] = null;
			ProcessDefinitionStruct pds = null;
			if (DebugLog.TRACE_INF)
				dLog
						.prn(DebugLog.INF, ""
								+ "loading triggers of process definition id: "
								+ procDefId);
			procDef = (TWFProcessDefinition) svcs.lc.getTWFElement(
					TWFElementTypeEnum.ProcessDefinitionElement, procDefId,
					this.svcs.getServerContext());
			triggers = procDef.getActiveTriggerDefinitions(null);
			for (int j = 0; j < triggers.length; j++) {
				if (DebugLog.TRACE_INF)
					dLog.prn(DebugLog.INF, "" + "loading trigger id : "
							+ triggers[j].id + " for process definition id: "
							+ procDefId);
				allTriggerDefs.addElement(triggers[j]);
			}
			pds = procDef.getAllDetails(null);
			for (int k = 0; k < pds.activityDefinitions.length; k++) {
				triggers = procDef.getActiveTriggerDefinitions(
						pds.activityDefinitions[k], null);
				for (int j = 0; j < triggers.length; j++) {
					if (DebugLog.TRACE_INF)
						dLog.prn(DebugLog.INF, "" + "loading trigger id : "
								+ triggers[j].id + " for process definition id: "
								+ procDefId);
					allTriggerDefs.addElement(triggers[j]);
				}
			}
		} catch (Exception e) {
			dLog.prn(DebugLog.ERR, "Failed to load Trigger definitions.");
			dLog.prn(e);
		}
		if (DebugLog.TRACE_INF) {
			printTriggerInfo("addProcDefTriggers");
		}
	}

	private void registerForNotification() throws Exception {
		dLog.prn(DebugLog.INF, "registerForNotification()");

		// Events of the ProcessDefinition class for this observer are delivered to
		// push(NotificationEvent).
		NotificationObserverInfo obsInfo = new NotificationObserverInfo();
		obsInfo.corbaObserver = this;
		obsInfo.observerType = 1;
		obsInfo.eventClass = NotificationClassEnum.ProcessDefinition;
		this.svcs.nm.register(obsInfo);

	}

	private void printTriggerInfo(String context) {
		dLog.prn(DebugLog.INF, "TriggerInfo: " + context);
		dLog.prn(DebugLog.INF, "Total active triggers: " + allTriggerDefs.size());
		TriggerDefinitionStruct tds = null;
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("Trigger info (triggerId/procDefId) : ");
		for (int i = 0; i < allTriggerDefs.size(); i++) {
			tds = (TriggerDefinitionStruct) allTriggerDefs.elementAt(i);
			strBuf.append(tds.id).append("/").append(tds.processDefinitionId)
					.append(" ");
		}
		dLog.prn(DebugLog.INF, strBuf.toString());
		dLog.prn(DebugLog.INF, "TriggerInfo: " + context);
	}

	/**
	 * If deserialization fails, nd stays null and the instanceof test drops the event.
	 * Notification data of any other subtype is ignored too.
	 */
	public void push(NotificationEvent event) throws ServerOperationFailed {

		dLog.prn(DebugLog.INF, "push(" + event + ")");
		NotificationData nd = null;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(event.data);
			ObjectInputStream ois = new ObjectInputStream(bais);
			nd = (NotificationData) ois.readObject();
		} catch (Exception e) {
			dLog.prn(DebugLog.ERR, "Failed to read NotificationData from byte stream.");
			dLog.prn(e);
		}
		if (nd instanceof PDNotificationData) {
			if (nd.eventType == NotificationTypeEnum._Create) {
				dLog.prn(DebugLog.INF, "Received Process Definition Create Event.");
				addProcDefTriggers(((PDNotificationData) nd).procDefId);
			} else if (nd.eventType == NotificationTypeEnum._Delete) {
				dLog.prn(DebugLog.INF, "Received Process Definition Delete Event.");
				deleteProcDefTriggers(((PDNotificationData) nd).procDefId);
			} else if (nd.eventType == NotificationTypeEnum._Modify) {
				dLog.prn(DebugLog.INF, "Received Process Definition Modify Event.");
				deleteProcDefTriggers(((PDNotificationData) nd).procDefId);
				addProcDefTriggers(((PDNotificationData) nd).procDefId);
			} else {
				dLog.prn(DebugLog.INF, "Ignoring Process definition event.");
			}
		}

	}

	/**
	 * Batched events are ignored; only single events update the trigger list.
	 */
	public void push(Vector vEvent) throws ServerOperationFailed {

	}

	public byte[] getObjectId() throws ServerOperationFailed {
		return null;
	}

	public void setObjectId(byte[] objectId) throws ServerOperationFailed {

	}

	public void setObserverId(long observerId) throws ServerOperationFailed {

	}

	/**
	 * Returns a fixed -1, because setObserverId stores nothing.
	 */
	public long getObserverId() throws ServerOperationFailed {
		return -1;
	}

	/**
	 * Records the started process in the current result before passing the event on to the
	 * listeners.
	 */
	public void processStarted(TriggerFiredEvent evt) {
		dLog.prn("Trigger Started Process id=" + evt.getProcessInstanceId());
		this.trigResult.addStartedProcessId(evt.getProcessInstanceId());
		forwardTriggerFiredEvent(evt);
	}

	/**
	 * Records the choice and then calls each listener directly instead of going through
	 * forwardTriggerFiredEvent.
	 */
	public void choiceMade(TriggerFiredEvent evt) {
		dLog.prn("Trigger performed make Choice piid="+evt.getProcessInstanceId()+" activity id :"+evt.getActivityInstanceId() +" choice = "+evt.getChoiceMade());
		this.trigResult.addChoiceMade(evt.getProcessInstanceId(),evt.getActivityInstanceId(),evt.getChoiceMade());
		Iterator itr = lstnrs.iterator();
		while (itr.hasNext()) {
			((TriggerFiredListener) itr.next()).choiceMade(evt);
		}
	}

	/**
	 * Does nothing; trigger evaluation uses no event vectors.
	 */
	public void updateEventVector(Vector ntfx, Vector enact, Vector vme,
			Vector sqntfx) {

	}

	public void addTriggerFiredListener(TriggerFiredListener lstnr) {
		if (lstnr != null)
			lstnrs.add(lstnr);
	}

	/**
	 * remove drops only the first occurrence of a listener that was added more than once.
	 */
	public void removeTriggerFiredListener(TriggerFiredListener lstnr) {
		if (lstnr != null)
			lstnrs.remove(lstnr);
	}

	/**
	 * Passes on only processStarted events; choiceMade calls the listeners on its own.
	 */
	private void forwardTriggerFiredEvent(TriggerFiredEvent evt) {
		if (lstnrs.size() > 0) {
			Iterator itr = lstnrs.iterator();
			while (itr.hasNext()) {
				((TriggerFiredListener) itr.next()).processStarted(evt);
			}
		}
	}


	   /**
		 * Cleans up database connection
		 * @param dbConnection to be cleaned up if it is not null 
		 * @param methodName for error logging
		 */
		private void cleanUpDBConnection(DbConnection dbConnection, String methodName) 
		{
			if (dbConnection != null)
				{ 
					try 
					{
				       
						// A release failure is logged under methodName and not thrown, so it
						// cannot replace an exception already propagating from loadAllTriggers.
						svcs.dbAdapter.releaseConnection(dbConnection);
					} 
					catch (Exception db) 
					{
						ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.DATABASE_UPDATE_FAILED,db);
						dLog.prnEx(sof,methodName);
					}
				}
		}
   
	/**
	 * Not supported by this handler; only logs an error.
	 * @param pdId The process definition id for the process to run
	 * @param datas The list of data to use for the process
	 */
	public void startProcessForKPI(long pdId, NameValueStruct[] datas)
	{
		// Nothing is thrown to the caller; the method name is passed as the error's first
		// parameter for the log.
		ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.NOT_IMPLEMENTED_METHOD_CALL);
		sof.setParam(0,"startProcessForKPI");
		dLog.prn(DebugLog.ERR, sof);
	}
	
	
}
