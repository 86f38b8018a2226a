package com.belnonex.iflow.serveree.intf;

import com.belnonex.iflow.common.ObjectIDRange;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

import java.rmi.RemoteException;

/**
 * This is a non-bean specific interface to the EJB which wraps a single remote UserAgentSR. 
 * This supports hosting multiple users over a single EJB to allow EJB operations outside a 
 * single client transaction.
 *
 */
public interface UserAgentServiceSR extends javax.ejb.EJBObject
{  
  /**
   * Normal user login.
   * 
   * This method provides for exact parity with the UserAgentSH.login method. 
   * 
   * The returned UserAgentSR object is functionally identical, but has an additional 
   * stateful marker which informs the server that operations from this client should 
   * be executed outside an explicit client transaction where possible.  
   * 
   * @param defaultUserDomainName The name of the default user domain.
   * @param userIdentityName For standard logins, the user identity. For UniEdit 
   *        logins, the user role identity. For 'administration' logins, the 
   *        administrator name.
   * @return A stub to a UserAgentSR which can be used to perform operations
   */
  UserAgentSR login(String defaultUserDomainName, String userIdentityName)
  throws java.rmi.RemoteException,ServerOperationFailed;
  
  /**
   * The administrator login call. 
   * 
   * This provides for exact parity with the UserAgentSH.adminLogin method. 
   * 
   * The returned UserAgentSR object is functionally identical, but has an additional 
   * stateful marker which informs the server that operations from this client should 
   * be executed outside an explicit client transaction where possible.
   * 
   * @param adminPassword The administrator password.
   * @param adminName The administrator name.
   * @return A stub to a UserAgentSR which can be used to perform operations
   */
  UserAgentSR adminLogin(String adminPassword, String adminName)  
  throws java.rmi.RemoteException,ServerOperationFailed;

  /**
   * Special Login for a Connector Server.
   * To allow usage as Connector Server the specified user must have the "CONNECTOR_USER" role.
   * The users privileges are derived from the privileges of the connected user domain. 
   * 
   * @param defaultUserDomainName The name of the default user domain.
   * @param connectorUserName The name or identity of the user to derive connection privileges from.
   * @return A stub to a UserAgentSR which can be used to perform operations
   */
  ConnectorUserAgentSR connectorLogin(String defaultUserDomainName, String connectorUserName)
  throws java.rmi.RemoteException,ServerOperationFailed;
  
  /** 
   * Get the UserAgentSR for the currently-logged-in user. 
   * 
   * This allows the UserAgent to use a longer-running connection with 
   * a larger number of operations, since the login operation 
   * is only performed once.
   * @param sessionId The session id of the logged-in user.
   * @return A stub to a UserAgentSR which can be used to perform operations
   */
  UserAgentSR getUserAgent(long sessionId) 
  throws java.rmi.RemoteException,ServerOperationFailed;

  /**
   * @see com.belnonex.iflow.serveree.intf.UserAgentSR#reserveIDRange 
   */
  ObjectIDRange reserveIDRange(int rangeSize) 
  throws java.rmi.RemoteException,ServerOperationFailed;

  /**
   * @see com.belnonex.iflow.serveree.intf.UserAgentSR#savePIHandle 
   */
  void savePIHandle(String handleName,long processToken,byte[] handle)
  throws java.rmi.RemoteException,ServerOperationFailed;

  /**
   * @see com.belnonex.iflow.serveree.intf.UserAgentSR#removePIHandle 
   */
  void removePIHandle(String handleName,long processToken)
  throws java.rmi.RemoteException,ServerOperationFailed;
  
  /** 
   * Request a string containing the server statistics.
   *
   * @return The server statistics.
   */
  String dumpServerStatistics() 
  throws java.rmi.RemoteException,ServerOperationFailed;
  
  /**
   * A set of client Ids is requested and returned.
   * 
   * @return the reserved client ids
   * @throws RemoteException
   * @throws ServerOperationFailed 
   */
  long[] getNextClientIdSet()
  throws java.rmi.RemoteException,ServerOperationFailed;

}
