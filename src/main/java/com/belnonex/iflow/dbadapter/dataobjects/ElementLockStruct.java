package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * A lock held on an element; looked up by its process owner and activity owner.
 */
public final class ElementLockStruct implements Serializable
{
	private static final long serialVersionUID = 1L;

	public long elementLockId;
	/** process instance that holds the lock */
	public long processOwner;
	/** activity instance that holds the lock */
	public long activityOwner;

	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.ElementLockStruct {");
		ret.append("elementLockId=").append(elementLockId).append(", ");
		ret.append("processOwner=").append(processOwner).append(", ");
		ret.append("activityOwner=").append(activityOwner);
		ret.append("}");
		return ret.toString();
	}
}
