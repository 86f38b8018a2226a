/*
 * Draws a delay node as a four-point polygon and gives it a popup menu whose items open
 * DelayNodePropertiesDlg on a fixed tab. actionPerformed maps each menu item by identity to a tab
 * number from 0 to 5, and invokeDlg builds the dialog for the node's model object and shows it
 * modally. The timer-status item exists only when the pane has a process instance (modelPI), so
 * tab 4 can be reached only in that view.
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

/** UIDelay<br><br>
 *
 *  Delay specific node
 */

class UIDelay extends BaseConnection
{

    JPopupMenu  popupMenu;
    JMenuItem   generalMenu;
    JMenuItem   userDefMenu;
    JMenuItem   scriptMenu;
    JMenuItem   statusMenu;
    JMenuItem   timerMenu;
    JMenuItem   actionSetsMenu;

    MessageCatalog msgCat;

    /**
     * Creates a new instance of UIDelay
     */
     public UIDelay(Point p, GraphicalPane inGPane) {
        super(p, inGPane);
        setName("UIDelay");
        msgCat
         = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
        // The display name is the localized "Delay Node Name" plus the shared counter, which this
        // constructor advances.
        objectName
         = msgCat
          .getMsg("Delay Node Name")
         + incrementedActivityNumber++;
        // Geometry trace: _h = 28; the top edge runs from (-3,4) to (37,4), 40 wide; the bottom
        // edge runs from (23,28) to (11,28), 12 wide and centred, so the shape narrows downward.
        int _x0 = -3;
        int _bw = 12;
        int _uw = 40;
        int _h0 = 4;
        int _h = 24 + _h0;
        int x0 = _x0;
        int y0 = _h0;
        int x1 = _uw + _x0;
        int y1 = _h0;
        int x2 = (_uw - _bw) / 2 + _bw + _x0;
        int y2 = _h;
        int x3 = (_uw - _bw) / 2 + _x0;
        int y3 = _h;

        // The inherited point arrays are filled in drawing order (top-left, top-right,
        // bottom-right, bottom-left), so the polygon closes without crossing.
        xPoints = new int[4];
        yPoints = new int[4];
        xPoints[0] = x0;
        yPoints[0] = y0;
        xPoints[1] = x1;
        yPoints[1] = y1;
        xPoints[2] = x2;
        yPoints[2] = y2;
        xPoints[3] = x3;
        yPoints[3] = y3;

        shape = new GPolygon(xPoints, yPoints, p);
        // The popup is added as a child of this component so that maybeShowPopup can show it.
        add(makePopup());
    }


    private
     JPopupMenu makePopup() {
        popupMenu = new JPopupMenu();
        generalMenu
         = new JMenuItem(msgCat
          .getMsg("General"));
        generalMenu
         .addActionListener(this);
        popupMenu
         .add(generalMenu);
        userDefMenu
         = new JMenuItem(msgCat
          .getMsg("User-defined Attributes"));
        userDefMenu
         .addActionListener(this);
        popupMenu
         .add(userDefMenu);
        scriptMenu
         = new JMenuItem(msgCat
          .getMsg("Script"));
        scriptMenu
         .addActionListener(this);
        popupMenu
         .add(scriptMenu);
        timerMenu
         = new JMenuItem(msgCat
          .getMsg("Timers"));
        timerMenu
         .addActionListener(this);
        popupMenu
         .add(timerMenu);
        // With no process instance, statusMenu stays null, and actionPerformed's identity test for
        // it never matches a real event source.
        if (gPane
         .modelPI !=
        null) {
            statusMenu
             = new JMenuItem(msgCat
              .getMsg("TimerStatus"));
            statusMenu
             .addActionListener(this);
            popupMenu
             .add(statusMenu);
        }
        actionSetsMenu
         = new JMenuItem(msgCat
          .getMsg("Action Set"));
        actionSetsMenu
         .addActionListener(this);
        popupMenu
         .add(actionSetsMenu);
        return popupMenu;
        }

        public
         void maybeShowPopup(MouseEvent e) {
            // Shows nothing when the pane has popups disabled; otherwise shows the menu at the
            // click point and registers it with the pane through savePopupVisible.
            if (((GVPane)
             gPane).isPopupEnabled()) {
                    popupMenu
                     .show(e
                      .getComponent(), e
                                        .getX(), e
                                                  .getY());
                        ((GVPane)
                         gPane).savePopupVisible(popupMenu);
    }
            }

            /**
             * Builds a copy at the current position; because it goes through the constructor, it
             * also consumes a number from the name counter.
             */
            UIObject getDummy
             () {
                     UIObject _obj = new UIDelay(new Point(100, 100), gPane);
                    _obj.setPosition
                     (new Point(pos.x, pos.y));
                    return _obj;

        }


            /**
             * Invoked when an action occurs.
             */
             public
              void actionPerformed(ActionEvent event) {
                    // Sources are compared by reference, so only the menu items built in makePopup
                    // trigger a dialog; the order of tests has no effect because the items are
                    // distinct.
                    Object obj
                      = event.getSource();
                    if (obj
                      == generalMenu)
                    invokeDlg(0);
                    else if (obj
                      == userDefMenu)
                    invokeDlg(1);
                    else if (obj
                      == scriptMenu)
                    invokeDlg(2);
                    else if (obj
                      == timerMenu)
                    invokeDlg(3);
                    else if (obj
                      == statusMenu)
                    invokeDlg(4);
                    else if (obj
                      == actionSetsMenu)
                    invokeDlg(5);

        }


            /**
             * Any model object that is not a NodeInstance is cast to Node; a failed cast or a
             * dialog failure is caught below and reported in an error dialog titled from the
             * catalog.
             */
            public
             void invokeDlg(int tabNumber) {
                    try {
                            JFrame _parentFrame = WindowUtil
                             .getFrame(this);
                            DelayNodePropertiesDlg delay_dialog = null;
                            if (modelObject
                             instanceof NodeInstance) {
                                    delay_dialog
                                     = new DelayNodePropertiesDlg(_parentFrame, (NodeInstance)
                                 modelObject, gPane
                                 .getParentApplet(), tabNumber);
                            } else {
                                    delay_dialog
                                     = new DelayNodePropertiesDlg(_parentFrame, (Node)
                                 modelObject, gPane
                                 .getParentApplet(), tabNumber);
                            }
                            WindowUtil
                              .center(delay_dialog);

                                  // The dialog is made modal before show, so show blocks until the
                                  // user closes it.
                                  delay_dialog
                                   .setModal(true);
                                  delay_dialog
                                   .show();

            }
                    catch (Exception e) {
                            WindowUtil
                             .errDlg(msgCat
                              .getMsg("DELAY_NODE_PROPERTIES_KEY"), e);
        }
            }
    }
