package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.ArrowInstance;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * The canvas of a plan (model) or a process instance (modelPI): it holds the UI objects of the
 * nodes and arrows (uiObjects), paints them under the zoom transform (at), and passes its mouse
 * events to the editing hooks of its subclass. Only one object is selected at a time (selObj).
 * Its size starts at WIDTH x HEIGHT and grows as nodes are placed near its edges.
 */
public abstract class GraphicalPane extends JPanel implements Scrollable, MouseListener, MouseMotionListener {
	/** edit state: nodes can be moved */
	public static final int MOVE_STATE = 1;
	/** edit state: display only */
	public static final int VIEW_STATE = 0;

	static final int WIDTH = 1600;
	static final int HEIGHT = 1200;
	private static final int MARGIN = 100;

	public Plan model;
	public ProcessInstance modelPI;
	Node modelNode;
	NodeInstance modelNodeInstance;
	public UIObject selObj;
	public Vector uiObjects = new Vector();
	public Vector drawLines = new Vector();
	public boolean editMode = false;
	public TWFAGP twfagp;
	public AffineTransform at = new AffineTransform();
	public float zoomRatio = 1.0f;
	public double width = WIDTH;
	public double height = HEIGHT;
	public Dimension size;
	public MessageCatalog msgCat;

	private UIObject lastArrow;
	private boolean showPendingArrows = false;

	public GraphicalPane(TWFAGP agp) {
		twfagp = agp;
		msgCat = agp != null && agp.msgCat != null ? agp.msgCat
				: new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
		setLayout(null);
		setBackground(Color.white);
	}

	/**
	 * Starts listening to the mouse; the pane takes the keyboard focus.
	 */
	public void init() {
		addMouseListener(this);
		addMouseMotionListener(this);
		setFocusable(true);
		size = getPreferredSize();
	}

	public void init(String parentApp) {
		init();
	}

	/**
	 * Builds the UI objects of model or modelPI.
	 */
	abstract void setView() throws ModelException;

	abstract void mouseDownThis(MouseEvent ev);

	abstract void mouseDragThis(MouseEvent ev);

	abstract void mouseUpThis(MouseEvent ev);

	abstract void mouseMovedThis(MouseEvent ev);

	abstract void mouseExitedThis(MouseEvent ev);

	/**
	 * Shows the plan's menu for a press on empty space.
	 */
	public abstract void maybeShowPopup(MouseEvent ev);

	/**
	 * The host application of the view.
	 */
	public WFApp getParentApplet() {
		return twfagp.getWFApp();
	}

	public TWFAGP getBaseApplet() {
		return twfagp;
	}

	/**
	 * MOVE_STATE while the plan is edited, VIEW_STATE otherwise.
	 */
	public int getEditState() {
		return editMode ? MOVE_STATE : VIEW_STATE;
	}

	/**
	 * The number of selected objects (0 or 1).
	 */
	public int countObj() {
		return selObj == null ? 0 : 1;
	}

	/**
	 * Selects the object (null: nothing), deselecting the one selected before.
	 */
	public void setSelObj(UIObject obj) {
		if (selObj != null && selObj != obj)
			selObj.setSelected(false);
		// GVPane also sets selObj directly (a new arrow): no other object stays selected
		for (int i = 0; uiObjects != null && i < uiObjects.size(); i++)
			if (uiObjects.elementAt(i) != obj)
				((UIObject)uiObjects.elementAt(i)).setSelected(false);
		selObj = obj;
		if (obj != null)
			obj.setSelected(true);
		repaint();
	}

	/**
	 * Remembers the arrow being connected; Escape drops it.
	 */
	public void setLastArrow(UIObject arrow) {
		lastArrow = arrow;
	}

