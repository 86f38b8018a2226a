/*
 * Draws a workflow activity node on the plan view as a rectangle holding two editable text areas,
 * one for the role and one for the name, and keeps them in step with the model node. The
 * two-argument constructor sizes the node from shared static dimensions, builds the shape, and
 * wires the mouse, key and focus listeners. It also schedules the field text to be filled later on
 * the event thread and builds the popup menu; the three-argument constructor delegates to it.
 * Focus events snapshot the field text on entry and write changed text back to the model on exit.
 * Each popup choice passes its label to invokeDlg, which opens a modal dialog for a design node,
 * or for a node instance when the pane holds a process instance.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.apps.devclient.UIConfigMgr;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class UIActivity extends BaseActivity
{
    /**
     * Built once by makePopup during construction; maybeShowPopup shows it on a popup trigger from
     * either mousePressed or mouseReleased.
     */
    protected JPopupMenu popupMenu;

    /**
     * Each item is assigned only when its tab is listed in the configured tab string, so any of
     * these may stay null; actionPerformed matches items by their text, not by these references.
     */
    JMenuItem generalMenu;
    JMenuItem assigneeMenu;
    JMenuItem attributeMenu;
    JMenuItem formMenu;
    JMenuItem scriptMenu;
    JMenuItem timerMenu;
    JMenuItem statusMenu;
    JMenuItem actionSetsMenu;
    JMenuItem triggersMenuItem;

    /**
     * Created in the constructor and used both to label the menu items and to compare labels in
     * actionPerformed, so both sides use the same localized strings.
     */
    MessageCatalog msgCat;

    /**
     * Snapshots taken in focusGained; focusLost writes to the model only when the text differs
     * from the snapshot, so a visit to a field with no edit makes no model call.
     */
    protected String oldName=null;
    protected String oldRole=null;

    // paint the UIActivity using a surrounding rectangle
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D)g;
        float zoomRatio=1.0f;
        // pos is the node centre, so it is shifted by half the size to the top-left corner; with
        // WIDTH1 100, HEIGHT1 50 and pos (200,150) the frame point is (150,125). The zoom ratio
        // passed to the shape is fixed at 1.0 here.
        Point framePoint = new Point( pos.x - WIDTH1/2, pos.y - HEIGHT1/2 );
        shape.paint( g2, framePoint, color, zoomRatio, selected );
    }

    // Changes color of multiple fields of this UIActivity
    public void setObjColor(int _state)
    {
        super.setObjColor(_state);        // for "this" UIActivity's GRectangle

        // for objectName and roleName TextFields of this UIActivity
        Color color2 = color.brighter();
        roleNameField.setBackground(color2);
        nameField.setBackground(color2);
    }

    // FocusListener implementation
    public void focusGained(FocusEvent event)
    {
        Log.println(2, "UIActivity.focusGained: " + event.getSource());
        // The selection event fires only when the selection actually changes, so moving focus
        // between this node's two fields does not re-notify listeners.
        if (((GVPane)gPane).selObj != this)
        {
            gPane.setSelObj(this);
            gPane.twfagp.fireSelectionEvent();
        }

        oldRole = roleNameField.getText();
        oldName = nameField.getText();
    }

    // FocusListener implementation
    public void focusLost(FocusEvent event)
    {
        Log.println(2,"UIActivity.focusLost: "+event.getSource());
        try
        {
            // Both fields share this listener, so the event source decides which field is written
            // back.
            if (event.getSource() == roleNameField)
            {
                roleName = roleNameField.getText();
                // The role is written whenever it changed, including to an empty string.
                if (!roleName.equals(oldRole))
                    ((Node)modelObject).setRole(roleName);
            }

            if (event.getSource() == nameField)
            {
                objectName = nameField.getText();
                if (!objectName.equals(oldName))
                {
                    // A cleared name is replaced by the localized default "ActivityName" in both
                    // the model and the field, so the node never keeps an empty name.
                    if (objectName.length() == 0)
                    {
                        ((Node)modelObject).setName(msgCat.getMsg("ActivityName"));
                        nameField.setText(msgCat.getMsg("ActivityName"));
                    }
                    else
                    {
                        ((Node)modelObject).setName(objectName);
                    }
                }
            }
        }
        catch (ModelInternalException e)
        {
            // When the model rejects the change, roleName or objectName has already taken the
            // typed text; the error is logged at level 0 and shown in a dialog.
            Log.println(0,"UIActivity.focusLost: "+e);
            WindowUtil.errDlg(ErrorMessage.ERROR_SETTING_NAME_OR_DESCRIPTION, e);
        }
    }

    // MouseMotionListener implementation
	// triggers that an object is dragged with the mouse
	public void mouseDragged(MouseEvent event)
    {
        // The drag reaches the pane only in pointer mode or when an arrow is the current
        // selection; in any other mode it is ignored.
        if ( ((GVPane)gPane).isUsingPointer() || (((GVPane)gPane).selObj instanceof BaseArrow))
            gPane.mouseDragThis(event);
	}

     // create a dummy UIActivity object to client as a position marker
	UIObject getDummy()
	{
		// The new node is built at a fixed point and then moved, so the marker ends up at this
		// node's current centre, not at (100,100).
		UIObject _obj = new UIActivity(new Point(100,100), gPane);
		_obj.setPosition( new Point(pos.x, pos.y) );
		return _obj;
	}

    void setFieldsEnabled(boolean new_state)
    {
        nameField.setEnabled(new_state);
        roleNameField.setEnabled(new_state);
        // Revalidate and repaint make the new enabled state visible at once.
        revalidate();
        repaint();
    }

	// MouseListener implementation
	// triggers if the mouse cursor enters a UIActivity object
	public void mouseEntered(MouseEvent event)
	{
		// The fields also send mouse events here, but only events whose source is the node body
		// swap the cursor, saving the old one first; arrow-adding mode gets the add-node cursor
		// instead of the default one.
		if (event.getSource() == this && !((GVPane)gPane).isAddingArrows())
		{
			oldCursor = gPane.getCursor();		// remember old cursor
			gPane.setCursor(GVPane.defaultCursor);
		}
		else if (event.getSource() == this && ((GVPane)gPane).isAddingArrows())
		{
			oldCursor = gPane.getCursor();		// remember old cursor
			gPane.setCursor(GVPane.addNodeCursor);
		}
    }

	// MouseListener implementation
	// triggers if the mouse cursor exits a UIActivity object
	public void mouseExited(MouseEvent event)
	{
		// The saved cursor is restored only outside arrow-adding mode, so in that mode the
		// add-node cursor stays after the mouse leaves.
		if (event.getSource() == this && !((GVPane)gPane).isAddingArrows())
		{
			gPane.setCursor(oldCursor);
		}
	}

    // triggers if a mouse press event occurs on an object
	public void mousePressed(MouseEvent event)
	{
        Log.println(2, "UIActivity.mousePressed()");

        // When the pane is zoomed (x factor not 1.0), a press outside this node's area as reported
        // by the pane only repaints the pane and is otherwise dropped.
        if ((((GVPane)gPane).getZoomFactorX() != 1.0) &&
            !((GVPane)gPane).isOnUIObject(this, event))
        {
            gPane.repaint();
            return;
        }

        maybeShowPopup(event);

		// A press in a text field selects the node and goes to double-click handling; a press on
		// the body takes keyboard focus, which enables the arrow-key moves, and starts a
		// pane-level press.
		if (event.getSource() == nameField || event.getSource() == roleNameField)
		{
            gPane.setSelObj(this);
            gPane.getBaseApplet().fireSelectionEvent();
			handleDoubleClicks2((JTextArea)event.getSource(), event);
		}
		else
		{
			requestFocus();
			gPane.mouseDownThis(event);
		}
	}

    // constructor
    public UIActivity(Point p, GraphicalPane inGPane, String name)
    {
        // Shape, msgCat, listeners, field layout and popup menu are set up by the two-argument
        // constructor; the given name is then used for the name field.
        this(p, inGPane);
        // The field text is filled later by the runnable queued in the two-argument constructor,
        // which reads objectName when it runs, so a name set here still reaches the field; a null
        // name leaves objectName as it was.
        if (name != null)
            objectName = name;
    }

	// activation menu for activities in design mode
	private JPopupMenu makePopup()
	{
		// In instance mode (modelPI set) the instance tab list is read and a Timer Status item may
		// appear; in design mode the node tab list is used and has no such item. An item is added
		// only if its label occurs as a substring of the configured string, and the two branches
		// add Forms and Script in opposite order.
		popupMenu = new JPopupMenu();
        String tabItems = null;

		if (gPane.modelPI != null)
		{
            tabItems = UIConfigMgr.getActivityInstancePropertiesTabs();

            if (tabItems.indexOf("General")!= -1)
            {
    			generalMenu = new JMenuItem(msgCat.getMsg("General"));
                generalMenu.addActionListener(this);
                popupMenu.add(generalMenu);
            }

            if (tabItems.indexOf("Assignee") != -1)
            {
    			assigneeMenu = new JMenuItem(msgCat.getMsg("Assignee"));
                assigneeMenu.addActionListener(this);
                popupMenu.add(assigneeMenu);
            }

            if (tabItems.indexOf("User-defined Attributes") != -1)
            {
    			attributeMenu = new JMenuItem(msgCat.getMsg("User-defined Attributes"));
                attributeMenu.addActionListener(this);
                popupMenu.add(attributeMenu);
            }

            if (tabItems.indexOf("Forms") != -1)
            {
    			 formMenu = new JMenuItem(msgCat.getMsg("Forms"));
                formMenu.addActionListener(this);
                popupMenu.add(formMenu);
            }

            if (tabItems.indexOf("Script") != -1)
            {
    			scriptMenu = new JMenuItem(msgCat.getMsg("Script"));
                scriptMenu.addActionListener(this);
                popupMenu.add(scriptMenu);
            }

             if (tabItems.indexOf("Due Date") != -1)
            {
    			// Kept only in a local because actionPerformed dispatches on item text, not on
    			// item identity.
    			JMenuItem ddMnuItm = new JMenuItem(msgCat.getMsg("Due Date"));
                ddMnuItm.addActionListener(this);
                popupMenu.add(ddMnuItm);
            }

            if (tabItems.indexOf("Timers") != -1)
            {
    			timerMenu = new JMenuItem(msgCat.getMsg("Timers"));
                timerMenu.addActionListener(this);
                popupMenu.add(timerMenu);
            }

            if (tabItems.indexOf("Timer Status") != -1)
            {
    			statusMenu = new JMenuItem(msgCat.getMsg("Timer Status"));
                statusMenu.addActionListener(this);
                popupMenu.add(statusMenu);
            }

            if (tabItems.indexOf("Action Set") != -1)
            {
    			actionSetsMenu = new JMenuItem(msgCat.getMsg("Action Set"));
                actionSetsMenu.addActionListener(this);
                popupMenu.add(actionSetsMenu);
            }

            if (tabItems.indexOf("Triggers") != -1)
            {
    			triggersMenuItem = new JMenuItem(msgCat.getMsg("Triggers"));
                triggersMenuItem.addActionListener(this);
                popupMenu.add(triggersMenuItem);
            }
		}
		else
		{
            // Design-mode branch: the same substring checks run against the node properties tab
            // list.
            tabItems = UIConfigMgr.getActivityNodePropertiesTabs();

            if (tabItems.indexOf("General")!= -1)
            {
    			generalMenu = new JMenuItem(msgCat.getMsg("General"));
                generalMenu.addActionListener(this);
                popupMenu.add(generalMenu);
            }

            if (tabItems.indexOf("Assignee") != -1)
            {
     			assigneeMenu = new JMenuItem(msgCat.getMsg("Assignee"));
                assigneeMenu.addActionListener(this);
                popupMenu.add(assigneeMenu);
            }

            if (tabItems.indexOf("User-defined Attributes") != -1)
            {
    			attributeMenu = new JMenuItem(msgCat.getMsg("User-defined Attributes"));
                attributeMenu.addActionListener(this);
                popupMenu.add(attributeMenu);
            }

            if (tabItems.indexOf("Script") != -1)
            {
    			scriptMenu = new JMenuItem(msgCat.getMsg("Script"));
                scriptMenu.addActionListener(this);
                popupMenu.add(scriptMenu);
            }

            if (tabItems.indexOf("Forms") != -1)
            {
    			formMenu = new JMenuItem(msgCat.getMsg("Forms"));
                formMenu.addActionListener(this);
                popupMenu.add(formMenu);
            }

            if (tabItems.indexOf("Due Date") != -1)
            {
    			JMenuItem ddMnuItm = new JMenuItem(msgCat.getMsg("Due Date"));
                ddMnuItm.addActionListener(this);
                popupMenu.add(ddMnuItm);
            }

            if (tabItems.indexOf("Timers") != -1)
            {
    			timerMenu = new JMenuItem(msgCat.getMsg("Timers"));
                timerMenu.addActionListener(this);
                popupMenu.add(timerMenu);
            }

            if (tabItems.indexOf("Action Set") != -1)
            {
    			actionSetsMenu = new JMenuItem(msgCat.getMsg("Action Set"));
                actionSetsMenu.addActionListener(this);
                popupMenu.add(actionSetsMenu);
            }

            if (tabItems.indexOf("Triggers") != -1)
            {
    			triggersMenuItem = new JMenuItem(msgCat.getMsg("Triggers"));
                triggersMenuItem.addActionListener(this);
                popupMenu.add(triggersMenuItem);
            }
		}

		return popupMenu;
    }

	// MouseListener implementation
    // triggers if the mouse button is released after a mouse press event on an object
	public void mouseReleased(MouseEvent event)
    {
        // Whether press or release is the popup trigger depends on the platform, so both
        // mousePressed and here call maybeShowPopup before the pane handles the release.
        maybeShowPopup(event);		// show activation menu if this is a popup trigger
        gPane.mouseUpThis(event);
    }

	// shows the activation menu if the event is a popup trigger
	public void maybeShowPopup(MouseEvent e)
	{
		if (e.isPopupTrigger())
        {
            if (((GVPane)gPane).isPopupEnabled())
            {
                // The menu is placed at the event point relative to the component that got the
                // event, and the pane records it as the visible popup.
                popupMenu.show(e.getComponent(), e.getX(), e.getY());
                ((GVPane)gPane).savePopupVisible(popupMenu);
            }
            // Focus is requested on the menu on every popup trigger, even when the pane has popups
            // disabled.
            popupMenu.requestFocus();
        }
	}

	// ActionListener implementation
	// triggers by pressing the left mouse button or pressing the SPACE key on a menu item in the activation menu
	public void actionPerformed(ActionEvent event)
	{
        // The cast relies on only menu items registering this object as an action listener. Every
        // branch ends in invokeDlg with the localized item text, so the dialog receives display
        // text, not a catalog key.
        Object obj = event.getSource();		// get source of the action event
        JMenuItem jmi = (JMenuItem)obj;     // get menu item
        String menuItemName = jmi.getText();

        if (menuItemName.equals(msgCat.getMsg("Timer Status")))
        {
            invokeDlg(msgCat.getMsg("Timer Status"));
            return;
        }
        else if (menuItemName.equals(msgCat.getMsg("Script")))
        {
            invokeDlg(msgCat.getMsg("Script"));
            return;
        }
        else
            invokeDlg( menuItemName );

	}

    // invoke Activity Properties dialog
    public void invokePropertiesDialog()
    {
        // just invoke the General tabs
        invokeDlg(msgCat.getMsg("General"));
    }

	// invoke activity properties dialog
    public void invokeDlg(String tabName)
    {
        try
        {
            // The dialog's owner is the frame that contains this node.
            javax.swing.JFrame _parentFrame = WindowUtil.getFrame( this );

            // With no process instance, modelObject is cast to Node for the design dialog,
            // otherwise to NodeInstance; a mismatched type raises a cast exception that the catch
            // below reports.
            if (gPane.modelPI == null)
            {
                ActivityPropertiesDlg  dlg =
                new ActivityPropertiesDlg( _parentFrame,
                (Node)modelObject,
                gPane.getParentApplet(), tabName);

                WindowUtil.center(dlg);
                dlg.setModal(true);
                // Modal is set before show, so show blocks until the user closes the dialog.
                dlg.show();
            }
            else
            {
                ActivityInstancePropertiesDlg dlg = new
                ActivityInstancePropertiesDlg
                (_parentFrame, (NodeInstance)modelObject,
                gPane.getParentApplet(), tabName);

                WindowUtil.center(dlg);
                dlg.setModal(true);
                dlg.show();
            }
        }
        catch (Exception e)
        {
            Log.println(0,"UIActivity.invokeDlg: "+e);
            WindowUtil.errDlg(msgCat.getMsg("Activity Properties"), e);
        }
    }

	// KeyListener implementation
	// triggers by pressing a key on the roleName text field or the objectName text field
	public void keyTyped(KeyEvent event)
	{
		// Length limiting applies only to the two fields, never to key events from the node body.
		if (event.getSource() == nameField || event.getSource() == roleNameField)
			limitText2((JTextArea)event.getSource(), event);
	}

    public void keyReleased(KeyEvent event)
    {
    }

    // draws the dragging outline of the shape when mode is false
    void draw(Graphics g, boolean mode)
    {
        Graphics2D g2 = (Graphics2D)g;
        // A false mode draws the drag outline at pos; a true mode draws nothing.
        if (!mode)
            shape.dragging(g2, pos);
    }

    public UIActivity(Point p, GraphicalPane inGPane)
    {
        super(p, inGPane);

        // Sizes are computed before the rectangle is built, so even the first node uses the
        // adjusted WIDTH1 and HEIGHT1.
        computePreferredSize();

        GRectangle gRect = new GRectangle( p );
        // The rectangle is one pixel smaller than the component in each direction, so its outline
        // fits inside the bounds; a width of 100 gives 99.
        gRect.setSize( WIDTH1 - 1, HEIGHT1 - 1 );
        shape = gRect;

		msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

		addMouseListener(this);
		addMouseMotionListener(this);
        // Arrow keys on the node body move it by 5 pixels through the pane, for example Left gives
        // an offset of (-5,0); any other key sets confirmed to false and nothing moves.
        addKeyListener(new KeyListener()
        {
            public void keyPressed(KeyEvent e)
            {
                int offsetX=0;
                int offsetY=0;
                boolean confirmed=true;

                if (e.getKeyCode() == KeyEvent.VK_LEFT)
                    offsetX=-5;
                else if (e.getKeyCode() == KeyEvent.VK_RIGHT)
                    offsetX=5;
                else if (e.getKeyCode() == KeyEvent.VK_UP)
                    offsetY=-5;
                else if (e.getKeyCode() == KeyEvent.VK_DOWN)
                    offsetY=5;
                else confirmed=false;

                if (confirmed)
                    gPane.moveObject(UIActivity.this,new Point(offsetX,offsetY));
            }
            public void keyTyped(KeyEvent e) {}
            public void keyReleased(KeyEvent e) {}
        });

		try
		{
			// The field text is set later on the event thread, after this and any calling
			// constructor have finished; roleName and objectName are both looked up as catalog
			// keys.
			SwingUtilities.invokeLater
			(
				new Runnable()
				{
					// trigger to initialize activity roleName and objectName text fields
					public void run()
					{
						roleNameField.setText(msgCat.getMsg(roleName));
						nameField.setText(msgCat.getMsg(objectName));
					}
				}
			);
		}
		catch (Exception e)
		{
            Log.println(0,"UIActivity.<constructor>: "+e);
			WindowUtil.errDlg(ErrorMessage.SET_ROLE_FAILED, e);
		}

		// This object listens to both fields for focus, mouse and key events, which is why those
		// handlers compare the event source with each field.
		roleNameField.addFocusListener(this);
		roleNameField.addMouseListener(this);
		roleNameField.addKeyListener(this);

		nameField.addFocusListener(this);
		nameField.addMouseListener(this);
		nameField.addKeyListener(this);

		setSize(WIDTH1, HEIGHT1);

		// Role pane on top, name pane below; with FIELD_HEIGHT 20 and vGap 3 the role pane sits at
		// y 4 and the name pane at y 34, each 30 high.
		rolePane.setBounds(hGap, vGap + 1, FIELD_WIDTH, FIELD_HEIGHT + FIELD_HEIGHT/2);
		namePane.setBounds(hGap, 2*FIELD_HEIGHT -2*vGap, FIELD_WIDTH, FIELD_HEIGHT + FIELD_HEIGHT/2);

		add(rolePane);
		add(namePane);

		// The popup menu is attached as a child of the node.
		add(makePopup());
	}

    public static int getStdWidth()
    {
        // The static getters run the one-time size computation, so callers get the adjusted size
        // even before any node exists.
        computePreferredSize();
        return WIDTH1;
    }
    public static int getStdHeight()
    {
        computePreferredSize();
        return HEIGHT1;
    }
    public int getNodeWidth()
    {
        return WIDTH1;
    }
    public int getNodeHeight()
    {
        return HEIGHT1;
    }
    public void setLocation()
    {
        // Same centre-to-corner shift as paintComponent, so the component bounds match the painted
        // rectangle.
        Point framePoint = new Point( pos.x - WIDTH1/2, pos.y -  HEIGHT1/2 );
        setLocation( framePoint.x, framePoint.y );
    }
    public void destruct()
    {
        // Null checks let the call run even if the base class never created the fields.
        if ( roleNameField != null ) remove( roleNameField );
        if ( nameField != null ) remove( nameField );
    }

    /*
     * These methods are used to heuristically adjust the size of the node based on the
     * desired font size:
     */
    private static boolean bComputePreferredSizeCalled=false;
    private static void computePreferredSize()
    {
        // The static flag makes the computation run once per class load, so a later change in
        // preferred text size has no effect.
        if ( bComputePreferredSizeCalled ) return;
        bComputePreferredSizeCalled=true;
        Dimension textSize = DrawInfo.getPreferredTextSize();
        // Sizes only grow: with a text size of 120x18, wid is 140 and hei is 2*18+3+1 = 40, each
        // kept only if larger than the current WIDTH1 or HEIGHT1.
        final int wid = textSize.width + 20;
        final int hei = textSize.height*2 + vGap + 1;
        WIDTH1 = Math.max( WIDTH1, wid );
        HEIGHT1 = Math.max( HEIGHT1, hei );
        FIELD_WIDTH = Math.max( FIELD_WIDTH, textSize.width );

        // The field width ends as WIDTH1 - 10, for example 130 for a width of 140.
        FIELD_WIDTH = WIDTH1 -10;

        FIELD_HEIGHT = Math.max( FIELD_HEIGHT, textSize.height );
    }

	// sizes and margins of the text fields in an UIActivity object
    private static int FIELD_WIDTH = 50;
    /**
     * Starting minimum field height; computePreferredSize raises it to the preferred text height
     * when that is larger.
     */
    private static int FIELD_HEIGHT = 20;

	/**
	 * Margins used for the field layout in the constructor; vGap also enters the node height
	 * computed in computePreferredSize.
	 */
	private static final int vGap = 3;
	private static final int hGap = 5;
}
