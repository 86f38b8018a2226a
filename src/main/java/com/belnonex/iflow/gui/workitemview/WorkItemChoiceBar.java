package com.belnonex.iflow.gui.workitemview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.AvailabilityListener;
import com.belnonex.iflow.gui.util.AvailabilityNotifier;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.WorkItem;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The choice bar of the work item shown ("DocviewResp"): one button per choice, plus Accept and
 * Decline when the server asks for them. A choice completes the work item. With time tracking
 * on, promptToSaveTime shows how long the work item has been open before it is left.
 */
public class WorkItemChoiceBar extends JApplet implements ActionListener {
	private static AvailabilityNotifier notifier = new AvailabilityNotifier();

	// what the host last said about accepting and declining (setAcceptDecline)
	private static boolean acceptRequired;
	private static boolean declineRequired;
	private static boolean timeTracking;
	private static boolean assignee;

	private MessageCatalog msgCat;
	private WFApp app;
	private WorkItem workItem;
	private JPanel choicePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private JButton btnAccept, btnDecline;
	private JLabel title = new JLabel(" ");
	private long shownAt;

	public void init() {
		msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
		btnAccept = new JButton(msgCat.getMsg("Accept"));
		btnDecline = new JButton(msgCat.getMsg("Decline"));
		btnAccept.addActionListener(this);
		btnDecline.addActionListener(this);
		JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		bar.add(title);
		bar.add(choicePanel);
		bar.add(btnAccept);
		bar.add(btnDecline);
		getContentPane().add(bar);
		AppletList.addApplet("DocviewResp", this);
		showAcceptDecline();
	}

	public void start() {
		notifier.notifyAvailability(this);
	}

	public void stop() {
		notifier.notifyUnavailability(this);
	}

	public static void addListener(AvailabilityListener l) {
		notifier.addAvailabilityListener(l);
	}

	public static void removeListener(AvailabilityListener l) {
		notifier.removeAvailabilityListener(l);
	}

	/**
	 * What the next work items need: accept and decline buttons (for the assignee, when the
	 * server requires acceptance), and whether time is tracked.
	 */
	public static void setAcceptDecline(boolean isAcceptRequired, boolean isDeclineRequired, String reassignMode,
			boolean serverAcceptRequired, boolean usingTimeTracking, boolean isAssignee) {
		acceptRequired = isAcceptRequired && serverAcceptRequired;
		declineRequired = isDeclineRequired && serverAcceptRequired;
		timeTracking = usingTimeTracking;
		assignee = isAssignee;
		WorkItemChoiceBar bar = (WorkItemChoiceBar)AppletList.getApplet("DocviewResp");
		if (bar != null)
			bar.showAcceptDecline();
	}

	private void showAcceptDecline() {
		if (btnAccept == null)
			return;
		btnAccept.setVisible(assignee && acceptRequired);
		btnDecline.setVisible(assignee && (acceptRequired || declineRequired));
	}

	public void open(WFApp app) {
		this.app = app;
	}

	/**
	 * Shows the work item's choices; only its assignee may make one.
	 */
	public void setWorkItem(WorkItem wi, boolean isAssignee) {
		workItem = wi;
		assignee = isAssignee;
		shownAt = System.currentTimeMillis();
		choicePanel.removeAll();
		title.setText(wi == null ? " " : wi.getName());
		try {
			String[] choices = wi == null ? null : wi.getChoices();
			for (int i = 0; choices != null && i < choices.length; i++) {
				JButton b = new JButton(choices[i]);
				b.setActionCommand(choices[i]);
				b.addActionListener(this);
				b.setEnabled(isAssignee);
				choicePanel.add(b);
			}
		} catch (ModelException e) {
			Log.println(0, "WorkItemChoiceBar.setWorkItem: " + e);
			WindowUtil.errDlg(ErrorMessage.RESUME_WORKITEM_FAILED, e);
		}
		showAcceptDecline();
		validate();
		repaint();
	}

	public void setChoicesEnabled(boolean enabled) {
		for (int i = 0; i < choicePanel.getComponentCount(); i++)
			choicePanel.getComponent(i).setEnabled(enabled && assignee);
	}

	public void setAcceptDeclineButtons(boolean acceptEnabled, boolean declineEnabled) {
		btnAccept.setEnabled(acceptEnabled);
		btnDecline.setEnabled(declineEnabled);
	}

	/**
	 * With time tracking on, tells the user how long the work item has been open.
	 */
	public void promptToSaveTime() {
		if (!timeTracking || workItem == null)
			return;
		long minutes = (System.currentTimeMillis() - shownAt) / 60000;
		WindowUtil.showMsgDlg(this, workItem.getName() + ": " + minutes + " " + msgCat.getMsg("minutes"),
				msgCat.getMsg("Time Spent"), 1, 2);
	}

	public void actionPerformed(ActionEvent e) {
		if (workItem == null)
			return;
		try {
			if (e.getSource() == btnAccept) {
				workItem.accept();
				setAcceptDeclineButtons(false, true);
				setChoicesEnabled(true);
			} else if (e.getSource() == btnDecline) {
				workItem.decline();
				setAcceptDeclineButtons(true, false);
				setChoicesEnabled(false);
			} else {
				workItem.makeChoice(e.getActionCommand());
				setChoicesEnabled(false);
				btnAccept.setEnabled(false);
				btnDecline.setEnabled(false);
			}
		} catch (ModelException ex) {
			Log.println(0, "WorkItemChoiceBar.actionPerformed: " + ex);
			WindowUtil.errDlg(ErrorMessage.UNHANDLED_REASSIGN_EVENT, ex);
		}
	}
}
