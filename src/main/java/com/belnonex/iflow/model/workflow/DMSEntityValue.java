package com.belnonex.iflow.model.workflow;

/**
 * The entries of a document store folder as two parallel arrays: the names and the types
 * (0 document, 1 folder).
 */
public interface DMSEntityValue {
	public String[] getNames();

	public int[] getTypes();
}
