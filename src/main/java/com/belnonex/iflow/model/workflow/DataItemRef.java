/*
 * Declares a named, typed data item whose value is always held as a String, whatever type it
 * declares. Besides name, type and value it carries dimension and measure flags, cube-name and
 * aggregate strings, worklist, read-only and tracking flags, and extended attributes as a DOM
 * Document; most of these accessors declare ModelException.
 */
package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;

import org.w3c.dom.Document;

/**
 * Extends raw Comparable, so compareTo takes Object and each implementation decides the ordering
 * and what happens with an argument that is not a DataItemRef.
 */
public interface DataItemRef extends Comparable {
	/**
	 * Type names are String constants, and setType takes a plain String, so nothing in the
	 * signature limits it to these seven values.
	 */
	public static final String TYPE_BOOLEAN = "BOOLEAN";
	public static final String TYPE_INTEGER = "INTEGER";
	public static final String TYPE_FLOAT = "FLOAT";
	public static final String TYPE_STRING = "STRING";
	public static final String TYPE_LONG = "LONG";
	public static final String TYPE_BIGDECIMAL = "BIGDECIMAL";
	public static final String TYPE_DATE = "DATE";
	public static final int MAX_DATA_REF_NAME_LENGTH = 64;
	public static final int MAX_CUBE_NAME_LENGTH = 256;
	public static final int MAX_AGGREGATES_NAME_LENGTH = 256;

	public String getName();

	public void setName(String name) throws ModelInternalException;

	public String getType();
	
	public void setType(String udaType);

	/**
	 * The value is a String for every TYPE_ constant, so turning it into a number, boolean or date
	 * happens outside this interface.
	 */
	public String getValue();

	public void setValue(String value);

	public boolean getDimension() throws ModelException;

	public void setDimension(boolean dimension) throws ModelException;

	public boolean getMeasure() throws ModelException;

	public void setMeasure(boolean measure) throws ModelException;

	/**
	 * Cube names and aggregates are each one String, bounded by MAX_CUBE_NAME_LENGTH and
	 * MAX_AGGREGATES_NAME_LENGTH.
	 */
	public String getCubeNames() throws ModelException;

	public void setCubeNames(String cubeNames) throws ModelException;

	public String getAggregates() throws ModelException;

	public void setAggregates(String aggregates) throws ModelException;
	
	public void markAsWorkListUDA(boolean workList) throws ModelException;
	
	public boolean isWorkListUDA() throws ModelException;

    public void markAsReadOnly(boolean readOnly) throws ModelException;
    
    public boolean isReadOnly() throws ModelException;
    
    public void markUdaTracking(boolean udaTracking) throws ModelException;
    
    public boolean isUdaTracking() throws ModelException;
	
	public Document getExtendedAttributes() throws ModelException;

	public void setExtendedAttributes(Document extendedAttributes) throws ModelException; 
	
}
