package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.apps.devclient.UIConfigMgr;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.model.workflow.NodeInstance;

import javax.swing.JFrame;

/**
 * Properties of a voting activity of a running process: the tabs the configuration names for
 * voting activity instances.
 */
public class VotingActivityInstancePropertiesDlg extends ActivityInstancePropertiesDlg {
	public VotingActivityInstancePropertiesDlg(JFrame frame, NodeInstance node, WFApp wfApp) {
		this(frame, node, wfApp, null);
	}

	public VotingActivityInstancePropertiesDlg(JFrame frame, NodeInstance node, WFApp wfApp, String tabName) {
		super(frame, node, wfApp, tabName, "Voting Activity Instance Properties", UIConfigMgr.getVotingInstancePropertiesTabs());
	}
}
