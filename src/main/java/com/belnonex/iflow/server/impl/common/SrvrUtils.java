package com.belnonex.iflow.server.impl.common;

/**
 * Small helpers of the server.
 */
public final class SrvrUtils
{
	private SrvrUtils()
	{
	}

	/**
	 * A client context is the client id in decimal, optionally preceded by "name,": returns the id.
	 */
	public static String getClientIDFromContext(String context)
	{
		if (context == null)
			return null;
		int idx = context.lastIndexOf(',');
		return context.substring(idx + 1).trim();
	}
}
