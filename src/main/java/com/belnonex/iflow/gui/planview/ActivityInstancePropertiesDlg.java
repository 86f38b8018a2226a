/*
 * Builds the tabbed property dialog of an activity in a running process. Each tab is given to
 * addTab along with the configured tab list and a factory: create builds the tab's panel and keeps
 * it, and apply writes that same panel back. The process instance is fetched first, since several
 * factories read it. It also decides editability. buildUI runs only after every tab is registered,
 * opening on the requested tab.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.apps.devclient.UIConfigMgr;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.dmsview.TWFRoleScriptSelectionPanel;
import com.belnonex.iflow.gui.timerview.DueDatePanel;
import com.belnonex.iflow.gui.timerview.TimerPanel;
import com.belnonex.iflow.gui.trigger.TriggerTabPanel;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.Component;

import javax.swing.JFrame;

/**
 * Properties of an activity of a running process: the configured activity tabs plus Timer
 * Status. OK applies them while the process instance is edited structurally.
 */
public class ActivityInstancePropertiesDlg extends PropertiesTabDlg {
	protected NodeInstance node;
	protected ProcessInstance pi;

	public ActivityInstancePropertiesDlg(JFrame frame, NodeInstance node, WFApp wfApp) {
		this(frame, node, wfApp, null);
	}

	public ActivityInstancePropertiesDlg(JFrame frame, NodeInstance node, WFApp wfApp, String tabName) {
		this(frame, node, wfApp, tabName, "Activity Instance Properties", UIConfigMgr.getActivityInstancePropertiesTabs());
	}

	/**
	 * node and wfApp are final because the anonymous factories capture them; pi is read from the
	 * field when a factory's create runs.
	 */
	ActivityInstancePropertiesDlg(JFrame frame, final NodeInstance node, final WFApp wfApp, String tabName, String titleKey, String tabList) {
		super(frame, wfApp, titleKey);
		this.node = node;
		try {
			// If the lookup fails, pi stays null: the tabs are still registered and isEditable
			// returns false.
			pi = node.getProcessInstance();
		} catch (ModelException e) {
			Log.println(0, "ActivityInstancePropertiesDlg: " + e);
			WindowUtil.errDlg(ErrorMessage.GET_PROCESS_INSTANCE_FAILED, e);
		}
		addTab(tabList, "General", new TabFactory() {
			// Each factory keeps its panel in p so that apply reaches the panel that create built.
			PropertiesDefaultPanel p;
			Component create() {
				p = new PropertiesDefaultPanel(frame(), pi, node);
				p.setWFElementName(node.getName());
				p.setDesc(node.getDesc());
				return p;
			}
			public void apply() { p.applyChanges(); }
		});
		addTab(tabList, "Assignee", new TabFactory() {
			TWFRoleScriptSelectionPanel p;
			Component create() throws Exception {
				p = new TWFRoleScriptSelectionPanel(frame(), wfApp.getRoleManager(), wfApp.getDocRepository(),
						msgCat.getMsg("Role"), node.getRole(), node.getRoleScript(), pi);
				return p;
			}
			public void apply() { p.applyChanges(node); }
		});
		addTab(tabList, "User-defined Attributes", new TabFactory() {
			TemplateElementViewer p;
			Component create() {
				p = new TemplateElementViewer(pi);
				return p;
			}
			public void apply() { p.applyChanges(); }
		});
		addTab(tabList, "Forms", new TabFactory() {
			FormTab p;
			Component create() {
				p = new FormTab(frame(), wfApp, node);
				return p;
			}
			public void apply() { p.applyChanges(); }
		});
		addTab(tabList, "Script", new TabFactory() {
			ActivityScriptsPanel p;
			Component create() {
				p = new ActivityScriptsPanel(frame(), pi, node, wfApp.getDocRepository());
				return p;
			}
			public void apply() { p.applyChanges(); }
		});
		addTab(tabList, "Due Date", new TabFactory() {
			DueDatePanel p;
			Component create() throws Exception {
				// Unlike the plan dialog, the due-date panel also receives the process instance.
				p = new DueDatePanel(wfApp, node.getPlan(), node, pi);
				return p;
			}
			public void apply() { p.applyChanges(); }
		});
		addTab(tabList, "Timers", new TabFactory() {
			TimerPanel p;
			Component create() {
				p = new TimerPanel();
				p.initialize(wfApp, node);
				return p;
			}
			// The timer tab applies through its cached-changes method, not applyChanges.
			public void apply() { p.applyCachedChanges(); }
		});
		// This tab is the one the plan dialog has no counterpart for.
		addTab(tabList, "Timer Status", new TabFactory() {
			TimerStatusPanel p;
			Component create() {
				p = new TimerStatusPanel(frame(), wfApp, node);
				return p;
			}
			public void apply() { p.applyChanges(); }
		});
		addTab(tabList, "Action Set", new TabFactory() {
			ActivityActionSetPanel p;
			Component create() {
				// The panel is given the node's plan, so if that plan is non-null its edit mode,
				// not the instance's structural edit, decides whether the buttons are enabled.
				p = new ActivityActionSetPanel(frame(), wfApp, node.getPlan(), node);
				return p;
			}
			public void apply() { p.applyChanges(); }
		});
		addTab(tabList, "Triggers", new TabFactory() {
			TriggerTabPanel p;
			Component create() {
				p = new TriggerTabPanel(frame(), wfApp, node.getPlan(), node);
				return p;
			}
			public void apply() { p.applyChanges(); }
		});
		// Comes last, after every addTab call; tabName selects the starting tab.
		buildUI(tabName);
	}

	JFrame frame() {
		// Gives the factories the frame their panels are built with.
		return frame;
	}

	boolean isEditable() {
		// A failed process-instance lookup (pi null) keeps the dialog read-only.
		return pi != null && pi.isInStructuralEditMode();
	}
}
