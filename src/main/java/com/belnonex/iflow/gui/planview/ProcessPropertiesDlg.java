/*
 * Builds a modal properties dialog for a running process instance from four tab factories. Each
 * factory creates its panel once, when its tab is added, and keeps it, so that OK can later call
 * that panel's apply method in tab order. Because isEditable returns true, OK always tries to
 * write every tab's changes.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.timerview.TimerPanel;
import com.belnonex.iflow.model.workflow.ProcessInstance;

import java.awt.Component;

import javax.swing.JFrame;

/**
 * Properties of a running process: General, User-defined Attributes (their values), Timers and
 * Timer Status. Each tab decides itself what it may change.
 */
public class ProcessPropertiesDlg extends PropertiesTabDlg {
	public ProcessPropertiesDlg(JFrame frame, final ProcessInstance pi, final WFApp wfApp) {
		super(frame, wfApp, "Process Properties");
		addTab(null, "General", new TabFactory() {
			PropertiesDefaultPanel p;
			// If creation throws, the base class logs and reports it and leaves the tab out, so
			// apply is never called with p null.
			Component create() throws Exception {
				p = new PropertiesDefaultPanel(frame(), pi.getPlan(), pi);
				return p;
			}
			public void apply() { p.applyChanges(); }
		});
		addTab(null, "User-defined Attributes", new TabFactory() {
			TemplateElementViewer p;
			Component create() {
				p = new TemplateElementViewer(pi);
				return p;
			}
			public void apply() { p.applyChanges(); }
		});
		addTab(null, "Timers", new TabFactory() {
			TimerPanel p;
			Component create() {
				p = new TimerPanel();
				p.initialize(wfApp, pi);
				return p;
			}
			public void apply() { p.applyCachedChanges(); }
		});
		addTab(null, "Timer Status", new TabFactory() {
			TimerStatusPanel p;
			Component create() {
				p = new TimerStatusPanel(frame(), wfApp, pi);
				return p;
			}
			public void apply() { p.applyChanges(); }
		});
		// Passing null selects no particular tab, so the first one stays shown.
		buildUI(null);
	}

	/**
	 * The constructor's frame parameter is not final, so the anonymous factories reach the stored
	 * frame through this method.
	 */
	JFrame frame() {
		return frame;
	}

	boolean isEditable() {
		return true;
	}
}
