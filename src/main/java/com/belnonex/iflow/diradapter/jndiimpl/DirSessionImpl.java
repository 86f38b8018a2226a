/*
 * Resolves group membership, lists groups and reads or writes user profile attributes in an LDAP
 * directory through JNDI. Three static tables are shared by every instance: short user name to DN,
 * short group name to its expanded members, and user profiles. initCache empties them and
 * populateUsersGroups refills them. The helpers getPeoplesGroups and getGroupMembersByDN list
 * entries under a container or inside a group, and retrieveAllUsers and retrieveRecGrpUsers walk
 * nested groups breadth first. Lookups use the tables only while vLDAPGroupCacheAgeSec is
 * positive, and entries expire after that many seconds.
 */
package com.belnonex.iflow.diradapter.jndiimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.DirOperationFailed;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.server.impl.actionagent.ActionAgent;
import com.belnonex.iflow.server.impl.actionagent.ActionAgentParser;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.File;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.NoSuchAttributeException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Public methods that touch the static tables lock the instance and then DirSessionImpl.class. The
 * class lock is the same one the static synchronized initCache holds, so a reload and a lookup on
 * different instances never overlap.
 */
public class DirSessionImpl implements DirSession {
	public static DebugLog debugLog = new DebugLog("DirSessionImpl");

	/**
	 * Shared context that getGroupMembersByDN, getPeoplesGroups and getMemberName open lazily when
	 * it is null. getUserList, getGroups and populateUsersGroups close it and reset it to null in
	 * their finally blocks, so each of those calls ends with no open context. The profile methods
	 * use their own local contexts instead.
	 */
	private static DirContext ctx = null;

	/**
	 * Maps a lowercase short user name to that user's full DN. Every writer checks containsKey
	 * first, so the first DN found for a name is kept. getUserProfile and the profile writers use
	 * it to turn a key into the entry to read or modify.
	 */
	private static Hashtable iFlowUsersTable;
	/**
	 * Maps a lowercase short group name to a GroupUsers holding the expanded member DNs, the
	 * member short names and the group name in its original case.
	 */
	private static Hashtable iFlowGroupsTable;
	//Cache of the user profile data:  username to AttributeData[]
	private static Hashtable userProfileCache;
	/**
	 * Selects which of the two tables initCache and populateUsersGroups rebuild. The profile cache
	 * is emptied for every value.
	 */
	private static final int USERS=0,GROUPS=1, USERSANDGROUPS=2;
	/**
	 * Time of the last full group reload done by getGroups; it starts at class load.
	 */
	private static long groupsCacheTimestamp=System.currentTimeMillis();

	private Attributes attrs;
    private static SystemEnvironment sysEnv;

	/**
     * Initialize the Cache iFlowUsersTable and  iFlowGroupsTable
	 */
	static synchronized void initCache(int userOrGroups) throws DirOperationFailed {
		// Empties the selected tables in place, or creates them on first use, and always empties
		// the profile cache before loading from the directory. Because the tables are cleared
		// before the reload, a failed reload leaves them partly filled. resetUsersList and
		// resetGroupsList keep a copy for that case.
		if (DebugLog.TRACE_INF)
			debugLog.prn("initCache("+userOrGroups+")");
		if (userOrGroups == USERS || userOrGroups == USERSANDGROUPS) {
			if (iFlowUsersTable == null) { 
				iFlowUsersTable = new Hashtable();
			} else {
				iFlowUsersTable.clear();
			}
		}
		if (userOrGroups == GROUPS || userOrGroups == USERSANDGROUPS) {
			if (iFlowGroupsTable == null) {
				iFlowGroupsTable = new Hashtable();
			} else {
				iFlowGroupsTable.clear();
			}
		}
		if (userProfileCache == null) {
			userProfileCache = new Hashtable();
		} else {
			userProfileCache.clear();
		}
		// Dropping the reference makes the first helper in populateUsersGroups open a new context,
		// which the finally block of populateUsersGroups then closes.
		ctx = null;
		populateUsersGroups(userOrGroups);
	}

	/**
	 * The three arguments are not read. The only work done here is the first full load, when the
	 * users table has not been created yet.
	 */
	public DirSessionImpl(long clientID, String userid, long userToken) throws DirOperationFailed {
		if (iFlowUsersTable == null) {
			initCache(USERSANDGROUPS);
		}
	}

    /**
     * Returns the sorted short names of the users that are members of the group groupName.
     * @param groupName: In short name format of groups inside group ou=xxxx
     * 		If group starts with '@', the group name itself is returned
     * @return the user names, or null if the group was not found
     */
	public synchronized String[] getUserList(String groupName, long procInstId) throws RemoteException, DirOperationFailed {
		// procInstId is not used; the lookup depends only on the group name.
		return getUserList(groupName);
	}
	
