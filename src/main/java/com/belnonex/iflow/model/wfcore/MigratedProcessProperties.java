/*
 * Bundles the result of migrating one process instance: a success flag, any exception raised, and
 * the label, state, plan id and instance id taken from the given ProcessInstanceStruct.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;

import java.io.Serializable;

/**
 * A helper class to bundle the migrated process properties
 *
 */
class MigratedProcessProperties implements Serializable {
    public boolean _isSuccess = false;
    public String  _name = "";
    public int     _state = -1;
    public Exception _exp = null;
    public long    _planId = -1;
    public long    _procId = -1;
    
    /**
     * pis must not be null, since its fields are read directly.
     */
    public MigratedProcessProperties(ProcessInstanceStruct pis, boolean isSuccess, Exception exp)
    {
        _isSuccess = isSuccess;
        _name = pis.label;
        _state = pis.state;
        _exp = exp;
        _planId = pis.processDefinitionId;
        _procId = pis.processInstanceId;
    }
}
