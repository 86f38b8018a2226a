package com.belnonex.iflow.model.workflow;

/**
 * A user logged in to the server: the user name and the client id an administrator passes to
 * logoutUser.
 */
public interface UserInfo {
	public String getName();

	public void setName(String name);

	public long getClientID();

	public void setClientID(long clientID);
}
