/*
 * Adapts the DirSession interface to an Apache Slide URM user database: it lists group members and
 * groups, reads and writes user profile attributes, and creates the DMS directories named in a
 * user's "dmsdir" attribute. All instances share one static URMAdministrator, which the
 * constructor and the directory-querying methods create through initURMAuthenticator when it is
 * still null. Every lookup uses the single directoryDomain. Names starting with "@" skip the
 * directory and are returned as they are or with an empty profile. updateUserProfile writes
 * through createUserProfile and then reads the values back; deleteUserProfile reads the profile,
 * blanks every value and writes it back.
 */
package com.belnonex.iflow.diradapter.ssximpl;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.DirOperationFailed;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.server.impl.actionagent.ActionAgent;
import com.belnonex.iflow.server.impl.actionagent.ActionAgentParser;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.slide.urm.authenticator.URMAdministrator;
import org.apache.slide.urm.authenticator.URMAuthenticator;
import org.apache.slide.urm.authenticator.URMSubject;
import org.apache.slide.urm.authenticator.userdb.URMGroup;
import org.apache.slide.urm.authenticator.userdb.URMUser;
import org.apache.slide.urm.common.URMConfigurator;
import org.apache.slide.urm.common.URMPrincipal;
import org.apache.slide.urm.common.impl.URMConfiguratorXML;

public class DirSessionImpl implements DirSession {
	
	/**
	 * Shared by every DirSessionImpl and null until initURMAuthenticator succeeds; resetUsersList
	 * and resetGroupsList do nothing while it is null.
	 */
	private static URMAdministrator urmadmin = null;
	/**
	 * Read once when the class loads, so later changes to BaseSystemEnvironment.vURMDomain have no
	 * effect here.
	 */
	private static String directoryDomain = BaseSystemEnvironment.vURMDomain;
	private static DebugLog dLog = new DebugLog("SSX-DirSessionImpl");
   
	 
	/**
	 * The arguments are only logged; the constructor's only job is to make sure the shared
	 * administrator exists, and any failure is wrapped as DIRADAPTER_INITIALIZATION_FAILED.
	 */
	public DirSessionImpl(long clientID, String userid, long userToken)
			throws DirOperationFailed {
		if (dLog.TRACE_INF) {
			dLog.prn("DirSessionImpl(" + clientID + "," + userid + ","
					+ userToken + ")");
		}
		
		try {
			if(urmadmin == null){
				initURMAuthenticator();
			}
		} catch (Exception ex) {
			DirOperationFailed dirop = new DirOperationFailed(ErrorMessage.DIRADAPTER_INITIALIZATION_FAILED, ex);
			throw dirop;
		 }
	}
	

	/**
	 * Logs in as the configured LDAP access user, activates the URMAdmin role and stores the
	 * resulting administrator in the static field.
	 */
	private static void initURMAuthenticator() throws Exception {
		if (dLog.TRACE_INF) {
			dLog.prn("initURMAuthenticator()");
		}
		// The config file path is published as a system property before the configurator is built
		// from the config file.
		System.setProperty("URM_CONFIGFILE_PATH", BaseSystemEnvironment.vURMConfigFilePath);
		URMConfigurator conf = URMConfiguratorXML.newConfigfileConfigurator();
		// Only the "Authenticator" sub-configurator is used to build the authenticator.
		conf = (URMConfigurator) conf.getSubConfigurators().get("Authenticator");
		URMAuthenticator authenticator = URMAuthenticator.newInstance(conf);
		String adminUserDomain = directoryDomain;
		String adminUser = SystemEnvironment.vLDAPAccessUserID;
		int dIndex = -1;
		// a user id of the form "domain\\user" overrides the configured domain
		if ((dIndex = adminUser.indexOf("\\")) != -1) {
			adminUserDomain = adminUser.substring(0, dIndex);
			adminUser = adminUser.substring(dIndex + 1);
		}
		// A blank domain becomes null before authenticating; for example "\admin" splits into
		// domain "" and user "admin", and then domain null.
		if (adminUserDomain != null && adminUserDomain.trim().length() == 0)
			adminUserDomain = null;
		URMPrincipal principal = authenticator.authenticateUser(
				adminUser,
				SystemEnvironment.vLDAPAccessUserPassword.toCharArray(),adminUserDomain);
		// The URMAdmin role is activated before the administrator is requested from the principal.
		principal.setActiveRole("URMAdmin");
		urmadmin = principal.getURMAdministrator();
	}
	
