package com.belnonex.iflow.server.impl.actionagent;

import java.io.Serializable;

/**
 * A workspace (action) agent as configured: the name work items are assigned to (it is listed
 * beside the directory's groups), the ActionAgentIntf class that serves them and its
 * configuration file.
 */
public class ActionAgent implements Serializable
{
	private String name;
	private String className;
	private String configFile;

	public ActionAgent(String name, String className, String configFile)
	{
		this.name = name;
		this.className = className;
		this.configFile = configFile;
	}

	public String getName()
	{
		return name;
	}

	public String getClassName()
	{
		return className;
	}

	public String getConfigFile()
	{
		return configFile;
	}
}