	/**
	 * Returns the sorted short names of a group's expanded members, or null when LDAP has no such
	 * group. With caching on, a live entry in iFlowGroupsTable answers directly. Otherwise the
	 * group is searched under vLDAPGroupsDN and then under Env.GROUP_SEARCHBASE, expanded through
	 * nested groups and, with caching on, stored. Every member it finds is also added to
	 * iFlowUsersTable.
	 */
	public synchronized String[] getUserList(String groupName) throws RemoteException, DirOperationFailed {
		if (DebugLog.TRACE_INF)
			debugLog.prn("getUserList("+groupName+")");
		synchronized (DirSessionImpl.class) {
		try {
			if (groupName == null) {
				DirOperationFailed dof = new DirOperationFailed(ErrorMessage.EMPTY_NULL_NAME_NOT_ALLOWED);
				throw dof;
			}
			// Trimming happens before the '@' test and the lowercasing, so " @ops" is returned as
			// "@ops", and " Sales " and "sales" share one cache key.
			groupName = groupName.trim();
			if (DebugLog.TRACE_INF)
				debugLog.prn("groupName.trim():"+"getUserList("+groupName+")");
			if (groupName != null && groupName.startsWith("@")) {
				return new String[]{groupName};
			}
			
			GroupUsers grpUsers = null;

			// The LDAP searches below use the name as given, while the table key is the lowercased
			// form.
			String groupNameMixedCase = groupName;
			if (sysEnv.vLDAPGroupCacheAgeSec > 0) {
				if (iFlowGroupsTable == null)
					initCache(USERSANDGROUPS);
				groupName = groupName.toLowerCase();

				//check if this group has been retrieved previously 
				grpUsers = (GroupUsers)iFlowGroupsTable.get(groupName);
				if (DebugLog.TRACE_INF)
					debugLog.prn("getUserList("+groupName+") found this in the cache:" + grpUsers);
				// Removing the expired entry sends the call down the LDAP path below, which
				// rebuilds the entry through retrieveAllGroups.
				if (grpUsers != null && grpUsers.hasExpired()) {
					iFlowGroupsTable.remove(groupName);
					grpUsers = null;
					if (DebugLog.TRACE_INF)
						debugLog.prn("getUserList("+groupName+") force a re-read. Cached Entry too old;.");
				} 
			}
			if (grpUsers == null)  {
				ctx = getContext();
				boolean grpFoundInLDAP = false;
				String searchGrpDn = sysEnv.vLDAPGroupsDN;
				if (DebugLog.TRACE_INF)
					debugLog.prn("Did not find the group : "+groupNameMixedCase+" in Group Cache. Searching one more time in LDAP");
				String[] allGrps = null;
				// A groups DN starting with "ou=" is treated as a container and searched for an
				// entry whose cn equals the name. Any other DN is read as one group entry, whose
				// members are filtered to the one with that short name.
				if (searchGrpDn.startsWith("ou=") || searchGrpDn.startsWith("OU=")) {
					Vector groupsDN = getPeoplesGroups(searchGrpDn, groupNameMixedCase);
					allGrps = new String[groupsDN.size()];
					groupsDN.toArray(allGrps);
				} else
					allGrps = getGroupMembersByDN(searchGrpDn, groupNameMixedCase);
				if (allGrps != null && allGrps.length > 0) {
					grpFoundInLDAP = true;
					if (DebugLog.TRACE_INF)
						debugLog.prn(groupNameMixedCase+" Group found in LDAP under Group DN: "+searchGrpDn);						
				} else {
					// Fallback when the configured groups DN gave nothing: the default group
					// search bases from Env are tried.
					searchGrpDn = Env.GROUP_SEARCHBASE;
					Vector foundGrpDN = getPeoplesGroups(searchGrpDn, groupNameMixedCase);
					if (!foundGrpDN.isEmpty()) {
						allGrps = new String[foundGrpDN.size()];
						foundGrpDN.copyInto(allGrps);
						grpFoundInLDAP = true;
						if (DebugLog.TRACE_INF)
							debugLog.prn(groupNameMixedCase+" Group found in LDAP under Group DN: "+searchGrpDn);						
					}
				} 
				if (grpFoundInLDAP) {
					if (sysEnv.vLDAPGroupCacheAgeSec > 0) {
						// retrieveAllGroups only expands DNs containing the cn attribute name and
						// skips names already in the table. The entry is then read back under the
						// lowercase key.
						retrieveAllGroups(allGrps);
						grpUsers = (GroupUsers)iFlowGroupsTable.get(groupName);
					} else {
						// Without caching, each found DN is expanded directly and nothing is
						// stored. When several DNs are found, the members of the last one are
						// returned.
						for (int i = 0; i < allGrps.length; i++) {
                            String grpDN = allGrps[i];
                            String origGrpName = getMemberName(grpDN);
                            origGrpName.toLowerCase();
                            Vector topGrps = new Vector(1);
                            topGrps.addElement(grpDN);
                            grpUsers = retrieveRecGrpUsers(topGrps);
                            grpUsers.origGroupName = origGrpName;			
						}						
					}
				} else {
					if (DebugLog.TRACE_INF)
						debugLog.prn(groupNameMixedCase+" Group NOT Found in LDAP.");
					return null;
				}
				//Add each group member to the users table and collect the short user names
				int shortUsersSize = grpUsers.shortUserName.size();
				String retUsers[] =  new String[shortUsersSize];
				for (int i=0; i<shortUsersSize; i++) {
					String userName = (String)grpUsers.shortUserName.elementAt(i);
					String lowerCaseUserName = userName.toLowerCase();
					if (!iFlowUsersTable.containsKey(lowerCaseUserName)) {
						iFlowUsersTable.put(lowerCaseUserName, (String)grpUsers.fullUserDN.elementAt(i));
					}
					retUsers[i] = userName;
				}
//				sort the user list
				Arrays.sort(retUsers);
				return retUsers;

			} //If grpUsers == null
			// Cached path: the short names are copied into a new array, so sorting does not
			// reorder the cached Vector.
			int usersCnt = grpUsers.shortUserName.size();
			if (usersCnt < 0)
				return null;
			String retUsers[] =  new String[usersCnt];							
			grpUsers.shortUserName.copyInto(retUsers);
			//sort the user list
			Arrays.sort(retUsers);
			return retUsers;

		} catch (Exception e) {
			// Every failure, including the DirOperationFailed thrown for a null name, is wrapped
			// again as FIND_USERLIST_FAILED.
			DirOperationFailed sof = new DirOperationFailed(ErrorMessage.FIND_USERLIST_FAILED, e);
			debugLog.prn(DebugLog.ERR,
				"getUserList: "+sof.getMessage());
			throw sof;
		} finally {
			// Closes the shared context that the search helpers opened. A close failure throws and
			// replaces both the return value and any earlier exception.
			if (ctx != null) {
				try {
					ctx.close();
					ctx = null;
				} catch (Exception e) {
					DirOperationFailed sof = new DirOperationFailed(ErrorMessage.FIND_USERLIST_FAILED, e);
					debugLog.prn(DebugLog.ERR,
						"getUserList: "+sof.getMessage());
					throw sof;
				}                   
			}
		}
		}
	}

	/**
	 * @return Array of group names
     */
	public synchronized String[] getGroups() throws RemoteException, DirOperationFailed {
		// Returns every group name, sorted. With caching on, these are the original-case names in
		// iFlowGroupsTable, reloaded once the whole table is older than the cache age, plus the
		// action agent names. With caching off, vLDAPGroupsDN and Env.GROUP_SEARCHBASE are
		// searched on each call, and each DN found is reduced to its short name.
		if (DebugLog.TRACE_INF)
			debugLog.prn("getGroups()");
		synchronized (DirSessionImpl.class) {
		String[] enumGroup = new String[1];
		enumGroup[0] = "";
		Vector groupNames = new Vector();
		try{
			if (sysEnv.vLDAPGroupCacheAgeSec > 0) {
				boolean resetGroupsCache = false;
				// With an age of 300 seconds, the table reloads once more than 300000 ms have
				// passed. The timestamp moves before initCache runs, so after a failed reload the
				// next retry comes only when another full window has passed.
				long elapsed = System.currentTimeMillis() - groupsCacheTimestamp;
				if (elapsed > (sysEnv.vLDAPGroupCacheAgeSec * 1000)) {
					resetGroupsCache = true;
					groupsCacheTimestamp=System.currentTimeMillis();
				}
				if (iFlowGroupsTable == null || resetGroupsCache) {
					if (DebugLog.TRACE_INF)
						debugLog.prn("Groups Cache has Expired, retrieve all the groups from LDAP again");
					initCache(GROUPS);
				}
			}
			
			// An agent lookup failure is only logged, so directory groups are still returned
			// without the agent names.
			try {
				ActionAgentParser agentParser = new ActionAgentParser();
				ActionAgent[] agentList = agentParser.getAllActionAgents();
				if (agentList != null) {
					for (int i=0; i<agentList.length; i++) {
						groupNames.add(agentList[i].getName());
					}
				}
			} catch (Exception e) {
				debugLog.prn(DebugLog.ERR,
					"getGroups: "+e);
			}
			int agentLen = groupNames.size();
			if (sysEnv.vLDAPGroupCacheAgeSec > 0) {
				// Sized for every cached group plus every agent name. Table entries fill the front
				// in enumeration order, agents follow, and the sort at the end fixes the order.
				enumGroup = new String[iFlowGroupsTable.size()+ agentLen];
				Enumeration sElements = iFlowGroupsTable.elements();
				
				int i = 0;
				while (sElements.hasMoreElements()) {
					GroupUsers group = (GroupUsers)sElements.nextElement();
					i++;
					enumGroup[i-1] = group.origGroupName;
				}
				for (int j=0; j< agentLen; j++) {
					enumGroup[i++] = (String)groupNames.elementAt(j);
				}
			} else { 
				ctx = getContext();
				String[] members = null;
				if (sysEnv.vLDAPGroupsDN.startsWith("ou=") || sysEnv.vLDAPGroupsDN.startsWith("OU=")) {
					Vector groupsDN = getPeoplesGroups(sysEnv.vLDAPGroupsDN, null);
					members = new String[groupsDN.size()];
					groupsDN.toArray(members);
				} else
					members = getGroupMembersByDN(sysEnv.vLDAPGroupsDN, null);
				// getGroupMembersByDN returns null when the DN is empty or not a group, and that
				// is counted here as zero members.
				int memLen =  members==null ? 0 : members.length;
				Vector groupSearch = getPeoplesGroups(Env.GROUP_SEARCHBASE, null);
				enumGroup = new String[memLen + groupSearch.size()];
				int i;
				for (i=0; i<memLen; i++) {
					enumGroup[i] = getMemberName(members[i]);			
				}
				for (int j=0; j<groupSearch.size(); j++) {
					enumGroup[i++] = getMemberName(((String)groupSearch.elementAt(j)));
				}
			}
			Arrays.sort(enumGroup);  //sort the user list
			return enumGroup;		
		}
		catch (Exception e) {
			DirOperationFailed sof = new DirOperationFailed(ErrorMessage.GET_USER_GROUPS_FAILED, e);
			debugLog.prn(DebugLog.ERR,
				"getGroups: "+sof.getMessage());
			throw sof;
		} finally {
			if (ctx != null) {
				try {
					ctx.close();
					ctx = null;
				} catch (Exception e) {
					DirOperationFailed sof = new DirOperationFailed(ErrorMessage.GET_USER_GROUPS_FAILED, e);
					debugLog.prn(DebugLog.ERR,
						"getGroups: "+sof.getMessage());
					throw sof;
				}                   
			}
		}
		}
	}
    
    
	/**
	 * Joins the values into one comma separated string
	 */
	private synchronized String getValueAsWholeString(String[] valueList) {
		// Joins the values with commas, for example {"a","b"} gives "a,b," and then "a,b" once the
		// trailing comma is cut. An empty array gives "".
		if(valueList.length == 0)
			return "";

		String value = valueList[0];
		value += ",";
		for (int i=1; i<valueList.length; i++) {
			value += valueList[i];
			value += ",";
		}
		value = value.substring(0, value.length() - 1);
		return value;
	}