	/**
	 * procInstId is ignored; this synchronized overload only delegates to getUserList(groupName).
	 */
	public  synchronized String[] getUserList(String groupName, long procInstId)
			throws RemoteException, DirOperationFailed {
		return getUserList(groupName);
	}
	
	/**
	 * return list of users (login names) for specified group
	 * 
	 * @param groupName name of group whose user list is requested (fully qualified)
	 * @return String array with user names
	 * @exception DirOperationFailed
	 */
	public  String[] getUserList(String groupName) throws RemoteException,
			DirOperationFailed {
		if (dLog.TRACE_INF) {
			dLog.prn("getUserList(" + groupName + ")");
		}
		// An "@" name is returned as its own one-element list, for example "@x" gives ["@x"].
		if (groupName != null && groupName.startsWith("@")) {
			return new String[] { groupName };
		}
		try {

			if (urmadmin == null) {
				initURMAuthenticator();
			}
			URMGroup urmGroup = urmadmin.getGroup(groupName, directoryDomain);
			// An unknown group yields null rather than an exception.
			if (urmGroup == null)
				return null;
			Set grpMembers = urmGroup.getGroupMembers();
			// The array is sized from the member set and filled in the set's iteration order with
			// each member's name.
			String[] retUsers = new String[grpMembers.size()];
			Iterator itrUsers = grpMembers.iterator();
			int i = 0;
			while (itrUsers.hasNext()) {
				retUsers[i] = ((URMSubject) itrUsers.next()).getName();
				i++;
			}

			return retUsers;
		} catch (Exception ex) {
			DirOperationFailed sof = new DirOperationFailed(ErrorMessage.GET_GROUP_USERS_LIST_FAILED, ex);
			sof.setParam(0, groupName);
			dLog.prn(DebugLog.ERR, "getUserList: " + sof.getMessage());
			throw sof;
		}
	}

	/**
	 * return server-wide list of groups (NOT containing user lists)
	 * 
	 * @return array with fully qualified names of all groups (String[])
	 * @exception DirOperationFailed
	 */
	public String[] getGroups() throws RemoteException, DirOperationFailed {
		if (dLog.TRACE_INF) {
			dLog.prn("getGroups()");
		}
		// Collects action agent names first and URM group names after them; duplicates between the
		// two are kept.
		Vector groupNames = new Vector();
		
		try {
			ActionAgentParser agentParser = new ActionAgentParser();
			ActionAgent[] agentList = agentParser.getAllActionAgents();
			if (agentList != null) {
				for (int i=0; i<agentList.length; i++) {
					groupNames.add(agentList[i].getName());
				}
			}
		} catch (Exception e) {
			// A failure reading action agents is only logged, so the URM groups are still
			// returned.
			dLog.prn(DebugLog.ERR, "getGroups: " + e);	
		}

		try {
			if (urmadmin == null) {
				initURMAuthenticator();
			}

			//				Get all groups from URM
			Set groups = urmadmin.getAllGroups(directoryDomain);
			Iterator itrGroups = groups.iterator();
			int i = 0;
			while (itrGroups.hasNext()) {
				groupNames.add(((URMSubject)itrGroups.next()).getName());
				i++;
			}

			// Result order: all action agent names, then all URM group names.
			String[] retGroups = new String[groupNames.size()];
			groupNames.toArray(retGroups);

			return retGroups;
		} catch (Exception ex) {
			DirOperationFailed sof = new DirOperationFailed(ErrorMessage.GET_USER_GROUPS_FAILED, ex);
			dLog.prn(DebugLog.ERR, "getGroups: " + sof.getMessage());
			throw sof;
		}
	}

