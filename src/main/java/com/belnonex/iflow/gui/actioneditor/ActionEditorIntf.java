package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.DirectoryServices;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFSession;

/**
 * An editor of one Java action's arguments, loaded by class name from JavaActionDef.xml: the
 * host hands it the action and its context through the setters, then calls show().
 */
public interface ActionEditorIntf {
	void setJavaAction(JavaAction action);
	void setSession(WFSession wfs);
	void setDocRepository(DocRepository docRepos);
	void setDirServices(DirectoryServices dirServ);
	void setPlan(Plan plan);
	void setNode(Node node);
	void setEditMode(boolean mode);
	void show();
	void updateActionFromConfigFile() throws Exception;
}
