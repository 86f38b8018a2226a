package com.belnonex.iflow.serveree.intf;

import javax.ejb.EJBObject;

/**
 * Remote interface for the Connector User Agent EJB
 *
 */
public interface ConnectorUserAgentSR extends ConnectorUserAgent, EJBObject
{
}
