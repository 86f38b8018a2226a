/*
 * Pairs a user name with a client id as a plain serializable holder whose toString lists both.
 */
package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * A logged in session: user name and client id.
 */
public final class UserAgentInfo implements Serializable
{
	public String userName;
	/**
	 * Stays 0 until a caller sets it.
	 */
	public long clientId;

	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.server.dataobjects.UserAgentInfo {");
		ret.append("userName=").append(userName).append(", ");
		ret.append("clientId=").append(clientId);
		ret.append("}");
		return ret.toString();
	}
}
