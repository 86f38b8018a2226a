package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Abstract class used for custom nodes.
 */
public abstract class BaseCustomNode extends UIObject
{

	private JPopupMenu popupMenu;
	private JMenuItem generalMenu;
	private ImageIcon myIcon;
	private CustomNodeType myType;

	private JTextPane descText;

	/**
	 * Constructor for a custom node.
	 * @param position the initial position of the node
	 * @param ref a reference to the GraphicalPlanViewPane which will hold this UIObject
	 * @param custNode all the information about this custom node type
	 */
	protected BaseCustomNode(Point position, GraphicalPane ref, CustomNodeType custNode)
	{
		super(position, ref);

		myType = custNode;

		//	----- initialize plan view pane -----
		myIcon = new ImageIcon(custNode.getDefaultImage());
		area =
			new Rectangle(pos.x, pos.y, myIcon.getIconWidth(), myIcon.getIconHeight());
		//used to check where node is allowed

		//	----- create popup menu -----
		popupMenu = new JPopupMenu();

		//	----- default entry -----
		generalMenu = new JMenuItem(msgCat.getMsg("General"));
		// The action command is passed to createDialog as the tab to open first.
		generalMenu.setActionCommand("General");
		generalMenu.addActionListener(this);

		popupMenu.add(generalMenu);

		add(popupMenu);

		shape = new GImageContainer(pos, myIcon, ref);
		
		// Builds descText through setVisible, which paintComponent, setModelObject and
		// setModelNodeName then rely on; modelObject may still be unset here, so the label falls
		// back to objectName.
		setVisible(true);	//to write descText and show node
	}

	/**
	 * show/hide this node
	 * @param  isvisible true to show node and false to hide it
	 */
	public void setVisible(boolean isvisible)
	{
		super.setVisible(isvisible);	//show/hide popupMenu
		((GImageContainer)shape).setVisible(isvisible);	//show/hide GImageContainer

		// descText is created only on the first call; later calls just show or hide it.
		if (descText == null) {
			Font ft = new Font(myType.getFontName(), myType.getFontStyle(), myType.getFontSize());

			descText = new JTextPane(); //create textPane to write node name
			descText.setEditable(true);
			
			// add focusListener to update model with changed activity description
			descText.addFocusListener(new FocusListener() {
				// Writes the edited label text back as the model node's name when the text pane
				// loses focus.
				public void focusLost(FocusEvent evt) {
					String s = descText.getText();
					try{
						((Node)modelObject).setName(s);
					}
					catch(ModelException mex){
						WindowUtil.errDlg(ErrorMessage.ERROR_SETTING_NAME_OR_DESCRIPTION, mex);
					}
				}
				public void focusGained(FocusEvent evt) {
				}
			});
	
			String nm = null;
			if (modelObject != null)	nm = ((Node)modelObject).getName();
			// A null or empty model name falls back to objectName.
			if (nm == null || nm.length() == 0)	nm = objectName;
			descText.setText(nm);
				
			SimpleAttributeSet attrSet = new SimpleAttributeSet();
			descText.getStyledDocument();
	
			StyleConstants.setAlignment(attrSet, StyleConstants.ALIGN_CENTER);
			StyleConstants.setFontFamily(attrSet, myType.getFontName());
			StyleConstants.setFontSize(attrSet, myType.getFontSize());
			descText.setParagraphAttributes(attrSet, true);
	
			// The label is twice the icon width plus 5 and two text lines tall, so a 32-pixel icon
			// gives a 69-pixel-wide label.
			descText.setSize(myIcon.getIconWidth() * 2 + 5, descText.getFontMetrics(ft).getHeight() * 2);
		}
		descText.setVisible(isvisible);
	}

	/**
	 * adds a specified menu item to this UI objects popup menu
	 * @param  pmi menu entry
	 */
	protected void addPopupMenuItem(JMenuItem pmi)
	{
		// Items added here should carry a tab name as their action command, because
		// actionPerformed forwards it.
		popupMenu.add(pmi);	//add to popup menu
		pmi.addActionListener(this);
	}

    public void paintComponent(Graphics g)
    {
    	super.paintComponent(g);

		Graphics2D g2 = (Graphics2D)g;

		// The label sits 2 pixels below the icon, shifted left by half the icon width. With x =
		// 100 and a 32-pixel icon, it spans 84 to 153 under an icon spanning 100 to 132.
		descText.setLocation(getArea().x-myIcon.getIconWidth()/2, getArea().y+myIcon.getIconHeight()+2);
		gPane.add(descText);
		
		shape.paint(g2, pos, color, gPane.zoomRatio, selected);
	}
        
