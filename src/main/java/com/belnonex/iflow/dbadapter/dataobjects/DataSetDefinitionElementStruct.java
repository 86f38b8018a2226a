/*
 * Describes one attribute declared by a definition's data set: its name, type code, default value,
 * flags, and analysis settings such as dimension, measure, cube names and aggregates. One
 * constructor fills only the name, type and value, and the other also fills the flags and analysis
 * fields. Neither constructor sets attribute or extendedAttributes. cloneStruct gives an
 * independent copy, and toString dumps every field.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * One declared data item (user defined attribute) of a definition's data set.
 */
public final class DataSetDefinitionElementStruct implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	public String name = "";
	/** data type code */
	public int type;
	/** default value */
	public String value = "";
	/** attribute flags */
	public long attribute;
	public String extendedAttributes = "";
	public boolean isWorkItemUDA;
	public boolean isReadOnly;
	public boolean isUdaTracking;
	public boolean isDimension;
	public boolean isMeasure;
	public String aggregates = "";
	public String cubeNames = "";

	public DataSetDefinitionElementStruct()
	{
	}

	/**
	 * Leaves attribute at 0, every flag false, and the other strings empty.
	 */
	public DataSetDefinitionElementStruct(String name, int type, String value)
	{
		this.name = name;
		this.type = type;
		this.value = value;
	}

	/**
	 * The parameter order differs from the field order: cubeNames comes before aggregates, and the
	 * work item, read only and tracking flags come last, so callers must pass the arguments in
	 * this order.
	 */
	public DataSetDefinitionElementStruct(String name, int type, String value, boolean isDimension, boolean isMeasure,
			String cubeNames, String aggregates, boolean isWorkItemUDA, boolean isReadOnly, boolean isUdaTracking)
	{
		// Delegates name, type and value to the short constructor, then sets the rest, while
		// attribute and extendedAttributes keep their defaults.
		this(name, type, value);
		this.isDimension = isDimension;
		this.isMeasure = isMeasure;
		this.cubeNames = cubeNames;
		this.aggregates = aggregates;
		this.isWorkItemUDA = isWorkItemUDA;
		this.isReadOnly = isReadOnly;
		this.isUdaTracking = isUdaTracking;
	}

	/**
	 * Returns a copy whose nested structs and struct arrays are copies too, so the copy can be
	 * changed without touching this one. Strings and byte arrays are shared.
	 */
	public DataSetDefinitionElementStruct cloneStruct() throws Exception
	{
		// No field holds a struct or an array, so the field-by-field copy from Object.clone is
		// already enough for the copy to be changed on its own. Because the class is Cloneable,
		// this call does not throw CloneNotSupportedException.
		return (DataSetDefinitionElementStruct)super.clone();
	}

	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct {");
		ret.append("name=").append(name).append(", ");
		ret.append("type=").append(type).append(", ");
		ret.append("value=").append(value).append(", ");
		ret.append("attribute=").append(attribute).append(", ");
		ret.append("extendedAttributes=").append(extendedAttributes).append(", ");
		ret.append("isWorkItemUDA=").append(isWorkItemUDA).append(", ");
		ret.append("isReadOnly=").append(isReadOnly).append(", ");
		ret.append("isUdaTracking=").append(isUdaTracking).append(", ");
		ret.append("isDimension=").append(isDimension).append(", ");
		ret.append("isMeasure=").append(isMeasure).append(", ");
		ret.append("aggregates=").append(aggregates).append(", ");
		ret.append("cubeNames=").append(cubeNames);
		ret.append("}");
		return ret.toString();
	}
}
