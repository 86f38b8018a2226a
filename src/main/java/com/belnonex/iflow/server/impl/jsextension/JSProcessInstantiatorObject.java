package com.belnonex.iflow.server.impl.jsextension;

import com.belnonex.iflow.server.impl.common.ServerEnvServices;

import org.mozilla.javascript.ScriptableObject;

/**
 * Script host object "ProcessInstantiator"; the server hands it its services at start.
 */
public class JSProcessInstantiatorObject extends ScriptableObject
{
	public static ServerEnvServices svcs = null;

	public JSProcessInstantiatorObject()
	{
	}

	public String getClassName()
	{
		return "ProcessInstantiator";
	}
}
