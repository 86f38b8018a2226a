/*
 * Builds an HTML form from a set of UDAs and collects its title and target path in a modal dialog.
 * Both constructors pass their UDAs to init, which fills a two-column table of UDA name and
 * editable label, and supplies a default title and path for a new form. OK checks the title and
 * path, then renders the laid-out form into formText. Cancel clears it.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Generates an HTML form for the UDAs of a plan or process: one labelled input per UDA (the
 * labels are edited in the table), checked into the document store under the given path. A
 * quick form, the same inputs without layout, is written beside it ("_quick" before ".html").
 * getFormText is null when the dialog was cancelled.
 */
public class FormPropertiesDlg extends JDialog implements ActionListener {
	/**
	 * Added to default and quick form paths, and its length is the lower bound in isValidFormPath.
	 */
	static final String EXTENSION = ".html";

	PropertyDataModel mdm;
	JTable propertyTable;

	private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	private JTextField titleField = new JTextField(30);
	private JTextField pathField = new JTextField(30);
	private JButton btnOk, btnCancel;
	private String formText;

	public FormPropertiesDlg(JFrame frame, Plan plan, WFApp app, int formNumber, String titleKey, String title, String path) {
		super(frame, true);
		init(app, plan.getDataItemRefs(), formNumber, titleKey, title, path);
	}

	public FormPropertiesDlg(JFrame frame, ProcessInstance pi, WFApp app, int formNumber, String titleKey, String title, String path) {
		super(frame, true);
		init(app, pi.getDataItems(), formNumber, titleKey, title, path);
	}

	/**
	 * @param formNumber number of a new form (for its default title), or -1 for an update
	 */
	private void init(WFApp app, DataItemRef[] udas, int formNumber, String titleKey, String title, String path) {
		setTitle(msgCat.getMsg(titleKey));
		// A new form, or any call without a title, gets a default title and path. An update that
		// has a title keeps the given ones. For example, formNumber 3 with no repository gives
		// "Form 3" and a path ending in "Form_3.html", and -1 with an empty title gives "Form 1".
		if (formNumber > 0 || title == null || title.length() == 0) {
			// Prefixes the user name and a space, or nothing when there is no app or repository.
			String user = app == null || app.getDocRepository() == null ? "" : app.getDocRepository().getDMS().getUser() + " ";
			title = user + "Form " + Math.max(formNumber, 1);
			path = formsFolder(app) + DMS._ftpSeparator + title.replace(' ', '_') + EXTENSION;
		}
		titleField.setText(title);
		pathField.setText(path);
		// Column 0 holds the UDA name, which becomes the input name, and column 1 holds the label,
		// which starts as the same name. Null UDAs give an empty table.
		Object[][] rows = new Object[udas == null ? 0 : udas.length][2];
		for (int i = 0; i < rows.length; i++) {
			rows[i][0] = udas[i].getName();
			rows[i][1] = udas[i].getName();
		}
		mdm = new PropertyDataModel(rows);
		propertyTable = new JTable(mdm);
		JTextField editor = new JTextField();
		editor.addFocusListener(new PropertyTableFocusListener(this));
		propertyTable.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(editor));

		JPanel fields = new JPanel(new GridLayout(2, 1));
		fields.add(row("Title", titleField));
		fields.add(row("Path", pathField));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
		btnOk = new JButton(msgCat.getMsg("OK"));
		btnCancel = new JButton(msgCat.getMsg("Cancel"));
		btnOk.addActionListener(this);
		btnCancel.addActionListener(this);
		buttons.add(btnOk);
		buttons.add(btnCancel);
		getContentPane().add(fields, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(propertyTable), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(500, 400);
	}

	private JPanel row(String key, JTextField field) {
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p.add(new JLabel(msgCat.getMsg(key)));
		p.add(field);
		return p;
	}

	/**
	 * The document store's forms folder, or the first root folder.
	 */
	private static String formsFolder(WFApp app) {
		// Any exception, such as from a null app or repository, yields an empty folder, and so do
		// empty roots.
		try {
			String[] roots = app.getDocRepository().getDMS().getRootFolderNames();
			for (int i = 0; i < roots.length; i++)
				if (roots[i].indexOf("FormsRepository") != -1)
					return roots[i];
			return roots.length > 0 ? roots[0] : "";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * A form path is an HTML document no longer than the store allows.
	 */
	public static boolean isValidFormPath(String path, DMS dms) {
		if (path == null)
			return false;
		// The path is trimmed and lower-cased, so ".HTML" passes. Its length must exceed five and
		// fit DMS.MAX_PATH_LENGTH. For example, "a.htm" (5 characters) fails and "ab.htm" passes.
		String p = path.trim().toLowerCase();
		return p.length() > EXTENSION.length() && p.length() <= DMS.MAX_PATH_LENGTH
				&& (p.endsWith(".html") || p.endsWith(".htm"));
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnOk) {
			// Commits a label that is still being edited, so html reads the typed value.
			if (propertyTable.isEditing())
				propertyTable.getCellEditor().stopCellEditing();
			// An empty title or an invalid path shows the error and leaves the dialog open,
			// because setVisible(false) is never reached.
			if (getFormTitle().length() == 0 || !isValidFormPath(getFormPath(), null)) {
				WindowUtil.errDlg(ErrorMessage.SERVER_FILE_ACCESS_NOT_IN_DMSROOT, getFormPath());
				return;
			}
			// Only OK leaves formText non-null. Any other source clears it, and both getters then
			// return null.
			formText = html(true);
		} else {
			formText = null;
		}
		setVisible(false);
	}

	private String html(boolean layout) {
		StringBuffer sb = new StringBuffer();
		String title = DOMUtils.xmlEscape(getFormTitle());
		// The escaped title fills the page title. With layout there is a heading and one table row
		// per UDA. Without it, each UDA gets a "label: input" line ending in a break.
		sb.append("<html><head><title>").append(title).append("</title></head><body>\n");
		if (layout)
			sb.append("<h2>").append(title).append("</h2>\n");
		sb.append("<form method=\"post\">\n");
		if (layout)
			sb.append("<table>\n");
		for (int i = 0; i < mdm.getRowCount(); i++) {
			String name = DOMUtils.xmlEscape(String.valueOf(mdm.getValueAt(i, 0)));
			String label = DOMUtils.xmlEscape(String.valueOf(mdm.getValueAt(i, 1)));
			String input = "<input type=\"text\" name=\"" + name + "\"/>";
			if (layout)
				sb.append("<tr><td>").append(label).append("</td><td>").append(input).append("</td></tr>\n");
			else
				sb.append(label).append(": ").append(input).append("<br/>\n");
		}
		if (layout)
			sb.append("</table>\n");
		sb.append("</form></body></html>\n");
		return sb.toString();
	}

	public String getFormText() {
		return formText;
	}

	public String getFormTitle() {
		return titleField.getText().trim();
	}

	public String getFormPath() {
		return pathField.getText().trim();
	}

	public String getQuickFormPath() {
		String p = getFormPath();
		int dot = p.lastIndexOf('.');
		// Drops the last extension and always adds ".html", so "/f/Form_1.htm" becomes
		// "/f/Form_1_quick.html". With no dot past position 0, the whole path is kept.
		return (dot > 0 ? p.substring(0, dot) : p) + "_quick" + EXTENSION;
	}

	public String getQuickFormText() {
		// Re-rendered from the current table on each call.
		return formText == null ? null : html(false);
	}
}
