/*
 * Builds the tabbed property dialog of an activity in a plan from per-tab factories, in the same
 * way as the instance dialog but without Timer Status. The plan is taken from the node once and
 * shared by every factory. It also decides whether OK may write changes, through its edit mode.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.apps.devclient.UIConfigMgr;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.dmsview.TWFRoleScriptSelectionPanel;
import com.belnonex.iflow.gui.timerview.DueDatePanel;
import com.belnonex.iflow.gui.timerview.TimerPanel;
import com.belnonex.iflow.gui.trigger.TriggerTabPanel;
import com.belnonex.iflow.model.workflow.ActivityNode;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;

import java.awt.Component;

import javax.swing.JFrame;

/**
 * Properties of an activity of a plan. The tabs shown are the ones the client configuration
 * names (UIConfigMgr): General, Assignee, User-defined Attributes, Script, Forms, Due Date,
 * Timers, Action Set and Triggers. OK applies them while the plan is edited.
 */
public class ActivityPropertiesDlg extends PropertiesTabDlg {
	protected Node node;
	protected Plan plan;

	public ActivityPropertiesDlg(JFrame frame, Node node, WFApp wfApp) {
		this(frame, node, wfApp, null);
	}

	/**
	 * @param tabName the (translated) title of the tab to open on, or null for the first
	 */
	public ActivityPropertiesDlg(JFrame frame, Node node, WFApp wfApp, String tabName) {
		this(frame, node, wfApp, tabName, "Activity Properties", UIConfigMgr.getActivityNodePropertiesTabs());
	}

	/**
	 * The plan is read before any tab is registered because the factories and isEditable use this
	 * field.
	 */
	ActivityPropertiesDlg(JFrame frame, final Node node, final WFApp wfApp, String tabName, String titleKey, String tabList) {
		super(frame, wfApp, titleKey);
		this.node = node;
		this.plan = node.getPlan();
		addTab(tabList, "General", new TabFactory() {
			PropertiesDefaultPanel p;
			Component create() {
				// An ActivityNode gets the more specific panel constructor; any other node uses
				// the general one.
				if (node instanceof ActivityNode)
					p = new PropertiesDefaultPanel(frame(), plan, (ActivityNode)node);
				else
					p = new PropertiesDefaultPanel(frame(), plan, node);
				p.setWFElementName(node.getName());
				p.setDesc(node.getDesc());
				return p;
			}
			public void apply() { p.applyChanges(); }
		});
		addTab(tabList, "Assignee", new TabFactory() {
			TWFRoleScriptSelectionPanel p;
			// The plan, not a process instance, is the context for the role script.
			Component create() throws Exception {
				p = new TWFRoleScriptSelectionPanel(frame(), wfApp.getRoleManager(), wfApp.getDocRepository(),
						msgCat.getMsg("Role"), node.getRole(), node.getRoleScript(), plan);
				return p;
			}
			public void apply() { p.applyChanges(node); }
		});
		addTab(tabList, "User-defined Attributes", new TabFactory() {
			TemplateElementViewer p;
			Component create() throws Exception {
				// The attribute viewer here takes the plan and the session, where the instance
				// dialog passes only the process instance.
				p = new TemplateElementViewer(plan, wfApp.getWFSession());
				return p;
			}
			public void apply() { p.applyChanges(); }
		});
		addTab(tabList, "Script", new TabFactory() {
			ActivityScriptsPanel p;
			Component create() {
				p = new ActivityScriptsPanel(frame(), plan, node, wfApp.getDocRepository());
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
		addTab(tabList, "Due Date", new TabFactory() {
			DueDatePanel p;
			Component create() throws Exception {
				p = new DueDatePanel(wfApp, plan, node);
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
		addTab(tabList, "Action Set", new TabFactory() {
			ActivityActionSetPanel p;
			Component create() {
				p = new ActivityActionSetPanel(frame(), wfApp, plan, node);
				return p;
			}
			public void apply() { p.applyChanges(); }
		});
		addTab(tabList, "Triggers", new TabFactory() {
			TriggerTabPanel p;
			Component create() {
				p = new TriggerTabPanel(frame(), wfApp, plan, node);
				return p;
			}
			public void apply() { p.applyChanges(); }
		});
		buildUI(tabName);
	}

	JFrame frame() {
		return frame;
	}

	boolean isEditable() {
		// A node without a plan makes the dialog read-only.
		return plan != null && plan.isInEditMode();
	}
}
