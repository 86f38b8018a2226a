/*
 * Stand-in for netscape.security.ForbiddenTargetException, thrown by the Netscape browser's
 * PrivilegeManager when a privilege is refused (not served by any registry).
 */
package netscape.security;

public class ForbiddenTargetException extends RuntimeException {
}
