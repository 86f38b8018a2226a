/*
 * Wraps a user agent proxy and exposes its directory calls. Each method writes a level-2 log line
 * tagged with the session context, then forwards its arguments to the matching dir-prefixed method
 * of the user agent and returns that result unchanged. RemoteException and ServerOperationFailed
 * from the agent pass straight to the caller. Nothing is cached, so every call reaches the agent.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;
import com.belnonex.iflow.model.util.Log;

import java.rmi.RemoteException;

/**
 * The directory (users, groups and user profiles) of the server a session is logged in to,
 * reached through the session's user agent.
 */
public class DirectoryServiceProxy
{
    /**
     * The constructor does not check this for null, so a null agent fails with a
     * NullPointerException on the first call rather than at construction.
     */
    private UserAgentProxy _userAgent;
    /** The session context the proxy was created for. */
    private String _context;

    public DirectoryServiceProxy(UserAgentProxy userAgent, String context) {
        _userAgent = userAgent;
        // The context only tags the log lines and is never passed to the agent.
        _context = context;
    }

    public String[] getUserList(String groupName) throws RemoteException, ServerOperationFailed {
        Log.println(2, "DirectoryServiceProxy.getUserList " + _context);
        return _userAgent.dirGetUserList(groupName);
    }

    public String[] getGroups() throws RemoteException, ServerOperationFailed {
        Log.println(2, "DirectoryServiceProxy.getGroups " + _context);
        return _userAgent.dirGetGroups();
    }

    public AttributeData[] getUserProfile(String user) throws RemoteException, ServerOperationFailed {
        Log.println(2, "DirectoryServiceProxy.getUserProfile " + _context);
        return _userAgent.dirGetUserProfile(user);
    }

    /**
     * Create and update both send the attribute array exactly as given, with no merging against
     * the stored profile here.
     */
    public void createUserProfile(String user, AttributeData[] attributes) throws RemoteException, ServerOperationFailed {
        Log.println(2, "DirectoryServiceProxy.createUserProfile " + _context);
        _userAgent.dirCreateUserProfile(user, attributes);
    }

    public void updateUserProfile(String user, AttributeData[] attributes) throws RemoteException, ServerOperationFailed {
        Log.println(2, "DirectoryServiceProxy.updateUserProfile " + _context);
        _userAgent.dirUpdateUserProfile(user, attributes);
    }

    public void deleteUserProfile(String user) throws RemoteException, ServerOperationFailed {
        Log.println(2, "DirectoryServiceProxy.deleteUserProfile " + _context);
        _userAgent.dirDeleteUserProfile(user);
    }
}
