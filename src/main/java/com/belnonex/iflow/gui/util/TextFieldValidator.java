package com.belnonex.iflow.gui.util;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Refuses edits of a text field that break its kind: INTEGER (digits, value within the limits),
 * FLOAT (a decimal number within the limits) or TEXT (length within the limits).
 */
public class TextFieldValidator extends DocumentFilter {
	public static final int INTEGER = 1;
	public static final int FLOAT = 2;
	public static final int TEXT = 3;

	private int kind;
	private double min = Double.NEGATIVE_INFINITY;
	private double max = Double.POSITIVE_INFINITY;

	public TextFieldValidator(JTextField field, int kind) {
		this.kind = kind;
		((AbstractDocument)field.getDocument()).setDocumentFilter(this);
	}

	/**
	 * Value limits for numbers, length limits for text.
	 */
	public void setLimits(int min, int max) {
		this.min = min;
		this.max = max;
	}

	boolean isValid(String text) {
		if (kind == TEXT)
			return text.length() <= max;
		if (text.length() == 0 || text.equals("-"))
			return true;
		try {
			double v = kind == INTEGER ? Long.parseLong(text) : Double.parseDouble(text);
			return v <= max && v >= Math.min(min, 0);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public void insertString(FilterBypass fb, int offset, String s, AttributeSet a) throws BadLocationException {
		replace(fb, offset, 0, s, a);
	}

	public void replace(FilterBypass fb, int offset, int length, String s, AttributeSet a) throws BadLocationException {
		String old = fb.getDocument().getText(0, fb.getDocument().getLength());
		String text = old.substring(0, offset) + (s == null ? "" : s) + old.substring(offset + length);
		if (isValid(text))
			fb.replace(offset, length, s, a);
		else
			Toolkit.getDefaultToolkit().beep();
	}

	public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
		replace(fb, offset, length, "", null);
	}
}