	/**
	 * Moves a node by the offset while the plan is edited, with its model position.
	 */
	public void moveObject(UIObject obj, Point offset) {
		if (!editMode || obj == null)
			return;
		obj.translate(offset.x, offset.y);
		if (obj.getModelObject() instanceof Node)
			((Node)obj.getModelObject()).setPosition(obj.getPosition());
		obj.setLocation();
		checkToEnlarge(obj.getPosition());
		repaint();
	}

	/**
	 * Grows the canvas when the point comes near its right or bottom edge.
	 */
	public void checkToEnlarge(Point p) {
		boolean grow = false;
		if (p.x + MARGIN > width) {
			width = p.x + 2 * MARGIN;
			grow = true;
		}
		if (p.y + MARGIN > height) {
			height = p.y + 2 * MARGIN;
			grow = true;
		}
		if (grow) {
			size = getPreferredSize();
			revalidate();
		}
	}

	/**
	 * Enables the editable fields of all objects.
	 */
	public void setFieldsEnabled(boolean enabled) {
		for (int i = 0; i < uiObjects.size(); i++)
			((UIObject)uiObjects.elementAt(i)).setFieldsEnabled(enabled);
	}

	/**
	 * Removes every object from the canvas; setView builds them again.
	 */
	public void clearPlandetail() {
		removeAll();
		uiObjects.removeAllElements();
		drawLines.removeAllElements();
		selObj = null;
		lastArrow = null;
		repaint();
	}

	/**
	 * While a process instance is edited structurally, marks the arrows that wait for an event
	 * (arrow instances in a state other than 0).
	 */
	public void drawEventPendingArrows(boolean show) {
		showPendingArrows = show;
		repaint();
	}

	/**
	 * Keys typed on a node: Escape drops the arrow being drawn, any other key goes to the pane's
	 * key listeners (Delete removes the selection).
	 */
	public void maybeSelectedsMaybeCancelTransform(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			lastArrow = null;
			drawLines.removeAllElements();
			repaint();
			return;
		}
		KeyListener[] l = getKeyListeners();
		for (int i = 0; i < l.length; i++)
			l[i].keyPressed(e);
	}

	// ----- painting and size -----

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D)g.create();
		g2.transform(at);
		for (int i = 0; i < uiObjects.size(); i++) {
			UIObject obj = (UIObject)uiObjects.elementAt(i);
			obj.paintComponent(g2);
			if (showPendingArrows && obj instanceof BaseArrow && obj.getModelObject() instanceof ArrowInstance
					&& ((ArrowInstance)obj.getModelObject()).getState() != 0) {
				Point h = ((BaseArrow)obj).getHeadPosition();
				g2.setColor(Color.orange);
				g2.setStroke(new BasicStroke(2));
				g2.drawOval(h.x - 8, h.y - 8, 16, 16);
			}
		}
		g2.setColor(Color.black);
		for (int i = 0; i < drawLines.size(); i++)
			((DrawLine)drawLines.elementAt(i)).draw(g2);
		g2.dispose();
	}

	public Dimension getPreferredSize() {
		return new Dimension((int)width, (int)height);
	}

	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	public int getScrollableUnitIncrement(Rectangle visible, int orientation, int direction) {
		return 10;
	}

	public int getScrollableBlockIncrement(Rectangle visible, int orientation, int direction) {
		return orientation == SwingConstants.VERTICAL ? visible.height : visible.width;
	}

	public boolean getScrollableTracksViewportWidth() {
		return false;
	}

	public boolean getScrollableTracksViewportHeight() {
		return false;
	}

	// ----- mouse -----

	public void mousePressed(MouseEvent e) {
		requestFocus();
		mouseDownThis(e);
	}

	public void mouseReleased(MouseEvent e) {
		mouseUpThis(e);
	}

	public void mouseDragged(MouseEvent e) {
		mouseDragThis(e);
	}

	public void mouseMoved(MouseEvent e) {
		mouseMovedThis(e);
	}

	public void mouseExited(MouseEvent e) {
		mouseExitedThis(e);
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}
}
