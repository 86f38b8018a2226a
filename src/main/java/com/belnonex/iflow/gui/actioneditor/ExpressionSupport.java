package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.UdaNameSanitizer;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.ExprBuilderConstants;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Plan;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.text.JTextComponent;

/**
 * The two ways an action argument field is read: as a constant (mode "C", its text becomes a
 * JavaScript string literal) or as an expression (mode "E", its text is the script itself).
 * A popup menu switches the mode and inserts the plan's UDAs.
 */
class ExpressionSupport {
	static final String CONSTANT = "C";
	static final String EXPRESSION = "E";

	private JTextComponent field;
	private String mode = CONSTANT;
	private JRadioButtonMenuItem constantItem;
	private JRadioButtonMenuItem expressionItem;

	ExpressionSupport(JTextComponent field, Plan plan) {
		this.field = field;
		MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
		final JPopupMenu popup = new JPopupMenu();
		ButtonGroup group = new ButtonGroup();
		constantItem = new JRadioButtonMenuItem(msgCat.getMsg("Constant"), true);
		expressionItem = new JRadioButtonMenuItem(msgCat.getMsg("Expression"));
		group.add(constantItem);
		group.add(expressionItem);
		constantItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { mode = CONSTANT; }
		});
		expressionItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { mode = EXPRESSION; }
		});
		popup.add(constantItem);
		popup.add(expressionItem);
		DataItemRef[] udas = plan == null ? null : plan.getDataItemRefs();
		if (udas != null && udas.length > 0) {
			JMenu udaMenu = new JMenu(msgCat.getMsg("User-defined Attributes"));
			for (int i = 0; i < udas.length; i++) {
				final String ref = ExprBuilderConstants.UDA_PREFIX + UdaNameSanitizer.getSanitizedString(udas[i].getName());
				JMenuItem item = new JMenuItem(udas[i].getName());
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) { insertUda(ref); }
				});
				udaMenu.add(item);
			}
			popup.add(udaMenu);
		}
		field.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) { show(e); }
			public void mouseReleased(MouseEvent e) { show(e); }
			private void show(MouseEvent e) {
				if (e.isPopupTrigger() && ExpressionSupport.this.field.isEnabled())
					popup.show(e.getComponent(), e.getX(), e.getY());
			}
		});
	}

	/**
	 * A UDA makes the field an expression.
	 */
	void insertUda(String ref) {
		setMode(EXPRESSION);
		field.replaceSelection(ref);
	}

	String getMode() {
		return mode;
	}

	void setMode(String mode) {
		this.mode = mode;
		(CONSTANT.equals(mode) ? constantItem : expressionItem).setSelected(true);
	}

	/**
	 * The argument as script: a constant as a string literal, an expression as typed.
	 */
	String getExpression(String text) {
		return CONSTANT.equals(mode) ? JSConversions.quote4JS(text) : text;
	}

	/**
	 * Reads a stored argument back: a single string literal is a constant shown unquoted, any
	 * other script an expression shown as it is.
	 */
	String show(String script) {
		if (script == null)
			return null;
		String s = script.trim();
		if (s.length() >= 2 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"' && isSingleLiteral(s)) {
			setMode(CONSTANT);
			return JSConversions.unquote4JS(s);
		}
		setMode(s.length() == 0 ? CONSTANT : EXPRESSION);
		return script;
	}

	private static boolean isSingleLiteral(String s) {
		for (int i = 1; i < s.length() - 1; i++) {
			char c = s.charAt(i);
			if (c == '\\')
				i++;
			else if (c == '"')
				return false;
		}
		return true;
	}
}
