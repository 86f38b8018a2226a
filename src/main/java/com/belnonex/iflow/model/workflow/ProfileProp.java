package com.belnonex.iflow.model.workflow;

/**
 * One named, typed, multi-valued property of a user profile.
 */
public interface ProfileProp {
	public String getName();

	public String getType();

	public String[] getValues();

	public void setName(String _name);

	public void setType(String _type);

	public void setValues(String[] _values);
}
