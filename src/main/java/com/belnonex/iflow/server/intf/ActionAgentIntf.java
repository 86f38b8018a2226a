package com.belnonex.iflow.server.intf;

/**
 * A workspace (action) agent: customer code that the server calls for a work item with the
 * enactment context and the agent's configuration file.
 */
public interface ActionAgentIntf
{
	/**
	 * Performs the agent's service and returns the choice (exit) to take, or null for none.
	 */
	public String invokeService(IflowEnactmentContextIntf iec, String configFile) throws Exception;
}
