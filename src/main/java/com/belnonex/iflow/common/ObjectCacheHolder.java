package com.belnonex.iflow.common;

import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;

/**
 * An entry of the client-side caches of process instance and definition structures, stamped with
 * the time it was made. Holders sort by that time, oldest first, so a cache can drop its oldest
 * entries.
 */
public class ObjectCacheHolder implements Comparable {

	private ProcessInstanceStruct procInstStruct;
	private ProcessDefinitionStruct procDefStruct;
	private long time;

	public ObjectCacheHolder(ProcessInstanceStruct procInstStruct, ProcessDefinitionStruct procDefStruct) {
		this.procInstStruct = procInstStruct;
		this.procDefStruct = procDefStruct;
		this.time = System.currentTimeMillis();
	}

	public ProcessInstanceStruct getProcInstStruct() {
		return procInstStruct;
	}

	public ProcessDefinitionStruct getProcDefStruct() {
		return procDefStruct;
	}

	/**
	 * The time the holder was made, in milliseconds.
	 */
	public long getTime() {
		return time;
	}

	public int compareTo(Object o) {
		long other = ((ObjectCacheHolder) o).time;
		return (time < other) ? -1 : ((time == other) ? 0 : 1);
	}
}
