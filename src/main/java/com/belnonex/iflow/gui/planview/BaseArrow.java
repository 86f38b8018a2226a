package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JTextField;

/**
 * An arrow from a source node to a target node, through optional intermediate points.
 * <p>
 * Its position (pos) is the tail, where it leaves the source; the head is where it enters the
 * target. While the head end is dragged, the dragged point (translate2) is drawn in its place. Connecting it to a target (setArrowDest) puts both ends on the borders of the nodes'
 * areas; moving a node moves the end attached to it and updates the model arrow's points.
 * While it is drawn point by point, startMultipleLine, drawMultipleLine (a rubber-band line in
 * XOR mode) and endMultipleLine collect the intermediate points. Its label field shows and edits
 * the model arrow's name.
 */
public class BaseArrow extends UIObject implements KeyListener, FocusListener {
	private static final int HEAD_LENGTH = 10;
	private static int labelCount = 1;

	private Point head;
	/** the end being dragged, drawn while dragging; follows the head whenever the head is set */
	private Point handle;
	private Point[] intermediatePoints;
	private UIObject sourceNode;
	private UIObject targetNode;
	private Polygon arrowArea = new Polygon();
	private Polygon headShape = new Polygon();
	private JTextField labelField;

	// drawing point by point
	private Vector pendingPoints = new Vector();
	private Point lineStart;
	private Point rubberEnd;

	public BaseArrow(GraphicalPane pane) {
		this(new Point(0, 0), pane);
	}

	public BaseArrow(Point p, GraphicalPane pane) {
		super(p, pane);
		head = new Point(p);
		handle = new Point(p);
		objectName = msgCat.getMsg("Arrow") + " " + labelCount++;
		shape = null;
	}

	/**
	 * Numbers the default names of new arrows from count on.
	 */
	public static void initLabelCount(int count) {
		labelCount = count;
	}

	// ----- ends and points -----

	public Point getHeadPosition() {
		return head;
	}

	public void setHeadPosition(Point p) {
		head = new Point(p);
		handle = new Point(p);
		moveArrowRect();
	}

	public void moveHeadPosition(int x, int y) {
		setHeadPosition(new Point(x, y));
	}

	/**
	 * Moves the dragged end by the offset; the head itself is placed by moveHeadPosition, by the
	 * rubber-band line while the arrow is drawn (drawMultipleLine) or when it is connected.
	 */
	public void translate2(int dx, int dy) {
		handle = new Point(handle.x + dx, handle.y + dy);
	}

	/**
	 * The intermediate points, an empty array when there are none (the model arrow takes no null).
	 */
	public Point[] getIntermediatePoints() {
		return intermediatePoints != null ? intermediatePoints : new Point[0];
	}

	public void setIntermediatePoints(Point[] points) {
		intermediatePoints = points == null || points.length == 0 ? null : points;
		placeLabel();
	}

	public Point getArrowTailPosition() {
		return new Point(pos);
	}

	public Point getArrowHeadPosition() {
		return new Point(head);
	}

	public UIObject getSourceNode() {
		return sourceNode;
	}

	public void setSourceNode(UIObject node) {
		sourceNode = node;
	}

	public UIObject getTargetNode() {
		return targetNode;
	}

	public void setTargetNode(UIObject node) {
		targetNode = node;
	}

	/**
	 * Makes the node the target, and puts the head on its border and the tail on the source's
	 * border. Arrows and missing nodes are refused.
	 */
	public boolean setArrowDest(UIObject node) {
		if (node == null || node instanceof BaseArrow || node.getArea() == null)
			return false;
		targetNode = node;
		Point[] pts = intermediatePoints;
		Point beforeHead = pts != null ? pts[pts.length - 1] : centre(sourceNode, pos);
		head = border(node.getArea(), beforeHead);
		handle = new Point(head);
		if (sourceNode != null && sourceNode.getArea() != null) {
			Point afterTail = pts != null ? pts[0] : centre(node, head);
			pos = border(sourceNode.getArea(), afterTail);
		}
		moveArrowRect();
		return true;
	}

	private static Point centre(UIObject node, Point otherwise) {
		if (node == null || node.getArea() == null)
			return otherwise;
		Rectangle r = node.getArea();
		return new Point(r.x + r.width / 2, r.y + r.height / 2);
	}

