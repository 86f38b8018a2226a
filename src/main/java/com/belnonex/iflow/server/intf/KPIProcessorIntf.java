package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

/**
 * This interface defines the methods used KPI Monitor Requests
 */
public interface KPIProcessorIntf {
    /**
     * This method takes no arguments and returns nothing. ServerOperationFailed is its only way to
     * report a failure to the caller.
     */
    public void processThresholdEvent() throws ServerOperationFailed;
}
