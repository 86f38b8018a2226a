/*
 * Shows a modal, read-only table of a process instance's history events, one row per event. The
 * rows are read once, in the constructor, as a single batch that getPreviousBatch returns from
 * Long.MAX_VALUE as its starting point, capped at MAX_ROWS. A failure while reading is logged and
 * shown in an error dialog, and the dialog still opens with whatever rows were added. Close only
 * hides it.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.IflowEnumeration;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfcore.ListSpec;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The history of a process: time, event, responsible user, node instance and details of its
 * latest entries (at most MAX_ROWS), newest last.
 */
public class ProcessHistoryDlg extends JDialog implements ActionListener {
	static final int MAX_ROWS = 500;
	/**
	 * These are the history fields requested, in column order. row() reads each one by the same
	 * key, so FIELDS and HEADERS must keep the same length and order.
	 */
	private static final int[] FIELDS = {ListSpec.PROCESSHISTORY_TIMESTAMP, ListSpec.PROCESSHISTORY_EVENTTYPE, ListSpec.PROCESSHISTORY_RESPONSIBLE, ListSpec.PROCESSHISTORY_CONSUMERID, ListSpec.PROCESSHISTORY_EVENTDATA};
	private static final String[] HEADERS = {"Time", "Event", "Responsible", "Node", "Details"};

	public ProcessHistoryDlg(JFrame frame, Plan plan, ProcessInstance pi) {
		super(frame, true);
		MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
		setTitle(msgCat.getMsg("Process History") + ": " + (plan == null ? "" : plan.getName()));
		String[] headers = new String[HEADERS.length];
		for (int i = 0; i < headers.length; i++)
			headers[i] = msgCat.getMsg(HEADERS[i]);
		// No cell can be edited, so the table only displays.
		DefaultTableModel rows = new DefaultTableModel(headers, 0) {
			public boolean isCellEditable(int r, int c) {
				return false;
			}
		};
		try {
			IflowEnumeration history = pi.getHistory(FIELDS);
			// A null enumeration or batch leaves the table empty.
			Hashtable[] batch = history == null ? null : history.getPreviousBatch(Long.MAX_VALUE, MAX_ROWS);
			for (int i = 0; batch != null && i < batch.length; i++)
				rows.addRow(row(batch[i]));
		} catch (Exception e) {
			// Rows added before the failure stay in the table.
			Log.println(0, "ProcessHistoryDlg: " + e);
			WindowUtil.errDlg(ErrorMessage.ERROR_PROCESSING_HISTORY_EVENTS, e);
		}
		getContentPane().add(new JScrollPane(new JTable(rows)), BorderLayout.CENTER);
		JPanel south = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton close = new JButton(msgCat.getMsg("Close"));
		close.addActionListener(this);
		south.add(close);
		getContentPane().add(south, BorderLayout.SOUTH);
		WindowUtil.sizeDialog(this, 700, 400, false);
	}

	/**
	 * Builds a row from an event's Hashtable, which is keyed by Integer field ids. A Long
	 * timestamp becomes a date-time string in the default locale's format, and any missing field
	 * becomes an empty string. For example, a table holding only the event type gives that type in
	 * the second column and empty strings in the other four.
	 */
	static Object[] row(Hashtable h) {
		Object[] row = new Object[FIELDS.length];
		for (int i = 0; i < FIELDS.length; i++) {
			Object v = h.get(new Integer(FIELDS[i]));
			if (FIELDS[i] == ListSpec.PROCESSHISTORY_TIMESTAMP && v instanceof Long)
				v = DateFormat.getDateTimeInstance().format(new Date(((Long)v).longValue()));
			row[i] = v == null ? "" : v;
		}
		return row;
	}

	public void actionPerformed(ActionEvent e) {
		// Hiding the modal dialog returns control to the code that showed it.
		setVisible(false);
	}
}
