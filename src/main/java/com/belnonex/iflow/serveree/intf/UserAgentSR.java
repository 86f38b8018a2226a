/*
 * Remote component interface of the user agent bean, joining UserAgent with EJBObject.
 */
package com.belnonex.iflow.serveree.intf;

import javax.ejb.EJBObject;

public interface UserAgentSR extends UserAgent, EJBObject
{
}
