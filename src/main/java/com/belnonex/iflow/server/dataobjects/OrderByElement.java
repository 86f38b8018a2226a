package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * Sort key for a filter: one field and its direction, plus a sequence number that is set
 * separately through setSequence.
 */
public final class OrderByElement implements Serializable
{
	/**
     * FieldXMLId of field that the Filter should be sorted by.
     */
    public int fieldId;
    /**
     * Ordering sequence
     * true - ascending
     * false - descending
     */
    public boolean ascending;
    /**
     * Ordering sequence.
     */
    private int seq = 0;
    /**
     * Default constructor.
     */
    public OrderByElement()
    {
    }
    /**
     * Constructor.
     * @param ordBy fieldId Ordering sequence
     * @param ordByAD Order by Asc or Desc
     */
    public OrderByElement(int ordBy, boolean ordByAD)
    {
        fieldId = ordBy;
        ascending = ordByAD;
    }
    /**
     * Set ordering sequence.
     * @param s orderBy sequence
     */
    public void setSequence(int s) 
    {
        seq = s;
    }
    /**
     * Get ordering sequence.
     * @return orderBy sequence.
     */
    public int getSequence() 
    {
        return seq;
    }
    /**
     * Quick and dirty meaningful string.
     * @return String representing object.
     */
    public String toString()
    {
        // Only fieldId and ascending are printed; the sequence number is left out.
        StringBuffer _ret = new StringBuffer("struct com.belnonex.iflow.server.dataobjects.OrderByElement {");
        _ret.append("\n");
        _ret.append("int fieldId=");
        _ret.append(fieldId);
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
    	// Equality looks at fieldId and ascending only, so two elements that differ only in
    	// sequence compare equal.
    	if (this == o1) return true;
    	if (o1 == null) return false;
    	if (o1 instanceof OrderByElement)
    	{
    		OrderByElement obj = (OrderByElement)o1;
    		boolean res=true;
    		// fieldId
			res = fieldId == obj.fieldId;
			if (res)
			{
				// ascending
				res = ascending == obj.ascending;
			}
    		return res;
    	}else{
    		return false;
    	}
    }
} // OrderByElement
