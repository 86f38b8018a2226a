package com.belnonex.iflow.serveree.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

/**
 * The remote interface to home of UserAgentServiceEJB The EJB is a non-bean
 * specific wrapper around a single UserAgentSH.
 * 
 */
public interface UserAgentServiceSH extends javax.ejb.EJBHome
{
  /**
   * @return A stub to a UserAgentServiceSR.
   * <br>
   *   Clients should conclude a login via any of the returned object's login methods.
   */
  UserAgentServiceSR create()     throws java.rmi.RemoteException, javax.ejb.CreateException, ServerOperationFailed;
}
