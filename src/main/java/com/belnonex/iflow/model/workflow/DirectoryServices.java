/*
 * Declares directory lookups for user groups and their members, and create, read, update and
 * delete of a user's ProfileProp list keyed by login ID.
 */
package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.DirException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;

public interface DirectoryServices {
	public static final int MAX_DIR_NAME_LENGTH = 64;

	public String[] getUserGroups() throws DirException,
			ModelInternalException;

	public String[] getUserList(String group) throws DirException,
			ModelInternalException;

	public ProfileProp[] getUserAllPropList(String LoginID) throws DirException,
			ModelInternalException;

	/**
	 * Reports success as a boolean, while createUserPropList returns nothing and declares only
	 * DirException, and deleteUserPropList declares WFInternalException instead.
	 */
	public boolean updateUserPropList(String LoginID, ProfileProp[] ProfileProp)
			throws DirException, ModelInternalException;

	public void createUserPropList(String LoginID, ProfileProp[] ProfileProp)
			throws DirException;

	public void deleteUserPropList(String LoginID) throws WFInternalException,
			DirException;
}
