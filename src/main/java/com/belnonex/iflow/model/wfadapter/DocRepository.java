/*
 * Declares the client operations on the document store. Documents go in from a Document, a client
 * path, or a new path with bytes or a client file. They come out either as a returned File or into
 * a File the caller gives, with an optional lock. Failures are declared as DMSException or
 * ModelInternalException, and deleteDocument as any ModelException.
 */
package com.belnonex.iflow.model.wfadapter;

import com.belnonex.iflow.model.util.DMSException;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.DMS;

import java.io.File;

/**
 * Client access to the document store: check in, check out, delete and the locked documents.
 */
public interface DocRepository {
	public void checkIn(Document aDoc) throws DMSException, ModelInternalException;

	public void checkIn(String documentPathOnClientMachine) throws DMSException, ModelInternalException;

	public void checkInNew(String path, byte[] contents, boolean overwrite) throws DMSException, ModelInternalException;

	public void checkInNew(String path, String clientFile, boolean overwrite) throws DMSException, ModelInternalException;

	/**
	 * This checkOut form returns the File, while the three-argument form takes the File from the
	 * caller.
	 */
	public File checkOut(String pathname, boolean lock) throws DMSException, ModelInternalException;

	public void checkOut(String path, File file, boolean lockRequested) throws DMSException, ModelInternalException;

	public void deleteDocument(String path) throws ModelException;

	public DMS getDMS();

	public Document[] getLockedDocs() throws ModelInternalException;
}