	/**
	 * Where the line from the rectangle's centre towards the point leaves the rectangle (the
	 * centre when the point is inside).
	 */
	static Point border(Rectangle r, Point towards) {
		double cx = r.getCenterX(), cy = r.getCenterY();
		double dx = towards.x - cx, dy = towards.y - cy;
		if (r.contains(towards) || (dx == 0 && dy == 0))
			return new Point((int)cx, (int)cy);
		double sx = dx == 0 ? Double.MAX_VALUE : (r.width / 2.0) / Math.abs(dx);
		double sy = dy == 0 ? Double.MAX_VALUE : (r.height / 2.0) / Math.abs(dy);
		double s = Math.min(sx, sy);
		return new Point((int)Math.round(cx + dx * s), (int)Math.round(cy + dy * s));
	}

	/**
	 * Follows a moved node: the end attached to it moves with it and the model arrow is updated.
	 */
	void nodeMoved(UIObject node, int dx, int dy) {
		if (node != sourceNode && node != targetNode)
			return;
		if (node == sourceNode)
			pos = new Point(pos.x + dx, pos.y + dy);
		if (node == targetNode) {
			head = new Point(head.x + dx, head.y + dy);
			handle = new Point(head);
		}
		moveArrowRect();
		arrowArea = drawArrowArea();
		Arrow a = arrowOf(this);
		if (a != null) {
			a.setStartPoint(new Point(pos));
			a.setEndPoint(new Point(head));
		}
	}

	// ----- drawing point by point -----

	public void startMultipleLine(int x, int y) {
		pendingPoints.removeAllElements();
		lineStart = new Point(x, y);
		rubberEnd = null;
	}

	/**
	 * Moves the rubber-band line from the last fixed point to the point (XOR: the old line is
	 * erased by drawing it again). The pane passes the pointer in its own coordinates, whatever
	 * the node the arrow is drawn from, so the head goes there: on release the arrow connects to
	 * the node under the pointer.
	 */
	public void drawMultipleLine(int x, int y, Graphics2D g2) {
		setHeadPosition(new Point(x, y));
		if (lineStart == null)
			lineStart = new Point(pos);
		g2.setXORMode(Color.white);
		g2.setColor(Color.black);
		if (rubberEnd != null)
			g2.drawLine(lineStart.x, lineStart.y, rubberEnd.x, rubberEnd.y);
		g2.drawLine(lineStart.x, lineStart.y, x, y);
		g2.setPaintMode();
		rubberEnd = new Point(x, y);
	}

	/**
	 * Fixes the point: returns the segment {x1, y1, x2, y2} from the last fixed point to it.
	 */
	public int[] endMultipleLine(int x, int y) {
		if (lineStart == null)
			lineStart = new Point(pos);
		int[] seg = {lineStart.x, lineStart.y, x, y};
		pendingPoints.addElement(new Point(x, y));
		lineStart = new Point(x, y);
		rubberEnd = null;
		return seg;
	}

	/**
	 * The points fixed so far become the intermediate points.
	 */
	public void createIntermediatePointsArray() {
		Point[] pts = new Point[pendingPoints.size()];
		pendingPoints.copyInto(pts);
		setIntermediatePoints(pts);
	}

	// ----- areas -----

	/**
	 * Recomputes the arrow head from the direction of the last segment and moves the label.
	 */
	public void moveArrowRect() {
		Point from = lastBeforeHead();
		double angle = Math.atan2(head.y - from.y, head.x - from.x);
		headShape = new Polygon();
		headShape.addPoint(head.x, head.y);
		headShape.addPoint((int)Math.round(head.x - HEAD_LENGTH * Math.cos(angle - 0.4)),
				(int)Math.round(head.y - HEAD_LENGTH * Math.sin(angle - 0.4)));
		headShape.addPoint((int)Math.round(head.x - HEAD_LENGTH * Math.cos(angle + 0.4)),
				(int)Math.round(head.y - HEAD_LENGTH * Math.sin(angle + 0.4)));
		placeLabel();
	}

	private Point lastBeforeHead() {
		return intermediatePoints != null ? intermediatePoints[intermediatePoints.length - 1] : pos;
	}

	public Rectangle getHeadArea() {
		return new Rectangle(head.x - HEAD_LENGTH / 2 - 2, head.y - HEAD_LENGTH / 2 - 2, HEAD_LENGTH + 4, HEAD_LENGTH + 4);
	}

	public Polygon getArrowArea() {
		return arrowArea;
	}

	public void setArrowArea(Polygon area) {
		arrowArea = area == null ? new Polygon() : area;
	}

	/**
	 * A band 6 pixels wide along the arrow, for hit tests.
	 */
	public Polygon drawArrowArea() {
		Point[] line = line();
		Polygon band = new Polygon();
		for (int i = 0; i < line.length; i++)
			band.addPoint(line[i].x + 3, line[i].y + 3);
		for (int i = line.length - 1; i >= 0; i--)
			band.addPoint(line[i].x - 3, line[i].y - 3);
		return band;
	}

