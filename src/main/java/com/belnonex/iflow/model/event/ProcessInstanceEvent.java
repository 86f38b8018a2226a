package com.belnonex.iflow.model.event;

import com.belnonex.iflow.model.util.Log;

import java.awt.AWTEvent;

/**
 * Event at the ProcessInstance level. This is published
 * by an object of the model to the components registered by means 
 * of a listener 
 * (see <code>ProcessInstanceListener</code>)
 * NOTE: This is not an event in XPDL format.
 * 
 */
public class ProcessInstanceEvent extends AWTEvent {
    //Supported event types.
    public static final int NODE_INSTANCE = 0;
    /**
     * Type codes (0 to 2) are a separate numbering from the action codes below. Don't mix the two
     * when comparing.
     */
    public static final int ARROW_INSTANCE = 1;
    public static final int PROCESS_INSTANCE = 2;
    //supported actions.
    public static final int NODE_INSTANCE_ADDED = 2001;
    /**
     * Action codes are not contiguous; 2004, 2005, 2007 and 2008, for example, are not defined.
     * Match exact values rather than testing a min/max range.
     */
    public static final int NODE_INSTANCE_CHANGED = 2002;
    public static final int NODE_INSTANCE_DELETED = 2003;
    public static final int NODE_INSTANCE_MOVED = 2006;
    public static final int NODE_INSTANCE_STATE_CHANGED = 2009;
    public static final int ARROW_INSTANCE_ADDED = 2012;
    public static final int ARROW_INSTANCE_CHANGED = 2013;
    public static final int ARROW_INSTANCE_DELETED = 2014;
    public static final int PROCESS_INSTANCE_CHANGED = 2017;
    public static final int PROCESS_INSTANCE_STATE_CHANGED = 2019;
    public static final int PROCESS_INSTANCE_ATTACHMENT_ADDED = 2020;
    public static final int PROCESS_INSTANCE_ATTACHMENT_REMOVED = 2021;
    public static final int PROCESS_INSTANCE_ATTACHMENT_LIST_CHANGED = 2022;
    public static final int PROCESS_INSTANCE_LOCKED = 2023;
    public static final int PROCESS_INSTANCE_UNLOCKED = 2024;

    private int _action;
	/**
	 * Stays 0 unless the three-argument constructor sets it. 0 equals NODE_INSTANCE, so an event
	 * with no type set looks like a node event.
	 */
	private int _type;
	/**
	 * Kept apart from AWTEvent's own source field. AWTEvent.setSource changes that field only, so
	 * getSource here still returns the constructor's source.
	 */
	private Object _source;
	
	/**
	 * Creates a process instance event with the given action
	 * 
	 * @param source the source of the event
	 * @param eventId the action of the event
	 */
	public ProcessInstanceEvent(Object source, int eventId) {
		// The action also becomes the AWTEvent id, so getID() and getAction() return the same
		// value.
		super(source, eventId);
		Log.println(2, "ProcessInstanceEvent: ProcessInstanceEvent(source, action)");
		_action = eventId;
		_source = source;
	}

	/**
	 * The argument order differs from the other constructor: action comes first and source second.
	 */
	public ProcessInstanceEvent(int action, Object source, int type) {
		super(source, action);
		Log.println(2, "ProcessInstanceEvent: ProcessInstanceEvent(action, source, type)");
		_action = action;
		_source = source;
		_type = type;
	}	

   /** Returns the action of this event
     * 
     * @return the event action
     */
    public int getAction() {
		// Every getter writes a log line, so reading events in a loop logs once per access.
		Log.println(2, "ProcessInstanceEvent: getAction()");
    	return _action;
    }
    
	/**
	 * Returns a reference to the source model object.
	 * 
	 * @return the source model object
	 */
	public Object getSource()
	{
		Log.println(2, "ProcessInstanceEvent: getSource()");
		return _source;
	}

	public int getType() {
		Log.println(2, "ProcessInstanceEvent: getType()");
		return _type;
	}

}