	/**
	 * Returns the user profile attributes into an array of AttributeData
	 * objects.
	 * 
	 *               
	 * @param key
	 *            user name to be used
	 * @exception DirOperationFailed
	 * @return array of AttributeData objects
	 */
	public  AttributeData[] getUserProfile(String key)
			throws RemoteException, DirOperationFailed {
		if (dLog.TRACE_INF) {
			dLog.prn("getUserProfile(" + key + ")");
		}
		// An "@" key has no directory profile and gets an empty array.
		if (key != null && key.startsWith("@")) {
			return new AttributeData[0];
		}

		try {
			if (urmadmin == null) {
				initURMAuthenticator();
			}
			URMUser urmUser = urmadmin.getUser(key,directoryDomain);
			String reqUserAttr = SystemEnvironment.vRequiredUserAttribute;
			// vRequiredUserAttribute is a comma-separated list that fixes which attributes are
			// returned and in what order; "mail,dmsdir" gives two entries.
			StringTokenizer st = new StringTokenizer(reqUserAttr, ",");
			Vector userAttr = new Vector();
			while (st.hasMoreTokens()){
				userAttr.addElement(st.nextToken());
			}
			int reqAttrlen=userAttr.size();
			AttributeData[] attributeList = new AttributeData[reqAttrlen];
			for(int i = 0; i <reqAttrlen; ++i) {
				String userPropName = (String)userAttr.get(i);
				String userPropVal = (String)urmUser.getProperty(userPropName);
				// A missing property becomes "", so the array always holds one entry per
				// configured name; the name is passed as both of the first two constructor
				// arguments.
				if(userPropVal != null) {
					attributeList[i] = new AttributeData(userPropName, userPropName, userPropVal);
				} else {
					attributeList[i] = new AttributeData(userPropName, userPropName, "");
				}
			}
			return attributeList;
		} catch (Exception e) {
			DirOperationFailed sof = new DirOperationFailed(
					ErrorMessage.CANNOT_RETRIEVE_USER_PROFILE, e);
			dLog.prn(DebugLog.ERR, "getUserProfile: " + sof.getMessage());
			throw sof;
		}
	}
	


	public void createUserProfile(String key, AttributeData[] attrList)
			throws RemoteException, DirOperationFailed {
		if (dLog.TRACE_INF) {
			dLog.prn("createUserProfile(" + key + ")");
		}

		try {
			// Validation runs first and may create DMS directories; if it throws, no properties
			// are written.
			validateAttributeData(attrList);
			if (urmadmin == null) {
				initURMAuthenticator();
			}

			URMUser urmUser = urmadmin.getUser(key,directoryDomain);
			// Each Name maps to its ValueList; if a name repeats, the later entry replaces the
			// earlier one.
			Properties userProp = new Properties();
			for (int i = 0; i < attrList.length; ++i) {
				userProp.setProperty(attrList[i].Name,attrList[i].ValueList);
			}
			urmUser.setProperties(userProp);
		} catch (Exception ex) {
			DirOperationFailed sof = new DirOperationFailed(
					ErrorMessage.CREATE_USER_PROFILE_FAILED, ex);
			dLog.prn(DebugLog.ERR, "createUserProfile: " + sof.getMessage());
			throw sof;
		}
	}
	public void updateUserProfile(String key, AttributeData[] attrList)
			throws RemoteException, DirOperationFailed {
		if (dLog.TRACE_INF) {
			dLog.prn("updateUserProfile(" + key + ")");
		}
		try {
			// Writes the values, then fetches the user again to compare what was stored with what
			// was sent.
			createUserProfile(key, attrList);
			if (urmadmin == null) {
				initURMAuthenticator();
			}
			URMUser urmUser = urmadmin.getUser(key,directoryDomain);
			// verify that every property was stored with the expected value
			for (int i = 0; i < attrList.length; ++i) {
				String propName = attrList[i].Name;
				String propExpVal = attrList[i].ValueList;
				String userPropVal = (String) urmUser.getProperty(propName);
				// A missing stored value counts as "", so sending "" for an absent property passes
				// the check.
				if(userPropVal == null) userPropVal = "";
				if (dLog.TRACE_INF) {
					dLog.prn("updateUserProfile: Property Name: " + propName+ " Expected Value: " + propExpVal + " SSX Prop Value: " + userPropVal);
				}

				// The MISSING_ATTRIBUTE failure is caught by the surrounding catch and rethrown as
				// UPDATE_USER_PROFILE_FAILED carrying the key.
				if (!propExpVal.equals(userPropVal)) {
					DirOperationFailed dof = new DirOperationFailed(
							ErrorMessage.MISSING_ATTRIBUTE);
					dLog.prn(DebugLog.ERR, "getUserProfile: "
							+ dof.getMessage());
					throw dof;
				}
			}
		} catch (Exception ex) {
			DirOperationFailed dof = new DirOperationFailed(
					ErrorMessage.UPDATE_USER_PROFILE_FAILED, ex, key);
			dLog.prn(DebugLog.ERR, "getUserProfile: " + dof.getMessage());
			throw dof;
		}
	}
	public void deleteUserProfile(String key) throws RemoteException,
			DirOperationFailed {
		if (dLog.TRACE_INF) {
			dLog.prn("deleteUserProfile(" + key + ")");
		}
		// Deleting means writing every configured attribute back with an empty value; validation
		// skips the now empty "dmsdir".
		AttributeData[] attrList = getUserProfile(key);
		for (int i = 0; i < attrList.length; ++i) {
			attrList[i].ValueList = "";
		}
		createUserProfile(key, attrList);
	}
	/**
	 * Returns the set of DMS directories stored in the attribute "dmsdir" in
	 * the users's profile. If more than one directories is specified, the attrbute value
	 * must contain them in comma seperated string. E.g.
	 * @Note D:\DMS, D:\secondDMS,..
	 * @return String[] (DMS directories)
	 */
	public  String[] getUserDirectories(String user) throws RemoteException,
			DirOperationFailed{
		if (dLog.TRACE_INF) {
			dLog.prn("getUserDirectories(" + user + ")");
		}
		String[] userDir = null;
		try {
			AttributeData[] attData = getUserProfile(user);
			if (attData != null && attData.length > 0) {
				for (int i = 0; i < attData.length; i++) {
					// Only the first "dmsdir" entry is used; the loop breaks after it.
					if (attData[i].Name.equals("dmsdir")) {
						String str = attData[i].ValueList;
						// Tokens are not trimmed here; "D:\a,D:\b" gives ["D:\a", "D:\b"].
						StringTokenizer st = new StringTokenizer(str, ",");
						int count = st.countTokens(), c = 0;
						userDir = new String[count];
						while (st.hasMoreTokens()) {
							String token = st.nextToken();
							if (token != null && !token.equals("")) {
								userDir[c] = token;	
							}else userDir = null;
							c++;
						}
						break;
					}
				}
			}
		} catch (Exception e) {			
			DirOperationFailed sof = new DirOperationFailed(
					ErrorMessage.GET_DIRECTORY_LISTING_FAILED, e);
			dLog.prn(DebugLog.ERR, "getUserDirectories: " + sof.getMessage());
			throw sof;
		}
		// Null when the profile has no "dmsdir" entry, which includes "@" users; an empty value
		// gives a zero-length array.
		return userDir;
	}
	
