package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFSession;

import javax.swing.JTextArea;

/**
 * A multi-line action argument, read like ActionEditorField.
 */
public class ActionEditorTA extends JTextArea {
	private ExpressionSupport support;

	public ActionEditorTA(WFSession wfs, Plan plan, DocRepository docRepos) {
		support = new ExpressionSupport(this, plan);
		setLineWrap(true);
		setWrapStyleWord(true);
	}

	public void setText(String text) {
		super.setText(support == null ? text : support.show(text));
	}

	public String getExpression() {
		return support.getExpression(getText());
	}

	public String getMode() {
		return support.getMode();
	}
}
