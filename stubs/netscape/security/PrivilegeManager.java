/*
 * Stand-in for netscape.security.PrivilegeManager, the privilege API of the Netscape browser's
 * Java VM (not served by any registry). Outside that browser there is no privilege to ask for:
 * the code runs with the permissions of the JVM it is in, so enablePrivilege grants nothing
 * extra and refuses nothing.
 */
package netscape.security;

public final class PrivilegeManager {
	private PrivilegeManager() {
	}

	public static void enablePrivilege(String target) {
	}
}