	/**
	 * Opens a new connection on every call with simple authentication as the manager DN from Env,
	 * and referrals are followed. The caller owns the context and must close it. Any failure
	 * becomes CREATE_DIRECTORY_SERVICES_FAILED.
	 */
	private static DirContext getContext() throws DirOperationFailed {
		if (DebugLog.TRACE_INF)
			debugLog.prn("getContext");
		DirContext localCtx = null;
		Hashtable destEnv = new Hashtable();
		destEnv.put(Context.INITIAL_CONTEXT_FACTORY, Env.INITCTX);
		destEnv.put(Context.PROVIDER_URL, Env.MY_SERVICE);
		destEnv.put(Context.SECURITY_AUTHENTICATION, "simple");
		if (DebugLog.TRACE_INF)
			debugLog.prn("getContext() SECURITY_PRINCIPAL: " + Env.MGR_DN);
		destEnv.put(Context.SECURITY_PRINCIPAL, Env.MGR_DN);
		destEnv.put(Context.SECURITY_CREDENTIALS, Env.MGR_PW);
		destEnv.put(Context.REFERRAL, "follow");
		try {
 			localCtx = new InitialDirContext(destEnv);
			return localCtx;
		}
		catch (Exception e) {
			DirOperationFailed sof = new DirOperationFailed(ErrorMessage.CREATE_DIRECTORY_SERVICES_FAILED, e);
			debugLog.prn(DebugLog.ERR,
				"getContext: "+sof.getMessage());
			throw sof;
		}
	}

