/*
 * Represents a voting activity as a fixed-size rectangle holding a caption label, a role field and
 * a name field. The popup menu is built from a configured tab list, which is the instance list
 * when the pane has a process instance (modelPI) and the definition list otherwise. Each menu
 * click passes the item's displayed text as the tab name to invokeDlg, which opens the matching
 * modal dialog. The size constants are static and are grown once, from the preferred text size,
 * before the first instance is sized or a standard size is reported.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.apps.devclient.UIConfigMgr;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/** UIVoting<br><br>
 *
 *  Voting specific activity
 */


class UIVoting extends UIActivity
{

	JMenuItem	generalMenu;
	JMenuItem	assigneeMenu;
	JMenuItem	attributeMenu;
	JMenuItem	formMenu;
 	JMenuItem	scriptMenu;
	JMenuItem	timerMenu;
	JMenuItem	statusMenu;
	JMenuItem	actionSetsMenu;
	JMenuItem	votingRulesMenu;	

	MessageCatalog msgCat;

	/**
	 * Static and shared by all instances; computePreferredSize can only raise these values, and it
	 * does so once.
	 */
	private static int WIDTH = 70;
	private static int HEIGHT = 80;
	
	private static int FIELD_WIDTH	= 50;
	private static int FIELD_HEIGHT	= 20;	
	/**
	 * Guard that makes computePreferredSize run its body only once per class.
	 */
	private static boolean bComputePreferredSizeCalled = false;

	private static final int vGap = 3;
	private static final int hGap = 5;
	private JLabel lblVoting = new JLabel("Voting Activity");
	/**
	 * Per-class counter that gives each instance a distinct component name: UIVoting0, UIVoting1,
	 * and so on.
	 */
	private static int votingActInstCnt = 0;

	UIObject getDummy()
	{
		UIObject _obj = new UIVoting(new Point(100,100),gPane);
		_obj.setPosition(new Point(pos.x,pos.y));
		return _obj;
	}

	/**
	 * The superclass sets color first, and the fields and label then take a brighter shade of it.
	 */
	public void setObjColor(int _state)
	{
		super.setObjColor(_state);
		Color color2 = color.brighter();
		roleNameField.setBackground(color2);
		nameField.setBackground(color2);
		lblVoting.setBackground(color2);
	}

