package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.ProfileProp;

/**
 * @iflow.api
 */
public class ProfilePropImpl implements ProfileProp
{
    private String name;
    private String type;
    private String[] values;

/*
 * Constructor
 */
public ProfilePropImpl() {}

/*
 * Constructor
 */
public ProfilePropImpl(String _name,
                       String _type,
                       String[] _vals)
{
    name = _name;
    type = _type;
    // Unlike setName, this does not truncate or ignore a null name. The array is stored by
    // reference, so later changes made by the caller show through getValues.
    values = _vals;
}

/*
 * Get role name
 * @return role name
 */
public String getName()
{
	Log.println(2, "ProfilePropImpl.getName");
    return name;
}

/**
 * Get the UI Service type (has meaning only for UI profiles)
 */
public String getType() {
	Log.println(2, "ProfilePropImpl.getType");
    return type;
}

/**
 * Get the role values
 */
public String[] getValues() {
	Log.println(2, "ProfilePropImpl.getValues");
    return values;
}

/*
 * Set role name, truncated to 30 characters; null is ignored
 * @param _name new role name
 */
public void setName(String _name)
{
	Log.println(2, "ProfilePropImpl.setName");
    // A null name leaves the current name unchanged, while setType and setValues accept null.
    if(_name!= null)
    {
        // Only the first 30 characters are kept, so a 35-character name loses its last 5.
        if(_name.length() > 30) {
            _name = _name.substring(0, 30);
        }

        name = _name;
    }
}

/*
 * Set UI Service type
 * @param _type of the UI Service
 */
public void setType(String _type) {
	Log.println(2, "ProfilePropImpl.setType");
    type = _type;
}

/*
 * Set role values
 * @param _values array containing the values
 */
public void setValues(String[] _values) {
	Log.println(2, "ProfilePropImpl.setValues");
    values = _values;
}

};
