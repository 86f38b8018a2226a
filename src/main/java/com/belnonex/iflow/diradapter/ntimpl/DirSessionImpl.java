package com.belnonex.iflow.diradapter.ntimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.DirOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ProfileElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.UserProfileStruct;
import com.belnonex.iflow.dbadapter.intf.DbAdapter;
import com.belnonex.iflow.dbadapter.intf.DbConnection;
import com.belnonex.iflow.diradapter.Env;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.server.impl.actionagent.ActionAgent;
import com.belnonex.iflow.server.impl.actionagent.ActionAgentParser;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;

public class DirSessionImpl implements DirSession
{
		private static SystemEnvironment sysEnv;
		private String userid;

		/**
		 * This is our handle to the database layer.
		 */
		DbAdapter dbAdapter = null;

		public static DebugLog dLog = new DebugLog("DirSessionImpl");

	private static Hashtable groupsTable = null;//Hashtable of group objects
	private static Hashtable groupMembersTable = null;//Hashtable of groups and users
	static {
		// A failure here is only logged, so the class still loads, and the tables stay null until
		// a later populateGroupsAndUsers succeeds.
		try {
			System.loadLibrary("IflowNTJNILib");
			populateGroupsAndUsers();
		} catch(Exception e) {
			dLog.prn(e);
		}
	}

	public DirSessionImpl(long clientID, String userid, long userToken, DbAdapter dbAdapter)
	{
		this.userid = userid;
		this.dbAdapter = dbAdapter;
	}

	// Native Platform-specific methods
 	private static synchronized native String getNtGroupMembers(String name);
 	private static synchronized native String getNtGroupNames();

 	/**
 	 * List of Workflow Group members .
 	 * @param group  Workflow Group Name
 	 * @param procInstId  long	Process Instance Id
 	 * @exception  RemoteException
 	 * @exception  DirOperationFailed
 	 */
	public synchronized String[] getUserList(String group, long procInstId)
 		throws RemoteException, DirOperationFailed
	{
		return getUserList(group);
 	}/* getUserList */

 	/**
 	 * List of Workflow Group members .
 	 * @param group  Workflow Group Name.
 	 * @exception  RemoteException
 	 * @exception  DirOperationFailed
 	 */
	public synchronized String[] getUserList(String group)
 		throws RemoteException, DirOperationFailed
	{
		if (DebugLog.TRACE_INF)
			dLog.prn("getUserList(" + group + ")");
		String userList[] = new String[0];

		// A name starting with "@" is an action agent. It is returned as its own one-element list
		// without any directory lookup.
		if(group!=null&&group.startsWith("@")){//actionagent
			userList = new String[1];
			userList[0] = group;
			return userList;
		}

        try
        {
			String userCSL = getUsers(group, ",");
			if (userCSL == null)
	            return null;

			// If any users were found, collect them without case-insensitive duplicates
			if(userCSL.length()>0)
			{
				StringTokenizer st1 = new StringTokenizer(userCSL, ",");
				Hashtable ht = new Hashtable();
		        while (st1.hasMoreTokens())
		        {
	     		   String u = st1.nextToken();
	     		   // Keying by upper case collapses names that differ only in case. For example,
	     		   // "bob,BOB,amy" gives two users, and the spelling seen last is kept.
	     		   ht.put(u.toUpperCase(), u);
	     	    }
				int numOfUser = ht.size();
				userList = new String[numOfUser];
				// The array is filled from the end as numOfUser counts down. The order does not
				// matter because the list is sorted next.
				for (Enumeration e = ht.elements();
				e.hasMoreElements();numOfUser--){
					userList[numOfUser-1] = (String)e.nextElement();
				}
				// The sort uses natural String order, which is case-sensitive, so upper-case names
				// sort before lower-case ones.
				Arrays.sort(userList);
			}
        }
        catch (Exception e)
        {
            // Every failure, including the 18834 thrown for an unknown group, reaches the caller
            // wrapped as 14300.
            DirOperationFailed sof = new DirOperationFailed(ErrorMessage.FIND_USERLIST_FAILED, e);
			dLog.prn(DebugLog.ERR, "getUserList: " + sof.getMessage());
            throw sof;
        }

		return userList; // Return the list of users
	}/* getUserList */

