package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WorkItem;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Picks the process definition a work item starts as its sub-process; applyChanges gives the
 * work item the chosen definition (the caller then starts it).
 */
public class SubProcessPanel extends JPanel {
	private WorkItem workItem;
	private DefaultListModel plans = new DefaultListModel();
	private JList list = new JList(plans);

	public SubProcessPanel(JFrame frame, WorkItem workItem, WFApp app) {
		super(new BorderLayout(5, 5));
		this.workItem = workItem;
		MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
		add(new JLabel(msgCat.getMsg("Process Definition")), BorderLayout.NORTH);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList l, Object v, int i, boolean s, boolean f) {
				return super.getListCellRendererComponent(l, ((Plan)v).getName() + " (" + ((Plan)v).getVersion() + ")", i, s, f);
			}
		});
		add(new JScrollPane(list), BorderLayout.CENTER);
		WFObjectList lister = null;
		try {
			lister = WFObjectFactory.getWFObjectList(app.getWFSession());
			lister.openList(8);
			Object[] all = lister.getAllObjects();
			long current = workItem.getSubPlanId();
			for (int i = 0; all != null && i < all.length; i++) {
				plans.addElement(all[i]);
				if (((Plan)all[i]).getId() == current)
					list.setSelectedIndex(i);
			}
		} catch (Exception e) {
			Log.println(0, "SubProcessPanel: " + e);
			WindowUtil.errDlg(ErrorMessage.UNABLE_TO_GET_NEXT_LIST, e);
		} finally {
			try {
				if (lister != null)
					lister.closeList();
			} catch (Exception e) {
				Log.println(0, "SubProcessPanel: " + e);
			}
		}
	}

	public void applyChanges() {
		Plan p = (Plan)list.getSelectedValue();
		if (p == null)
			return;
		try {
			workItem.setSubPlanId(p.getId());
		} catch (ModelException e) {
			Log.println(0, "SubProcessPanel.applyChanges: " + e);
			WindowUtil.errDlg(ErrorMessage.COULD_NOT_COMPLETE_SUBPROCESS_ACTIVITY, e);
		}
	}
}
