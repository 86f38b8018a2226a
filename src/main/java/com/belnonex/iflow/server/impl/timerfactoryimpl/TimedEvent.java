/*
 * Holds one timed event in memory as public fields and mirrors them into a TimerInstanceStruct for
 * persistence. updateDBObject copies all sixteen fields into dbObj and returns that same instance,
 * so each event keeps reusing and overwriting one record rather than building a new one.
 */
package com.belnonex.iflow.server.impl.timerfactoryimpl;

import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;

/**
 * In-memory form of a timer instance: an event to be fired at realTimeInMillis.
 */
public class TimedEvent implements java.io.Serializable
{
	public long timerInstanceId;
	public long timerDefinitionId;
	public long timerTypeId;
	public long processInstanceId;
	public DbObjectTypeEnum producerType;
	public long producerId;
	public DbObjectTypeEnum consumerType;
	public long consumerId;
	public int eventCode;
	public String eventType;
	public byte[] eventData;
	public String responsible;
	public long timestamp;
	public long realTimeInMillis;
	public long deltaTimeInMillis;
	public int isHandled;
	/**
	 * The record this event is written to.
	 */
	public TimerInstanceStruct dbObj = new TimerInstanceStruct();

	/**
	 * Copies the fields into the record and returns it.
	 */
	public TimerInstanceStruct updateDBObject()
	{
		dbObj.timerInstanceId = timerInstanceId;
		dbObj.timerDefinitionId = timerDefinitionId;
		dbObj.timerTypeId = timerTypeId;
		dbObj.processInstanceId = processInstanceId;
		dbObj.producerType = producerType;
		dbObj.producerId = producerId;
		dbObj.consumerType = consumerType;
		dbObj.consumerId = consumerId;
		dbObj.eventCode = eventCode;
		dbObj.eventType = eventType;
		// Only the array reference is copied, so later changes to the bytes show in both the event
		// and the record.
		dbObj.eventData = eventData;
		dbObj.responsible = responsible;
		dbObj.timestamp = timestamp;
		dbObj.realTimeInMillis = realTimeInMillis;
		dbObj.deltaTimeInMillis = deltaTimeInMillis;
		dbObj.isHandled = isHandled;
		return dbObj;
	}
}