	/**
	 * Set of users of a group.
	 *
	 * @param gName       Name of the group whose members are returned.
	 * @exception  RemoteException
 	 * @exception  DirOperationFailed
	 */
	private synchronized String getUsers(String gName,String seperator)
 			throws RemoteException, DirOperationFailed
	{
 		if (DebugLog.TRACE_INF)
			dLog.prn("getUsers");
 		populateIfNeeeded();
		// On a miss the tables are rebuilt once, because the group may have been created since the
		// last load.
		String listString = getCommaSeperatedList(gName);
		if(listString==null) {
 			populateGroupsAndUsers();
			listString = getCommaSeperatedList(gName);
	 	}//if
		if(listString==null)
			throw new DirOperationFailed(ErrorMessage.DIR_POPULATE_USERS_GROUPS_FAILED,
				"'"+gName+"' Group does not exist ");

		// The separator is used as a regex replacement string, so a "$" or "\" in it would need
		// escaping.
		return listString.replaceAll(",",seperator);
 	}

	private String getCommaSeperatedList(String gName) {
		 String userList=null;
		 Set groupSet = groupsTable.keySet();
		String[] groupKeys = new String[groupSet.size()];
		groupSet.toArray(groupKeys);
		for (int i=0; i < groupKeys.length; i++) {
			// The match ignores case. If two keys differ only in case, the one met last in
			// Hashtable order wins.
			if(gName.equalsIgnoreCase(groupKeys[i])) {
				userList = (String) groupMembersTable.get(groupKeys[i]);//csl
				// A known group with no member entry returns "" rather than null, so callers can
				// tell it apart from an unknown group.
				if(userList==null)
					userList="";
			}
		}
		return userList;
	}

	private static synchronized void populateIfNeeeded() throws DirOperationFailed {
		// Only the first entry's expiry is checked; all entries come from the same rebuild. An
		// empty table is never refreshed from here.
		if (groupsTable == null) {
			populateGroupsAndUsers();
			return;
		}
		Enumeration e = groupsTable.keys();
		if(e.hasMoreElements()) {
			String groupName = (String)e.nextElement();
			GroupNameObject gNameobject = (GroupNameObject)groupsTable.get(groupName);
			if (gNameobject==null||(gNameobject!=null&&gNameobject.hasExpired())) {
			  populateGroupsAndUsers();
	 		}
		}
	}

	private static synchronized void populateGroupsAndUsers() throws DirOperationFailed{
          GroupNameObject gNameObject=null;
          try {
	     	// Both tables are built in locals and swapped only at the end. Readers never see a
	     	// half-built table, and on failure the previous tables stay in place.
	     	Hashtable localGroupsTable = new Hashtable();
		     String groupAsCSL = getNtGroupNames();
		     if(groupAsCSL!=null&&groupAsCSL.length()>0) {
	   			StringTokenizer groupToks = new StringTokenizer(groupAsCSL, ",");
	 			while (groupToks.hasMoreTokens()) {//Creating groupObjectList
	 			 	String name = groupToks.nextToken();
	 			 	gNameObject=new GroupNameObject(name);
	 			 	localGroupsTable.put(name,gNameObject);
	 			}//while
            }
      ActionAgentParser agentParser = new ActionAgentParser();
      ActionAgent[] agentList = agentParser.getAllActionAgents();
			String name=null;
			if (agentList != null) {
				for (int i = 0; i < agentList.length; i++){
					name=agentList[i].getName();
				 	gNameObject=new GroupNameObject(name);
				 	// Action agents are listed as groups. One with the same name as a directory
				 	// group replaces that group's entry.
				 	localGroupsTable.put(name,gNameObject);
				}
			}

		 	Hashtable localGroupMembersTable = new Hashtable();//group name -> comma separated member list
			Enumeration e = localGroupsTable.keys();
			while (e.hasMoreElements()) {
					String groupName = (String)e.nextElement();
					if(localGroupsTable.containsKey(groupName)) {
						String tmpStr=null;
						tmpStr = getNtGroupMembers(groupName);
						// A group whose member string is null gets no entry here;
						// getCommaSeperatedList then returns "" for it.
						if (tmpStr!=null) {
							String userListAsCSL = new String(tmpStr.getBytes(), "UTF-8");
							localGroupMembersTable.put(groupName,userListAsCSL);
						}
					}
			}
		      //Setting the variables
			groupsTable = localGroupsTable;
			groupMembersTable = localGroupMembersTable;
		} catch(Exception e) {
			dLog.prn(e);
			throw new DirOperationFailed(ErrorMessage.DIR_POPULATE_USERS_GROUPS_FAILED,e);
		}
	}

