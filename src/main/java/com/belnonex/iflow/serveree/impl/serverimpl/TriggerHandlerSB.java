package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.dbadapteree.impl.DbServiceImpl;
import com.belnonex.iflow.model.wfcore.TriggerResultImpl;
import com.belnonex.iflow.model.workflow.TriggerResult;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceStatesEnum;
import com.belnonex.iflow.server.impl.JavaScriptUtil;
import com.belnonex.iflow.server.impl.serverimpl.TriggerFiredEvent;
import com.belnonex.iflow.server.impl.serverimpl.TriggerFiredListener;
import com.belnonex.iflow.server.intf.BaseProcessInstanceIntf;
import com.belnonex.iflow.serveree.intf.ProcessDefinitionER;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Vector;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * The trigger handler bean (stateless, local): an event (an XML file or text) is given to the
 * script (conditions and actions) of every active trigger; a KPI threshold starts the process
 * of its definition with the KPI data.
 */
public class TriggerHandlerSB implements SessionBean, TriggerFiredListener {
	private static DebugLog dLog = new DebugLog("TriggerHandlerSB");

	/** The internal client context of the trigger handler. */
	private static final String TRIGGER_CONTEXT = ActiveUsers.SERVER_INTERNAL_OBJECT_TRIGGER_HANDLER;

	private SessionContext context;

	/** What the event being processed did. */
	private TriggerResultImpl result;

	public void ejbCreate() {
	}

	public void setSessionContext(SessionContext context) {
		this.context = context;
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	public TriggerResult processFile(String filePath) throws ServerOperationFailed {
		return processEvent(filePath, null);
	}

	public TriggerResult processEventXml(String eventXml) throws ServerOperationFailed {
		return processEvent(null, eventXml);
	}

	private TriggerResult processEvent(String eventFileName, String eventXml) throws ServerOperationFailed {
		// read for each event: the triggers of a plan published since the last one take part
		new DbAccessHelperSB().loadAllTriggers();
		result = new TriggerResultImpl();
		TriggerDefinitionStruct[] triggers = DbAccessHelperSB.getActiveTriggers();
		for (int i = 0; i < triggers.length; i++) {
			try {
				JavaScriptUtil jsu = new Script(eventFileName, eventXml);
				jsu.setIdsForTrigger(triggers[i].processDefinitionId, triggers[i].activityDefinitionId);
				jsu.evaluateScript(triggers[i].conditions + triggers[i].actions, "Trigger Script");
			}
			catch (Exception e) {
				dLog.prn(DebugLog.ERR, "processEvent: trigger " + triggers[i].id + ": " + e);
				result.setTriggerEvaluationError(true);
				result.exceptionList.add(new ServerOperationFailed(ErrorMessage.TRIGGER_EVALUATION_FAILED, e.getMessage()));
			}
		}
		return result;
	}

	/**
	 * Starts a process of the definition with the data; its id.
	 */
	private static long startProcess(long pdId, NameValueStruct[] data) throws ServerOperationFailed {
		if (ActiveUsers.getServerInternalContext(TRIGGER_CONTEXT) == null)
			ActiveUsers.addServerInternalContext(TRIGGER_CONTEXT);
		ProcessDefinitionER pd = LookupService.getProcessDefinition(pdId, TRIGGER_CONTEXT);
		long id = pd.startNewProcessWithData(null, data, null, TRIGGER_CONTEXT).getTWFElementId();
		UserAgentImpl.post(pd);
		return id;
	}

	/**
	 * Starts a process of the definition with the data of a KPI threshold.
	 */
	public void startProcessForKPI(long trigId, NameValueStruct[] nameValues) {
		try {
			long id = startProcess(trigId, nameValues);
			if (DebugLog.TRACE_INF) dLog.prn("startProcessForKPI: process " + id + " of " + trigId);
		}
		catch (Exception e) {
			dLog.prn(DebugLog.ERR, "startProcessForKPI(" + trigId + "): " + e);
		}
	}

	public void processStarted(TriggerFiredEvent evt) {
		result.addStartedProcessId(evt.getProcessInstanceId());
	}

	public void choiceMade(TriggerFiredEvent evt) {
		result.addChoiceMade(evt.getProcessInstanceId(), evt.getActivityInstanceId(), evt.getChoiceMade());
	}

	/**
	 * The events of a trigger are posted when it acts (startProcess, makeChoice): none are kept.
	 */
	public void updateEventVector(Vector ntfx, Vector enact, Vector vme, Vector sqntfx) {
	}

	/**
	 * A trigger script acting through the EJB objects: what a started process or a choice
	 * produced is posted to the enactment.
	 */
	private class Script extends JavaScriptUtil {
		Script(String eventFileName, String eventXml) throws Exception {
			super(eventFileName, eventXml, TriggerHandlerSB.this);
		}

		protected long startProcess(NameValueStruct[] data) throws Exception {
			return TriggerHandlerSB.startProcess(getProcessDefinitionId(), data);
		}

		protected long[] runningInstances() throws Exception {
			DbServiceImpl dbs = new DbServiceImpl("runningInstances");
			try {
				return dbs.getProcInstIdsForProcDef(getProcessDefinitionId(), new int[] {ProcessInstanceStatesEnum._PisRunning});
			}
			finally {
				LookupService.releaseConnectionLogErrors(dbs);
			}
		}

		protected BaseProcessInstanceIntf processInstance(long processInstanceId) throws Exception {
			return LookupService.getProcessInstance(processInstanceId, TRIGGER_CONTEXT);
		}

		protected void makeChoice(BaseProcessInstanceIntf pi, long activityInstanceId, String choice) throws Exception {
			super.makeChoice(pi, activityInstanceId, choice);
			UserAgentImpl.post((ProcessInstanceER) pi);
		}
	}
}