	private Point[] line() {
		int n = intermediatePoints == null ? 0 : intermediatePoints.length;
		Point[] line = new Point[n + 2];
		line[0] = pos;
		for (int i = 0; i < n; i++)
			line[i + 1] = intermediatePoints[i];
		line[n + 1] = head;
		return line;
	}

	// ----- painting -----

	public void paintComponent(Graphics g) {
		draw(g, true);
	}

	/**
	 * Paints the arrow (mode true), or its line in XOR mode while it is dragged (mode false).
	 */
	void draw(Graphics g, boolean mode) {
		Graphics2D g2 = (Graphics2D)g;
		Point[] line = line();
		if (!mode)
			line[line.length - 1] = handle;
		Stroke old = g2.getStroke();
		if (mode) {
			g2.setColor(selected ? Color.blue : Color.black);
			if (selected)
				g2.setStroke(new BasicStroke(2));
		} else {
			g2.setXORMode(Color.white);
			g2.setColor(Color.black);
		}
		for (int i = 0; i + 1 < line.length; i++)
			g2.drawLine(line[i].x, line[i].y, line[i + 1].x, line[i + 1].y);
		if (mode)
			g2.fillPolygon(headShape);
		g2.setStroke(old);
		g2.setPaintMode();
	}

	private BaseArrow(BaseArrow of) {
		super(of.pos, of.gPane);
		objectName = of.objectName;
	}

	UIObject getDummy() {
		BaseArrow ghost = new BaseArrow(this);
		ghost.sourceNode = sourceNode;
		ghost.targetNode = targetNode;
		ghost.intermediatePoints = intermediatePoints;
		ghost.head = new Point(head);
		ghost.handle = new Point(head);
		ghost.moveArrowRect();
		return ghost;
	}

	// ----- model and label -----

	/**
	 * Binds the model arrow: the arrow shows its name.
	 */
	public void addArrow(Arrow arrow) {
		modelObject = arrow;
		objectName = arrow.getName();
		if (labelField != null)
			labelField.setText(objectName);
	}

	/**
	 * Takes the arrow's label off the pane before its model arrow is removed.
	 */
	public void removeArrow(Arrow arrow) {
		if (arrow != modelObject)
			return;
		if (labelField != null)
			gPane.remove(labelField);
	}

	public JTextField getLabelField() {
		return labelField;
	}

	public void setLabelField(JTextField field) {
		labelField = field;
		labelField.setEnabled(gPane.editMode);
		placeLabel();
	}

	void setFieldsEnabled(boolean enabled) {
		if (labelField != null)
			labelField.setEnabled(enabled);
	}

	/**
	 * The label sits at the middle of the arrow's middle segment.
	 */
	private void placeLabel() {
		if (labelField == null)
			return;
		Point[] line = line();
		int i = (line.length - 1) / 2;
		int mx = (line[i].x + line[i + 1].x) / 2;
		int my = (line[i].y + line[i + 1].y) / 2;
		int w = Math.max(40, labelField.getPreferredSize().width);
		labelField.setBounds(mx - w / 2, my - 9, w, 18);
	}

	public void keyTyped(KeyEvent event) {
		JTextField f = (JTextField)event.getSource();
		char c = event.getKeyChar();
		if (c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c))
			return;
		if (f.getText().length() - (f.getSelectionEnd() - f.getSelectionStart()) >= Arrow.MAX_ARROW_NAME_LENGTH) {
			event.consume();
			Toolkit.getDefaultToolkit().beep();
		}
	}

	public void keyPressed(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.VK_ENTER)
			((JTextField)event.getSource()).transferFocus();
	}

	public void keyReleased(KeyEvent event) {
	}

	public void focusGained(FocusEvent event) {
		if (gPane.selObj != this) {
			gPane.setSelObj(this);
			gPane.twfagp.fireSelectionEvent();
		}
	}

	/**
	 * The edited label renames the model arrow; an empty label or a refused name shows the old
	 * name again.
	 */
	public void focusLost(FocusEvent event) {
		String name = labelField.getText().trim();
		if (name.equals(objectName))
			return;
		Arrow a = arrowOf(this);
		try {
			if (name.length() == 0)
				throw new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
			if (a != null)
				a.setName(name);
			objectName = name;
		} catch (ModelInternalException e) {
			Log.println(0, "BaseArrow.focusLost: " + e);
			WindowUtil.errDlg(ErrorMessage.ERROR_SETTING_NAME_OR_DESCRIPTION, e);
			labelField.setText(objectName);
		}
		placeLabel();
	}
}
