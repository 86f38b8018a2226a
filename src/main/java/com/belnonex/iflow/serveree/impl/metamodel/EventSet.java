package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationInfo;
import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The result of handling one event: the events it produced for the enactment, the timer
 * instances to start, the notifications, the analytics and sequence events to send and the ids
 * of the elements it changed.
 */
public class EventSet implements Serializable
{
	private Vector enactmentEvents = new Vector();
	private Vector timerEvents = new Vector();
	private Vector notificationEvents = new Vector();
	private Vector vmEvents = new Vector();
	private Vector sqEvents = new Vector();
	/** For each DbObjectTypeEnum value (Long), a Vector of the changed ids (Long). */
	private Hashtable modifiedIds = new Hashtable();

	public EventSet()
	{
	}

	public void addEnactmentEvent(TWFEvent evt)
	{
		enactmentEvents.addElement(evt);
	}

	public void addTimerEvent(TimerInstanceStruct tis)
	{
		timerEvents.addElement(tis);
	}

	public void addNotificationEvent(NotificationInfo ni)
	{
		notificationEvents.addElement(ni);
	}

	public void addVmEvent(VMEvent evt)
	{
		vmEvents.addElement(evt);
	}

	public void addSQEvent(SQNotificationData sq)
	{
		sqEvents.addElement(sq);
	}

	public void addModifiedIds(DbObjectTypeEnum type, Long id)
	{
		Long key = Long.valueOf(type.value());
		Vector ids = (Vector) modifiedIds.get(key);
		if (ids == null)
		{
			ids = new Vector();
			modifiedIds.put(key, ids);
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

	public Vector getVmEvents()
	{
		return vmEvents;
	}

	public Vector getSQEvents()
	{
		return sqEvents;
	}

	public Hashtable getModifiedIds()
	{
		return modifiedIds;
	}
}
