package com.belnonex.iflow.model.event;

import com.belnonex.iflow.model.util.Log;

import java.awt.AWTEvent;

/**
 * Event at the Plan level, published to the PlanListeners of a plan. The action tells what
 * happened (for example 2001 node added, 2003 node deleted, 2007 arrow added, 2013 plan changed)
 * and the type what kind of object the source is (0 plan, 1 node, 2 arrow).
 */
public class PlanEvent extends AWTEvent {
	private int _action;
	private int _type;
	/**
	 * Kept apart from AWTEvent's own source field, as in ProcessInstanceEvent.
	 */
	private Object _source;

	public PlanEvent(int action, Object source, int type) {
		// The action also becomes the AWTEvent id.
		super(source, action);
		Log.println(2, "PlanEvent: PlanEvent(action, source, type)");
		_action = action;
		_source = source;
		_type = type;
	}

	public int getAction() {
		Log.println(2, "PlanEvent: getAction()");
		return _action;
	}

	public Object getSource() {
		Log.println(2, "PlanEvent: getSource()");
		return _source;
	}

	public int getType() {
		Log.println(2, "PlanEvent: getType()");
		return _type;
	}
}