	/**
	 * Not implemented.
	 * @return null
	 */
	public Hashtable getAllowedUsersList() throws RemoteException, DirOperationFailed {
		if (dLog.TRACE_INF) {
			dLog.prn("getAllowedUsersList()");
		}
		// Always returns null.
		return null;
	}
	
	/**
	 * Reset the Users list manager so that the next list request retrieves the 
	 * user list directly
	 * 
	 * @throws RemoteException
	 * @throws DirOperationFailed
	 * 
	 */
	public void resetUsersList() throws RemoteException, DirOperationFailed {
		if (dLog.TRACE_INF) {
			dLog.prn("resetUsersList()");
		}
		if(urmadmin != null){
			// Clears every URM user database cache; resetGroupsList makes the same call.
			urmadmin.getUserDBManager().clearCaches();
		}
	}
	
	/**
	 * Reset the Groups list manager so that the next list request retrieves the 
	 * Groups list directly
	 * 
	 * @throws RemoteException
	 * @throws DirOperationFailed
	 * 
	 */
	
	public void resetGroupsList() throws RemoteException, DirOperationFailed {
		if (dLog.TRACE_INF) {
			dLog.prn("resetGroupsList()");
		}
		if(urmadmin != null){
			urmadmin.getUserDBManager().clearCaches();
		}
	}
	
