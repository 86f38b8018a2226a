package com.belnonex.iflow.dbadapteree.intf;

/**
 * Database service interface; adds nothing to DbServiceIntf.
 */
public interface DbServiceSR extends DbServiceIntf
{
}