	/**
	 * List of Workflow Groups.
	 * @exception  RemoteException
 	 * @exception  DirOperationFailed
	 */
	public synchronized String[] getGroups()
	  throws RemoteException, DirOperationFailed
	{
		if (DebugLog.TRACE_INF)
			dLog.prn("getEnumGroup()");

	  	// The static refresh methods lock the class object. For a DirSessionImpl instance this
	  	// takes the same lock, so the check and the key copy cannot interleave with a rebuild. The
	  	// keys come back in Hashtable order, not sorted.
	  	synchronized(getClass()) {
		     	populateIfNeeeded();
			Set groupSet = groupsTable.keySet();
			String[] groupKeys = new String[groupSet.size()];
			groupKeys = (String[])groupSet.toArray(groupKeys);
			return groupKeys;
		}
	}//getGroups

	/**
	 * Returns the profile attributes of the user. If no profile exists,
	 * an empty profile with the required attributes is created.
	 *
	 * @param userid Name of the user whose profile is returned.
	 * @exception  RemoteException
 	 * @exception  DirOperationFailed
	 */
	public synchronized AttributeData[] getUserProfile(String userid)
		throws RemoteException, DirOperationFailed
	{
		if (DebugLog.TRACE_INF)
			dLog.prn("getUserProfile("+userid+")");
		DbConnection dbConnection =null;
		try
		{
			dbConnection = dbAdapter.getConnection();
			UserProfileStruct upfStruct =
				dbConnection.getUserProfile(userid);


			// Convert the stored profile into the attribute list

			if(upfStruct != null)
 			{
				AttributeData[] attrList;

				attrList = new AttributeData[upfStruct.profile.length];

				for(int i = 0 ; i < upfStruct.profile.length; i++)
				{
					attrList[i] = new AttributeData();
					attrList[i].Name = new String(upfStruct.profile[i].fieldName);
					// Type is set to the field name, the same as Name.
					attrList[i].Type = new String(upfStruct.profile[i].fieldName);

					if(upfStruct.profile[i].value != null)
					{
						 attrList[i].ValueList = upfStruct.profile[i].value;
					}
					else{
						attrList[i].ValueList = new String("");
					}
				}

				return attrList;

			}//if upfStuct!=null
			else
 			{
				if (DebugLog.TRACE_INF)
					dLog.prn("UserProfile for " + userid + " not " +
						"found in the database");

				// Create an empty UserProfile List and Uerprofile
				// Add them to DB
				// return the userPrfoile list

				// First get the required mandatory UserProfile Entries.
				StringTokenizer st =
					new StringTokenizer(Env.sysEnv.vRequiredUserAttribute, ",");

				// Every required attribute starts with an empty value and is stored at once.
				// createUserProfile takes its own connection while this one is still held.
				int numOfTokens = st.countTokens();
				String attribName;
				AttributeData[] attrList;

				attrList = new AttributeData[numOfTokens];
				for (int i = 0; i < numOfTokens; i++) {
					attrList[i] = new AttributeData();
					attribName = st.nextToken();
					attrList[i].Name = new String(attribName);
					attrList[i].Type = new String(attribName);
					attrList[i].ValueList = new String("");
  				}//for

				//add this into database
				createUserProfile(userid,attrList);

				return attrList;
			} // upfStruct==null
		}
        catch (Exception e)
        {
            DirOperationFailed sof = new DirOperationFailed(ErrorMessage.CANNOT_RETRIEVE_USER_PROFILE, e);
			dLog.prn(DebugLog.ERR, "getUserProfile: " + sof.getMessage());
 			throw sof;
        }
		finally
		{
			// A release failure is only logged, so it never replaces the method's result or its
			// exception.
			try
	 		{
	 			if (dbConnection != null)
	 			{
	 				dbAdapter.releaseConnection(dbConnection);
	 			}
	 		}
	 		catch(Exception e)
	 		{
	 			DirOperationFailed sof = new DirOperationFailed(ErrorMessage.DATABASE_CONNECTION_FAILED, e);
	 			dLog.prn(DebugLog.ERR, "getUserProfile: " + sof.getMessage());
	 		}
	 	}
	 } /* getUserProfile */


