package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.Color;

import javax.swing.BorderFactory;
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
		// the editors place it by its location only (no layout): it brings its own size and frame
		setSize(380, 230);
		setBorder(BorderFactory.createLineBorder(Color.gray));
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
