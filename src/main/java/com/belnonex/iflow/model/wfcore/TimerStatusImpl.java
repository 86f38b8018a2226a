/*
 * Copies the five fields of a TimerStatusAtt once, at construction, and serves them through
 * getters, so later changes to the struct do not show here. A null struct makes the constructor
 * throw NullPointerException.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.workflow.TimerStatus;
import com.belnonex.iflow.server.dataobjects.TimerStatusAtt;

/**
 * Client view of one running timer, copied from the TimerStatusAtt the server returns for a
 * process or activity instance.
 */
public class TimerStatusImpl implements TimerStatus
{
    private long _timerDefId;
    private long _timerInstanceId;
    private String _timerName;
    private String _timerDescription;
    private long _timerExpirationTime;

    public TimerStatusImpl(TimerStatusAtt tsa) {
        _timerDefId = tsa.timerDefId;
        _timerInstanceId = tsa.timerInstanceId;
        _timerName = tsa.timerName;
        _timerDescription = tsa.timerDescription;
        _timerExpirationTime = tsa.timerExpirationTime;
    }

    public long getTimerDefId() {
        return _timerDefId;
    }

    public long getTimerInstanceID() {
        return _timerInstanceId;
    }

    public String getTimerName() {
        return _timerName;
    }

    public String getTimerDescription() {
        return _timerDescription;
    }

    /**
     * Returned as the raw long the server sent; no Date is built, and zero or negative values are
     * not checked.
     */
    public long getTimerExpirationTime() {
        return _timerExpirationTime;
    }
}
