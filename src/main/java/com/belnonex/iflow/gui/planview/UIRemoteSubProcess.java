/*
 * Represents a remote sub-process node. It reuses UISubProcess's geometry and properties dialog
 * but has its own component name, display name and shape type. invokeDlg opens
 * SubProcessPropertiesDlg on the given tab through the applet's displayModal and disposes the
 * dialog afterwards.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;

import java.awt.Point;

import javax.swing.JFrame;

/** UIRemoteSubProcess<br><br>
 *
 *  Remote sub-process activity within iFlow process
 */

class UIRemoteSubProcess extends UISubProcess
{

	/**
	 * Creates a new instance of UIRemoteSubProcess
	 */
	public UIRemoteSubProcess(Point p, GraphicalPane inGPane)
	{
		super(p,inGPane);
		
		setName("UIRemoteSubProcess");
		// The catalog is assigned again here before the name lookup below uses it.
		msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
		// The counter is appended inside the lookup key, so the catalog is asked for a key such as
		// "Remote Subprocess Name5".
		objectName =  msgCat.getMsg("Remote Subprocess Name"+(incrementedActivityNumber++));
	 	// Replaces the superclass shape with one built from the same inherited points but tagged
	 	// TYPE_REMOTE_SUB_PROCESS.
	 	shape=new GPolygon(xPoints,yPoints,p,Node.TYPE_REMOTE_SUB_PROCESS);
	}

	public void invokeDlg(int tabNumber)
	{
		try
		{
			JFrame _parentFrame=WindowUtil.getFrame(this);
			SubProcessPropertiesDlg sub = null;
			if(modelObject instanceof NodeInstance)
			{
			  sub = new SubProcessPropertiesDlg(_parentFrame, (NodeInstance) modelObject,gPane,tabNumber);
			}
			else
			{
			  sub = new SubProcessPropertiesDlg(_parentFrame, (Node) modelObject,gPane,tabNumber);
			}
			WindowUtil.center(sub);
			gPane.getParentApplet().displayModal(sub);
			// Disposes the dialog once displayModal returns, releasing its window resources.
			sub.dispose();
		}
		catch(Exception e)
		{
			WindowUtil.errDlg(msgCat.getMsg("SUBPROCESS_NODE_PROPERTIES_KEY"),e);
		}
	}
}
