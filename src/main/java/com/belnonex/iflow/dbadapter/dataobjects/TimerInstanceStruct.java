package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * A timer instance row: a pending timed event of a process or activity instance.
 */
public final class TimerInstanceStruct implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	public long timerInstanceId;
	public long timerDefinitionId;
	public long timerTypeId;
	public long processInstanceId;
	public DbObjectTypeEnum producerType;
	public long producerId;
	public DbObjectTypeEnum consumerType;
	public long consumerId;
	public int eventCode;
	public String eventType = "";
	public byte[] eventData = new byte[0];
	public String responsible = "";
	public long timestamp;
	/** when the timer fires */
	public long realTimeInMillis;
	/** interval of a periodic timer */
	public long deltaTimeInMillis;
	/** see EventHandledTypeEnum */
	public int isHandled;

	/**
	 * Returns a copy whose nested structs and struct arrays are copies too, so the copy can be
	 * changed without touching this one. Strings and byte arrays are shared.
	 */
	public TimerInstanceStruct cloneStruct() throws Exception
	{
		return (TimerInstanceStruct)super.clone();
	}

	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct {");
		ret.append("timerInstanceId=").append(timerInstanceId).append(", ");
		ret.append("timerDefinitionId=").append(timerDefinitionId).append(", ");
		ret.append("timerTypeId=").append(timerTypeId).append(", ");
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
		ret.append("realTimeInMillis=").append(realTimeInMillis).append(", ");
		ret.append("deltaTimeInMillis=").append(deltaTimeInMillis).append(", ");
		ret.append("isHandled=").append(isHandled);
		ret.append("}");
		return ret.toString();
	}
}