		/**
		 *  Utility function that builds a UserProfileStruct from the given attributes
		 */
		private UserProfileStruct getUserProfileStruct(
			 String userProfileId, AttributeData[] attrList)
		{
			UserProfileStruct upfDbStruct=new UserProfileStruct();
			upfDbStruct.userProfileId = new String(userProfileId);

			ProfileElementStruct[] peStruct =
				new ProfileElementStruct[attrList.length];


			for (int i = 0; i < attrList.length; i++)
			{
				peStruct[i] = new ProfileElementStruct();
				peStruct[i].fieldName = new String(attrList[i].Name);
				peStruct[i].value = attrList[i].ValueList;
			}
			upfDbStruct.profile = peStruct;
			return upfDbStruct;
		}

	/**
	 * Creates the profile of a user, or updates it if it already exists.
	 *
	 * @param userid Name of the user whose profile is created.
	 * @param attrList Array of properties to be stored.
	 * @exception  RemoteException
 	 * @exception  DirOperationFailed
	 */
	public synchronized void createUserProfile(
								String userid,
								AttributeData[] attrList)
		throws RemoteException, DirOperationFailed
	{
		if (DebugLog.TRACE_INF)
			dLog.prn("createUserPropList("+userid+")");

		DbConnection dbConnection =null;
		try
	     	{
			validateAttributeData(attrList);
			dbConnection = dbAdapter.getConnection();

			//check if there is an existing profile
			UserProfileStruct existUpfStruct = dbConnection.getUserProfile(userid);
			if(existUpfStruct==null)
			{
				UserProfileStruct upfDbStruct=
					getUserProfileStruct(userid,attrList);
				dbConnection.createUserProfile(upfDbStruct);
			}
			else
		     	{
		     		// updateUserProfile validates again and takes a separate connection. Its 19015
		     		// failure is wrapped again here as 19013.
		     		updateUserProfile( userid, attrList);
		 	}
		}
        catch (Exception e)
        {
            DirOperationFailed sof = new DirOperationFailed(ErrorMessage.CREATE_USER_PROFILE_FAILED,e);
			dLog.prn(DebugLog.ERR, "createUserProfile: " + sof.getMessage());
			throw sof;
        }
		finally
		{
			try
	 		{
	 			if (dbConnection != null)
	 			{
	 				dbAdapter.releaseConnection(dbConnection);
	 			}
	 		}
	 		catch(Exception e)
	 		{
	 			DirOperationFailed sof = new DirOperationFailed(ErrorMessage.DATABASE_CONNECTION_FAILED, e);
	 			dLog.prn(DebugLog.ERR, "createUserProfile: " + sof.getMessage());
	 		}
	 	}
	} /* createUserProfile */

	/**
	 * Updates the existing profile of a user.
	 *
	 * @param userid Name of the user whose profile is updated.
	 * @param attrList Array of properties to be stored.
	 * @exception  RemoteException
 	 * @exception  DirOperationFailed
	*/

	public synchronized void updateUserProfile( String userid,
											AttributeData[] attrList)
					throws RemoteException, DirOperationFailed
	{
		if (DebugLog.TRACE_INF)
				dLog.prn("updateUserPropList("+userid+")");

		DbConnection dbConnection =null;
		try
		{
			validateAttributeData(attrList);
			dbConnection = dbAdapter.getConnection();
			UserProfileStruct upfDbStruct=
				getUserProfileStruct(userid,attrList);
			dbConnection.updateUserProfile(upfDbStruct);

       		}
        	 	catch (Exception e)
        	 	{
            		DirOperationFailed dof = new DirOperationFailed(ErrorMessage.UPDATE_USER_PROFILE_FAILED,e);
			dLog.prn(DebugLog.ERR, "updateUserProfile: " + dof.getMessage());
            		throw dof;
        	 	}
		finally
		{
			try
	 		{
	 			if (dbConnection != null)
	 			{
	 				dbAdapter.releaseConnection(dbConnection);
	 			}
	 		}
	 		catch(Exception e)
	 		{
	 			DirOperationFailed sof = new DirOperationFailed(ErrorMessage.DATABASE_CONNECTION_FAILED, e);
	 			dLog.prn(DebugLog.ERR, "updateUserProfile: " + sof.getMessage());
	 		}
	 	}
	} /* updateUserProfile */

