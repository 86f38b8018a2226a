package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.dmsview.TWFRoleScriptSelectionPanel;
import com.belnonex.iflow.gui.timerview.TimerPanel;
import com.belnonex.iflow.model.workflow.Plan;

import java.awt.Component;

import javax.swing.JFrame;

/**
 * Properties of a process definition: General, User-defined Attributes, Timers and the
 * process owner role. OK applies them while the plan is edited.
 */
public class TemplatePropertiesDlg extends PropertiesTabDlg {
	private Plan plan;

	public TemplatePropertiesDlg(JFrame frame, final Plan plan, final WFApp wfApp) {
		super(frame, wfApp, "Process Definition Properties");
		this.plan = plan;
		addTab(null, "General", new TabFactory() {
			PropertiesDefaultPanel p;
			Component create() {
				p = new PropertiesDefaultPanel(frame(), plan);
				p.setWFElementName(plan.getName());
				p.setDesc(plan.getDesc());
				return p;
			}
			public void apply() { p.applyChanges(); }
		});
		addTab(null, "User-defined Attributes", new TabFactory() {
			TemplateElementViewer p;
			Component create() throws Exception {
				p = new TemplateElementViewer(plan, wfApp.getWFSession());
				return p;
			}
			public void apply() { p.applyChanges(); }
		});
		addTab(null, "Timers", new TabFactory() {
			TimerPanel p;
			Component create() {
				p = new TimerPanel();
				p.initialize(wfApp, plan);
				return p;
			}
			public void apply() { p.applyCachedChanges(); }
		});
		addTab(null, "Owner", new TabFactory() {
			TWFRoleScriptSelectionPanel p;
			Component create() throws Exception {
				p = new TWFRoleScriptSelectionPanel(frame(), wfApp.getRoleManager(), wfApp.getDocRepository(),
						msgCat.getMsg("Owner"), plan.getProcOwnerRole(), plan.getProcOwnerRoleScript(), plan);
				return p;
			}
			public void apply() { p.applyChanges(); }
		});
		buildUI(null);
	}

	JFrame frame() {
		return frame;
	}

	boolean isEditable() {
		return plan.isInEditMode();
	}
}