	/**
	 * Escapes a value for use as an attribute value inside a DN, using hex escapes
	 */
	private static String escapeDnValue(String value) {
		// Backslash-hex escapes each character in the list, a leading '#', and a space that is
		// first or last, per the LDAP DN string rules. For example "Smith, J" becomes "Smith\2c
		// J", and a leading " x" becomes "\20x".
		StringBuffer sb = new StringBuffer();
		int len = value.length();
		for (int i=0; i<len; i++) {
			char c = value.charAt(i);
			if (",+\"\\<>;=/".indexOf(c) >= 0 || (c == '#' && i == 0)
					|| (c == ' ' && (i == 0 || i == len-1))) {
				String hex = Integer.toHexString(c);
				sb.append('\\');
				if (hex.length() < 2)
					sb.append('0');
				sb.append(hex);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns one AttributeData per name in vRequiredUserAttribute, in that order. A key starting
	 * with '@' gets an empty array, and a live profile-cache entry is returned as stored. A key
	 * with '@' inside, such as "sms@host,1234", is matched by its sms attribute and optional pin
	 * across every DN in the users table. Any other key is read directly from its DN.
	 */
	public AttributeData[] getUserProfile(String key) throws RemoteException, DirOperationFailed {
		if (DebugLog.TRACE_INF)
			debugLog.prn("getUserProfile("+key+")");
		if (key != null && key.startsWith("@"))
			return new AttributeData[0];
		//See if we have the attributes cached:
		AttributeData[] rslt = checkUserProfileCache(key);
		if (rslt != null)
			return rslt;

		// "sms@host,1234" gives two tokens on '@', so it takes the sms path. "jdoe" gives one
		// token.
		StringTokenizer stTokenizer = new StringTokenizer(key, ("@"));
		int countTokens = stTokenizer.countTokens();

		String searchDN;
		int index = key.indexOf("@");
		// The users table is used only for keys without '@'. When it is empty, the DN is built as
		// vLDAPuid=escaped key plus Env.PEOPLE_SEARCHBASE.
		if (iFlowUsersTable != null && !iFlowUsersTable.isEmpty() && index == -1) {
			searchDN = ((String)iFlowUsersTable.get(key.toLowerCase()));
		} else {
			searchDN = sysEnv.vLDAPuid+"="+escapeDnValue(key)+","+Env.PEOPLE_SEARCHBASE;
		} 
		// With vRequiredUserAttribute set to "uid,mail", the requested and returned attributes are
		// {"uid","mail"}.
		String reqUserAttr = sysEnv.vRequiredUserAttribute;
		StringTokenizer st = new StringTokenizer(reqUserAttr,",");
		Vector userAttr = new Vector();
		AttributeData[] attrData = null;

		while (st.hasMoreTokens()) {
			userAttr.addElement(st.nextToken());
		}
		try {
			DirContext ctx = null;
			ctx = getContext();

			String[] attrs = new String[userAttr.size()];
			for (int i=0; i<attrs.length; i++) {
				attrs[i] = (String)userAttr.elementAt(i);
			}
			NamingEnumeration emObj = null;
			Attributes result = null;
			// The key is split on ','. "sms@host,1234" gives address "sms@host" and pin "1234". A
			// key without a comma is used whole as the address, and no pin is checked.
			if (countTokens >= 2) {
				stTokenizer = new StringTokenizer(key, ",");
				String pin = null, smsAddress = null;
				int tokens = stTokenizer.countTokens();
				if (tokens >= 2) {
					if (stTokenizer.hasMoreTokens()) {
						smsAddress = stTokenizer.nextToken();
						pin = stTokenizer.nextToken();
					}
				} else {
					smsAddress = key;
				}
				if (iFlowUsersTable != null && !iFlowUsersTable.isEmpty()) {
					SearchControls constraints = new SearchControls(); 
					Enumeration e = iFlowUsersTable.elements();
					while (e.hasMoreElements()) {
						String base = (String)e.nextElement();
						//the address is passed as a filter argument so that it gets escaped
						String filter = "sms={0}";
						// Each users-table DN is quoted like every other search base here. A new
						// SearchControls searches one level below the base, since that is the JNDI
						// default scope.
						NamingEnumeration results = ctx.search("\""+base+"\"", filter, new Object[]{smsAddress.trim()}, constraints);
				        if (results == null)  continue;
						boolean pinFound = false;
						while (results.hasMore()) { 
							SearchResult rs = (SearchResult)results.next(); 
							result = rs.getAttributes();
							// Without a pin, the loop keeps the attributes of the last match. With
							// a pin, a non-matching entry resets result to null, so only an entry
							// whose "pin" value equals the pin survives.
							if (pin == null)  continue;
							Attribute pinAttr = result.get("pin");
							if (pin.equals((String)pinAttr.get())) {
								pinFound = true;
								break;
							}
							result = null;
						} // while
						if (pinFound)
							break;
					}
				}
			} else {
				// The direct lookup asks only for the required attributes, so the reply carries at
				// most those.
				result = ctx.getAttributes(searchDN, attrs);
			}
			ctx.close();
			ctx = null;
			// No matching entry raises MISSING_ATTRIBUTE. The catch below rethrows it unchanged
			// rather than wrapping it.
			if (result == null) {
				DirOperationFailed sof = new DirOperationFailed(ErrorMessage.MISSING_ATTRIBUTE, "No attributes found");
				debugLog.prn(DebugLog.ERR,
					"getUserProfile: "+sof.getMessage());
				throw sof;
			}
			// Multi-valued attributes are joined with commas: mail values a@x and b@x give
			// "a@x,b@x". An attribute missing from the entry gets an empty value under its
			// requested name.
			attrData = new AttributeData[attrs.length];
			for (int i=0; i<attrs.length; i++) {
				Attribute attr = result.get((String)userAttr.elementAt(i));
				if (attr != null) {
					String attrStr = new String();
					StringBuffer sb = new StringBuffer();
					emObj = attr.getAll();
					while (emObj.hasMoreElements()) {
						sb.append(emObj.nextElement());
						sb.append(",");
					}
					if (sb.length() != 0)
						attrStr = sb.substring(0, sb.length()-1);
					attrData[i] = new AttributeData(attr.getID(), attr.getID(), attrStr);
				} else {
					String blankStr = "";						
					attrData[i] = new AttributeData((String)userAttr.elementAt(i), (String)userAttr.elementAt(i), blankStr);
				}
			}

		} catch (Exception e) {
			if(e instanceof DirOperationFailed)
				throw(DirOperationFailed)e;
			DirOperationFailed sof = new DirOperationFailed(ErrorMessage.GET_USER_PROFILE_FAILED, e);
			debugLog.prn(DebugLog.ERR,
				"getUserProfile: "+sof.getMessage());
			throw sof;
		}
		//Add the user profile to the cache
		addToUserProfileCache(key, attrData);
		return attrData;
	}

	/**
	 * Overwrites attributes on an existing entry with REPLACE modifications. The entry itself is
	 * not created. The dmsdir value is checked first, which can create directories. The UID
	 * attribute is always set to the key, whatever value was passed.
	 */
	public void createUserProfile(String key, AttributeData[] attrList) throws RemoteException, DirOperationFailed {
		if (DebugLog.TRACE_INF)
			debugLog.prn("createUserProfile("+key+")");
		try {
			validateAttributeData(attrList);

			//In case the profile is cached:
			removeFromUserProfileCache(key);

			DirContext  ctx = null;
			ctx = getContext();

			ModificationItem[] mods = new ModificationItem[attrList.length];
			Attribute mod;
			for (int i=0; i<attrList.length; i++) {
				String strAttribute = attrList[i].ValueList;

				if(attrList[i].Name.compareTo(Env.UPROF_UID)==0)
					strAttribute = key;
				mod = new BasicAttribute(attrList[i].Name, strAttribute);
				mods[i] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, mod);
			}

			String entryToModified;
			// When the users table has entries, the DN comes from it by lowercase key. Otherwise
			// it is built from vLDAPuid and the people search base, as in getUserProfile.
			if (iFlowUsersTable != null && !iFlowUsersTable.isEmpty()) {
				entryToModified = ((String)iFlowUsersTable.get(key.toLowerCase()));
			} else {
				entryToModified = sysEnv.vLDAPuid+"="+escapeDnValue(key)+","+Env.PEOPLE_SEARCHBASE;
			} 

			ctx.modifyAttributes(entryToModified, mods);
			ctx.close();
			ctx = null;
		} catch (Exception e) {
			DirOperationFailed sof = new DirOperationFailed(ErrorMessage.CREATE_USER_PROFILE_FAILED, e);
			debugLog.prn(DebugLog.ERR,
				"createUserProfile: "+sof.getMessage());
			throw sof;
		}
	}

	/**
	 * Works like createUserProfile, except that an empty value becomes an attribute with no
	 * values. A REPLACE with no values removes the attribute from the entry, which is how
	 * deleteUserProfile clears fields.
	 */
	public void updateUserProfile(String key, AttributeData[] attrList) throws RemoteException, DirOperationFailed {
		if (DebugLog.TRACE_INF)
			debugLog.prn("updateUserProfile("+key+")");
		try {
			validateAttributeData(attrList);

			//In case the profile is cached:
			removeFromUserProfileCache(key);

			DirContext  ctx = null;
			ctx = getContext();

			ModificationItem[] mods = new ModificationItem[attrList.length];
			Attribute mod;
			String strAttribute = "";
			for (int i=0; i<attrList.length; i++) {
				strAttribute = attrList[i].ValueList;

				if (attrList[i].Name.compareTo(Env.UPROF_UID)==0)
					strAttribute = key;
				if (strAttribute.equalsIgnoreCase("")) {
					mod = new BasicAttribute(attrList[i].Name);
				}
				else {
					mod = new BasicAttribute(attrList[i].Name, strAttribute);
				}
				mods[i] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, mod);
			}


			String entryToModified;
			if (iFlowUsersTable != null && !iFlowUsersTable.isEmpty()) {
				entryToModified = ((String)iFlowUsersTable.get(key.toLowerCase()));
			} else {
				entryToModified = sysEnv.vLDAPuid+"="+escapeDnValue(key)+","+Env.PEOPLE_SEARCHBASE;
			} 

			ctx.modifyAttributes(entryToModified, mods);
			ctx.close();
			ctx = null;

		} catch (Exception e) {
			debugLog.prn(e);
			DirOperationFailed dof; 
			// A missing attribute type is reported as SMS_DIRECTORY_ATTRIBUTE_MISSING, with the
			// key as parameter. Every other failure becomes UPDATE_USER_PROFILE_FAILED.
			if(e instanceof NoSuchAttributeException){
				dof = new DirOperationFailed(ErrorMessage.SMS_DIRECTORY_ATTRIBUTE_MISSING);
				dof.setParam(0,key);
			}
			else {
				dof = new DirOperationFailed(ErrorMessage.UPDATE_USER_PROFILE_FAILED, e, key);
			}
			debugLog.prn(DebugLog.ERR,
				"updateUserProfile: "+dof.getMessage());
			throw dof;
		}
	}

	/**
	 * Clears a profile by reading it and blanking every value except the first, then writing it
	 * back through updateUserProfile. The attribute kept is whichever one is listed first in
	 * vRequiredUserAttribute.
	 */
	public void deleteUserProfile(String key) throws RemoteException, DirOperationFailed {
		try {
			if (DebugLog.TRACE_INF)
				debugLog.prn("deleteUser("+key+")");
			AttributeData[] attrList = getUserProfile(key);
			// The array may be the one held in the profile cache, so it is blanked in place.
			// updateUserProfile evicts that entry before writing, which keeps the blanked copy
			// from being served.
			for(int i=1; i<attrList.length; i++)
//				Remove everything other than the UID attribute:
				attrList[i].ValueList = "";
			updateUserProfile(key, attrList);

			//In case the profile is cached:
			removeFromUserProfileCache(key);
		}
		catch (Exception e) {
			DirOperationFailed sof = new DirOperationFailed(ErrorMessage.DELETE_USER_PROFILE_FAILED, e);
			debugLog.prn(DebugLog.ERR,
				"deleteUserProfile: "+sof.getMessage());
			throw sof;
		}
	}

	/**
	 * Returns the comma-separated parts of the "dmsdir" attribute. For example "d:/dms/a,d:/dms/b"
	 * gives two paths, and an empty value gives an empty array. Returns null when the profile has
	 * no dmsdir attribute.
	 */
	public String[] getUserDirectories(String user) throws RemoteException, DirOperationFailed {
		if (DebugLog.TRACE_INF)
			debugLog.prn("getUserDirectories("+user+")");
		String[] userDir = null;
		try {
			AttributeData[] attData = getUserProfile(user);
			if (attData != null && attData.length > 0) {
				for (int i=0; i<attData.length; i++) {
					if (attData[i].Name.equals("dmsdir")) {
						String str = attData[i].ValueList;
						StringTokenizer st = new StringTokenizer(str, ",");
						int count = st.countTokens();
						userDir = new String[count];
						int c = 0;
						while (st.hasMoreTokens()) {
							String token = st.nextToken();
							if (token != null && !token.equals("")) {
								userDir[c] = token;
							} else 
								userDir = null;
							c++;
						}
						return userDir;
					}
				}
			}
		} catch (Exception e) {
			DirOperationFailed sof = new DirOperationFailed(ErrorMessage.GET_DIRECTORY_LISTING_FAILED, e);
			debugLog.prn(DebugLog.ERR,
				"getUserDirectories: "+sof.getMessage());
			throw sof;
		}
		return userDir;
	}

	public void resetUsersList() throws RemoteException, DirOperationFailed{
		if (DebugLog.TRACE_INF)
			debugLog.prn("resetUsersList()");
		// Copy taken before initCache clears the table in place, so a failed reload can put the
		// previous users back. The profile cache is not restored.
		Hashtable origUsersList = new Hashtable(iFlowUsersTable);
		try{
			initCache(USERS); // this method also initializes the user profile cache
		}catch(DirOperationFailed dir){
			iFlowUsersTable =  new Hashtable(origUsersList);
			throw dir;
		}
	}

	public void resetGroupsList() throws RemoteException, DirOperationFailed{
		if (DebugLog.TRACE_INF)
			debugLog.prn("resetGroupsList()");
		// Same restore pattern as resetUsersList, applied to the groups table.
		Hashtable origGroupsList = new Hashtable(iFlowGroupsTable);
		try{
			initCache(GROUPS); // this method will also initialize the user profile cache
		}catch(DirOperationFailed dir){
			iFlowGroupsTable =  new Hashtable(origGroupsList);
			throw dir;
		}
	}

	public synchronized Hashtable getAllowedUsersList() throws RemoteException, DirOperationFailed
	{
		if (DebugLog.TRACE_INF)
			debugLog.prn("getAllowedUsersList()");
		// a copy taken under initCache's lock: a caller never reads the list while a login refills it
		synchronized (DirSessionImpl.class) {
			return new Hashtable(iFlowUsersTable);
		}
	}


	/**
	 * Checks the first non-empty dmsdir value and creates its directories. Each comma-separated
	 * path, with backslashes turned into '/', must start with one of the vDMSRoot roots,
	 * normalized the same way, and must not contain a ".." segment. A path that fails this raises
	 * COULD_NOT_CREATE_DIRECTORY, and a directory that cannot be created raises INVALID_PATH.
	 */
	private void validateAttributeData(AttributeData attrList[]) throws RemoteException, DirOperationFailed{
		if (DebugLog.TRACE_INF)
			debugLog.prn("validateAttributeData(attrList)");
		boolean isDmsSet = false;
		String valueList[] = null;

		for (int i = 0; i<attrList.length; i++)
			if (attrList[i].Name.equals("dmsdir")) {
				String str = attrList[i].ValueList;
				if (str != null && !str.equals("")) {
					StringTokenizer st = new StringTokenizer(str, ",");
					// A value made only of commas, such as ",", yields no tokens, so the raw value
					// is kept as a single path.
					if (st.countTokens() == 0) { 
						valueList = new String[1];
						valueList[0] = attrList[i].ValueList;
						break;
					} else {
						valueList = new String[st.countTokens()];
						int index = 0;
						while (st.hasMoreTokens()) {
							valueList[index] = new String(st.nextToken()).trim();
							index++;
						}
						break;
					}
				}
			}

		SystemEnvironment sysEnv = Env.sysEnv;
		StringTokenizer rootFolder = new StringTokenizer(sysEnv.vDMSRoot, ",");
		String[] root = new String[rootFolder.countTokens()];
		int count = 0; 
		while (rootFolder.hasMoreTokens()) {
			root[count] = rootFolder.nextToken();
			root[count] = root[count].replace('\\', '/');
			count++;
		}

		// With no dmsdir value there is nothing to check, and the attributes are accepted.
		if(valueList == null || valueList.length == 0)
			return;
		for(int i=0; i<valueList.length; i++) {
			String dmsPath = null;
			if(valueList[i] != null && valueList[i].length() > 0) {
				dmsPath = valueList[i];
				dmsPath = dmsPath.replace('\\', '/');
				isDmsSet = false;

				for(int j=0; j<root.length; j++) {
					if(dmsPath.startsWith(root[j]) && (dmsPath + "/").indexOf("/../") == -1) {
						isDmsSet = true;
						break;
					}
				}
				if(!isDmsSet) {
					DirOperationFailed dof = new DirOperationFailed(ErrorMessage.COULD_NOT_CREATE_DIRECTORY);
					dof.setParam(0, Env.sysEnv.vDMSRoot);
					debugLog.prn(dof);
					throw dof;
				}
			}
		
			if(dmsPath != null) {
				if (DebugLog.TRACE_INF)
					debugLog.prn("DMS directory to be created for this User is: " + dmsPath);
				File file = new File(dmsPath);
				if (!file.isDirectory()) {
					boolean created = file.mkdirs();
					if (!created) {
						DirOperationFailed dof = new DirOperationFailed(ErrorMessage.INVALID_PATH);
						debugLog.prn(dof);
						throw dof;
					}
				}
				// A matching FormsRepository path gets a sibling in which that segment is
				// replaced. 15 is the length of "FormsRepository", so "/d/FormsRepository/u1"
				// gives "/d/QuickForms/u1". mkdir creates only the last level, and its result is
				// not checked.
				int startPos = dmsPath.indexOf("FormsRepository");
				if (startPos != -1) {
					StringBuffer quickFormsSb = new StringBuffer();
					quickFormsSb.append(dmsPath.substring(0, startPos));
					quickFormsSb.append("QuickForms");
					quickFormsSb.append(dmsPath.substring(startPos+15));	
					File quickFormsPath = new File(quickFormsSb.toString());
					if (!quickFormsPath.isDirectory()) {
						quickFormsPath.mkdir();
					}
				}
			}
		}
	}

	/**
	* Returns the DNs of the members of the group entry groupDN in LDAP.
	* If singleGroupName is not null, only the member with that short name is returned,
	* or null if the group has no such member.
	* Returns null if groupDN is empty or the entry is not a group.
	*/

	private static String[] getGroupMembersByDN(String groupDN, String singleGroupName) throws DirOperationFailed{
		// Only the first search result is examined. Its attributes are scanned in order, and an
		// objectclass without a group class ends the call with null. Members come from member and
		// uniqueMember, and on Active Directory also from ranged "member;range=" attributes. When
		// the search finds no entry, the result is an empty array rather than null.
		if (DebugLog.TRACE_INF)
			debugLog.prn("getGroupMembersByDN("+groupDN+")");
		try {
			if (groupDN == null || groupDN == "") {
				return null;
			}
			Vector userNames = new Vector();
			if (ctx == null)
				ctx = getContext();
			NamingEnumeration results = null;
			
			SearchControls constraints = new SearchControls(); 
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE); 
			// Quoting the DN makes JNDI take it as a single composite-name component, so a '/'
			// inside it does not split the name.
			groupDN = "\""+groupDN+"\"";
			results = ctx.search(groupDN, sysEnv.vLDAPFilter, constraints); 

			Attributes attribs = null;
			if (results != null && results.hasMore()) {
				SearchResult si = (SearchResult)results.next(); 
				attribs = si.getAttributes();
				if (attribs == null) {
					if (DebugLog.TRACE_INF)
						debugLog.prn("The Group "+groupDN+"  has no attributes");
					return null;
				}
				if (DebugLog.TRACE_INF)
					debugLog.prn("Attributes for "+groupDN+" Are: "+attribs);
				//See if the group that is being reference really is an Objectclass Group.
				//Look in the Objectclass attribute
				boolean isGroup = false;
				NamingEnumeration allAttrs = attribs.getAll();
				while (allAttrs.hasMoreElements()) {
					Attribute attr = (Attribute)allAttrs.next();
					String attribName = attr.getID();
					if (attribName.equalsIgnoreCase("objectclass")) {
//						The entry is a group only if one of its objectclass values is a group class
						NamingEnumeration vals = attr.getAll();					
						while (vals.hasMoreElements()) {
							String name = (String)vals.nextElement();
							if (name.equalsIgnoreCase("group") || name.equalsIgnoreCase("groupOfNames") ||
								name.equalsIgnoreCase("groupOfUniqueNames") || name.equalsIgnoreCase("dynamicGroup") || 
								name.equalsIgnoreCase("dynamicGroupAux")) {
								isGroup = true;
								break;
							}
						}
						if (!isGroup)
							return null;
					} else if ( ((attribName.equalsIgnoreCase("member")) ||
					(attribName.equalsIgnoreCase("uniqueMember"))) || 
					((attribName.toLowerCase().startsWith("member;range")) && sysEnv.vTWFDirectoryService==SystemEnvironment.DIRECTORY_AD)) {
						if (attr != null){
							boolean singleGrpFound = false;
							NamingEnumeration vals = attr.getAll();							
							while (vals.hasMoreElements()) {
								String useridDN = (String)vals.nextElement();
								if (singleGroupName == null)
									userNames.addElement(useridDN);
								else if (getMemberName(useridDN).equalsIgnoreCase(singleGroupName)) {
									userNames.addElement(useridDN);
									singleGrpFound = true;
									break;
								}
							}
							if (singleGroupName != null && !singleGrpFound)
								return null;
						}
					}
				}
			}
			String [] userList = new String [userNames.size()]; 
			for (int i= 0; i < userNames.size(); i++) {
				userList[i] = (String)userNames.elementAt(i);
				if (DebugLog.TRACE_INF)
					debugLog.prn("Group Members Are: "+userList[i]);				
			}
			return  userList;
		} catch (Exception e) {
			DirOperationFailed sof = new DirOperationFailed(ErrorMessage.GET_USER_GROUPS_FAILED, e, groupDN);
			debugLog.prn(DebugLog.ERR,
				"getGroupMembersByDN: "+sof.getMessage());
			throw sof;
		}
	}

