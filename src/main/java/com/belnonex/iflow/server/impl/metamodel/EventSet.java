package com.belnonex.iflow.server.impl.metamodel;

import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationInfo;
import com.belnonex.iflow.server.impl.timerfactoryimpl.TimedEvent;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The result of handling one event: the events it produced for the flow engine, the timers to
 * start, the notifications to send and the ids of the elements it changed.
 */
public class EventSet
{
	private Vector enactmentEvents = new Vector();
	private Vector timerEvents = new Vector();
	private Vector notificationEvents = new Vector();
	/** For each DbObjectTypeEnum, a Vector of the changed ids (Long). */
	private Hashtable modifiedIds = new Hashtable();

	public EventSet()
	{
	}

	public void addEnactmentEvent(TWFEvent evt)
	{
		enactmentEvents.addElement(evt);
	}

	public void addTimerEvent(TimedEvent te)
	{
		timerEvents.addElement(te);
	}

	public void addNotificationEvent(NotificationInfo ni)
	{
		notificationEvents.addElement(ni);
	}

	public void addModifiedIds(DbObjectTypeEnum type, Long id)
	{
		Vector ids = (Vector) modifiedIds.get(type);
		if (ids == null)
		{
			ids = new Vector();
			modifiedIds.put(type, ids);
		}
		if (!ids.contains(id))
			ids.addElement(id);
	}

	public Vector getEnactmentEvents()
	{
		return enactmentEvents;
	}

	public Vector getTimerEvents()
	{
		return timerEvents;
	}

	public Vector getNotificationEvents()
	{
		return notificationEvents;
	}

	public Vector getModifiedIds(DbObjectTypeEnum type)
	{
		Vector ids = (Vector) modifiedIds.get(type);
		return ids == null ? new Vector() : ids;
	}

	/**
	 * Adds everything of the other set to this one.
	 */
	public void merge(EventSet other)
	{
		if (other == null || other == this)
			return;
		enactmentEvents.addAll(other.enactmentEvents);
		timerEvents.addAll(other.timerEvents);
		notificationEvents.addAll(other.notificationEvents);
		java.util.Enumeration e = other.modifiedIds.keys();
		while (e.hasMoreElements())
		{
			DbObjectTypeEnum type = (DbObjectTypeEnum) e.nextElement();
			Vector ids = (Vector) other.modifiedIds.get(type);
			for (int i = 0; i < ids.size(); i++)
				addModifiedIds(type, (Long) ids.elementAt(i));
		}
	}
}
