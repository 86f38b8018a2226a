package com.belnonex.iflow.diradapter.ntimpl;

import com.belnonex.iflow.common.SystemEnvironment;

/**
 * A cached group name, stamped with the time it was read. It expires after LDAPGroupCacheAgeSec;
 * with no cache age configured it counts as expired at once.
 */
public class GroupNameObject
{
	private String name;
	private long created;

	public GroupNameObject(String name)
	{
		this.name = name;
		created = System.currentTimeMillis();
	}

	public boolean hasExpired()
	{
		if (SystemEnvironment.vLDAPGroupCacheAgeSec <= 0)
			return true;
		return System.currentTimeMillis() - created > SystemEnvironment.vLDAPGroupCacheAgeSec * 1000L;
	}
}