	/**
	 * The user part gathers DNs from vLDAPUsersDN, either by searching it as an "ou=" container or
	 * by reading it as a group. When vLDAPUseDefUsersGrps is "yes", it also gathers the default
	 * people bases. The DNs are then expanded into iFlowUsersTable. The group part gathers groups
	 * the same way, stores each group with its members, and adds the members of container-found
	 * groups to the users table.
	 */
	private static void populateUsersGroups(int userOrGroups) throws DirOperationFailed {
		if (DebugLog.TRACE_INF)
			debugLog.prn("populateUsersGroups()");
		try {
			String[] members = null;
			int lenMembers=0;
			if (userOrGroups == USERS || userOrGroups == USERSANDGROUPS) {
				Vector peopleSearch = new Vector();
				Vector ouUsersDNList;
				if (sysEnv.vLDAPUsersDN.startsWith("ou=") || sysEnv.vLDAPUsersDN.startsWith("OU=")) {
					ouUsersDNList = getPeoplesGroups(sysEnv.vLDAPUsersDN, null);
					peopleSearch.addAll(ouUsersDNList);
				} else 
					members = getGroupMembersByDN(sysEnv.vLDAPUsersDN, null);
				// A null from getGroupMembersByDN, meaning not a group or no DN, is treated as no
				// members.
				if (members == null)
					members = new String[0];
				lenMembers = members.length;
				if (sysEnv.vLDAPUseDefUsersGrps.equalsIgnoreCase("yes")) {
					Vector ouPeopleList = getPeoplesGroups(Env.PEOPLE_SEARCHBASE, null);
					peopleSearch.addAll(ouPeopleList);
				}
				for (int i=0; i<lenMembers; i++) {
					peopleSearch.addElement(members[i]);
				}
			
				retrieveAllUsers(peopleSearch);

			}
			if (userOrGroups == GROUPS || userOrGroups == USERSANDGROUPS) {

				Vector groupSearch = new Vector();
				Vector ouGroupsDNList;
				if (sysEnv.vLDAPGroupsDN.startsWith("ou=") || sysEnv.vLDAPGroupsDN.startsWith("OU=")) {
					ouGroupsDNList = getPeoplesGroups(sysEnv.vLDAPGroupsDN, null);
					groupSearch.addAll(ouGroupsDNList);
				} else 
					members = getGroupMembersByDN(sysEnv.vLDAPGroupsDN, null);
				if (members == null)
					members = new String[0];
				lenMembers = members.length;
				if (sysEnv.vLDAPUseDefUsersGrps.equalsIgnoreCase("yes")) {
					Vector ouGroupsList = getPeoplesGroups(Env.GROUP_SEARCHBASE, null);
					groupSearch.addAll(ouGroupsList);
				}

				//short groupname. The key to the hash is lowercase, but the original group name is a member of the class
				String[] allMembers = new String[members.length + groupSearch.size()];
				int i;
				for (i=0; i<members.length; i++) {
					allMembers[i] = members[i];
				}
				//Now add the groups found by the searches:
				for (int j=0; j<groupSearch.size(); j++) {
					allMembers[i++] = (String)groupSearch.elementAt(j);
				}
				retrieveAllGroups(allMembers);
				for (int gr=0; gr<groupSearch.size(); gr++) {
					String grpName = (String)groupSearch.elementAt(gr);
					grpName = getMemberName(grpName).toLowerCase();
					String memberName = null;
					// The lookup uses the same lowercase short name that retrieveAllGroups used as
					// the key.
					GroupUsers grpUsers = (GroupUsers)iFlowGroupsTable.get(grpName); 
					int usersCnt = grpUsers.shortUserName.size();
					if (usersCnt > 0) {
						for (int k=0; k<usersCnt; k++) {
							String userId = ((String)grpUsers.shortUserName.elementAt(k)).toLowerCase();
							if (!iFlowUsersTable.containsKey(userId))
								iFlowUsersTable.put(userId, (String)grpUsers.fullUserDN.elementAt(k));
						}
					}
				}
			}
		} catch (Exception ex) {
			// Errors already wrapped as DirOperationFailed pass through unchanged. Others become
			// DIR_POPULATE_USERS_GROUPS_FAILED.
			if(ex instanceof DirOperationFailed) 
				throw (DirOperationFailed)ex;
			DirOperationFailed dof = new DirOperationFailed(ErrorMessage.DIR_POPULATE_USERS_GROUPS_FAILED, ex);
			debugLog.prn(DebugLog.ERR,
				"populateUsersGroups(): "+dof.getMessage());	
			throw dof;
		} finally {
        	// Closes the shared context the helpers opened while loading, so initCache returns
        	// with no connection held.
        	if (ctx != null) {
				try {
                	ctx.close();
                	ctx = null;                 
				} catch (Exception ex) {
					debugLog.prn(ex);
					DirOperationFailed dof = new DirOperationFailed(ErrorMessage.DIR_POPULATE_USERS_GROUPS_FAILED, ex);
					debugLog.prn(DebugLog.ERR,
						"populateUsersGroups(): "+dof.getMessage());	
					throw dof;
				}                   
            }
        }
	}

