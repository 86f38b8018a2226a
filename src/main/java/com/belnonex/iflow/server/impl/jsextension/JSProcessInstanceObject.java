package com.belnonex.iflow.server.impl.jsextension;

import com.belnonex.iflow.server.impl.common.ServerEnvServices;

import org.mozilla.javascript.ScriptableObject;

/**
 * Script host object "ProcessInstance"; the server hands it its services at start.
 */
public class JSProcessInstanceObject extends ScriptableObject
{
	public static ServerEnvServices svcs = null;

	public JSProcessInstanceObject()
	{
	}

	public String getClassName()
	{
		return "ProcessInstance";
	}
}
