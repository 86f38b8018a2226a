/*
 * Declares the service-side entry point that creates UserAgentProxy sessions through user, admin
 * and connector logins, and that also resolves servers, registers notification filterers keyed by
 * user or client id, and reports heartbeat and statistics. Client ids link back to
 * UserAgentProxy.getClientId.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.model.workflow.WFSession;

import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Vector;

public interface UserAgentServiceProxy {
   public String getServerName();
   /**
    * login and adminLogin take an existing session proxy, while connectorLogin does not.
    */
   public UserAgentProxy login(String user,String pwd,WFSession session, UserAgentProxy sessionProxy) throws RemoteException, ServerOperationFailed;
   public UserAgentProxy adminLogin(String user, String pwd, WFSession session, UserAgentProxy sessionProxy) throws RemoteException, ServerOperationFailed;
   public UserAgentProxy connectorLogin(String user,String pwd, WFSession session) throws RemoteException, ServerOperationFailed;
   /**
    * Keyed by the same long client id that UserAgentProxy exposes.
    */
   public void removeUserAgentProxy(long clientId);
   public void removeNtfxFilterer(String user);
   public void addNtfxFilterer(String user, NtfxFilterer filterer);
   /**
    * Listeners are registered and unregistered per client id with the same NtfxFilterer instance.
    */
   public void registerSQListener(long clientId,NtfxFilterer listener);
   public void unRegisterSQListener(long clientId,NtfxFilterer listener);
   public int getHeartBeatInterval() throws RemoteException;
   public void sendPulse();
   public String dumpServerStatistics() throws RemoteException, ServerOperationFailed;
   public void postDummySQEvent(Vector updates);

   /**
    * Returns another object of this same interface, chosen from an interface name and context
    * properties.
    */
   public com.belnonex.iflow.model.wfcore.UserAgentServiceProxy getServer(String iFlowInterface, java.util.Properties contextProperties) throws com.belnonex.iflow.model.util.WFInternalException;
   public java.util.Properties resolveProperties(java.applet.Applet applet,java.util.Properties context, String[] _serverNames) throws com.belnonex.iflow.model.util.WFInternalException;
   public String[] getListOfServers(java.util.Properties propsToUse)throws com.belnonex.iflow.model.util.WFServerException, com.belnonex.iflow.model.util.WFInternalException, com.belnonex.iflow.model.util.ModelInternalException;
   /**
    * Returns a raw Hashtable, and a boolean selects the admin login.
    */
   public java.util.Hashtable proxyLogin(String serverApp, Properties contextProperties, String user, String password, com.belnonex.iflow.model.workflow.WFSession wfSession, UserAgentProxy sessionProxy,boolean adminLogin) throws java.rmi.RemoteException, com.belnonex.iflow.common.exceptions.ServerOperationFailed, com.belnonex.iflow.model.util.WFInternalException;
   public void proxyLogout(String serverApp, Properties contextProperties, UserAgentProxy wrappedSession, long clientId, boolean force) throws java.rmi.RemoteException, com.belnonex.iflow.common.exceptions.ServerOperationFailed, com.belnonex.iflow.model.util.WFInternalException;
}