	/**
	 * Removes the profile of a user.
	 *
	 * @param userid Name of the user whose profile is removed.
	 * @exception  RemoteException
 	 * @exception  DirOperationFailed
	 */
	public synchronized void deleteUserProfile(String userid)
		throws RemoteException, DirOperationFailed
	{
		if (DebugLog.TRACE_INF)
			dLog.prn("deleteUser("+userid+")");
		DbConnection dbConnection =null;
		try
		{
			dbConnection = dbAdapter.getConnection();
			dbConnection.deleteUserProfile(userid);
		}
        	catch (Exception e)
        	{
			DirOperationFailed sof = new DirOperationFailed(ErrorMessage.DELETE_USER_PROFILE_FAILED, e);
			dLog.prn(DebugLog.ERR, "deleteUserProfile: " + sof.getMessage());
 			throw sof;
        	}
		finally
		{
			try
	 		{
	 			if (dbConnection != null)
	 			{
	 				dbAdapter.releaseConnection(dbConnection);
	 			}
	 		}
	 		catch(Exception e)
	 		{
	 			DirOperationFailed sof = new DirOperationFailed(ErrorMessage.DATABASE_CONNECTION_FAILED, e);
	 			dLog.prn(DebugLog.ERR, "deleteUserProfile: " + sof.getMessage());
	 		}
	 	}
	} /* deleteUser */


	/**
	** Returns the directories stored in the "dmsdir" profile entry of the
	** given user/group, or null if there are none.
	*/
		public String[] getUserDirectories(String user)
			throws RemoteException, DirOperationFailed
	{
		if (DebugLog.TRACE_INF)
			dLog.prn("getUserDirectories("+user+")");

		DbConnection dbConnection =null;
		String[] userDir = null;
		String str = null;
		try
	 	{
			dbConnection = dbAdapter.getConnection();

			UserProfileStruct upfStruct = null;

			upfStruct = dbConnection.getUserProfile(user);
			if(upfStruct != null)
			{
				for(int i = 0 ; i < upfStruct.profile.length; i++)
				{
					// If several "dmsdir" entries exist, the last non-empty one wins. The result
					// stays null when there is no profile, no entry, or only an empty value.
					if(upfStruct.profile[i].fieldName.equals("dmsdir"))
					{
						str = upfStruct.profile[i].value;
						if(str != null && !str.equals(""))
						{
							StringTokenizer st = new StringTokenizer(str, ",");
							// Zero tokens from a non-empty value means it holds only commas, such
							// as ",,". That string is then returned as a single entry. Tokens are
							// not trimmed.
							if(st.countTokens() == 0)
							{
								userDir = new String[1];
								userDir[0] = new String(str);
							}
				        	else
				        	{
					         	userDir = new String[st.countTokens()];
					         	int count = 0;
				 		   	while(st.hasMoreTokens())
				 		    	{
				 		    		userDir[count] = st.nextToken();
				 		    		count++;
				 		     	}
							}
	 					}
					}
				}
			}
		}
        catch (Exception e)
        {
            DirOperationFailed sof = new DirOperationFailed(ErrorMessage.GET_DIRECTORY_LISTING_FAILED, e);
			dLog.prn(DebugLog.ERR, "getUserDirectories: " + sof.getMessage());
 			throw sof;
        }
		finally
		{
			try
	 		{
	 			if (dbConnection != null)	 				dbAdapter.releaseConnection(dbConnection);
	 		}
	 		catch(Exception e)
	 		{
	 			DirOperationFailed sof = new DirOperationFailed(ErrorMessage.DATABASE_CONNECTION_FAILED, e);
				dLog.prn(DebugLog.ERR, "getUserDirectories: " + sof.getMessage());
		 	}
	 	}
		return userDir;
	}

	/**
	 * Not supported by this adapter; always returns null.
	* @exception  RemoteException
	 */
	public Hashtable getAllowedUsersList()
		throws RemoteException
	 {
		if (DebugLog.TRACE_INF)
			dLog.prn("getAllowedUsersList()");
		 return null;
	}// getAllowedUsersList


	/**
	* Resets the cache of Diradapter's current local group and user list
	*
	* throws RemoteException, DirOperationFailed */
	public void resetUsersList()
		throws RemoteException, DirOperationFailed {
		if (DebugLog.TRACE_INF)
			dLog.prn("resetUsersList()");

	 	// Both reset methods rebuild the group table and the member table together.
	 	populateGroupsAndUsers();
	}

	/**
	* Resets the cache of Diradapter's current local group and user list
	*
	* throws RemoteException, DirOperationFailed */
	public void resetGroupsList()
		throws RemoteException, DirOperationFailed {
			if (DebugLog.TRACE_INF)
				dLog.prn("resetGroupsList()");
			populateGroupsAndUsers();
	}

