/*
 * Local component interface of the process definition entity, joining ProcessDefinitionIntf with
 * EJBLocalObject.
 */
package com.belnonex.iflow.serveree.intf;

import javax.ejb.EJBLocalObject;

public interface ProcessDefinitionER extends ProcessDefinitionIntf, EJBLocalObject
{
}
