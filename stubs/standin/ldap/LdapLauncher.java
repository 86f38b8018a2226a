/*
 * Stand-in for the site's LDAP directory server: starts the UnboundID in-memory directory server
 * (com.unboundid:unboundid-ldapsdk) on loopback and loads it from an LDIF of sample users, groups
 * and passwords. It runs without a schema, so the profile attributes the directory adapter reads
 * (email, iflownotification, dmsdir) need no schema extension.
 *
 * Usage: java standin.ldap.LdapLauncher <ldif file> [port (default 10389)] [base DN (default dc=example,dc=com)]
 */
package standin.ldap;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;

public class LdapLauncher {

	public static InMemoryDirectoryServer start(String ldifFile, int port, String baseDN) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(baseDN);
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("default",
				InetAddress.getLoopbackAddress(), port, null));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.importFromLDIF(true, ldifFile);
		server.startListening();
		return server;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.out.println("Usage: LdapLauncher <ldif file> [port] [base DN]");
			System.exit(1);
		}
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 10389;
		String baseDN = args.length > 2 ? args[2] : "dc=example,dc=com";
		InMemoryDirectoryServer server = start(args[0], port, baseDN);
		System.out.println("LDAP stand-in listening on ldap://127.0.0.1:" + server.getListenPort()
				+ "/ with " + server.countEntries() + " entries under " + baseDN);
	}
}