	/**
	* Here we retrieve all users by groups. If the group is actually one which contains
	* a list of users, throw out the group from the list, and add all the users to the
	* vector of 'groups' that need to be explored for users.
	* We do this until we have a vector that ONLY has users.
	**/
	private static void retrieveAllUsers(Vector allGrps) throws RemoteException, DirOperationFailed {
		// Uses allGrps as a FIFO queue and empties it. A DN that getGroupMembersByDN reads as a
		// group queues its members. A DN read as non-group (null) is stored as a user. The
		// lowercase processed set stops cycles: with G1 holding {U1,G2} and G2 holding {G1,U2}, G1
		// is skipped the second time, and U1 and U2 are stored once each.
		if (DebugLog.TRACE_INF)
			debugLog.prn("retrieveAllUsers()");
		Hashtable alreadyProcessed = new Hashtable();
		String groupDN;
		while (!allGrps.isEmpty()) {
			groupDN = (String)allGrps.elementAt(0);
			allGrps.removeElementAt(0);

			if (alreadyProcessed.containsKey(groupDN.toLowerCase()))
				continue;

			try { 
				String[] members = getGroupMembersByDN(groupDN, null);
				if (members != null) {
					for (int i =0; i<members.length; i++) {
						allGrps.addElement(members[i]);
					}
				} else {
					String shortName = getMemberName(groupDN).toLowerCase();
					if (!iFlowUsersTable.containsKey(shortName))
						iFlowUsersTable.put(shortName, groupDN);
				}
			} catch (Exception ex) {} 
			alreadyProcessed.put(groupDN.toLowerCase(), groupDN);
	   }
	}

