package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.diradapter.dataobjects.AttributeData;
import com.belnonex.iflow.model.util.DirException;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.workflow.DirectoryServices;
import com.belnonex.iflow.model.workflow.ProfileProp;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.StringTokenizer;

/**
 * Implements the interface for obtaining information from an external directory service
 * through a directory service proxy.
 */
public class DirectoryServicesImpl implements DirectoryServices {
	/**
	 * Replaced on every getUserGroups call. The returned array is this same object, so a caller
	 * holding it sees no later results.
	 */
	private String _userGroups[] = new String[0];

	private WFSession _session;
		
	private DirectoryServiceProxy _dso;
	private String [] nameList;
	
		/**
		 * The session must be a WFSessionImpl, or the cast throws ClassCastException. Only the
		 * directory proxy is kept; the node name and properties are passed on but not stored.
		 */
		public DirectoryServicesImpl(WFSession _proxy, String aNodeName, String aProperties) throws WFInternalException {
			this.initialize( ((WFSessionImpl)_proxy).getDirectory() ,aNodeName, aProperties);
			
		}
	    /**
	     * Package visible constructor taking the directory service proxy directly.
	     * @param aDSO
	     * @param aNodeName
	     * @param aProperties
	     */
     	DirectoryServicesImpl(DirectoryServiceProxy aDSO,String aNodeName, String aProperties )
	    {
	    	this.initialize( aDSO , aNodeName , aProperties);
	    }
		private void initialize(DirectoryServiceProxy aDSO ,String aNodeName, String aProperties) {
			Log.println(2, "DirectoryServicesImpl.initialize");

			_dso = aDSO;
		}
	      		
	/**
	 * Public method to obtain a list of all the groups to which the current user belongs.
	 * The list of groups is returned in an array. If there is an error in obtaining this
	 * data, then an exception is thrown.
	 *  
	 * @return The array of groups to which the current user belongs.
	 * 
	 * @throws DirException
	 *             if the implementation fails to connect to the external directory service.
   * 
   * @throws ModelInternalException
   *
	 */
	public String[] getUserGroups() throws DirException, ModelInternalException {		  
		Log.println(2, "DirectoryServicesImpl.getUserGroups"); 
		String tmpUserGroups[] = null;
	        
  	    try
  	    {
  	      // A null result fails on the length check below. Like any proxy failure, it leaves as
  	      // DirException 18412.
  	      tmpUserGroups = _dso.getGroups();	 
  	 
	      //ensure not null
	      _userGroups = new String[tmpUserGroups.length];
	      
	      // An empty result still yields a non-null zero-length array.
	      if(tmpUserGroups.length > 0)
	      {
	        for(int i = 0; i < tmpUserGroups.length; i++)
	        {
	          _userGroups[i] = tmpUserGroups[i];
	        }
	      }
	    } 
      	catch(Exception e) 
  	    {
	    	DirException sof = new DirException(ErrorMessage.GET_USER_GROUPS_FAILED, e);
	    	Log.println(0, "DirectoryServicesImpl.getUserGroups: " +sof);  	
	    	throw sof;
  	    }
  		  
		return _userGroups;
	}

	/**
	 * Public method to obtain all the users within a specific group.
	 *  
	 * @param groupName
	 				The name of the group for whom we wish to obtain users.
	 * @return The array of users within the group.
	 * 
	 * @throws DirException
	 *             if the implementation fails to connect to the external directory service.
   * 
   * @throws ModelInternalException
   *
	 */
	public String[] getUserList(String groupName) throws DirException, ModelInternalException {
		Log.println(2, "DirectoryServicesImpl.getUserList");
		
		String[] tmpList = null;
		String[] list = new String[0];
		
		// Rejected before any directory call, as ModelInternalException 19508.
		if( groupName==null || groupName.equals("")) {
			ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER, "Invalid groupName: " + groupName);
			Log.println(0, "DirectoryServicesImpl.getUserList: " +sof);
	    	throw sof;
		}
		
