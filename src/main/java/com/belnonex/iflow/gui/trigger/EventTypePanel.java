package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.model.workflow.TriggerDef;

import java.util.Vector;

import javax.swing.JPanel;

/**
 * The settings of one kind of event a trigger can listen to. It tells its listeners when they
 * change; its browser says what the event offers to map onto UDAs.
 */
public abstract class EventTypePanel extends JPanel {
	protected TriggerTabPanel parentPanel;
	private String displayName;
	private Vector listeners = new Vector();

	public EventTypePanel(TriggerTabPanel parentPanel, String name) {
		this.parentPanel = parentPanel;
		setName(name);
		displayName = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String name) {
		displayName = name;
	}

	public void addEventTypeChangeListener(EventTypeChangeListener l) {
		if (!listeners.contains(l))
			listeners.addElement(l);
	}

	public void fireEventChange(String changedPropertyName) {
		fireEventChange(new EventTypeChangeEvent(this, getDisplayName(), changedPropertyName));
	}

	public void fireEventChange(EventTypeChangeEvent evt) {
		Object[] l = listeners.toArray();
		for (int i = 0; i < l.length; i++)
			((EventTypeChangeListener)l[i]).eventTypeChanged(evt);
	}

	public abstract EventBrowser getBrowser();
	public abstract void setTrigger(TriggerDef viewTrg);
	public abstract void applyChanges();
	public abstract boolean validateChanges();
	public abstract void clear();
	public abstract void close();
	public abstract void setEditable(boolean canEdit);
}
