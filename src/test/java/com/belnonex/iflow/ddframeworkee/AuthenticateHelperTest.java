package com.belnonex.iflow.ddframeworkee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belnonex.iflow.common.exceptions.DdfOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.commonee.SystemEnvironment;
import com.belnonex.iflow.ddframework.AdapterTestEnv;
import com.belnonex.iflow.ddframeworkee.impl.AuthenticateHelper;
import com.belnonex.iflow.diradapteree.impl.LdapBroker;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The login of the EJB edition: the directory service (LdapBroker) and the authentication service
 * (AuthenticateHelper) the server settings name, against the LDAP stand-in with the sample users.
 */
public class AuthenticateHelperTest
{
	@BeforeClass
	public static void directory() throws Exception
	{
		// the server's settings, then the directory's (the same file in a server)
		SystemEnvironment.loadProperties();
		AdapterTestEnv.startDir();
		new com.belnonex.iflow.common.SystemEnvironment(AdapterTestEnv.confDir);
		SystemEnvironment.vDirectoryImplClass = LdapBroker.class.getName();
		SystemEnvironment.vDmsImplClass = "com.belnonex.iflow.dmsadapter.impl.DmsSessionImpl";
		SystemEnvironment.vLDAPInitialContextFactory = "com.sun.jndi.ldap.LdapCtxFactory";
		SystemEnvironment.vLDAPProviderUrl = "ldap://127.0.0.1:" + AdapterTestEnv.ldapPort;
	}

	@AfterClass
	public static void restore() throws Exception
	{
		// the settings the adapters of the other tests share with the server
		new com.belnonex.iflow.common.SystemEnvironment(AdapterTestEnv.confDir);
	}

	@Test
	public void aDirectoryUserLogsInWithHisPasswordOnly() throws Exception
	{
		assertTrue(LookupService.getDirectoryService() instanceof LdapBroker);
		AuthenticateHelper auth = new AuthenticateHelper();
		long clientId = auth.login("bob", "bobpw");
		assertTrue(auth.getDmsSession(clientId) != null);
		auth.logout(clientId);
		String[][] refused = {{"bob", "wrong"}, {"bob", ""}, {"nobody", "bobpw"}};
		for (int i = 0; i < refused.length; i++) {
			try {
				auth.login(refused[i][0], refused[i][1]);
				fail(refused[i][0] + "/" + refused[i][1] + " logged in");
			} catch (DdfOperationFailed e) {
				assertEquals(10110, e.getErrorCode());
			}
		}
		try {
			auth.getDmsSession(clientId);
			fail("the session outlived the logout");
		} catch (DdfOperationFailed e) {
			assertEquals(10101, e.getErrorCode());
		}
	}
}
