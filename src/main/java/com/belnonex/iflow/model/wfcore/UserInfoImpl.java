/*
 * Holds a user's name and client id as a mutable pair; the constructor fills both fields and each
 * setter replaces one of them without checks.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.workflow.UserInfo;

/**
 * A logged-in user as WFAdminSessionImpl.getAllUserAgentInfo reports it.
 */
public class UserInfoImpl implements UserInfo
{
    private String _name;
    /**
     * Stored as given; zero or negative values are not rejected.
     */
    private long _clientID;

    public UserInfoImpl(String name, long clientID) {
        _name = name;
        _clientID = clientID;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public long getClientID() {
        return _clientID;
    }

    public void setClientID(long clientID) {
        _clientID = clientID;
    }
}
