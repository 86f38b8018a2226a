package com.belnonex.iflow.model.wfadapter;

/**
 * An entry of the document store: a document or a folder.
 */
public interface DMSObject {
	public String getName();

	public String getPath();

	/**
	 * @return 0 for a document, 1 for a folder
	 */
	public int getType();
}
