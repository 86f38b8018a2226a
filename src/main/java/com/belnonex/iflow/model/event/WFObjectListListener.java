package com.belnonex.iflow.model.event;

import java.util.EventListener;

/**
 * Told by an object list opened with notification when a plan, process instance or work item
 * enters, changes in or leaves the list.
 */
public interface WFObjectListListener extends EventListener {
	public void objectAdded(Object object);

	public void objectModified(Object object);

	public void objectRemoved(Object object);
}
