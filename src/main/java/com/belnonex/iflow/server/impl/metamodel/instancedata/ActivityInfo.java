package com.belnonex.iflow.server.impl.metamodel.instancedata;

import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMapping;

/**
 * Run time data of one activity instance kept with its process instance: the assignees it was
 * given and, for a sub process node, the data mapping to apply when the sub process ends.
 */
public class ActivityInfo implements java.io.Serializable
{
	public String[] assignees = new String[0];

	public DataMapping dataMap;
}
