/*
 * Offers one radio button per timer kind and a card layout showing the editor for that kind: day,
 * hour and minute spinners for kinds 0 and 2, a date field for 1, a text field for 3 and 4. The
 * time travels as a String. getTime turns the visible editor into milliseconds or text, and
 * setTime turns such a string back into editor values. The field type decides which editor both
 * methods use, so changing the kind reads the time under the old kind and writes it again under
 * the new one.
 */
package com.belnonex.iflow.gui.timerview;

import com.belnonex.iflow.common.locale.MessageCatalog;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * When a timer fires. Its kinds (the server's TimerTimeSpecEnum): 0 after a duration, 1 at a
 * date, 2 every period, 3 every period of a business-calendar expression, 4 once by a
 * business-calendar expression. Durations and dates are kept as milliseconds (days, hours and
 * minutes, or "yyyy-MM-dd HH:mm", on screen); calendar expressions as text.
 */
public class TimerTypePanel extends JPanel implements ActionListener {
	static final String[] TYPES = {"Relative", "Absolute", "Periodic", "Business Periodic", "Business Calendar"};
	static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";
	/**
	 * Milliseconds per minute, hour and day, used both ways by getTime and setTime.
	 */
	private static final long MINUTE = 60000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

	private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	private JRadioButton[] buttons = new JRadioButton[TYPES.length];
	private CardLayout cards = new CardLayout();
	private JPanel valuePanel = new JPanel(cards);
	/**
	 * Days run from 0 to 9999, hours from 0 to 23 and minutes from 0 to 59, so each spinner holds
	 * one unit of the duration.
	 */
	private JSpinner days = new JSpinner(new SpinnerNumberModel(0, 0, 9999, 1));
	private JSpinner hours = new JSpinner(new SpinnerNumberModel(0, 0, 23, 1));
	private JSpinner minutes = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
	private JTextField dateField = new JTextField(16);
	private JTextField textField = new JTextField(30);
	private int type = 0;

	public TimerTypePanel() {
		super(new BorderLayout(5, 5));
		JPanel kinds = new JPanel(new GridLayout(1, TYPES.length));
		ButtonGroup group = new ButtonGroup();
		for (int i = 0; i < TYPES.length; i++) {
			buttons[i] = new JRadioButton(msgCat.getMsg(TYPES[i]));
			buttons[i].setActionCommand(Integer.toString(i));
			buttons[i].addActionListener(this);
			group.add(buttons[i]);
			kinds.add(buttons[i]);
		}
		JPanel duration = new JPanel(new FlowLayout(FlowLayout.LEFT));
		duration.add(days);
		duration.add(new JLabel(msgCat.getMsg("days")));
		duration.add(hours);
		duration.add(new JLabel(msgCat.getMsg("hours")));
		duration.add(minutes);
		duration.add(new JLabel(msgCat.getMsg("minutes")));
		JPanel date = new JPanel(new FlowLayout(FlowLayout.LEFT));
		date.add(dateField);
		date.add(new JLabel(DATE_FORMAT));
		JPanel text = new JPanel(new FlowLayout(FlowLayout.LEFT));
		text.add(textField);
		valuePanel.add(duration, "duration");
		valuePanel.add(date, "date");
		valuePanel.add(text, "text");
		add(kinds, BorderLayout.NORTH);
		add(valuePanel, BorderLayout.CENTER);
		// Starts as kind 0 with an empty time, which shows a zero duration.
		setType(0, "");
	}

	public void actionPerformed(ActionEvent e) {
		// The time is read before type changes so that it carries over. 90 minutes of Relative
		// gives "5400000", which shows as 0 days, 1 hour and 30 minutes under Periodic and as the
		// raw "5400000" under a business kind.
		String time = getTime();
		type = Integer.parseInt(e.getActionCommand());
		showValue();
		setTime(time);
	}

	private void showValue() {
		buttons[type].setSelected(true);
		// Kinds 0 and 2 share the duration card, kind 1 uses the date card, and every other kind
		// uses the text card.
		cards.show(valuePanel, type == 0 || type == 2 ? "duration" : type == 1 ? "date" : "text");
	}

	public int getType() {
		return type;
	}

	public void setType(int type, String time) {
		// A kind outside 0 to 4 falls back to 0 (Relative).
		this.type = type >= 0 && type < TYPES.length ? type : 0;
		showValue();
		setTime(time);
	}

	/**
	 * Hides only the Periodic and Business Periodic buttons; the current type is not changed, even
	 * if it is 2 or 3.
	 */
	public void setPeriodicVisible(boolean visible) {
		buttons[2].setVisible(visible);
		buttons[3].setVisible(visible);
	}

	/**
	 * The time: milliseconds for durations and dates, text otherwise ("" when a date cannot be read).
	 */
	public String getTime() {
		if (type == 0 || type == 2) {
			// 1 day, 2 hours and 3 minutes gives 86400000 + 7200000 + 180000 = 93780000.
			long ms = ((Number)days.getValue()).longValue() * DAY + ((Number)hours.getValue()).longValue() * HOUR
					+ ((Number)minutes.getValue()).longValue() * MINUTE;
			return Long.toString(ms);
		}
		if (type == 1) {
			try {
				// The date is read in the default time zone; text that cannot be parsed gives "".
				return Long.toString(new SimpleDateFormat(DATE_FORMAT).parse(dateField.getText().trim()).getTime());
			} catch (ParseException e) {
				return "";
			}
		}
		return textField.getText();
	}

	public void setTime(String time) {
		long ms = 0;
		try {
			// A null or empty time gives 0, and text that is not a number gives -1.
			ms = time == null || time.length() == 0 ? 0 : Long.parseLong(time.trim());
		} catch (NumberFormatException e) {
			ms = -1;
		}
		if (type == 0 || type == 2) {
			// Negative values, including the -1 for non-numbers, show as a zero duration.
			ms = Math.max(ms, 0);
			// For 93780000, days are 1, 93780000 % 86400000 / 3600000 gives 2 hours, and 93780000
			// % 3600000 / 60000 gives 3 minutes. Days are capped at 9999, while hours and minutes
			// still show the remainder.
			days.setValue(new Integer((int)Math.min(ms / DAY, 9999)));
			hours.setValue(new Integer((int)(ms % DAY / HOUR)));
			minutes.setValue(new Integer((int)(ms % HOUR / MINUTE)));
		} else if (type == 1) {
			// Zero, negative or unreadable times leave the date field empty.
			dateField.setText(ms > 0 ? new SimpleDateFormat(DATE_FORMAT).format(new Date(ms)) : "");
		} else {
			// The calendar kinds keep the string as given, untrimmed, with null shown as empty.
			textField.setText(time == null ? "" : time);
		}
	}

	/**
	 * Switches the radio buttons and every editor, including those on cards that are not currently
	 * shown.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (int i = 0; i < buttons.length; i++)
			buttons[i].setEnabled(enabled);
		days.setEnabled(enabled);
		hours.setEnabled(enabled);
		minutes.setEnabled(enabled);
		dateField.setEnabled(enabled);
		textField.setEnabled(enabled);
	}
}
