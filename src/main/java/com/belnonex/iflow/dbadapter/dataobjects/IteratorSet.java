package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * One page of query rows; each row holds its projected columns in order, the first being the key.
 */
public final class IteratorSet implements Serializable
{
	private static final long serialVersionUID = 1L;

	public ValueElement[][] rows = new ValueElement[0][];

	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.IteratorSet {");
		ret.append("rows=").append(rows == null ? "null" : "[" + rows.length + "]");
		ret.append("}");
		return ret.toString();
	}
}
