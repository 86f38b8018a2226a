/*
 * Holds LDAP connection settings as static strings, built once from SystemEnvironment values when
 * the class initializes, so later changes to those values are not seen here. Each search base
 * joins an entry name and the suffix with a comma.
 */
package com.belnonex.iflow.diradapter.dataobjects;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.SystemEnvironment;

public class Env
{	
	public static DebugLog debugLog = new DebugLog("DirAdapter");
	public static ErrorMessage errorMessage;
	public static SystemEnvironment sysEnv;
	public static String INITCTX="com.sun.jndi.ldap.LdapCtxFactory"; 
	public static String MY_SERVICE=sysEnv.vLDAPServer;
	public static String MY_SEARCHBASE=sysEnv.vLDAPDBSuffix;
	public static String PEOPLE_SEARCHBASE=new StringBuffer().append(sysEnv.vLDAPPeople).append(",").append(sysEnv.vLDAPDBSuffix).toString();
	public static String GROUP_SEARCHBASE=new StringBuffer().append(sysEnv.vLDAPGroups).append(",").append(sysEnv.vLDAPDBSuffix).toString();
	public static String MY_FILTER=sysEnv.vLDAPFilter;
	/**
	 * Relies on PEOPLE_SEARCHBASE being declared above, since statics initialize in textual order;
	 * for example uid, admin, ou=People and dc=ex give uid=admin,ou=People,dc=ex.
	 */
	public static String MGR_DN=new StringBuffer().append(sysEnv.vLDAPuid).append("=").append(sysEnv.vLDAPAccessUserID).append(",").append(PEOPLE_SEARCHBASE).toString();
	public static String MGR_PW=sysEnv.vLDAPAccessUserPassword;
}