	/**
	 * Only DNs containing the cn attribute name followed by '=', in upper or lower case, are
	 * treated as groups. With vLDAPcn "cn", "CN=Sales,OU=G" qualifies and "ou=x" does not. A name
	 * already in the table is not expanded again, so among groups sharing a short name the first
	 * DN wins.
	 */
	private static void retrieveAllGroups(String[] allGrps) throws RemoteException, DirOperationFailed {
		if (DebugLog.TRACE_INF)
			debugLog.prn("retrieveAllGroups()");
		GroupUsers allUsers;
		for (int i = 0; i< allGrps.length; i++) {
			String grpName = allGrps[i];
			int indexUpperCaseCN = grpName.indexOf((sysEnv.vLDAPcn).toUpperCase()+"=");
			int indexLowerCaseCN = grpName.indexOf((sysEnv.vLDAPcn).toLowerCase()+"=");
			if (indexUpperCaseCN != -1 || indexLowerCaseCN != -1) { 
				// If the attribute is 'ou', the DN is not a group
				String origGroup = getMemberName(grpName);
				String memberName = origGroup.toLowerCase();
				if (!iFlowGroupsTable.containsKey(memberName)) {
					Vector topGrps = new Vector(1);
					topGrps.addElement(grpName);
					allUsers = retrieveRecGrpUsers(topGrps);
					allUsers.origGroupName = origGroup;
					iFlowGroupsTable.put(memberName, allUsers);
				}
			}
	   }
	}

	/**
	 * Walks nested groups breadth first from the DNs in allGrps, which it empties. Non-group DNs
	 * are appended to both vectors of the result in discovery order, keeping them index-aligned.
	 * alreadyAdded keeps a member from being queued twice, and alreadyProcessed keeps a DN from
	 * being read twice. A starting DN that is not a group is itself returned as the only user.
	 */
	private static GroupUsers retrieveRecGrpUsers(Vector allGrps) throws DirOperationFailed {
		if (DebugLog.TRACE_INF)
			debugLog.prn("retrieveRecGrpUsers() ");
		String groupDN;
		
		Hashtable alreadyAdded = new Hashtable();
		Hashtable alreadyProcessed = new Hashtable();
		GroupUsers allUsers = new GroupUsers();
		while (!allGrps.isEmpty()) {
			groupDN = (String)allGrps.elementAt(0);
 			allGrps.removeElementAt(0);

			if (alreadyProcessed.containsKey(groupDN.toLowerCase()))
				continue;


			try { 
				String[] members = getGroupMembersByDN(groupDN, null);
				if (members != null) {
					int memlen = members.length;
					for (int i =0; i<memlen; i++) {
						String thisMember = members[i];
						if (!alreadyAdded.containsKey(thisMember.toLowerCase())) {
							alreadyAdded.put(thisMember.toLowerCase(), thisMember);
							allGrps.addElement(thisMember);
						}
					}
				} else {
					allUsers.fullUserDN.addElement(groupDN);
					allUsers.shortUserName.addElement(getMemberName(groupDN));
				}
			} catch (Exception ex) {} 
			alreadyProcessed.put(groupDN.toLowerCase(), groupDN);
	   }
		return allUsers;
	}


	/**
		Takes a DN string, and retrieves A vector of people or groups
		which are either under 'ou=people' or 'ou=groups'
	*/
	private static Vector getPeoplesGroups(String peopleOrGroup, String singleSearchGrp) throws NamingException, DirOperationFailed{
		// Chooses the search bases and naming attribute by matching the argument, ignoring case,
		// against the people base, the group base, vLDAPUsersDN and vLDAPGroupsDN, in that order.
		// An argument matching none gives an empty Vector. Without a single name, every entry
		// matching vLDAPFilter under each base is returned as a DN.
		if (DebugLog.TRACE_INF)
			debugLog.prn("getPeoplesGroups("+peopleOrGroup+")");
		if (ctx == null)
			ctx = getContext();
		SearchControls constraints = new SearchControls(); 
		constraints.setSearchScope(SearchControls.SUBTREE_SCOPE); 
		Vector peoplesGroups = new Vector();
		String[] pgList = new String[0];
		String memberid = null;
		if (peopleOrGroup.equalsIgnoreCase(Env.PEOPLE_SEARCHBASE)) {
			pgList = Env.PEOPLE_SEARCHBASE_LIST;
			memberid = sysEnv.vLDAPuid;
		} else if (peopleOrGroup.equalsIgnoreCase(Env.GROUP_SEARCHBASE)) {
			pgList = Env.GROUP_SEARCHBASE_LIST;
			memberid = sysEnv.vLDAPcn;
		} else if (peopleOrGroup.equalsIgnoreCase(sysEnv.vLDAPUsersDN)) {
			pgList = new String[1];
			pgList[0] = sysEnv.vLDAPUsersDN;
			memberid = sysEnv.vLDAPuid;
		} else if (peopleOrGroup.equalsIgnoreCase(sysEnv.vLDAPGroupsDN)) {
			pgList = new String[1];
			pgList[0] = sysEnv.vLDAPGroupsDN;
			memberid = sysEnv.vLDAPcn;
		} 

		NamingEnumeration results = null;
		for (int i = 0; i < pgList.length; i++) {
			// The single-name search always filters on the cn attribute. It returns
			// memberid=name,base for the first base with any hit, built from the arguments rather
			// than read from the result.
			if (singleSearchGrp != null) {
				//the group name is passed as a filter argument so that it gets escaped
				String filter = sysEnv.vLDAPcn+"={0}";
				results = ctx.search("\""+pgList[i]+"\"", filter, new Object[]{singleSearchGrp}, constraints); 
				if (results != null && results.hasMore()) { 
					String singleMemberDN = memberid+"="+singleSearchGrp+","+pgList[i];
					peoplesGroups.addElement(singleMemberDN);
					return peoplesGroups;
				}
			} else {
				results = ctx.search("\""+pgList[i]+"\"", sysEnv.vLDAPFilter, constraints); 
				while (results != null && results.hasMore()) { 
					SearchResult si = (SearchResult)results.next(); 
					Attributes attrs = si.getAttributes();
					if (DebugLog.TRACE_INF)
						debugLog.prn("Attributes for "+pgList[i]+"Are: "+attrs);
					Attribute attr = null;
					// On Active Directory the entry's own distinguishedName values are used.
					// Elsewhere the DN is rebuilt from the first value of the naming attribute:
					// uid "jdoe" under "ou=People,dc=ex" gives "uid=jdoe,ou=People,dc=ex".
					if (sysEnv.vTWFDirectoryService == SystemEnvironment.DIRECTORY_AD) {
						attr = attrs.get("distinguishedName");
						if (attr != null) {
							NamingEnumeration vals = attr.getAll();
							while (vals.hasMoreElements()) {
								peoplesGroups.addElement( (String)vals.nextElement());
							}
							attrs = null;
						}
					} else {
						attr = attrs.get(memberid); 
						if (attr != null) {
							String member = (String)attr.get();
							String memberDN = memberid+"="+member+","+pgList[i];
							peoplesGroups.addElement(memberDN);
							attrs = null;
						}
					}
				} //while			
			} //else 
		} // for		
		return peoplesGroups;		
	}

