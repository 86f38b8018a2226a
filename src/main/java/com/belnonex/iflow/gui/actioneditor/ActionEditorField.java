package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFSession;

import javax.swing.JTextField;

/**
 * A one-line action argument: a constant or an expression (see getMode), with a popup menu to
 * switch between them and to insert the plan's UDAs. setText takes a stored argument and shows
 * a constant without its quotes; getExpression gives the argument back as script.
 */
public class ActionEditorField extends JTextField {
	private ExpressionSupport support;

	public ActionEditorField(WFSession wfs, Plan plan, DocRepository docRepos) {
		support = new ExpressionSupport(this, plan);
	}

	public void setText(String text) {
		super.setText(support == null ? text : support.show(text));
	}

	public String getExpression() {
		return support.getExpression(getText());
	}

	/**
	 * "C" for a constant, "E" for an expression.
	 */
	public String getMode() {
		return support.getMode();
	}
}
