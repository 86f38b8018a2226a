package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * An arrow of a process instance.
 */
public final class ArrowInstanceStruct implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	public long arrowInstanceId;
	public long processInstanceId;
	public long arrowDefinitionId;
	public long srcActivityInstanceId;
	public long targetActivityInstanceId;
	public int state;
	public String label = "";
	public long typeId;

	/**
	 * Returns a copy whose nested structs and struct arrays are copies too, so the copy can be
	 * changed without touching this one. Strings and byte arrays are shared.
	 */
	public ArrowInstanceStruct cloneStruct() throws Exception
	{
		return (ArrowInstanceStruct)super.clone();
	}

	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct {");
		ret.append("arrowInstanceId=").append(arrowInstanceId).append(", ");
		ret.append("processInstanceId=").append(processInstanceId).append(", ");
		ret.append("arrowDefinitionId=").append(arrowDefinitionId).append(", ");
		ret.append("srcActivityInstanceId=").append(srcActivityInstanceId).append(", ");
		ret.append("targetActivityInstanceId=").append(targetActivityInstanceId).append(", ");
		ret.append("state=").append(state).append(", ");
		ret.append("label=").append(label).append(", ");
		ret.append("typeId=").append(typeId);
		ret.append("}");
		return ret.toString();
	}
}
