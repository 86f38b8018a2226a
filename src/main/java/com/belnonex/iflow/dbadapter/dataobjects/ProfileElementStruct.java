/*
 * Holds one named field of a user profile. DbConnectionImpl reads it from UserProfile rows with
 * fieldValue renamed to value.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * One field of a user profile.
 */
public final class ProfileElementStruct implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String fieldName = "";
	/**
	 * Written to the fieldValue column and matched back by fieldName when a profile is updated.
	 */
	public String value = "";

	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.ProfileElementStruct {");
		ret.append("fieldName=").append(fieldName).append(", ");
		ret.append("value=").append(value);
		ret.append("}");
		return ret.toString();
	}
}
