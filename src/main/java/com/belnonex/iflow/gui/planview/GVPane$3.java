/*
 * Forwards each mouse press to the applet registered as "Toolbar", cast to AppGui, through
 * fromOtherApplet; nothing happens when no such applet is registered.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.apps.devclient.AppGui;
import com.belnonex.iflow.gui.util.AppletList;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class GVPane$3 extends MouseAdapter{
           private final GVPane pane;

	GVPane$3(GVPane pane){
		this.pane = pane;
	}
           public void mousePressed(MouseEvent event){
                 AppGui app = (AppGui)AppletList.getApplet("Toolbar");
                 if (app != null) app.fromOtherApplet(event);
           }
}
