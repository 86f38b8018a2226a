package com.belnonex.iflow.server.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.impl.common.ServerConstants;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.impl.common.SrvrUtils;
import com.belnonex.iflow.server.intf.UserAgent;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Hashtable;

/**
 * This utility class is responsible for holding a cache of clients connected to
 * the server.  Each client is handed a context string by the server upon
 * successful login, no two clients are allowed to share the same context
 * string.  When a client logs out of the server their context string will be
 * taken out of the cache.
 *
 * @see     com.belnonex.iflow.server.impl.serverimpl.UserAgentImpl
 * @see     com.belnonex.iflow.server.impl.common.ServerConstants
 * @see     com.belnonex.iflow.server.intf.UserAgent
 */
public class Authenticator implements AuthenticatorIntf, Serializable {
    /**
     * Shared by every Authenticator instance. Keys are client ids in decimal string form, and the
     * same string serves as the client's context, so authenticate and getUserAgentFromContext look
     * a context up directly here.
     */
    private static Hashtable clientList = new Hashtable();
    /**
     * Each server internal identifier is stored as both key and value, so a lookup returns the
     * identifier itself.
     */
    private static Hashtable internalContexts = new Hashtable();
    private static final int CLIENTIDINDEX = 0;
    private static final String CLIENTIDFIELDNAME = "ClientID";
    private static ServerEnvServices svcs = null;
    private DebugLog dLog = new DebugLog("Authenticator");

    /**
     * Constructor.
    */
    public Authenticator(ServerEnvServices svcs) {
	// The services reference is static, so each new instance replaces it for all instances.
	Authenticator.svcs = svcs;
    }

    /**
     * Add user to client user list.
     *
     * @param userAgent used to save methods of client.
     * @param clientId user identification.
     */
    public void addClient(UserAgent userAgent, long clientId) throws ServerOperationFailed {
	String id = Long.toString(clientId);
	// A duplicate id fails with 10034 and leaves the existing entry untouched.
	if (clientList.get(id)!= null) {
	    ServerOperationFailed sof= new ServerOperationFailed(ErrorMessage.USERID_ALREADY_EXISTS, "Userid already exists: " + id);
	    dLog.prn(DebugLog.ERR, "addClient: "+sof.getMessage());
	    throw sof;
	}
	else {
	    clientList.put(id, userAgent);
	}
    }

    /**
     * Get user from client user list.
     *
     * @param clientId user identification.
     */
    public UserAgent getClient(long clientId) throws ServerOperationFailed {
	String id = Long.toString(clientId);
	return (UserAgent)clientList.get(id);
    }

    /**
     * Delete Context id from client list.
     *
     * @param clientId user identification.
     */
    public boolean deleteClient(long clientId) throws ServerOperationFailed {
	// An unknown id is only traced and reported as false; it never throws.
	if (clientList.remove(Long.toString(clientId)) == null) {
	    if(DebugLog.TRACE_INF)
		dLog.prn("ClientId "+clientId+" not found.");
	    return false;
	}
	return true;
    }

    /**
     * Authenticate to see if this clientContext is a valid client of
     * the iFlow Server.
     *
     * @param _context user identification.
     */
    public boolean authenticate(String _context) throws ServerOperationFailed {
	// check to see if context passed belongs to a known client
	if (_context != null && clientList.get(_context) != null) {
	    return true;
        }
	return false;
    }


    /**
     * Method to return a userAgent associated with the context.
     * @param _context String
     * @return UserAgent
     */
    public UserAgent getUserAgentFromContext(String _context) {
	UserAgent userAgent=null;
	// check to see if context passed belongs to a known client
	if (_context != null ) {
	    userAgent = (UserAgent) clientList.get(_context);
        }
	return userAgent;
    }

    /**
     * Method to return a clients name given the context it is using.
     *
     * @param _context String
     * @return String
     */
    public String getClientLoginNameFromContext(String _context) throws ServerOperationFailed {
	String loginName="";
	try {
	    // The order of checks matters. The server context comes first, then contexts starting with
	    // "@" are returned unchanged, then internal contexts, then logged-in clients. A null or
	    // unknown context yields the empty string.
	    if (_context != null &&
		_context.equals(svcs.getServerContext())) {
		return ServerConstants.SERVER_OWNED;
	    }
	    else
	    if (_context != null &&
	            _context.startsWith("@")) {
	        return _context;
	    }
	    else
	    if (_context != null &&
		internalContexts.get(_context) != null) {
		    return (String)internalContexts.get(_context);
	    }
	    else {
		UserAgent userAgent =getUserAgentFromContext(_context);
		if (userAgent != null) {
		    loginName=userAgent.getUserName();
		}
	    }
	} catch (RemoteException rm) {
	    throw new ServerOperationFailed(ErrorMessage.NO_CLIENT_ID_FOUND, rm);
	}
	return loginName;
    }

    /**
     * Method to return a ClientName and Id given the context a client is using.
     *
     * @param _context String
     * @return userName and clientId in String format
     */
    public String getClientNameIdSetFromContext(String _context) throws ServerOperationFailed {
	// The default "," stands for an empty name and an empty id when no client matches.
	String nameIdSet=",";

	try {
	    if (_context != null &&
		internalContexts.get(_context) != null) {
		    // An internal context returns the identifier alone, with no ",id" part.
		    return (String)internalContexts.get(_context);
	    }
	    else {
		UserAgent userAgent =getUserAgentFromContext(_context);
		if (userAgent != null) {
		    String loginName=userAgent.getUserName();
		    String id = SrvrUtils.getClientIDFromContext(_context);
		    nameIdSet = loginName +","+id;
		}
	    }
	} catch (RemoteException rm) {
	    throw new ServerOperationFailed(ErrorMessage.NO_CLIENT_ID_FOUND, rm);
	}
	return nameIdSet;
    }


    /**
     * Gets the hashTable of UserAgents currently logged on to the system.
     * @return Hashtable
     *
     */
    public Hashtable getAllUserAgents(){
	// This returns the shared cache itself, so changes made by a caller alter the set of logged-in
	// clients.
	return clientList;
    }

    public void addServerInternalContext(String serverInternalObjectIdentifier)
	throws ServerOperationFailed {
	// Because the value equals the key, getClientLoginNameFromContext reports the identifier as
	// the login name.
	internalContexts.put(serverInternalObjectIdentifier,serverInternalObjectIdentifier);
    }
    public String getServerInternalContext(String serverInternalObjectIdentifier)
	throws ServerOperationFailed {
	return (String)internalContexts.get(serverInternalObjectIdentifier);
    }
    public boolean isServerInternalContext(String _context)
	throws ServerOperationFailed {
        // check to see if context passed is a registered server internal context
	if (internalContexts.get(_context) != null) {
	    return true;
	}
	else
	    return false;
    }

}
