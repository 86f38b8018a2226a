package com.belnonex.iflow.model.wfadapter;

/**
 * A document type of a repository: a name with its file extensions and the program that opens
 * them. Clients use it only as the element type of the repository's list of types.
 */
public interface DocType {
}
