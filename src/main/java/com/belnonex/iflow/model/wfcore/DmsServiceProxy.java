/*
 * Wraps a user agent proxy for document store calls. Each method logs a level-2 line tagged with
 * the session context and forwards to the matching user agent method. It returns that method's
 * result unchanged and lets its RemoteException or ServerOperationFailed through.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dmsadapter.dataobjects.Entity;
import com.belnonex.iflow.model.util.Log;

import java.rmi.RemoteException;

/**
 * The document store of the server a session is logged in to, reached through the session's
 * user agent.
 */
public class DmsServiceProxy
{
    private UserAgentProxy _userAgent;
    /** The session context the proxy was created for. */
    private String _context;

    public DmsServiceProxy(UserAgentProxy userAgent, String context) {
        _userAgent = userAgent;
        // The context appears only in log lines and is never sent to the agent.
        _context = context;
    }

    public Entity[] getDocuments(String path) throws RemoteException, ServerOperationFailed {
        Log.println(2, "DmsServiceProxy.getDocuments " + _context);
        return _userAgent.dmsGetDocuments(path);
    }

    public String getReadDirectory() throws RemoteException, ServerOperationFailed {
        Log.println(2, "DmsServiceProxy.getReadDirectory " + _context);
        return _userAgent.dmsGetReadDirectory();
    }

    public String getWriteDirectory() throws RemoteException, ServerOperationFailed {
        Log.println(2, "DmsServiceProxy.getWriteDirectory " + _context);
        return _userAgent.dmsGetWriteDirectory();
    }

    public String[] getRootDirectories() throws RemoteException, ServerOperationFailed {
        Log.println(2, "DmsServiceProxy.getRootDirectories " + _context);
        return _userAgent.dmsGetRootDirectories();
    }

    /**
     * Unlike the other methods here, this one forwards to the agent's dir-prefixed call rather
     * than a dms-prefixed one.
     */
    public String[] getUserDirectories(String user) throws RemoteException, ServerOperationFailed {
        Log.println(2, "DmsServiceProxy.getUserDirectories " + _context);
        return _userAgent.dirGetUserDirectories(user);
    }
}
