package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Common frame of the node and process property dialogs: a set of tabs, each with the change it
 * applies, and OK (apply every tab, when the model can be edited) and Cancel.
 */
abstract class PropertiesTabDlg extends JDialog implements ActionListener {
	/** applies one tab's changes */
	interface Apply {
		void apply() throws Exception;
	}

	protected MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	protected JFrame frame;
	protected WFApp wfApp;
	protected JTabbedPane tabs = new JTabbedPane();
	private Vector appliers = new Vector();
	private JButton btnOk, btnCancel;

	PropertiesTabDlg(JFrame frame, WFApp wfApp, String titleKey) {
		super(frame, msg(titleKey), true);
		this.frame = frame;
		this.wfApp = wfApp;
	}

	private static String msg(String key) {
		return new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings").getMsg(key);
	}

	/**
	 * Whether OK writes the changes (the plan or the process instance is being edited).
	 */
	abstract boolean isEditable();

	/**
	 * Adds a tab titled by the key when the comma list of tab names (null: all) names it. A tab
	 * that cannot be built is reported and left out.
	 */
	void addTab(String tabs, String key, TabFactory factory) {
		if (tabs != null && tabs.indexOf(key) == -1)
			return;
		try {
			Component c = factory.create();
			this.tabs.addTab(msgCat.getMsg(key), c);
			appliers.addElement(factory);
		} catch (Exception e) {
			Log.println(0, getClass().getName() + ".addTab " + key + ": " + e);
			WindowUtil.errDlg(ErrorMessage.INVOKE_DLG_FAILED, e);
		}
	}

	/** builds a tab and then applies it */
	abstract static class TabFactory implements Apply {
		abstract Component create() throws Exception;
	}

	/**
	 * Adds the buttons, sizes the dialog and selects the tab with the title (or the first).
	 */
	void buildUI(String selectTab) {
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tabs, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
		btnOk = button(buttons, "OK");
		btnCancel = button(buttons, "Cancel");
		getContentPane().add(buttons, BorderLayout.SOUTH);
		if (selectTab != null) {
			int i = tabs.indexOfTab(selectTab);
			if (i < 0)
				i = tabs.indexOfTab(msgCat.getMsg(selectTab));
			if (i >= 0)
				tabs.setSelectedIndex(i);
		}
		WindowUtil.sizeDialog(this, 650, 450, true);
	}

	void selectTab(int index) {
		if (index >= 0 && index < tabs.getTabCount())
			tabs.setSelectedIndex(index);
	}

	private JButton button(JPanel p, String key) {
		JButton b = new JButton(msgCat.getMsg(key));
		b.addActionListener(this);
		p.add(b);
		return b;
	}

	/**
	 * Applies every tab in order; the first failure is reported and stops the rest.
	 */
	void applyChanges() throws Exception {
		for (int i = 0; i < appliers.size(); i++)
			((Apply)appliers.elementAt(i)).apply();
	}

	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (src == btnOk) {
			if (isEditable()) {
				try {
					applyChanges();
				} catch (Exception ex) {
					Log.println(0, getClass().getName() + ".applyChanges: " + ex);
					WindowUtil.errDlg(getTitle(), ex);
					return;
				}
			}
			setVisible(false);
		} else if (src == btnCancel) {
			setVisible(false);
		}
	}
}
