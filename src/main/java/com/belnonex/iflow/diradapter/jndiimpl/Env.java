/*
 * Builds the LDAP connection settings as static fields when the class loads, reading the system
 * environment: the server, the search bases, the filter and the manager credentials. Static fields
 * initialise in textual order. Each comma-separated people or group entry becomes its own search
 * base, ending in the DB suffix.
 */
package com.belnonex.iflow.diradapter.jndiimpl;

import com.belnonex.iflow.common.SystemEnvironment;

import java.util.StringTokenizer;

public class Env
{
	public static SystemEnvironment sysEnv;
	public static String INITCTX = "com.sun.jndi.ldap.LdapCtxFactory";
	public static String MY_SERVICE = sysEnv.vLDAPServer;
 	public static String MY_SEARCHBASE = sysEnv.vLDAPDBSuffix;
   	public static String PEOPLE_SEARCHBASE = sysEnv.vLDAPPeople
   			+ "," + sysEnv.vLDAPDBSuffix;
   	public static String GROUP_SEARCHBASE = sysEnv.vLDAPGroups
   			+ "," + sysEnv.vLDAPDBSuffix;
   	/**
   	 * Must stay above MGR_DN, because getSecurityPrincipal reads element 0 of this list during
   	 * class initialisation.
   	 */
   	public static String[] PEOPLE_SEARCHBASE_LIST = genratePeopleSearchBaseList();
   	public static String[] GROUP_SEARCHBASE_LIST = genrateGroupSearchBaseList();
	public static String MY_FILTER = sysEnv.vLDAPFilter;
   	public static String MGR_DN = getSecurityPrincipal();
	public static String MGR_PW = sysEnv.vLDAPAccessUserPassword;
   	public static String UPROF_UID = "uid";

		/**
		 * If the configured access user id already is a DN, it is used as is.
		 * Otherwise the DN is built from the system environment.
		 * @return securityPrincipal string
		 */
	private static String getSecurityPrincipal()
	{
		String securityPrincipal;
		if (sysEnv.vLDAPAccessUserID.indexOf(",") != -1)
			securityPrincipal = sysEnv.vLDAPAccessUserID;
		else if (sysEnv.vTWFDirectoryService==SystemEnvironment.DIRECTORY_AD){
			// user@domain form for directory service type 3
			securityPrincipal = sysEnv.vLDAPAccessUserID+"@"+ (new DomainName()).getDomainString(sysEnv.vLDAPDBSuffix) ;
		}
		else
		{
			// Needs at least one people search base. For example, attribute "uid", id "admin" and
			// first base "ou=People,dc=x" give "uid=admin,ou=People,dc=x".
			securityPrincipal = sysEnv.vLDAPuid + "=" + sysEnv.vLDAPAccessUserID + ","
					+ PEOPLE_SEARCHBASE_LIST[0];
		}
		return securityPrincipal;
	}

	private static String[] genratePeopleSearchBaseList()
		{
		// Stays empty when vLDAPPeople is null.
		String[] people_list = new String[0];
			if (sysEnv.vLDAPPeople!=null)
			{
				StringTokenizer st = new StringTokenizer(sysEnv.vLDAPPeople,",");
				people_list = new String[st.countTokens()];
				int i =0 ;
			   while(st.hasMoreTokens())
			    {
			   	// Tokens are trimmed before the suffix is added. For example, "ou=A, ou=B" with
			   	// suffix "dc=x" yields "ou=A,dc=x" and "ou=B,dc=x".
			   	people_list[i]= st.nextToken().trim() + "," + sysEnv.vLDAPDBSuffix;
			   	i++;
			    }
			}
			return people_list;
		}

	private static String[] genrateGroupSearchBaseList()
	{
		// Same splitting and suffixing as the people list, applied to vLDAPGroups.
		String[] group_list = new String[0];
			if (sysEnv.vLDAPGroups!=null)
			{
				StringTokenizer st = new StringTokenizer(sysEnv.vLDAPGroups,",");
				group_list = new String[st.countTokens()];
				int i =0 ;
			   while(st.hasMoreTokens())
			    {
			   	group_list[i]= st.nextToken().trim() + "," + sysEnv.vLDAPDBSuffix ;
			   	i++;
			    }
			}
				return group_list;
		}

}