	/**
	 * Takes the first non-empty "dmsdir" value, splits it on commas and trims each part, checks
	 * that each path lies below a configured DMS root, and creates each directory along with its
	 * QuickForms counterpart.
	 */
	private void validateAttributeData(AttributeData[] attrList) throws RemoteException, DirOperationFailed {

		if (dLog.TRACE_INF) {
			dLog.prn("validateAttributeData(" + "attrList" + ")");
		}
		boolean isDmsSet=false;
		String [] valueList=null;
		for(int i=0;i<attrList.length;i++){
			if(attrList[i].Name.equals("dmsdir")){
				String str=attrList[i].ValueList;
				// An empty "dmsdir" is skipped and the search continues with any later "dmsdir"
				// entry.
				if((str==null) || (str.equals(""))) {
					continue;
				}
				else{
					StringTokenizer st = new StringTokenizer(str, ",");
					// A value made only of commas, such as ",,", has no tokens, so the whole raw
					// value becomes the single entry.
					if(st.countTokens()==0) {
						valueList=new String[1];
						valueList[0]=attrList[i].ValueList;
						break;
					}
					valueList=new String[st.countTokens()];					
					int index=0;
					while (st.hasMoreTokens()){
						valueList[index]=new String(st.nextToken()).trim();
						index++;
					}
					break;
				}
			}
		}

		// vDMSRoot may hold several comma-separated roots; backslashes become '/' as in the user
		// paths.
		StringTokenizer rootFolder=new StringTokenizer(SystemEnvironment.vDMSRoot,",");
		String[] root=new String[rootFolder.countTokens()];
		int count=0;
		while (rootFolder.hasMoreTokens()){
			root[count]=rootFolder.nextToken();
			root[count]=root[count].replace('\\','/');
			count++;
		}
		if ((valueList != null) && (valueList.length != 0)) {

			for (int i = 0; i < valueList.length; i++) {
				String dmsPath = null;
				// each DMS directory must lie below one of the configured root folders
				if (valueList[i] != null && valueList[i].length() > 0) {
					dmsPath = valueList[i];
					dmsPath = dmsPath.replace('\\','/');
					isDmsSet = false;
					String canonicalDmsPath = null;
					try {
						// Canonicalizing resolves "." and ".." before the root check; an
						// IOException leaves null, which fails the check and throws
						// COULD_NOT_CREATE_DIRECTORY.
						canonicalDmsPath = new File(dmsPath).getCanonicalPath();
					} catch (IOException ioe) {
						canonicalDmsPath = null;
					}
					for(int j=0;canonicalDmsPath != null && j<root.length;++j){
						if (isBelowRoot(canonicalDmsPath, root[j])) {
							isDmsSet = true;
							break;
						}
					}
					if(!isDmsSet) {
						DirOperationFailed dof = new DirOperationFailed(ErrorMessage.COULD_NOT_CREATE_DIRECTORY);
						dof.setParam(0, SystemEnvironment.vDMSRoot);
						dLog.prn(dof);
						throw dof;
					}
					// The directory is created at the canonical path, not at the value as written.
					dmsPath = canonicalDmsPath;
				} 
				if (dmsPath != null) {

					if (dLog.TRACE_INF) {
						dLog.prn("DMS directory to be created for this User is: "+ dmsPath);
					}
					File file = new File(dmsPath);
					if (!file.isDirectory()) {
						// mkdirs also creates missing parents; if it returns false the call fails
						// with INVALID_PATH.
						boolean bol = file.mkdirs();
						dLog.prn("Test mkdirs");
						if (!bol) {
							DirOperationFailed dof = new DirOperationFailed(ErrorMessage.INVALID_PATH);
							dLog.prn(dof);
							throw dof;
						}
					}
					/* Create the QuickForms Directory */
					int startPos = dmsPath.indexOf("FormsRepository");
					if(startPos != -1) {
						StringBuffer quickFormsSb = new StringBuffer();
						quickFormsSb.append(dmsPath.substring(0,startPos));
						quickFormsSb.append("QuickForms");
						quickFormsSb.append(dmsPath.substring(startPos+"FormsRepository".length()));
						File quickFormsPath = new File(quickFormsSb.toString());
						if(!quickFormsPath.isDirectory()) quickFormsPath.mkdir();
					}
				}

			}
		}
	}

	/**
	 * True when the path equals the canonical root or starts with it plus a separator. With root
	 * "/dms", "/dms/x" passes and "/dms2/x" fails because the prefix tested is "/dms/". An
	 * IOException on the root gives false.
	 */
	private static boolean isBelowRoot(String canonicalPath, String root) {
		try {
			String rootPath = new File(root).getCanonicalPath();
			if (canonicalPath.equals(rootPath)) {
				return true;
			}
			if (!rootPath.endsWith(File.separator)) {
				rootPath = rootPath + File.separator;
			}
			return canonicalPath.startsWith(rootPath);
		} catch (IOException e) {
			return false;
		}
	}	
}