	/**
	 * @return the sAMAccountName / cn / uid from a DN string
	 * ex: 'cn=user1,ds=oa,ds=oac,ou=People' (IFDS)
	 * or 'uid=user1,dc=example,dc=com' (SUN)
	 * or CN=User One,OU=People,DC=OA,DC=OAC (AD)
	 */
	private static String getMemberName(String fullDN) {
		// On Active Directory, the first sAMAccountName of the entry is returned. A failed search
		// is logged, and the name is then parsed from the DN text as for other directories. The
		// shared context opened here is left for the caller's finally block to close.
		if (DebugLog.TRACE_INF)
			debugLog.prn("getMemberName("+fullDN+")");

//		if Microsoft Active directory is being used
		if (sysEnv.vTWFDirectoryService == SystemEnvironment.DIRECTORY_AD) {
			try {
				SearchControls constraints = new SearchControls(); 
				constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
				if (ctx == null)
					ctx = getContext();
				String fullDNAD = "\""+fullDN+"\"";
				NamingEnumeration results = ctx.search(fullDNAD, sysEnv.vLDAPFilter, constraints); 
				while (results != null && results.hasMore()) { 
					SearchResult si = (SearchResult)results.next(); 
					Attributes attrs = si.getAttributes();
					Attribute attr = attrs.get("sAMAccountName");
					if (attr != null) {
						NamingEnumeration vals = attr.getAll();
						if (vals.hasMoreElements()){
							String samAcName =  (String)vals.nextElement();
							if (DebugLog.TRACE_INF)
								debugLog.prn("The sAMAccountName for the DN: "+fullDNAD+" Is: "+samAcName);
							return samAcName;
						} 
					}
				} //while
			} catch (Exception ex) {
				debugLog.prn(DebugLog.ERR, "getMemberName: "+ex.getMessage());
			}
		}
//		Sun or iPlanet; or any LDAP Directory -- simple parse
		String memberGroup = sysEnv.vLDAPcn+"=";
		String memberUser = sysEnv.vLDAPuid+"=";
		int indexCN = fullDN.indexOf(memberGroup);
		if (indexCN < 0) {
			indexCN = fullDN.indexOf(memberUser);
			indexCN += memberUser.length();
		} else
			indexCN += memberGroup.length();
		
		int indexCNEnd = fullDN.indexOf(",", indexCN);
		String memberName;
		if (indexCNEnd < 0) {
			memberName = fullDN.substring(indexCN);
		} else
			memberName = fullDN.substring(indexCN, indexCNEnd);
		memberName = memberName.trim();
		if (DebugLog.TRACE_INF)
			debugLog.prn("getMemberName("+fullDN+") returns:"+memberName);
		return memberName;
	}

	/**
	* Check the cache for the user profile data: Returns null if the data was not
	* found in the cache
	*/
	private AttributeData[] checkUserProfileCache(String userKey) {
		// Returns the stored array itself, not a copy, so callers that change it change the cached
		// entry. Expired entries are removed as they are read. With caching off, this always
		// returns null.
		if (DebugLog.TRACE_INF)
			debugLog.prn("checkUserProfileCache("+userKey+")");
		AttributeData[] rslt=null;
		if (sysEnv.vLDAPGroupCacheAgeSec > 0  && userProfileCache != null) {
			UserProfileCacheEntry ent = (UserProfileCacheEntry)userProfileCache.get(userKey.toLowerCase());
			if (ent != null) {
				if (ent.hasExpired()) {
					userProfileCache.remove(userKey.toLowerCase());
				} else {
					rslt = ent.getProfileData();
				}
			}
		}
		return rslt;
	}

	/**
	* Add a new entry in the user profile cache. This is only done if the cache has already
	* been initialized.
	*/
	private void addToUserProfileCache(String userKey, AttributeData[] prof) {
		if (DebugLog.TRACE_INF)
			debugLog.prn("addToUserProfileCache("+userKey+") - data:" + prof);
		// Null profiles are not stored. With caching off, nothing is stored.
		if (sysEnv.vLDAPGroupCacheAgeSec > 0  && userProfileCache != null && prof != null) {
			userProfileCache.put(userKey.toLowerCase(), new UserProfileCacheEntry(prof));
		}
	}

	/**
	* Clears the user profile cache of the specified entry. Returns true if the entry
    * was found in the cache (and was removed)
	*/
	private boolean removeFromUserProfileCache(String userKey) {
		if (DebugLog.TRACE_INF)
			debugLog.prn("removeFromUserProfileCache("+userKey+")");
		// With caching off, this returns false without touching the table.
		if (sysEnv.vLDAPGroupCacheAgeSec > 0  && userProfileCache != null) {
			Object rslt = userProfileCache.remove(userKey.toLowerCase());
			if (rslt != null)
				return true;
		}
		return false;

	}

	/**
	 * Expanded members of one group. fullUserDN and shortUserName are index-aligned. origGroupName
	 * keeps the original case for display, while the table key is lowercase.
	 */
	static class GroupUsers {
		Vector fullUserDN; //users DN
		Vector shortUserName; //user Id's
		String origGroupName;
		private long cacheTimestamp;

		public GroupUsers(){
			fullUserDN = new Vector();
			shortUserName = new Vector();
			cacheTimestamp = System.currentTimeMillis();
		}
		public boolean hasExpired() {
			// With a cache age of 60, the entry expires once more than 60000 ms have passed since
			// it was built. A non-positive age means it never expires.
			if (sysEnv.vLDAPGroupCacheAgeSec > 0) {
				long elapsed = System.currentTimeMillis() - cacheTimestamp;
				if (elapsed > ( sysEnv.vLDAPGroupCacheAgeSec * 1000)) {
					return true;
				}
			}
			return false;
		}			
	}

	/**
	* Cached user profile data. An entry expires once it is older than
	* vLDAPGroupCacheAgeSec seconds; it never expires if that value is not positive.
	*/
	private static class UserProfileCacheEntry {
		private long cacheTimestamp;
		private AttributeData[] profData;

       /**
        * The array reference is stored as given, so later changes to it show through the cache.
        */
       public UserProfileCacheEntry(AttributeData[] profileData) {
			profData = profileData;
			cacheTimestamp = System.currentTimeMillis();
		}
		public long getCacheTimestamp() {
			return cacheTimestamp;
		}
		public AttributeData[] getProfileData() {
			return profData;
		}
		public boolean hasExpired() {
			// Same age rule as GroupUsers, measured from when the entry was stored.
			if ( sysEnv.vLDAPGroupCacheAgeSec > 0 ) {
				long elapsed = System.currentTimeMillis() - cacheTimestamp;
//				Convert to milliseconds, as the elapsed time is in millisec
				if (elapsed > ( sysEnv.vLDAPGroupCacheAgeSec * 1000)) {
					return true;
				}
			}
			return false;
		}
	}
}
