/*
 * Carries one history event: the process instance it belongs to, the producing and consuming
 * objects (each a kind plus an id), an event code and type, raw event data, the responsible party,
 * a timestamp, a handled state and a server name. compareTo orders events by historyId, and
 * toString prints every field except eventData, which it shows only by length.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * A History row: one workflow event.
 */
public final class HistoryStruct implements Serializable, Comparable
{
	private static final long serialVersionUID = 1L;

	public long historyId;
	public long processInstanceId;
	/**
	 * producerType and consumerType have no default and stay null until set, in which case
	 * toString prints "null" for them.
	 */
	public DbObjectTypeEnum producerType;
	public long producerId;
	public DbObjectTypeEnum consumerType;
	public long consumerId;
	/** see HistoryEventCodeEnum */
	public int eventCode;
	public String eventType = "";
	/**
	 * Starts as an empty array rather than null, and toString prints only its length, for example
	 * "[12]" for twelve bytes, never the bytes themselves.
	 */
	public byte[] eventData = new byte[0];
	public String responsible = "";
	public long timestamp;
	/** see EventHandledTypeEnum */
	public int isHandled;
	public String serverName = "";

	/** History rows order by their id, which is the order the events were written in. */
	public int compareTo(Object o)
	{
		// Long.compare avoids the overflow that subtracting two ids and casting the result to int
		// could cause. A non-HistoryStruct argument throws ClassCastException.
		return Long.compare(historyId, ((HistoryStruct) o).historyId);
	}

	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct {");
		ret.append("historyId=").append(historyId).append(", ");
		ret.append("processInstanceId=").append(processInstanceId).append(", ");
		ret.append("producerType=").append(producerType).append(", ");
		ret.append("producerId=").append(producerId).append(", ");
		ret.append("consumerType=").append(consumerType).append(", ");
		ret.append("consumerId=").append(consumerId).append(", ");
		ret.append("eventCode=").append(eventCode).append(", ");
		ret.append("eventType=").append(eventType).append(", ");
		ret.append("eventData=").append(eventData == null ? "null" : "[" + eventData.length + "]").append(", ");
		ret.append("responsible=").append(responsible).append(", ");
		ret.append("timestamp=").append(timestamp).append(", ");
		ret.append("isHandled=").append(isHandled).append(", ");
		ret.append("serverName=").append(serverName);
		ret.append("}");
		return ret.toString();
	}
}
