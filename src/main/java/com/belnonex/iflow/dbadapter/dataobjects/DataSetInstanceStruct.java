package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * The data set (user defined attribute values) of a process or activity instance, held as bytes.
 */
public final class DataSetInstanceStruct implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	/** id of the owning instance */
	public long instanceId;
	/** the serialised attribute set */
	public byte[] value;

	/**
	 * Returns a copy whose nested structs and struct arrays are copies too, so the copy can be
	 * changed without touching this one. Strings and byte arrays are shared.
	 */
	public DataSetInstanceStruct cloneStruct() throws Exception
	{
		return (DataSetInstanceStruct)super.clone();
	}

	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.DataSetInstanceStruct {");
		ret.append("instanceId=").append(instanceId).append(", ");
		ret.append("value=").append(value == null ? "null" : "[" + value.length + "]");
		ret.append("}");
		return ret.toString();
	}
}
