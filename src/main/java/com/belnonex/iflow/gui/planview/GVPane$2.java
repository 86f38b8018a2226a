/*
 * Forwards each mouse press to the applet registered as "Toolbar", cast to IflowUI, through
 * fromOtherApplet; nothing happens when no such applet is registered.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.apps.devclient.IflowUI;
import com.belnonex.iflow.gui.util.AppletList;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class GVPane$2 extends MouseAdapter{
           private final GVPane pane;

	GVPane$2(GVPane pane){
		this.pane = pane;
	}
           public void mousePressed(MouseEvent event){
                 IflowUI app = (IflowUI)AppletList.getApplet("Toolbar");
                 if (app != null) app.fromOtherApplet(event);
           }
}
