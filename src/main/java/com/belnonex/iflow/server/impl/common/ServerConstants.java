package com.belnonex.iflow.server.impl.common;

/**
 * Constants shared by the server classes.
 */
public class ServerConstants
{
	/**
	 * Login name reported for the server's own context. It starts with "@" like the other
	 * names that stand for no directory user.
	 */
	public static final String SERVER_OWNED = "@server";
}
