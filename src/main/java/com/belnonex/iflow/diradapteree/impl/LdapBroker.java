package com.belnonex.iflow.diradapteree.impl;

import com.belnonex.iflow.common.exceptions.DirOperationFailed;
import com.belnonex.iflow.diradapter.jndiimpl.DirSessionImpl;

/**
 * The directory service of the EJB edition (DirectoryImplClass): the LDAP directory session of
 * the directory adapter, made in the server's own process with no arguments (LookupService
 * creates it by reflection and shares it).
 */
public class LdapBroker extends DirSessionImpl {

	public LdapBroker() throws DirOperationFailed {
		super(-1, null, -1);
	}
}
