package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.model.workflow.TriggerDef;

import javax.swing.JPanel;

/**
 * A tab of the trigger editor: it shows one part of the viewed trigger and writes it back.
 */
public abstract class BaseTriggerPropTab extends JPanel {
	public abstract void setTrigger(TriggerDef viewTrg);
	public abstract void applyChanges();
	public abstract boolean validateChanges();
	public abstract void clear();
	public abstract void close();
	public abstract void setEditable(boolean canEdit);
	public abstract String getTabTitle();
}
