/*
 * Carries the version bookkeeping for one definition label: which definition id is published and
 * which major/minor version is the latest. DbConnectionImpl stores it keyed by label. When it
 * reads the row back, it fills the three latest fields from the highest version stored under the
 * label rather than from the row.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * Version bookkeeping of one process definition label.
 */
public final class ProcessDefinitionVersionStruct implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String label = "";
	/** -1 when no version is published */
	public long publishedProcessDefinitionId;
	public int latestMajorVersion;
	public int latestMinorVersion;
	/**
	 * The value createProcessDefinitionVersion returns. On read it is 0 when the label has no
	 * definition rows.
	 */
	public long latestProcessDefinitionId;

	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionVersionStruct {");
		ret.append("label=").append(label).append(", ");
		ret.append("publishedProcessDefinitionId=").append(publishedProcessDefinitionId).append(", ");
		ret.append("latestMajorVersion=").append(latestMajorVersion).append(", ");
		ret.append("latestMinorVersion=").append(latestMinorVersion).append(", ");
		ret.append("latestProcessDefinitionId=").append(latestProcessDefinitionId);
		ret.append("}");
		return ret.toString();
	}
}
