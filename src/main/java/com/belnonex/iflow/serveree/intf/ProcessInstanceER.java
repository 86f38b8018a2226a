/*
 * Local component interface of the process instance entity, joining ProcessInstanceIntf with
 * EJBLocalObject.
 */
package com.belnonex.iflow.serveree.intf;

import javax.ejb.EJBLocalObject;

public interface ProcessInstanceER extends ProcessInstanceIntf, EJBLocalObject
{
}
