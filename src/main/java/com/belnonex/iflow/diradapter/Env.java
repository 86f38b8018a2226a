package com.belnonex.iflow.diradapter;

/**
 * Environment of the directory adapter. It is the LDAP environment of the jndi implementation, so
 * the manager bind at start-up uses the same principal as the sessions.
 */
public class Env extends com.belnonex.iflow.diradapter.jndiimpl.Env
{
}
