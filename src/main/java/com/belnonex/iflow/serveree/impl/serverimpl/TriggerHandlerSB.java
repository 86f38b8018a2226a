package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.model.wfcore.TriggerResultImpl;
import com.belnonex.iflow.model.workflow.TriggerResult;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.impl.JavaScriptUtil;
import com.belnonex.iflow.serveree.impl.metamodel.EventSet;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.intf.ProcessDefinitionER;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;

import java.util.Vector;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * The trigger handler bean (stateless, local): an event (an XML file or text) is given to the
 * script (conditions and actions) of every active trigger; a KPI threshold starts the process
 * of its definition with the KPI data.
 */
public class TriggerHandlerSB implements SessionBean {
	private static DebugLog dLog = new DebugLog("TriggerHandlerSB");

	/** The internal client context of the trigger handler. */
	private static final String TRIGGER_CONTEXT = ActiveUsers.SERVER_INTERNAL_OBJECT_TRIGGER_HANDLER;

	private static boolean triggersLoaded = false;

	private SessionContext context;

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
		synchronized (TriggerHandlerSB.class) {
			if (!triggersLoaded) {
				new DbAccessHelperSB().loadAllTriggers();
				triggersLoaded = true;
			}
		}
		TriggerResultImpl result = new TriggerResultImpl();
		TriggerDefinitionStruct[] triggers = DbAccessHelperSB.getActiveTriggers();
		for (int i = 0; i < triggers.length; i++) {
			try {
				JavaScriptUtil jsu = new JavaScriptUtil(eventFileName, eventXml, null);
				jsu.setIdsForTrigger(triggers[i].processDefinitionId, triggers[i].activityDefinitionId);
				jsu.evaluateScript(triggers[i].conditions + triggers[i].actions, "Trigger Script");
			}
			catch (Exception e) {
				dLog.prn(0, "processEvent: trigger " + triggers[i].id + ": " + e);
				result.setTriggerEvaluationError(true);
				result.exceptionList.add(new ServerOperationFailed(21041, e.getMessage()));
			}
		}
		return result;
	}

	/**
	 * Starts a process of the definition with the data of a KPI threshold.
	 */
	public void startProcessForKPI(long trigId, NameValueStruct[] nameValues) {
		try {
			if (ActiveUsers.getServerInternalContext(TRIGGER_CONTEXT) == null)
				ActiveUsers.addServerInternalContext(TRIGGER_CONTEXT);
			ProcessDefinitionER pd = LookupService.getProcessDefinition(trigId, TRIGGER_CONTEXT);
			ProcessInstanceER pi = pd.createProcessWithData(new ProcessInstanceAVLElement[0], new NameValueStruct[0], nameValues);
			EventSet es = new EventSet();
			Vector enactments = pd.getEnactmentsToPost();
			for (int i = 0; enactments != null && i < enactments.size(); i++)
				es.addEnactmentEvent((TWFEvent) enactments.elementAt(i));
			EventPoster.post(es);
			if (DebugLog.TRACE_INF) dLog.prn("startProcessForKPI: process " + pi.getTWFElementId() + " of " + trigId);
		}
		catch (Exception e) {
			dLog.prn(0, "startProcessForKPI(" + trigId + "): " + e);
		}
	}
}