    /**
     *  Creates a new instance of UIVoting
     */
	public UIVoting(Point p, GraphicalPane inGPane)
	{
		super(p,inGPane,"");
		setName(new StringBuffer().append("UIVoting").append(votingActInstCnt++).toString());
		// Must run before the rectangle is sized so that WIDTH and HEIGHT already reflect the text
		// size; the outline is one pixel smaller than the component so that it fits within the
		// bounds set by setSize.
		computePreferredSize();
		GRectangle gRect = new GRectangle(p);
		gRect.setSize(WIDTH-1,HEIGHT-1);
		shape = gRect;
		
		msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");	

        addMouseListener  (this);
        addMouseMotionListener  (this);
        // The Delete key is forwarded to the pane only while the pane is in MOVE_STATE.
        addKeyListener(
            new KeyAdapter() {
                public void keyPressed(KeyEvent event) {
                    if ( event.getKeyCode () == KeyEvent.VK_DELETE
                         && gPane.getEditState() == GraphicalPane.MOVE_STATE )
                        gPane.maybeSelectedsMaybeCancelTransform(event);
                }
            }
        );

		try
		{
			
			// The texts are set later on the event thread; the catch below sees only exceptions
			// thrown while scheduling, not those thrown inside run.
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					roleNameField.setText(msgCat.getMsg(roleName));
					nameField.setText(msgCat.getMsg(objectName));
				}
			});
		}
		catch(Exception e)
		{
			Log.println(0,new StringBuffer().append("UIVoting.<constructor>: ").append(e).toString());
			WindowUtil.errDlg(ErrorMessage.SET_ROLE_FAILED,e);
		}
		roleNameField.addFocusListener(this);
		roleNameField.addMouseListener(this);
		roleNameField.addKeyListener(this);
		
		nameField.addFocusListener(this);
		nameField.addMouseListener(this);
		nameField.addKeyListener(this);
		setSize(WIDTH,HEIGHT );

		// With the defaults FIELD_HEIGHT 20 and vGap 3, the label spans y 0–13, the role pane y
		// 13–43 and the name pane y 43–73, all within HEIGHT 80.
		lblVoting.setBounds(11,0,FIELD_WIDTH,FIELD_HEIGHT/2+vGap);
		rolePane.setBounds(5,FIELD_HEIGHT/2+vGap,FIELD_WIDTH,FIELD_HEIGHT+FIELD_HEIGHT/2);
		namePane.setBounds(5,2*FIELD_HEIGHT+vGap,FIELD_WIDTH,FIELD_HEIGHT+FIELD_HEIGHT/2);

		Font ft = new Font("SansSerif", Font.PLAIN, 10);
		lblVoting.setFont(ft);
		add(lblVoting);
		add(rolePane);
		add(namePane);

		add(makePopup());
	}

	private JPopupMenu makePopup()
	{
		popupMenu = new JPopupMenu();	
		if(gPane.modelPI != null)
		{
			String tabItems = UIConfigMgr.getVotingInstancePropertiesTabs();
			// indexOf is a substring test, so an item appears whenever its name occurs anywhere in
			// the configured string.
			if(tabItems.indexOf("General") != -1)
			{
				generalMenu = new JMenuItem(msgCat.getMsg("General"));
				generalMenu.addActionListener( this );		
				popupMenu.add(generalMenu);
			}	
			if(tabItems.indexOf("Assignee") != -1)
			{
				assigneeMenu = new JMenuItem(msgCat.getMsg("Assignee"));
				assigneeMenu.addActionListener( this );
				popupMenu.add(assigneeMenu);
			}
			if(tabItems.indexOf("User-defined Attributes") != -1)
			{
				attributeMenu = new JMenuItem(msgCat.getMsg("User-defined Attributes"));
				attributeMenu.addActionListener( this );
				popupMenu.add(attributeMenu);
			}
			if(tabItems.indexOf("Script") != -1)
			{
				scriptMenu = new JMenuItem(msgCat.getMsg("Script"));
				scriptMenu.addActionListener( this );
				popupMenu.add(scriptMenu);
			}
			if(tabItems.indexOf("Forms") != -1)
			{
				formMenu = new JMenuItem(msgCat.getMsg("Forms"));
				formMenu.addActionListener( this );		
				popupMenu.add(formMenu);
			}
			if(tabItems.indexOf("Due Date") != -1)
			{
				// The Due Date item is kept in no field; actionPerformed handles it by its text.
				JMenuItem ddMnuItm = new JMenuItem(msgCat.getMsg("Due Date"));
				ddMnuItm.addActionListener(this);
				popupMenu.add(ddMnuItm);
			}
			if(tabItems.indexOf("Timers") != -1)
			{
				timerMenu = new JMenuItem(msgCat.getMsg("Timers"));
				timerMenu.addActionListener( this );
				popupMenu.add(timerMenu);
			}
			// Only the instance branch can offer Timer Status.
			if(tabItems.indexOf("Timer Status") != -1)
			{		
				statusMenu = new JMenuItem(msgCat.getMsg("Timer Status"));		
				statusMenu.addActionListener( this );
				popupMenu.add(statusMenu);
			}
			if(tabItems.indexOf("Action Set") != -1)
			{
				actionSetsMenu= new JMenuItem(msgCat.getMsg("Action Set"));
				actionSetsMenu.addActionListener( this );
				popupMenu.add(actionSetsMenu);
			}
			if(tabItems.indexOf("Voting Rules") != -1)
			{
				votingRulesMenu= new JMenuItem(msgCat.getMsg("Voting Rules"));
				votingRulesMenu.addActionListener( this );
				popupMenu.add(votingRulesMenu);
			}
		}
		else
		{
			String tabItems = UIConfigMgr.getVotingActivityNodePropertiesTabs();
			if(tabItems.indexOf("General") != -1)
			{
				generalMenu = new JMenuItem(msgCat.getMsg("General"));
				generalMenu.addActionListener( this );		
				popupMenu.add(generalMenu);
			}	
			if(tabItems.indexOf("Assignee") != -1)
			{
				assigneeMenu = new JMenuItem(msgCat.getMsg("Assignee"));
				assigneeMenu.addActionListener( this );		
				popupMenu.add(assigneeMenu);
			}
			if(tabItems.indexOf("User-defined Attributes") != -1)
			{
				attributeMenu = new JMenuItem(msgCat.getMsg("User-defined Attributes"));
				attributeMenu.addActionListener( this );
				popupMenu.add(attributeMenu);
			}
			if(tabItems.indexOf("Script") != -1)
			{
				scriptMenu = new JMenuItem(msgCat.getMsg("Script"));
				scriptMenu.addActionListener( this );
				popupMenu.add(scriptMenu);
			}
			if(tabItems.indexOf("Forms") != -1)
			{
				formMenu = new JMenuItem(msgCat.getMsg("Forms"));
				formMenu.addActionListener( this );		
				popupMenu.add(formMenu);
			}
			if(tabItems.indexOf("Due Date") != -1)
			{
				JMenuItem ddMnuItm = new JMenuItem(msgCat.getMsg("Due Date"));
				ddMnuItm.addActionListener(this);
				popupMenu.add(ddMnuItm);
			}
			if(tabItems.indexOf("Timers") != -1)
			{
				timerMenu = new JMenuItem(msgCat.getMsg("Timers"));
				timerMenu.addActionListener( this );
				popupMenu.add(timerMenu);		
			}
			if(tabItems.indexOf("Action Set") != -1)
			{
				actionSetsMenu= new JMenuItem(msgCat.getMsg("Action Set"));
				actionSetsMenu.addActionListener( this );
				popupMenu.add(actionSetsMenu);
			}
			if(tabItems.indexOf("Voting Rules") != -1)
			{
				votingRulesMenu= new JMenuItem(msgCat.getMsg("Voting Rules"));
				votingRulesMenu.addActionListener( this );
				popupMenu.add(votingRulesMenu);
			}
		}

		return ( popupMenu );
	}

	public void actionPerformed( ActionEvent event )
	{
		Object obj = event.getSource();

		// The cast assumes every source is a menu item; all the listeners added in makePopup are
		// on JMenuItems.
		JMenuItem jmi = (JMenuItem) obj;
		
		String menuItemName = jmi.getText();
		// Every branch passes text equal to the item's label, so the dialog always receives the
		// localized label as its tab name.
		if(menuItemName.equals(msgCat.getMsg("Timer Status")))
		{
			invokeDlg(msgCat.getMsg("Timer Status"));
		}
		else if(menuItemName.equals(msgCat.getMsg("Script")))
		{
			invokeDlg(msgCat.getMsg("Script"));
		}
		else
		{
			invokeDlg(menuItemName);
		}
	}

	public void invokeDlg(String tabName)
	{
		try
		{
			JFrame _parentFrame = WindowUtil.getFrame(this);	
			// With no process instance the model object is cast to Node; otherwise it is cast to
			// NodeInstance, and a mismatch is caught and reported below.
			if(gPane.modelPI == null)
			{
				VotingActivityPropertiesDlg dlg = new  VotingActivityPropertiesDlg(_parentFrame,
				(Node)modelObject,
				gPane.getParentApplet(),
				tabName); 
				WindowUtil.center(dlg);
				dlg.setModal(true);
				dlg.show();
			}
			else
			{
				VotingActivityInstancePropertiesDlg dlg = new VotingActivityInstancePropertiesDlg(_parentFrame,
				(NodeInstance)modelObject,
				gPane.getParentApplet(),
				tabName);				
				WindowUtil.center(dlg);
				dlg.setModal(true);
				dlg.show();
			}
		}
		catch(Exception e)
		{
			// Failures are both logged and shown in an error dialog titled from the catalog.
			Log.println(0,
			new StringBuffer().append("UIVoting.invokeDlg: ").append(e).toString());
			WindowUtil.errDlg(msgCat.getMsg("Activity Properties"),e);
		}
	}
	/**
	 * Triggers the one-time size computation so that callers get the grown width without creating
	 * an instance.
	 */
	public static int getStdWidth()
	{
		computePreferredSize();
		return WIDTH;
	}

	public static int getStdHeight()
	{
		computePreferredSize();
		return HEIGHT;
	}
	/**
	 * Example: a preferred text size of 80x15 gives wid 100 and hei 34, so WIDTH becomes 100 and
	 * HEIGHT stays 80; FIELD_WIDTH ends as WIDTH - 10 = 90, and FIELD_HEIGHT stays 20.
	 */
	private static void computePreferredSize()
	{
		if( bComputePreferredSizeCalled )
			return;
		bComputePreferredSizeCalled = true;
		
		Dimension textSize = DrawInfo.getPreferredTextSize();
		int wid = textSize.width + 20;
		int hei = textSize.height * 2 + vGap + 1;
		WIDTH = Math.max( WIDTH, wid );
		HEIGHT = Math.max( HEIGHT, hei );	  
		FIELD_WIDTH	= Math.max(FIELD_WIDTH, textSize.width);
		FIELD_WIDTH	= WIDTH - 10; // wide enough to hold decent text
		FIELD_HEIGHT	= Math.max(FIELD_HEIGHT, textSize.height);	
	}	  
}
