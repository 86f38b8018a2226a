/*
 * Groups the stored name/value fields of one user's profile under the user's id. DbConnectionImpl
 * writes one UserProfile row per element.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * A user's stored profile.
 */
public final class UserProfileStruct implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** the user */
	public String userProfileId = "";
	/**
	 * When read, an empty result is never returned here: getUserProfile returns null instead of a
	 * struct with no elements.
	 */
	public ProfileElementStruct[] profile = new ProfileElementStruct[0];

	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.UserProfileStruct {");
		ret.append("userProfileId=").append(userProfileId).append(", ");
		ret.append("profile=").append(profile == null ? "null" : "[" + profile.length + "]");
		ret.append("}");
		return ret.toString();
	}
}
