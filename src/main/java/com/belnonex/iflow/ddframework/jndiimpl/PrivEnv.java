/*
 * Builds the LDAP connection settings once, in a static initializer, from the values in
 * Env.sysEnv. Env.sysEnv must therefore be populated before this class is first used, and later
 * changes to it are not seen here. The people search bases are made by splitting the configured
 * people entry on commas and appending the directory suffix to each part.
 */
package com.belnonex.iflow.ddframework.jndiimpl;

import com.belnonex.iflow.ddframework.Env;

import java.util.StringTokenizer;

/**
 * This class contains the private variables for the directory environment.
 */
public class PrivEnv {

    public static String INITCTX;
    public static String MY_SEARCHBASE;
    public static String PEOPLE_SEARCHBASE;
    public static String GROUP_SEARCHBASE;
    public static String[] PEOPLE_SEARCHBASE_LIST;
    public static String MY_SERVICE;

    static {
        INITCTX = "com.sun.jndi.ldap.LdapCtxFactory";
        MY_SEARCHBASE = Env.sysEnv.vLDAPDBSuffix;
        // Uses the whole people value, commas included, as a single base, unlike the per-token
        // list built below.
        PEOPLE_SEARCHBASE = Env.sysEnv.vLDAPPeople + "," + Env.sysEnv.vLDAPDBSuffix;
        GROUP_SEARCHBASE = Env.sysEnv.vLDAPGroups + "," + Env.sysEnv.vLDAPDBSuffix;
        PEOPLE_SEARCHBASE_LIST = genratePeopleSearchBaseList();
        MY_SERVICE = Env.sysEnv.vLDAPServer;
    }

    /**
     * Example: people "ou=a, ou=b" with suffix "dc=x" yields ["ou=a,dc=x", "ou=b,dc=x"], since
     * each token is trimmed. A null people value returns an empty array.
     */
    public static String[] genratePeopleSearchBaseList() {
        String[] searchBaseList = new String[0];

        if (Env.sysEnv.vLDAPPeople != null) {
            StringTokenizer st = new StringTokenizer(Env.sysEnv.vLDAPPeople, ",");
            searchBaseList = new String[st.countTokens()];
            for (int i = 0; st.hasMoreTokens(); i++) {
                searchBaseList[i] = st.nextToken().trim() + "," + Env.sysEnv.vLDAPDBSuffix;
                // Prints each generated base to standard output.
                System.out.println(" token found " + searchBaseList[i]);
            }
        }
        return searchBaseList;
    }
}// com/belnonex/iflow/ddframework/jndiimpl/PrivEnv.java
