/*
 * Models a custom web-service node on the plan view. The constructor adds an "Action Set" item to
 * the node's popup menu and gives the node a numbered default name. createDialog builds an
 * OrNodeDlg for the node's model object, choosing the instance or definition constructor by its
 * runtime type, titles it from m_msgCat, and removes one script tab picked from the requested tab
 * name.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;

import java.awt.Point;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;

/**
 * UICustomWebService<br><br>
 *
 * Custom WebService specific node
 */

public class UICustomWebService extends BaseCustomNode
{
    /**
     * Catalog used here only for the dialog title in createDialog; the menu labels in the
     * constructor come from the inherited msgCat.
     */
    private MessageCatalog m_msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
    protected static String DEFAULT_OBJ_NAME = "WebService Custom Node xx";

    private JMenuItem propsMenu;

	/**
	 * Creates a new instance of UICustomWebService.
	 */
    public UICustomWebService(Point p, GraphicalPane inGPane, CustomNodeType nodeType)
    {
        super(p,inGPane,nodeType);

        propsMenu = new JMenuItem(msgCat.getMsg("Action Set"));
        propsMenu.setActionCommand(msgCat.getMsg("Action Set"));
        addPopupMenuItem(propsMenu);
        // Post-increment of the inherited counter: if it holds 3, the name ends "xx3" and the
        // counter moves to 4.
        setObjectName(DEFAULT_OBJ_NAME + incrementedActivityNumber++);
    }
    protected JDialog createDialog(JFrame parent, WFApp p_wfApp, String tabName)
    {
      
      // The literal "Action Set" selects index 1 for removeScriptTab; any other tab name,
      // including a localized one, selects index 0.
      int tabIndex = 0;
      if(tabName.equals("Action Set"))
      	tabIndex = 1;
      
      JFrame _parentFrame = WindowUtil.getFrame(this);
      OrNodeDlg wsNodeDlg = null;
      // A NodeInstance is checked first, so the instance constructor is used whenever the model
      // object is one.
      if(modelObject instanceof NodeInstance)
      {
          wsNodeDlg = new OrNodeDlg(_parentFrame, (NodeInstance)modelObject, 2,gPane.getParentApplet());
      }
      else if(modelObject instanceof Node)
      {
          wsNodeDlg = new OrNodeDlg(_parentFrame, (Node)modelObject,2, gPane.getParentApplet());
      }
      wsNodeDlg.setTitle(m_msgCat.getMsg("WebService Custom Node Properties"));
      wsNodeDlg.removeScriptTab(tabIndex);
      return wsNodeDlg;
    }
}