		try {
			// Null or empty results give the zero-length list created above. Otherwise the values
			// are copied, so the returned array is never the proxy's own.
			tmpList = _dso.getUserList(groupName);
			
			if(tmpList != null && tmpList.length > 0) {
				//ensure its not null
				list = new String[tmpList.length];
				for(int i = 0; i < tmpList.length; i++) {
					list[i] = tmpList[i];
				}
			}
		} 
		catch(Exception e) {
	    	DirException sof = new DirException(ErrorMessage.GET_GROUP_USERS_LIST_FAILED, e);
	    	Log.println(0, "DirectoryServicesImpl.getUserList: " +sof);
	    	throw sof;
  	    }

		return list;
	}


    /**
	 * Public method to obtain all the properties of the user from the directory service.
	 *  
	 * @param aUserName	User name.
	 * @return All the attribute properties of the user, each element of the array being a 
	 *         ProfileProp object, or null if the directory returned no profile.
	 * 
	 * @throws DirException
	 *             if the implementation fails to connect to the external directory service.
   * 
   * @throws ModelInternalException
   *
	 */	
    public ProfileProp[] getUserAllPropList(String aUserName) throws DirException, ModelInternalException {
        Log.println(2, "DirectoryServicesImpl.getUserAllPropList");
        
        if(aUserName==null || aUserName.equals("")) {
          ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER, "Invalid user name: " + aUserName);
          Log.println(0, "DirectoryServicesImpl.getUserAllPropList: " +sof);
          throw sof;
        }
    
		ProfileProp _prop[] = null;
        try {
            AttributeData attrData[] = null;
            attrData = _dso.getUserProfile(aUserName);
            
            // A null profile from the directory is passed through as a null return, not as an
            // empty array.
            if (attrData != null) {
            	_prop = convertToProfileProp(attrData);
            }
        } 
        catch(Exception e) {
        	DirException sof = new DirException(ErrorMessage.GET_USER_PROPERTY_LIST_FAILED, e);
	    	Log.println(0, "DirectoryServicesImpl.getUserAllPropList: " +sof);
	    	throw sof;
        }
        
        return _prop;
    }
    
    /**
     * This method converts AttributeData struct into ProfileProp struct
     * @param attrData
     * @return the converted properties
     */
    private ProfileProp[] convertToProfileProp(AttributeData[] attrData) {
    	Log.println(2, "DirectoryServicesImpl.convertToProfileProp");
//    	count the size
    	int _size = attrData.length;
//    	initialize the array
    	ProfileProp _prop[] = new ProfileProp[_size];
    	for(int i=0; i<_size; i++){
    		_prop[i] = new ProfilePropImpl();
//    		first set the name and type 
    		_prop[i].setName(attrData[i].Name);
    		_prop[i].setType(attrData[i].Type);

//    		now convert from delimiters to array
    		String str = attrData[i].ValueList;
    	    // Empty tokens are skipped: "a,,b" gives ["a","b"]. A value with no tokens, such as ""
    	    // or ",,", is kept whole as a one-element array. A null ValueList throws
    	    // NullPointerException here.
    	    StringTokenizer st = new StringTokenizer(str,",");
    	    String tokens[] = null;
    	    if (st.countTokens() == 0) {	 
    	    	tokens = new String[1];
    	    	tokens[0] = new String(str);
    	    }
    	    else {
    	    	tokens = new String[st.countTokens()];
    	    	int count = 0;
    	    	while (st.hasMoreTokens()){
    	    		tokens[count]= new String(st.nextToken());
    	    		count++;
    	    	}
    	    }
    	    
//    	    now set the array to ProfileProp
    	    _prop[i].setValues(tokens);
    	}

    	return _prop;
    }

    /**
     * This method converts ProfileProp struct into AttributeData struct
     * @param _prop
     * @return the converted attributes
     */
    private AttributeData[] convertToAttributeData(ProfileProp[] _prop){  
    	Log.println(2, "DirectoryServicesImpl.convertToAttributeData");
//    	count the size    	
    	
    	int _size = _prop.length;

    	//There's a chance that one or more users might pass in an array with blank elements
    	//so instead of using the length of _prop array we now check each element to see if it
    	//is actually set to something. We then reduce the size of our old array down to
    	//a suitable size and copy the 'good' elements accross
    	for( int k = 0 ; k < _prop.length ; k++ )
    	{
    	  // Null entries and entries with a null name are dropped. With three entries, one of them
    	  // null, the result has length 2. The counting rule here must match the copy condition
    	  // below, or the array is over- or undersized.
    	  if ( (_prop[k] == null) || (_prop[k].getName() == null) )
    	  {
    	    // If this element is null or the name is null then that is one less
    	    // element we need in our new array
    	    _size--;
    	  }
    	}
    	// initialize the array
    	AttributeData _data[] = new AttributeData[_size];    	
  
    	// Now transfer the 'good' elements across to the new array
    	int index = 0;
    	for(int i=0; i<_prop.length; i++){
    		
    	  // Only add elements where the array element contains some data and the name
    	  // is not null
    	  if(_prop[i] != null && _prop[i].getName() != null)
    	  {
    		//first set the name and type 
    		String str[] = _prop[i].getValues();
    		String value_list = "";
    		if (str != null && str.length > 0){

    			// join the non-null values with commas
    			StringBuffer sb = new StringBuffer();
    			  
    			// Null values are skipped and the rest are joined with commas: ["x", null, "y"]
    			// becomes "x,y". A value that itself contains a comma is read back as two values
    			// by convertToProfileProp.
    			for (int j=0; j<str.length; j++){
    				if (str[j] != null){
    					sb.append(str[j]).append(",");
    				}
    			}
    			// Strips the trailing comma. If every value was null, value_list stays "".
    			if (sb.length() > 0) {
    				value_list = sb.substring(0, sb.length() - 1);    		
       }
    		}
    		_data[index] = new AttributeData(_prop[i].getName(), 
    				_prop[i].getType(),
    				value_list);
    		index++;
    	  }
    	}
    	return _data;
    }
        
	/**
	 * Public method to update the properties of a user. This method can set the properties of the user to specific values,
	 * by accessing the directory server and changing its properties.
	 *
	 * @param user	name of the user whose properties are to be updated.
	 * @param userProfile	list of attributes that we wish to update, together with their values and attribute types.
	 * @return A boolean value indicating the success of the operation.
	 * @throws DirException
	 *             if the implementation fails to connect to the external directory service.
	 * 
	 * @throws ModelInternalException
	 *             if any of the input parameters is null or invalid.
	 */
    public boolean updateUserPropList(String user, ProfileProp[] userProfile) throws DirException, ModelInternalException {
        Log.println(2, "DirectoryServicesImpl.updateUserPropList");

        boolean bresult = false;
        
        // The user name must be non-blank, comma-free and at most 64 characters, and the profile
        // must be non-null.
        if( user == null || user.trim().length() == 0 || userProfile == null || user.indexOf(',') != -1 || user.length() > 64 ){
          ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER, "Invalid input parameters " + user + " ," + userProfile);
          Log.println(0, "DirectoryServicesImpl.updateUserPropList: " +sof);
          throw sof;
        }    
             
        // Runs outside the try, so a failure while converting is not wrapped as DirException.
        AttributeData attrData[] = convertToAttributeData(userProfile);
        try {
            _dso.updateUserProfile(user, attrData);
            // Reached only if the proxy call returns. Failures throw, so this method returns true
            // or throws, never false.
            bresult = true;
        } 
        catch(Exception e) {
        	DirException sof = new DirException(ErrorMessage.UPDATE_USER_PROPERTY_LIST_FAILED, e);
	    	Log.println(0, "DirectoryServicesImpl.updateUserPropList: " +sof);
	    	throw sof;
        }
       
        return bresult;
    }    

    /**
	 * Creates an empty user profile within the external directory service.
	 *
	 * @param user	User name.
	 * @return A user directory profile, represented as an array of ProfileProp objects.
	 * 
	 * @throws DirException
	 *             if the implementation fails to connect to the external directory service.
	 * 
	 * @throws ModelInternalException
	 */	
    private ProfileProp[] createUserPropList(String user) throws DirException, ModelInternalException {
        Log.println(2, "DirectoryServicesImpl.createUserPropList");

//      count the size    	   
        int _size = nameList.length;
//      initialize the array
        AttributeData _data[] = new AttributeData[_size];    	

        // iterate 
        for(int i=0; i<_size; i++){
        	//create an empty value list to set
        	String value_list = "";
        	//set the name and type 
        	_data[i] = new AttributeData(nameList[i], nameList[i], value_list);
        }
        
        ProfileProp _prop[] = null;
        try {
            _dso.createUserProfile(user, _data);
            _prop = convertToProfileProp(_data);
        } 
        catch(Exception e) {
        	DirException sof = new DirException(ErrorMessage.CREATE_USER_PROPERTY_LIST_FAILED, e);
	    	Log.println(0, "DirectoryServicesImpl.createUserPropList: " +sof);
	    	throw sof;
        }
        
        return _prop;
    }

    /**
     * Public method to create a user profile within the external directory service.
     *
     * @param aUserName The user name for the new entry; it cannot contain a comma (,)
     * and must not be longer than 64 characters.
     * @param aUserAttributes The properties of the new user.
     * 
     * @throws DirException
     *             if any of the input parameters is null or invalid, or if the implementation
     *             fails to connect to the external directory service or it rejects the creation request.
     */   
    public void createUserPropList(String aUserName, ProfileProp[] aUserAttributes) throws DirException
    {
      Log.println(2, "DirectoryServicesImpl.createUserPropList");
      
      // Same input rules as updateUserPropList, but a violation is reported as DirException 19508
      // rather than ModelInternalException.
      if( aUserName == null || aUserName.trim().length() == 0 || aUserAttributes == null || aUserName.indexOf(',') != -1 || aUserName.length() > 64 ){
        DirException sof = new DirException(ErrorMessage.INVALID_INPUT_PARAMETER);
        Log.println(0, "DirectoryServicesImpl.createUserPropList: " +sof);
        throw sof;
      }
      
      AttributeData dirAdapterAttrArray[] = convertToAttributeData(aUserAttributes);
      
      try {
        _dso.createUserProfile(aUserName, dirAdapterAttrArray);
      } 
      catch(Exception e) {
        DirException sof = new DirException(ErrorMessage.CREATE_USER_PROPERTY_LIST_FAILED, e);
        Log.println(0, "DirectoryServicesImpl.createUserPropList: " +sof);
        throw sof;
      }      
    }

	/**
	 * Public method to delete a user profile from the external directory service.
	 *
	 * @param user	User name.
	 * 
	 * @throws DirException
	 *             if the implementation fails to connect to the external directory service.
  	 * 
  	 * @throws WFInternalException if user is not valid.
	 */    
    public void deleteUserPropList(String user) throws WFInternalException, DirException {
        Log.println(2, "DirectoryServicesImpl.deleteUserPropList");
        
        // Only null or blank names are rejected here. Commas and length are not checked before the
        // directory call.
        if(user == null || user.trim().length() == 0) {
          throw new WFInternalException(ErrorMessage.INVALID_INPUT_PARAMETER, "Invalid user Name. " + user);    
        }
        
        try {
            _dso.deleteUserProfile(user);
        } 
        catch(Exception e) {
        	DirException sof = new DirException(ErrorMessage.UPDATE_USER_PROPERTY_LIST_FAILED, e);
	    	Log.println(0, "DirectoryServicesImpl.deleteUserPropList: " +sof);
	    	throw sof;
        }

    }
 
	
}
