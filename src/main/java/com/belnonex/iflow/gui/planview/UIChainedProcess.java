/*
 * Gives a sub-process node the chained-process polygon shape, a localized name with a running
 * counter, and a fixed five-item popup. Each menu item is matched by identity to a tab index from
 * 0 to 4, which invokeDlg passes to a modal sub-process properties dialog. That dialog is built
 * for a node instance or a design node, whichever modelObject holds.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class UIChainedProcess extends UISubProcess
{
    JPopupMenu popupMenu;
    JMenuItem generalMenu;
    JMenuItem userDefMenu;
    JMenuItem scriptMenu;
    JMenuItem dataMapMenu;
    JMenuItem actionSetsMenu;
    MessageCatalog msgCat;

    public UIChainedProcess(Point p, GraphicalPane inGPane)
    {
        super(p,inGPane);
		setName("UIChainedProcess");

        msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
        // The shared counter is read and then incremented, so with a counter of 3 this node gets
        // the prefix plus 3 and the next node gets 4.
        objectName = msgCat.getMsg("Chainedprocess Name") + incrementedActivityNumber++;

        shape = new GPolygon(xPoints, yPoints, p, Node.TYPE_CHAINED_PROCESS);

        add(makePopup());
    }

    private JPopupMenu makePopup()
    {
        popupMenu = new JPopupMenu();

        generalMenu = new JMenuItem(msgCat.getMsg("General"));
        generalMenu.addActionListener(this);
        popupMenu.add(generalMenu);

        userDefMenu = new JMenuItem(msgCat.getMsg(
                "User-defined Attributes"));
        userDefMenu.addActionListener(this);
        popupMenu.add(userDefMenu);

        scriptMenu = new JMenuItem(msgCat.getMsg("Script"));
        scriptMenu.addActionListener(this);
        popupMenu.add(scriptMenu);

        dataMapMenu = new JMenuItem(msgCat.getMsg("Data Mapping"));
        dataMapMenu.addActionListener(this);
        popupMenu.add(dataMapMenu);

        actionSetsMenu = new JMenuItem(msgCat.getMsg("Action Set"));
        actionSetsMenu.addActionListener(this);
        popupMenu.add(actionSetsMenu);

        return popupMenu;
    }

	// shows the activation menu if popups are enabled
	public void maybeShowPopup(MouseEvent e)
	{
        // Unlike UIActivity, there is no popup-trigger check here; the menu shows whenever the
        // pane has popups enabled.
        if (((GVPane)gPane).isPopupEnabled())
        {
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
            ((GVPane)gPane).savePopupVisible(popupMenu);
        }
	}

	public void actionPerformed(ActionEvent event)
    {
		Object obj = event.getSource();

        // The indexes follow the order of items in makePopup, so reordering the menu needs the
        // same change here.
        if (obj == generalMenu){invokeDlg(0);}
        else if (obj == userDefMenu){invokeDlg(1);}
        else if (obj == scriptMenu){invokeDlg(2);}
        else if (obj == dataMapMenu){invokeDlg(3);}
        else if (obj == actionSetsMenu){invokeDlg(4);}
    }


    public void invokeDlg(int tabNumber) {
		try
		{
			javax.swing.JFrame _parentFrame = WindowUtil.getFrame( this );

            SubProcessPropertiesDlg sub = null;

          	// Any modelObject that is not a NodeInstance is cast to Node.
          	if(modelObject instanceof NodeInstance)
                sub = new SubProcessPropertiesDlg( _parentFrame, (NodeInstance)modelObject,gPane,tabNumber);
            else
                sub = new SubProcessPropertiesDlg( _parentFrame,(Node)modelObject,gPane,tabNumber );

			WindowUtil.center( sub );
			sub.setModal(true);
			sub.show();
		}
		catch(Exception e)
		{
            // Failures are shown in an error dialog titled from the catalog, without a log entry.
            WindowUtil.errDlg(msgCat.getMsg("SUBPROCESS_NODE_PROPERTIES_KEY"), e);
		}
    }
}
