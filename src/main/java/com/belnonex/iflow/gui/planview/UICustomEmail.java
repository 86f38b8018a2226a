/*
 * Adds a localized "Action Set" popup item to the base custom node and names the node with a fixed
 * prefix plus the shared counter. createDialog builds an OrNodeDlg for the node or node instance
 * and gives it a localized title. It then calls removeScriptTab with 1 when the requested tab is
 * "Action Set" and with 0 otherwise.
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

public class UICustomEmail extends BaseCustomNode
{
    /**
     * Separate catalog instance, used for the dialog title in createDialog.
     */
    private MessageCatalog m_msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
    protected static String DEFAULT_OBJ_NAME = "Email Custom Node xx";
    private JMenuItem propsMenu = new JMenuItem(msgCat.getMsg("Action Set"));

    public UICustomEmail(Point p, GraphicalPane inGPane, CustomNodeType nodeType)
    {
        super(p, inGPane, nodeType);
        propsMenu.setActionCommand(msgCat.getMsg("Action Set"));
        this.addPopupMenuItem( propsMenu );
        // For example, a counter of 2 gives the name "Email Custom Node xx2" and moves the counter
        // to 3.
        setObjectName(DEFAULT_OBJ_NAME+ incrementedActivityNumber++);
    }

    protected JDialog createDialog( JFrame parent, WFApp p_wfApp, String tabName )
    {
        int tabIndex = 0;
        // tabName is compared with the literal English label, so "Action Set" gives 1 and any
        // other name gives 0.
        if (tabName.equals("Action Set"))
            tabIndex = 1;

        javax.swing.JFrame _parentFrame = WindowUtil.getFrame( this );

        OrNodeDlg emailNodeDlg=null;
        // The dialog constructor is chosen by the runtime type of modelObject.
        if(modelObject instanceof NodeInstance)
            emailNodeDlg = new OrNodeDlg( _parentFrame, (NodeInstance)modelObject,
                                          2, gPane.getParentApplet() );
        else if(modelObject instanceof Node)
            emailNodeDlg = new OrNodeDlg( _parentFrame, (Node)modelObject,
                                          2, gPane.getParentApplet() );

        emailNodeDlg.setTitle(m_msgCat.getMsg("Email Custom Node Properties"));
        emailNodeDlg.removeScriptTab(tabIndex);
        return emailNodeDlg;
    }
}
