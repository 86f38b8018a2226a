package com.belnonex.iflow.server.impl.metamodel;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;

import java.io.Serializable;

/**
 * In-memory form of a history record.
 */
public class TWFEvent implements Serializable
{
    public long historyId;
    public String eventType;
    public int eventCode;
    public byte[] eventData;
    public long timeStamp;
    public String responsible;
    public int isHandled;
    public boolean isEdit = false;
    public DbObjectTypeEnum producerType;
    public long producerId;
    public DbObjectTypeEnum consumerType;
    public long consumerId;
    public long processInstanceId;
    public HistoryStruct dbObj;
    public int tryCount;
    public String errMessage = new String();
    public boolean markedAserror = false;
    public boolean inTxn = false;
    private DebugLog dLog = new DebugLog("TWFEvent");

    public TWFEvent()
    {
        if(DebugLog.TRACE_INF)  dLog.prn("TWFEvent()");

        // The record is created empty so that updateDBObj can fill it before the event is saved.
        dbObj = new HistoryStruct();
    }

    /**
     * Keeps a reference to the given record, so later updateDBObj calls write into that same
     * object. Runtime-only fields keep their defaults.
     */
    public TWFEvent(HistoryStruct dbObj)
    {
        if(DebugLog.TRACE_INF)  dLog.prn("HistoryStruct()");

        this.dbObj = dbObj;
        this.historyId = dbObj.historyId;
        this.eventType = dbObj.eventType;
        this.eventCode = dbObj.eventCode;
        this.eventData = dbObj.eventData;
        this.timeStamp = dbObj.timestamp;
        this.responsible = dbObj.responsible;
        this.isHandled = dbObj.isHandled;
        this.producerType = dbObj.producerType;
        this.producerId = dbObj.producerId;
        this.consumerType = dbObj.consumerType;
        this.consumerId = dbObj.consumerId;
        this.processInstanceId = dbObj.processInstanceId;
    }

    public void updateDBObj()
    {
        if(DebugLog.TRACE_INF)  dLog.prn("updateDBObj()");

        dbObj.historyId = this.historyId;

        // An eventType of up to 30 characters is stored unchanged; a longer one keeps only its
        // first 29 characters. A null eventType throws here.
        if(this.eventType.length() <= 30)
            dbObj.eventType = this.eventType;
        else
            dbObj.eventType = this.eventType.substring(0,29);

        dbObj.eventCode = this.eventCode;
        dbObj.eventData = this.eventData;
        dbObj.timestamp = this.timeStamp;
        dbObj.responsible = this.responsible;
        dbObj.isHandled = this.isHandled;
        dbObj.producerType = this.producerType;
        dbObj.producerId = this.producerId;
        dbObj.consumerType = this.consumerType;
        dbObj.consumerId = this.consumerId;
        dbObj.processInstanceId = this.processInstanceId;
        // The server name is taken from the current environment each time, not from the record
        // that was loaded.
        dbObj.serverName = SystemEnvironment.vServerName;
    }

    /**
     * Always refreshes the record from the fields first, so the returned record matches the
     * current field values.
     */
    public HistoryStruct getDBObj()
    {
        if(DebugLog.TRACE_INF)  dLog.prn("getDBObj()");

        this.updateDBObj();
        return this.dbObj;
    }
}
