package com.belnonex.iflow.model.wfadapter;

/**
 * A document in the document store.
 */
public interface Document extends DMSObject, java.io.Serializable {
}
