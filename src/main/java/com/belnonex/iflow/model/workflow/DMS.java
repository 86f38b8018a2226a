/*
 * Declares access to a document management store: user and FTP credentials, read and write URLs,
 * check-in of DMSObjects, check-out by path, and folder listings returned as DMSEntityValue.
 */
package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.DMSException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.wfadapter.DMSObject;

public interface DMS {
	public static final int MAX_PATH_LENGTH = 2048;

	/**
	 * One backslash, escaped in the Java literal; _ftpSeparator below is the forward slash used
	 * for FTP paths, so path code picks a separator by transport.
	 */
	public static final String _pathSeparator = "\\";
	public static final String _ftpSeparator = "/";

	public String getUser();

	public String getFTPuser();

	public String getPassword();

	public String getFTPpassword();

	public String getReadURL();

	public String getWriteURL();

	public void checkIn(DMSObject dms) throws ModelInternalException,
			DMSException;

	/**
	 * Unlike checkIn, takes an extra ensure flag; both declare ModelInternalException and
	 * DMSException.
	 */
	public void checkInNew(DMSObject dmsObject, boolean ensure)
			throws ModelInternalException, DMSException;

	public DMSEntityValue checkOut(String path, boolean checkOut)
			throws ModelInternalException, DMSException;

	public DMSEntityValue getFolderContents(String path) throws DMSException,
			ModelInternalException;

	public DMSEntityValue getRootFolderContents(boolean includeUserFolders)
			throws DMSException, ModelInternalException;

	public String[] getRootFolderNames() throws ModelInternalException;

	public DMSEntityValue getUserFolderContents(String userID)
			throws DMSException, ModelInternalException;
}
