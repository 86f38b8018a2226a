package com.belnonex.iflow.common;

import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The changes of one edit session on a process instance (or its private definition), sent to the
 * server in one call when the edit is committed.
 */
public class ProcessEditStruct implements Serializable {

	public ProcessInstanceStruct procInstStruct;
	public ProcessDefinitionStruct procDefStruct;
	public boolean processStructureModified;
	public int ProcDefModificationState;
	public boolean dataSetModified;
	public long[] modifiedActivityId;
	public long[] deletedActivityId;
	public long[] deletedTimerInstId;
	public ActDeactStateStruct[] actDeactState;
	public Hashtable attachments;
	public Hashtable timerIdMap;
}
