/*
 * Shows a node's prologue and epilogue scripts as text areas, each built only if the node supports
 * that script. Both public constructors reduce their context to one editable flag and hand it to
 * the private constructor. That flag sets whether the areas accept typing, and applyChanges writes
 * back only when it is true.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Script tab of a node: the script it runs when it starts (prologue) and when it completes
 * (epilogue). Only the scripts the node supports are shown; changes are written only while the
 * plan (or the process instance, structurally) is edited.
 */
public class ActivityScriptsPanel extends BasePropertyTabPane {
	private Node node;
	private boolean editable;
	private JTextArea prologue;
	private JTextArea epilogue;

	public ActivityScriptsPanel(JFrame frame, Plan plan, Node node, DocRepository docRepos) {
		// A null plan, or a plan not in edit mode, gives read-only areas.
		this(node, plan != null && plan.isInEditMode());
	}

	public ActivityScriptsPanel(JFrame frame, ProcessInstance pi, NodeInstance node, DocRepository docRepos) {
		// For an instance, structural edit mode of the process instance decides editability.
		this(node, pi != null && pi.isInStructuralEditMode());
	}

	private ActivityScriptsPanel(Node node, boolean editable) {
		super();
		this.node = node;
		this.editable = editable;
		MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
		// One column with as many rows as areas, so one or both script areas stack and share the
		// height.
		setLayout(new GridLayout(0, 1, 5, 5));
		setHelpFileName("DefineScripts.html");
		// If reading the prologue script throws, the epilogue area is not built either.
		try {
			if (node.supportPrologueScript())
				prologue = area(msgCat.getMsg("Prologue Script"), node.getPrologueScript());
			if (node.supportEpilogueScript())
				epilogue = area(msgCat.getMsg("Epilogue Script"), node.getEpilogueScript());
		} catch (ModelInternalException e) {
			Log.println(0, "ActivityScriptsPanel: " + e);
			WindowUtil.errDlg(ErrorMessage.ERROR_SETTING_NAME_OR_DESCRIPTION, e);
		}
	}

	private JTextArea area(String title, String text) {
		// A null script shows as empty text; areas are added in call order, prologue above
		// epilogue.
		JTextArea a = new JTextArea(text == null ? "" : text);
		a.setEditable(editable);
		JScrollPane sp = new JScrollPane(a);
		sp.setBorder(BorderFactory.createTitledBorder(title));
		add(sp);
		return a;
	}

	public void applyChanges() {
		// Read-only panels write nothing, even if called.
		if (!editable)
			return;
		try {
			// An area that was never built (unsupported script) is skipped; an emptied area writes
			// an empty string, not null.
			if (prologue != null)
				node.setPrologueScript(prologue.getText());
			if (epilogue != null)
				node.setEpilogueScript(epilogue.getText());
		} catch (ModelInternalException e) {
			Log.println(0, "ActivityScriptsPanel.applyChanges: " + e);
			WindowUtil.errDlg(ErrorMessage.ERROR_SETTING_NAME_OR_DESCRIPTION, e);
		}
	}
}