	/**
	* This function validates the AttributeData that is passed into the
	* create and update methods
	* If a "dmsdir" value is not below a DMS root folder, or its directory
	* cannot be created, then this function throws a DirOperationFailed Exception.
	*/
	private void validateAttributeData(AttributeData[] attrList) throws
	RemoteException, DirOperationFailed
	{
		if (DebugLog.TRACE_INF)
			dLog.prn("validateAttributeData(attrList)");

		boolean isDmsSet = false;
		String[] valueList = null;

		for(int i = 0 ; i < attrList.length ; i++)
 		{
			if(attrList[i].Name.equals("dmsdir"))
			{
				String str = attrList[i].ValueList;
				if(str == null || str.equals(""))
				{
					//Empty value, look for another entry.
					continue;
				}
				StringTokenizer st = new StringTokenizer(str, ",");
				if(st.countTokens() == 0)
				{
					valueList = new String[1];
					valueList[0] = attrList[i].ValueList;
					// Only the first non-empty "dmsdir" entry is validated; any later ones are
					// ignored.
					break;
				}
				else
				{
					valueList = new String[st.countTokens()];
					int index = 0;
					while(st.hasMoreTokens())
					{
						valueList[index] = new String(st.nextToken()).trim();
						index++;
					}
					break;
				}
			}
		}

			StringTokenizer rootFolder = new StringTokenizer(Env.sysEnv.vDMSRoot,",");
			String[] root = new String[rootFolder.countTokens()];
			int count = 0;
			while(rootFolder.hasMoreTokens())
			{
				root[count] = rootFolder.nextToken();
				// Roots and values both use forward slashes before being compared.
				root[count] = root[count].replace('\\','/');
				count++;
			}

		// With no "dmsdir" value, nothing is checked and no folder is created.
		if(valueList != null && valueList.length != 0)
		{
			for(int i = 0 ; i < valueList.length ; i++)
			{
				if(valueList[i] != null && !valueList[i].equals(""))
				{
					valueList[i] = valueList[i].replace('\\','/');
				}
			}
			for(int i = 0 ; i < valueList.length ; i++)
			{
				if(valueList[i] != null && !valueList[i].equals(""))
				{
					//Set to check if this "dmsdir" value lies below a root folder.
					isDmsSet = false;
					// A value is accepted if it lies within any one of the roots.
					for(int j = 0 ; j < root.length ; j++)
					{
						if(isBelowRoot(valueList[i], root[j]))
						{
							isDmsSet = true;
							break;
						}
					}

					if(!isDmsSet)
		 			{
						DirOperationFailed dof
							= new DirOperationFailed(ErrorMessage.COULD_NOT_CREATE_DIRECTORY);
						dof.setParam(0,Env.sysEnv.vDMSRoot);
						dLog.prn(dof);
						throw dof;
			 		}
				}

				File file = new File(valueList[i]);
				// A failed mkdirs throws 14610. Folders already created for earlier values are
				// kept.
				if(!file.isDirectory())
				{
					boolean bol = file.mkdirs();
					dLog.prn("Test mkdirs");
 					if(!bol)
					{
						DirOperationFailed dof = new DirOperationFailed(ErrorMessage.INVALID_PATH);
						dLog.prn(dof);
						throw dof;
			 		}
				}

				// Also create the matching QuickForms folder for a FormsRepository path
				int startPos = valueList[i].indexOf("FormsRepository");
				if(startPos != -1)
				{
					StringBuffer quickFormsSb = new StringBuffer();
					quickFormsSb.append(valueList[i].substring(0,startPos));
					quickFormsSb.append("QuickForms");
					quickFormsSb.append(valueList[i].substring(startPos+15));
					File quickFormsPath = new File(quickFormsSb.toString());
					if(!quickFormsPath.isDirectory())
					{
						// mkdir creates only the last level, so this folder is made only when its
						// parent already exists.
						quickFormsPath.mkdir();//do not need to check for this since it is optional.
					}
				}
			}
		}
	}

	/**
	 * Checks whether the given path, once resolved, is the root folder
	 * itself or lies below it.
	 */
	private static boolean isBelowRoot(String path, String root)
	{
		try
		{
			// Canonical paths resolve ".." and links, so "root/../other" does not count as below
			// the root.
			String base = new File(root).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			if (target.equals(base))
				return true;
			// The trailing separator stops "/dms" from matching "/dms2/x".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		}
		catch (IOException e)
		{
			// A path that cannot be resolved counts as outside every root, which makes the caller
			// throw 19611.
			dLog.prn(e);
			return false;
		}
	}
}
