package com.belnonex.iflow.common.server.archiving;

import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.server.impl.timerfactoryimpl.TimedEvent;

import java.io.Serializable;

/**
 * Everything kept when a process instance is archived: the instance, its definition, its history
 * and the timer events that had not fired yet. Null arrays are stored as empty ones.
 */
public class ArchivedProcInstStruct implements Serializable {

	private ProcessInstanceStruct pis;
	private ProcessDefinitionStruct pds;
	private HistoryStruct[] history;
	private TimedEvent[] unhandledTimerEvents;

	public ArchivedProcInstStruct(ProcessInstanceStruct pis, ProcessDefinitionStruct pds,
			HistoryStruct[] history, TimedEvent[] unhandledTimerEvents) {
		this.pis = pis;
		this.pds = pds;
		this.history = (history == null) ? new HistoryStruct[0] : history;
		this.unhandledTimerEvents = (unhandledTimerEvents == null) ? new TimedEvent[0] : unhandledTimerEvents;
	}

	public ProcessInstanceStruct getProcessInstanceStruct() {
		return pis;
	}

	public ProcessDefinitionStruct getProcessDefinitionStruct() {
		return pds;
	}

	public HistoryStruct[] getHistory() {
		return history;
	}

	public TimedEvent[] getUnhandledTimerEvents() {
		return unhandledTimerEvents;
	}
}
