/*
 * Holds one sort key for a user-defined attribute: its name, a type code and a direction flag,
 * plus a separate sequence number set through setSequence. Instances are compared field by field
 * in equals and printed as a struct-like text block, and the sequence number takes part in
 * neither.
 */
package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

public final class UdaOrderByElement implements Serializable
{
	public String udaName;
	public int udaType;
	public boolean ascending;
	/**
	 * Stays 0 until setSequence is called; equals and toString ignore it, so two elements
	 * differing only in sequence still compare equal.
	 */
	private int seq = 0;;
	public UdaOrderByElement()
	{
	}

	public UdaOrderByElement(String udaName, int udaType, boolean ordByAD) {
		this.udaName = udaName;
		this.udaType = udaType;
		this.ascending = ordByAD;
		
	}

	public void setSequence (int s) {
		seq = s;
	}
	public int getSequence() {
		return seq;
	}
	/**
     * Quick and dirty meaningful string.
     * @return String representing object.
     */
    public String toString()
    {
        StringBuffer _ret = new StringBuffer("struct com.belnonex.iflow.server.dataobjects.UdaOrderByElement {");
        _ret.append("\n");
        _ret.append("string udaName=");
        _ret.append(udaName);
        _ret.append(",\n");
        _ret.append("int udaType=");
        _ret.append(udaType);
        _ret.append(",\n");
        _ret.append("boolean ascending=");
        _ret.append(ascending);
        _ret.append(",\n");
        _ret.append("}");
        return _ret.toString();
    }
    /**
     * Compare two structures.
     * @param o1 structure to compare with <code>this</code>
     * @return true if both structures are equal
     */
    public boolean equals(Object o1)
    {
    	if (this == o1) return true;
    	if (o1 == null) return false;
    	if (o1 instanceof UdaOrderByElement)
    	{
    		UdaOrderByElement obj = (UdaOrderByElement)o1;
    		boolean res=true;
    		// udaName
			res = (udaName == obj.udaName) || ((udaName != null) && (obj.udaName != null) && udaName.equals(obj.udaName));
			if (res)
			{
				// udaType
				res = udaType == obj.udaType;
				if (res)
				{
					// ascending
					res = ascending == obj.ascending;
				}
				
			}
    		return res;
    	}else{
    		return false;
    	}
    }
} // UdaOrderByElement
