/*
 * Records one version of a process definition: its id, creator, creation time, state, major and
 * minor version numbers, the parent version as text, and a comment. toString lists every field in
 * declaration order.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * One entry of a process definition's version history.
 */
public final class ProcDefVersionHistoryStruct implements Serializable
{
	private static final long serialVersionUID = 1L;

	public long procDefId;
	public String creator = "";
	public long creationTime;
	public int state;
	/**
	 * The major and minor numbers are separate ints, while parentVersion is free text, and this
	 * struct does nothing to link the two.
	 */
	public int majorVersion;
	public int minorVersion;
	public String parentVersion = "";
	public String versionComment = "";

	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.ProcDefVersionHistoryStruct {");
		ret.append("procDefId=").append(procDefId).append(", ");
		ret.append("creator=").append(creator).append(", ");
		ret.append("creationTime=").append(creationTime).append(", ");
		ret.append("state=").append(state).append(", ");
		ret.append("majorVersion=").append(majorVersion).append(", ");
		ret.append("minorVersion=").append(minorVersion).append(", ");
		ret.append("parentVersion=").append(parentVersion).append(", ");
		ret.append("versionComment=").append(versionComment);
		ret.append("}");
		return ret.toString();
	}
}