	/**
	 * <code>actionPerformed()</code> listens for popup menu action events
	 * and invokes display of general property dialog
	 */
	public void actionPerformed(ActionEvent event)
	{
		JMenuItem jmi = (JMenuItem)event.getSource(); //get menu entry chosen by user
		invokeDlg(jmi.getActionCommand());
	}
	
	/**
	 * Create and invoke the property dialog.
	 * @param tabName the name of the tab to initially open
	 */
	private void invokeDlg(String tabName)
	{
		JDialog dlg = createDialog(WindowUtil.getFrame(this),
								   gPane.getParentApplet(),
								   tabName);
		WindowUtil.center(dlg);
		// This call blocks until the dialog closes, so the repaint and the name refresh below see
		// the edited values.
		dlg.show();
		//Above method is blocking while the dialog is open
		repaint();
		dlg.dispose();
				
		setModelNodeName(((Node)modelObject).getName());
	}
	
	/**
	 * Abstract method to be implemented by subclasses - create custom dialog.
	 * @param parent the parent of the dialog - for dialog centering
	 * @param app the parent application of the dialog
	 * @param tabName the name of the tab to initially open
	 * @return JDialog dialog to view properties of this custom node
	 */
	protected abstract JDialog createDialog(JFrame parent, WFApp app, String tabName);
	
	// ghost
	private Constructor subClassConstructor;
	private static Class pointClass;
	private static Class graphicalPaneClass;
	private static Class customNodeTypeClass;
		
	/**
	 * Creates a hidden copy of this node through reflection. Each subclass needs a public (Point,
	 * GraphicalPane, CustomNodeType) constructor. On failure this shows an error and returns null.
	 */
	UIObject getDummy()
	{
		try {
			if (subClassConstructor == null) {
				Class[] classes = new Class[3];
				classes[0] = pointClass == null ? pointClass = loadClass("java.awt.Point") : pointClass;
				classes[1] = graphicalPaneClass == null ? graphicalPaneClass = loadClass("com.belnonex.iflow.gui.planview.GraphicalPane") : graphicalPaneClass;
				classes[2] = customNodeTypeClass == null ? customNodeTypeClass = loadClass("com.belnonex.iflow.gui.planview.CustomNodeType") : customNodeTypeClass;
				subClassConstructor = getClass().getConstructor(classes);
			}
			Object[] plist = new Object[3];
			// A new Point keeps the copy from sharing this node's position object.
			plist[0] = new Point(pos.x,pos.y);
			plist[1] = gPane;
			plist[2] = myType;
			UIObject ghost = (UIObject)subClassConstructor.newInstance(plist);
			ghost.setVisible(false);
			return ghost;
		} catch (Exception ex) {
			WindowUtil.errDlg(ErrorMessage.CANNOT_CREATE_CUSTOM_NODE, ex);
			ex.printStackTrace();
		}
		return null;
	}
	
	public void maybeShowPopup(MouseEvent e)
	{
		if (((GVPane)gPane).isPopupEnabled()) {
			popupMenu.show(e.getComponent(), e.getX(), e.getY());
			((GVPane)gPane).savePopupVisible(popupMenu);
		}
	}
	
	public int getNodeWidth()
	{
		return myIcon.getIconWidth();
	}
		
	public int getNodeHeight()
	{
		return myIcon.getIconHeight();
	}
	
	protected CustomNodeType getCustomNodeType()
	{
		return myType;
	}
	
	protected Node getModelNode()
	{
		return (Node)modelObject;
	}

	void setModelObject(Object obj)
	{
		super.setModelObject(obj);

		if (modelObject != null) {
			String nm = ((Node)modelObject).getName();
			// A null or empty name leaves the current label text unchanged.
			if (nm !=null && nm.length() > 0) {
				descText.setText(nm);
			}
		}
	}
	
	void setModelNodeName(String newName)
	{
		objectName = newName;
		descText.setText(newName);
	}

	public void removeCutomNode()
	{
		gPane.remove(descText);
		((GImageContainer)shape).setVisible(false);
	}
	
	static Class loadClass(String className)
	{
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
