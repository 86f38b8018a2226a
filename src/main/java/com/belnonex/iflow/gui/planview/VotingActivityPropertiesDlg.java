package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.apps.devclient.UIConfigMgr;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.model.workflow.Node;

import javax.swing.JFrame;

/**
 * Properties of a voting activity of a plan: the activity tabs the configuration names for
 * voting activities.
 */
public class VotingActivityPropertiesDlg extends ActivityPropertiesDlg {
	public VotingActivityPropertiesDlg(JFrame frame, Node node, WFApp wfApp) {
		this(frame, node, wfApp, null);
	}

	public VotingActivityPropertiesDlg(JFrame frame, Node node, WFApp wfApp, String tabName) {
		super(frame, node, wfApp, tabName, "Voting Activity Properties", UIConfigMgr.getVotingActivityNodePropertiesTabs());
	}
}
