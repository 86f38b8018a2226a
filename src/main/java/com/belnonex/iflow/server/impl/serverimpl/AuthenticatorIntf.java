/*
 * Clients are added, fetched and deleted by a numeric client id, while requests are checked and
 * resolved through a context string: authenticate tests it, and the other context methods map it
 * to the UserAgent, login name or name-id set. getAllUserAgents exposes the whole client table as
 * a Hashtable.
 */
package com.belnonex.iflow.server.impl.serverimpl;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.intf.UserAgent;

import java.util.Hashtable;

/**
 * The table of logged-in clients and of the server's internal contexts.
 */
public interface AuthenticatorIntf
{
	public void addClient(UserAgent userAgent, long clientId) throws ServerOperationFailed;

	public UserAgent getClient(long clientId) throws ServerOperationFailed;

	public boolean deleteClient(long clientId) throws ServerOperationFailed;

	public boolean authenticate(String context) throws ServerOperationFailed;

	public UserAgent getUserAgentFromContext(String context);

	public String getClientLoginNameFromContext(String context) throws ServerOperationFailed;

	public String getClientNameIdSetFromContext(String context) throws ServerOperationFailed;

	public Hashtable getAllUserAgents();

	/**
	 * Internal contexts are keyed by an object identifier: getServerInternalContext returns the
	 * context for one, and isServerInternalContext tests any context string.
	 */
	public void addServerInternalContext(String serverInternalObjectIdentifier) throws ServerOperationFailed;

	public String getServerInternalContext(String serverInternalObjectIdentifier) throws ServerOperationFailed;

	public boolean isServerInternalContext(String context) throws ServerOperationFailed;
}
