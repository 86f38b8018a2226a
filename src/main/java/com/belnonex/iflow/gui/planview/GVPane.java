/*
 * Shows a workflow plan definition (model) or a running process instance (modelPI) as node objects
 * joined by arrows, and turns mouse and key gestures into matching changes on both the on-screen
 * objects and the model. setView loads the icons once, then setThisView, buildUINode and
 * buildUIArrow rebuild the uiObjects list from the model; in instance views, node states and
 * history tooltips are added as well. Each mouse gesture flows through mouseDownThis (select,
 * start an arrow or add a node), mouseDragThis (move a ghost copy or stretch an arrow) and
 * mouseUpThis (commit the move, connect the arrow or show a popup). These three share selObj,
 * ghostObj, toolType, ox/oy and the arrow flags. Event coordinates are divided by the zoom factors
 * so that hit tests use unzoomed layout positions.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.apps.devclient.ComponentToBook;
import com.belnonex.iflow.apps.devclient.IflowUI;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.gui.api.SelectionEvent;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.ProgressDlg;
import com.belnonex.iflow.gui.util.Resources;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.event.PlanEvent;
import com.belnonex.iflow.model.event.ProcessInstanceEvent;
import com.belnonex.iflow.model.util.IflowEnumeration;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.wfcore.ListSpec;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.ArrowInstance;
import com.belnonex.iflow.model.workflow.ChainedProcessNode;
import com.belnonex.iflow.model.workflow.ChainedProcessNodeInstance;
import com.belnonex.iflow.model.workflow.ExitNode;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.SubProcessNode;
import com.belnonex.iflow.model.workflow.SubProcessNodeInstance;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Label;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.lang.reflect.Constructor;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;

/**
 * GraphicalPane implementation that displays a process definition or a process instance and supports editing it.
 */

class GVPane extends GraphicalPane implements KeyListener, ActionListener {
/**
 * The three tool modes stored in toolType; the values are only compared for equality, so they must
 * be distinct but their size has no meaning.
 */
private static final int ARROW_TOOL = 77;
private static final int POINTER_TOOL = 90;
private static final int ADD_NODE_TOOL = 55;
/**
 * Static counter appended to custom node names in createCustomNode; it is shared by every pane in
 * the class loader and only grows, so names from different panes do not repeat.
 */
private static int increamentCusNode = 1;
private static final int ADD_NODE_CURSOR_TYPE = Cursor.CROSSHAIR_CURSOR;
private static final int DEFAULT_CURSOR_TYPE = Cursor.DEFAULT_CURSOR;
/**
 * Cursor objects shared by all panes; the crosshair is used for both the add-node and the arrow
 * tools.
 */
static final Cursor addNodeCursor = Cursor.getPredefinedCursor(ADD_NODE_CURSOR_TYPE);
static final Cursor defaultCursor = Cursor.getPredefinedCursor(DEFAULT_CURSOR_TYPE);

/**
 * Key looked up in NodeTypes by addNode; setAddNodeType sets it together with the add-node tool.
 */
private String nodeTypeClassName;

/**
 * Every pane starts with the pointer tool, so clicks select objects until another tool is chosen.
 */
private int toolType = POINTER_TOOL;
/**
 * Last drag point in unzoomed coordinates, used to turn each drag event into a relative
 * translation; selectNode, selectArrow and addingArrow set it to the press point, while
 * addActivityArrow sets 0,0 as a marker that mouseDragThis treats as not yet initialised.
 */
private int ox;
private int oy;
// history element fields requested for the tool tips
private int[] _processHistoryFields = {30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40};
/**
 * Created by loadImages with this pane as context; used only to load the icon files.
 */
Resources resources;

/**
 * Icons are static, so all panes share them; each pane reloads and reassigns them the first time
 * its setView runs.
 */
static Image formImage, propImage, propChainedImage, formBwImage, attachImage, propBwImage, personImage, timerBwImage, attachBwImage, personBwImage;
/**
 * Object being dragged: a dummy copy of the selected node or arrow, or a new arrow itself.
 * mouseUpThis and moveNode move the real selObj by the difference between the two positions; null
 * means there is nothing to move.
 */
private UIObject ghostObj;
/**
 * Model object taken from the last model event or deletion; changeNode and changeNodeInstance
 * match UI objects to it by identity, not equals.
 */
private Object sourceObj = null;
/**
 * Nodes of the displayed definition, or node instances of the displayed instance, as loaded by
 * setView.
 */
private Node[] planNodes;
/**
 * Suffix appended to an arrow name when addArrow hits a duplicate-name error; it is never reset,
 * so repeated clashes on the name a give a1, then a12.
 */
private int counter = 1;
/**
 * Set as a side effect of isOnNode; doNodePopup reads it, so isOnNode must run just before a node
 * popup is shown.
 */
private UIObject onNodeObj;
/**
 * Pageable built from this pane by setPrint and handed to the printer job.
 */
private ComponentToBook pages;
/**
 * Set once addNode has registered a new node; mouseDragThis ignores drags while it is true, and
 * the next mouse release clears it.
 */
private boolean addingNode = false;
private boolean addingArrow = false;
/**
 * True while an arrow head is being dragged, either while drawing a new arrow or while reattaching
 * an existing one; mouseUpThis reattaches the head only when it is set.
 */
private boolean selArrowHead = false;
private boolean hasImages = false;
/**
 * Set when a press on empty space falls during arrow drawing, so that drags and the next release
 * add a bend instead of ending the arrow.
 */
private boolean drawMultiLine = false;
/**
 * True right after an arrow is started on a node, so that drags already stretch the rubber-band
 * line before any bend exists.
 */
private boolean firstClick = false;
/**
 * True from the press that starts an arrow until the arrow is connected or rejected as a
 * duplicate.
 */
public boolean arrowStarted = false;
/**
 * True when the arrow started on an activity component, whose events carry coordinates relative to
 * that component, so the source node's location must be added.
 */
private boolean uiActivityOffset  = false;
/**
 * Pane size captured when zooming starts from factor 1; setIdentity restores it.
 */
private double width_original = 0;
private double height_original = 0;
/**
 * Current scale for both axes; each zoom step multiplies or divides both by 1.5.
 */
private double zoomFactorX = 1, zoomFactorY = 1;
/**
 * Last popup shown; mouseExitedThis hides it when the pointer leaves near the top or left edge.
 */
private JPopupMenu popupMenu = null;
/**
 * Menu items rebuilt by each makePopup call; actionPerformed compares event sources with them by
 * identity.
 */
private JMenuItem saveMenu, propertiesMenu, printMenu, zoominMenu, zoomoutMenu, originalsizeMenu, cancelMenu;
/**
 * Used as owner context when the progress dialog is shown during printing.
 */
private JFrame frame;
private JApplet applet;
/**
 * Used by the double-click handler that init("AppGui") installs to open activity properties.
 */
TNApplet tnapp;
/**
 * Chooses the mouse listener in init(String) and the popup contents and actions; it stays null
 * when plain init() was used.
 */
private String parentApp = null;
/**
 * Passed as the start bound to getPreviousBatch; as Long.MAX_VALUE it lies above any other long
 * value.
 */
private long highValue = Long.MAX_VALUE;
/**
 * Checked before any plan or node popup is shown.
 */
boolean popupEnabled=true;

/**
 * Set by mouseDragThis and cleared on each press, so mouseUpThis moves a node only when the mouse
 * was really dragged and not on a plain click.
 */
private boolean dragging = false;

public double getZoomFactorX() {
	return zoomFactorX;
}

public double getZoomFactorY() {
	return zoomFactorY;
}

/**
 * Converts the event point from zoomed screen space to layout space before the area test; at zoom
 * 1.5 a click at (150,90) is tested as (100,60).
 */
public boolean isOnUIObject(UIObject ui, MouseEvent event){
	int _x, _y;
	_x = (int)(event.getX()/zoomFactorX);
	_y = (int)(event.getY()/zoomFactorY);
	return ui.getArea().contains(_x, _y);
}

/** 
 * Opaque content initialization.
 */
public void init() {
	Log.println(2, "GVPane.init()");
	super.init();
	addKeyListener(this);
	// A press with click count 2 opens the definition dialog through twfagp, but only when
	// countObj returns 1. Failures are logged and reported with the error code used here.
	addMouseListener(new MouseAdapter(){
		public void mousePressed(MouseEvent e){
			if(e.getClickCount() == 2) {
				int count = countObj();
				if(count == 1) {
					try {
						twfagp.setPopUp(false);
						twfagp.doDefine();
					} catch(Exception ex) {
						Log.println(0, "GVPane.init.addMouseListener: " + ex);
						WindowUtil.errDlg(ErrorMessage.DELETE_USER_PROFILE_FAILED, ex);
					}
				}
			}
		}
	});
}

/** 
 * Opaque content initialization. <p>
 * The mouse handling depends on the parent application.
 */
public void init(String parentApp) {
	Log.println(2, "GVPane.init()");
	super.init();		
	addKeyListener(this);
	// parentApp must not be null. Only "IflowUI" and "AppGui", in any case, get a mouse listener;
	// any other value is still stored but adds no double-click behaviour.
	if(parentApp.equalsIgnoreCase("IflowUI")){
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if(e.getClickCount() == 2) {
					int count = countObj();
					if(count == 1) {
						try {
							twfagp.setPopUp(false);
							twfagp.doDefine();
						} catch(Exception ex) {
							Log.println(0, "GVPane.init.addMouseListener: " + ex);
							WindowUtil.errDlg(ErrorMessage.DELETE_USER_PROFILE_FAILED, ex);
						}
					}
				}
			}
		});	
	}
	else if(parentApp.equalsIgnoreCase("AppGui")){
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Relies on the earlier press having set selObj; a double click opens the activity
				// properties only when the current selection is a UIActivity.
				if (selObj instanceof UIActivity && e.getClickCount() == 2) {
					UIActivity tempUI=(UIActivity)selObj;
					try {
						tnapp.showActivityProperties(tempUI);
					} catch (Exception e1) {
						Log.println(0, "GVPane.init.mouseClicked: " + e1);
					}
				}
			}
		});	
	}
	// Stored so that makePopup and actionPerformed can choose the parent-specific menu items and
	// handlers.
	this.parentApp = parentApp;
 }

/**
 * Load icons for this view.
 */
private void loadImages() {
	// Called once per pane through the hasImages flag in setView; it overwrites the shared static
	// icons each time.
	resources = new Resources(this);
	attachImage = resources.loadImage("attach.gif");
	attachBwImage = resources.loadImage("attachbw.gif");
	formImage = resources.loadImage("form.gif");
	formBwImage = resources.loadImage("formbw.gif");
	personImage = resources.loadImage("person.gif");
	personBwImage = resources.loadImage("personbw.gif");
	propImage = resources.loadImage("prop.gif");
	propChainedImage = resources.loadImage("prop-chained.gif");
	propBwImage = resources.loadImage("propbw.gif");
	timerBwImage = resources.loadImage("timerbw.gif");
}

/**
 * Constructor.
 */
public GVPane(TWFAGP anAgp) {
	super(anAgp);
	// Pane starts unscaled, with an identity transform that setZoomIn, setZoomOut and setIdentity
	// later change.
	zoomRatio = 1.0f;
	at = new AffineTransform();
}

/**
 * Determine if we have a custom display for the node's type
 */
private NodeType getDisplayNodeType( Node n ) throws ModelException
{
	// Custom nodes are looked up by their custom type name and other nodes by their base type id;
	// the custom lookup can return null when the type is not configured, which setThisView
	// reports.
	if (n.isCustomNodeType()) {
		return NodeTypes.getInstance().getType( n.getCustomNodeType() );
	} else {
		return NodeTypes.getInstance().getBaseType( n.getType() );
	}
}

/**
 * Creates the UI objects for the plan nodes and lays them out.
 */
protected void setThisView() throws ModelException {
	Log.println(2,"GVPane.setThisView()");
	// With no nodes nothing is built, fields are not disabled and no repaint is requested.
	if (planNodes!=null && planNodes.length > 0){
		// Arrow label numbering is set up from the node count before any arrow is built.
		BaseArrow.initLabelCount(planNodes.length);
 		UIObject ui_node = null;
		for(int i = 0; i < planNodes.length; i++){
			NodeType nt = getDisplayNodeType(planNodes[i]);
			// A node whose custom type is unknown is reported and skipped, so arrows pointing to
			// it later find no UI target.
			if (nt==null)
				WindowUtil.errDlg(ErrorMessage.GRAPHICAL_VIEW_MANAGEMENT_ERROR, "This process definition contains a Custom Node that is not configured on your system. Type=" + planNodes[i].getCustomNodeType());
			else
			{
				// If reflection fails the error is shown and the node is skipped, just like an
				// unknown type.
				try {
				ui_node = createUIObjectForNode( nt, new Point(planNodes[i].getPosition()) );
				} catch (Exception ex) {
					WindowUtil.errDlg( ErrorMessage.CANNOT_CREATE_CUSTOM_NODE, ex, nt.getUiClassName() );
					continue;
				}
				// Links the UI object to its model node; buildUIArrow later finds arrow targets
				// through this link.
				ui_node.setModelObject(planNodes[i]);
				uiObjects.addElement(ui_node);
			}
		}
		
        // Retrieve a batch of at most 25 process history elements
		Hashtable[] historyElements = null;
		// History is read only in instance views. Any failure leaves historyElements null, so the
		// tooltips and the error-state check below go without history.
		try {
			if (modelPI != null) {
				IflowEnumeration sElements = modelPI.getHistory(_processHistoryFields);
				if (sElements!=null)
					historyElements = sElements.getPreviousBatch(highValue,25);
			}
		} catch (Exception e) {
			Log.println(0,"GVPane.setThisView: " + e);
			WindowUtil.errDlg(ErrorMessage.ERROR_PROCESSING_HISTORY_EVENTS, "toolTip");
		}

		// Second pass, run after every node has its UI object so that buildUIArrow can find
		// targets; size() is read on each pass, so objects appended by buildUINode are also
		// visited, and only those whose model object is a Node are built.
		for(int i = 0; i < uiObjects.size(); i++){
			UIObject _node = (UIObject)uiObjects.elementAt(i);
			if((_node.getModelObject() instanceof Node)){
				// For readability and maintainability, use separate function to add the remaining layout elements
				buildUINode(_node, historyElements);
			}
		}
		// Disables the text fields and takes focus so that key presses such as Delete reach
		// keyPressed; the repaint shows the new layout.
		setFieldsEnabled(false);
		requestFocus();
		repaint();
	}
}



/**
 * Icons load only on the first call. When both a definition and an instance are set, the
 * definition is shown.
 */
void setView() throws ModelException {
	if (!hasImages){
		loadImages();
		hasImages = true;
	}
	
	if(model != null){
		planNodes = model.getNodes();
		setThisView();
	}else if(modelPI != null){//handles InstView
		// The cast needs the runtime type of the returned array to be Node[] or an array of a Node
		// subtype.
		planNodes = (Node[])modelPI.getNodeInstances();
		setThisView();
	}
}

/**
 * Code 1 activates the selected node instance, code 2 resets it, and any other value does nothing;
 * selObj must not be null.
 */
public void setSelectedNodeState(int new_state) throws ModelException{
	switch (new_state){
		case 1:
			activate(); break;
		case 2:
			deactivate(); break;
		default:
			break;
	}
}

/**
 * Acts only when the selection wraps a NodeInstance; definition nodes are ignored.
 */
private void activate() throws ModelException {
	if(selObj.getModelObject() instanceof NodeInstance)
		((NodeInstance)selObj.getModelObject()).activate();
}

private void deactivate() throws ModelException {
	if(selObj.getModelObject() instanceof NodeInstance)
		((NodeInstance)selObj.getModelObject()).reset();
}

/**
 * Added for readability and maintainability.
 */
protected void buildUINode(UIObject ui_node, Hashtable[] historyElements) throws ModelInternalException
{
	Node plan_node = (Node)ui_node.getModelObject();
	plan_node.getType();
	NodeInstance node_instance = null;
	if(modelPI != null){
		// In instance views every node is a NodeInstance, so the node id and state can be read.
		node_instance = (NodeInstance)plan_node;
		int intState = node_instance.getState();
		// map the node instance state to the UI state
		switch(intState){
		case NodeInstance.STATE_INITIAL:
			ui_node.setState(0); 
			break;
		case NodeInstance.STATE_RUNNING:
			setToolTip(ui_node, node_instance.getNodeInstanceId(), historyElements);
			ui_node.setState(1); 
			break;
		case NodeInstance.STATE_WAITING_ON_SUB_PROCESS:
			setToolTip(ui_node, node_instance.getNodeInstanceId(), historyElements);
			ui_node.setState(3); 
			break;
		case NodeInstance.STATE_COMPLETED:
			ui_node.setState(2); 
			setToolTip(ui_node, node_instance.getNodeInstanceId(), historyElements);
			break;
		case NodeInstance.STATE_ERROR:
			ui_node.setState(4);
			setToolTip(ui_node, node_instance.getNodeInstanceId(), historyElements);
			break;
		case NodeInstance.STATE_SUSPENDED:
			ui_node.setState(14); 
			setToolTip(ui_node, node_instance.getNodeInstanceId(), historyElements);
			break;
		default: 
			ui_node.setState(0);
			break;
		}
	}
	// Finds the event data of the first history entry whose consumer id equals this node's
	// instance id; later matches are ignored because message is no longer empty.
	if(modelPI != null){
		long thisNodeId = node_instance.getNodeInstanceId();
		String message = "";
		if(historyElements != null){
			for(int i = 0; i < historyElements.length; i++){
				Hashtable historyData = historyElements[i];
				Integer eventDataKey = new Integer(ListSpec.PROCESSHISTORY_EVENTDATA);
				Integer consumerIdKey = new Integer(ListSpec.PROCESSHISTORY_CONSUMERID);
				// Unboxing requires every history entry to hold a consumer id.
				long consumerKey = (Long)historyData.get(consumerIdKey);
				String msg = (String)historyData.get(eventDataKey);
				if((consumerKey == thisNodeId) && message.equals("")){
					message = msg;
				}
			}
		}
		// A node in error state with a non-empty history message is kept at UI state 4.
		if(message != null && (message.length() > 0)){
			if(node_instance.getState() == NodeInstance.STATE_ERROR)
				ui_node.setState(4);
		}
	}
	// The colour is taken from the state, so it must follow the state mapping above.
	ui_node.setObjColor(ui_node.getState());
	ui_node.setPosition(new Point(plan_node.getPosition()));
	// Each node position is passed to checkToEnlarge as the node is placed.
	checkToEnlarge(ui_node.getPosition());
	// The following code is needed for BaseActivity
	if(ui_node instanceof BaseActivity){
		ui_node.setRoleName(plan_node.getRole());
		ui_node.setObjectName(plan_node.getName());
		((BaseActivity)ui_node).getRoleNameField().setText(plan_node.getRole());
		((BaseActivity)ui_node).getNameField().setText(plan_node.getName());
		((UIActivity)ui_node).setLocation();
		add(ui_node);
		ui_node.setArea(new Rectangle(ui_node.getPosition().x - UIActivity.getStdWidth()/2, ui_node.getPosition().y - UIActivity.getStdHeight()/2, UIActivity.getStdWidth(), UIActivity.getStdHeight()));
		ui_node.repaint();
	}
	// The following code is needed for BaseTerminal subclasses
	else if(ui_node instanceof BaseTerminal){
		// Terminal nodes get a 60 by 60 hit square centred on the position; a node at (100,80)
		// covers (70,50) to (130,110).
		ui_node.setArea(new Rectangle(ui_node.getPosition().x - 30, ui_node.getPosition().y - 30, 60, 60));
		ui_node.setLocation();
		// Start nodes show a label and exit nodes an editable name field; each is added to the
		// pane as a separate component.
		if(ui_node instanceof UIStart)
			add(((UIStart)ui_node).getNameLabel());
		if (ui_node instanceof UIExit) {
			ui_node.setObjectName(plan_node.getName());
			((UIExit)ui_node).getNameField().setText(plan_node.getName());
			add(((UIExit)ui_node).getNameField());
		}
	}
	// The following code is needed for BaseConnection subclasses (UISubProcess, UIChainedProcess, ...)
	else if(ui_node instanceof BaseConnection){
		BaseConnection castedConn = (BaseConnection) ui_node;
		// Unlike activities and terminals, connection nodes use their position as the top-left
		// corner of the hit area.
		ui_node.setArea(new Rectangle(ui_node.getPosition().x, ui_node.getPosition().y, castedConn.getNodeWidth(), castedConn.getNodeHeight()));
		// Label for sub-process nodes
		if(ui_node instanceof UISubProcess){
			// Chained and remote nodes are tested before the plain case: a chained node shows its
			// chained plan name, a remote node a fixed catalogue text, and any other sub-process
			// its sub-plan name.
			String subProcNm = "";
			Node modelNode = (Node)ui_node.getModelObject();//to get subplanname
			if(ui_node instanceof UIChainedProcess){
				subProcNm = modelNode.getChainedPlanName();
			}
			else if(ui_node instanceof UIRemoteSubProcess){
				subProcNm = msgCat.getMsg("  Remote  ");
			}
			else{
				subProcNm = modelNode.getSubPlanName();
			}
			JTextArea lbl = ((UISubProcess)ui_node).getNameLabel();
			lbl.setText(subProcNm);
			// Make Label visible
			add(lbl);
		}
	}
	// Build a UI arrow for each outgoing arrow
	Arrow[] arrows = plan_node.getOutgoingArrows();
	for(int j = 0; j < arrows.length; j++){
		Arrow modelArrow = arrows[j];
		buildUIArrow(ui_node, modelArrow);
	}
}

/**
 * Recreate a UI Arrow from the Model after node building and add to component.
 * @param ui_node UI Node from which the arrow is drawn
 * @param model_arrow Model Arrow
 */
private void buildUIArrow(UIObject ui_node, Arrow model_arrow) {
	// Rebuilds a UI arrow from model geometry: start point, bend points and end point, then the
	// head direction.
	BaseArrow _arrow = new BaseArrow(GVPane.this);
	// Added to uiObjects before the target search; its model object is still null at that point,
	// so the null check in the loop skips it.
	uiObjects.addElement(_arrow);
	_arrow.setObjectName(model_arrow.getName());
	// Adds a label field showing the arrow name to the pane.
	createFieldForArrow(_arrow);
	_arrow.setObjColor(_arrow.getState());
	_arrow.setPosition(new Point(model_arrow.getStartPoint()));
	_arrow.setIntermediatePoints(model_arrow.getPoints());
	_arrow.setHeadPosition(new Point(model_arrow.getEndPoint()));
	_arrow.moveArrowRect();//get the right direction of headline
	_arrow.setSourceNode(ui_node);
	// Identify the destination node
	UIObject dest_node = null;
	// Target is the first UI object whose model Node equals the arrow's target node; if none
	// matches, because the node was skipped, no target is set.
	for (int k = 0; k < uiObjects.size(); k++){
		dest_node = (UIObject) uiObjects.elementAt(k);
		if (dest_node.getModelObject()==null) continue;
		if(	(dest_node.getModelObject() instanceof Node) && 
			(model_arrow.getTargetNode().equals((Node)dest_node.getModelObject())) )
		{
			_arrow.setTargetNode(dest_node);
			break;
		}
	}
	// Hit area is computed only after the points and head are in place, because it is built from
	// them.
	_arrow.setArrowArea(calculateArrowArea(_arrow));
	_arrow.setModelObject(model_arrow);
}

/**
 * Calculate the clickable area around an arrow.
 * @param arrow the WFAG arrow
 */
private Polygon calculateArrowArea(BaseArrow arrow) {
	// Builds a closed band about 6 pixels wide by offsetting each point 3 pixels on x: it runs out
	// along the +3 side to the head and back along the -3 side. For a straight arrow from (10,10)
	// to (10,50) the polygon is (13,10),(13,50),(7,50),(7,10).
	Polygon arrowArea = new Polygon();
	Point[] intermediatePoints = arrow.getIntermediatePoints();
	//Start Point, one side
	arrowArea.addPoint(arrow.getPosition().x + 3, arrow.getPosition().y);
	if(intermediatePoints != null && intermediatePoints.length > 0) {
	//Intermediate Points Loop
		for(int i=0; i<intermediatePoints.length; i++) {
			int x = (int)intermediatePoints[i].getX()+3;
			int y = (int)intermediatePoints[i].getY();
			arrowArea.addPoint(x, y);
		}
	}
	//Arrow Head Point
	arrowArea.addPoint(arrow.getHeadPosition().x+3, arrow.getHeadPosition().y);
	arrowArea.addPoint(arrow.getHeadPosition().x-3, arrow.getHeadPosition().y);
	if(intermediatePoints != null && intermediatePoints.length > 0) {
	//Intermediate Points Loop	
		for(int i=intermediatePoints.length-1; i>=0; i--) {
			int x = (int)intermediatePoints[i].getX()-3;
			int y = (int)intermediatePoints[i].getY();
			arrowArea.addPoint(x, y);
		}
	}
	//Start Point, other side
	arrowArea.addPoint(arrow.getPosition().x - 3, arrow.getPosition().y);
	return arrowArea;
}

/**
 * Remove node from UI component.
 * @param sel_obj The node to be removed
 */
private void deleteNode(UIObject sel_obj) {
	// Removes only the node's child components; the model node must already be removed by the
	// caller, as keyPressed does. Activities take their fields out of themselves and are then
	// removed from the pane, while exit and sub-process nodes lose only their label component.
	if (sel_obj instanceof BaseActivity){
		sel_obj.remove(((BaseActivity)sel_obj).getRoleNameField());
		sel_obj.remove(((BaseActivity)sel_obj).getNameField());
		remove(sel_obj);
	}
	else if (sel_obj instanceof UIExit) {
		if (((UIExit)sel_obj).getNameField()!=null)
			remove(((UIExit)sel_obj).getNameField());
	}
	else if (sel_obj instanceof UISubProcess) {
		if (((UISubProcess)sel_obj).getNameLabel()!=null)
			remove(((UISubProcess)sel_obj).getNameLabel());
	}
	else if(sel_obj instanceof BaseCustomNode){
		((BaseCustomNode)sel_obj).removeCutomNode();
	}
	uiObjects.removeElement(sel_obj);
	
	// A new selection is picked right away so that the pane never holds a removed object as
	// selection.
	moveFocus();
}

/**
 * Select the first node that is neither a start node nor an arrow, or the first UI object otherwise.
 */
private void moveFocus() {
	int i;
	// Picks the first object that is neither a start node nor an arrow; if only a start node and
	// arrows remain, element 0 is taken. uiObjects must not be empty, or elementAt(0) throws.
	for(i = 0; i < uiObjects.size(); i++){
		Object one = uiObjects.elementAt(i);
		if(!(one instanceof UIStart) && !(one instanceof BaseArrow)){
			selObj = (UIObject)one;
			break;
		}
	}
	if(i == uiObjects.size())
		selObj = (UIObject)uiObjects.elementAt(0);
	// Ghost and selection point to the same object so that an immediate release does not move
	// anything, and listeners are told of the new selection.
	ghostObj = selObj;
	setSelObj(selObj);
	twfagp.fireSelectionEvent();
}

/**
 * Remove arrow from UI component. Does not update the plan object. For which use deleteArrows()
 * @param _arrow The arrow to be removed
 */
private void deleteArrow(BaseArrow _arrow) {
	// In keyPressed selObj is this arrow, so both removeElement calls remove the same element.
	remove(_arrow.getLabelField());
	uiObjects.removeElement(_arrow);
	uiObjects.removeElement(selObj);
	
	moveFocus();
}

void updateView(PlanEvent pe) throws ModelInternalException {
	// Model events are ignored unless the pane is in edit mode.
	if(!editMode)
		return;
	
	sourceObj = pe.getSource();
	int _action = pe.getAction();
	if (sourceObj instanceof Node) {
		sourceObj = (Node)pe.getSource();
		// Only action code 2002 triggers a refresh of the matching node.
		if (_action == 2002)
			changeNode();
	}
}

void updateView(ProcessInstanceEvent pe) throws ModelInternalException{
	if(!editMode)
		return;
	
	sourceObj = pe.getSource();
	int _action = pe.getAction();
	if (sourceObj instanceof NodeInstance) {
		sourceObj = (Node)pe.getSource();
		// Only node-instance change events trigger a refresh; other actions are ignored.
		if (_action == ProcessInstanceEvent.NODE_INSTANCE_CHANGED)
			changeNodeInstance();
	}
}

void updateView(AWTEvent pe) throws ModelInternalException {
	if(!editMode)
		return;
		
		// Dispatches to the typed overloads; events of any other type are ignored.
		if(pe instanceof PlanEvent)
			updateView((PlanEvent)pe);
		else if(pe instanceof ProcessInstanceEvent)
			updateView((ProcessInstanceEvent)pe);
}

/**
 * Choosing a node type also switches to the add-node tool, so the next press on empty space
 * creates that type.
 */
void setAddNodeType(String nodeUiClassName) {
	nodeTypeClassName = nodeUiClassName;
	toolType = ADD_NODE_TOOL;
	setCursor(addNodeCursor);
}

void setAddingArrows() {
	toolType = ARROW_TOOL;
	
	setCursor(addNodeCursor);
}

boolean isAddingArrows() {
	return toolType == ARROW_TOOL;
}

/**
 * Switching to the pointer also throws away any arrow lines still drawn but not connected.
 */
void setUsingPointer() {
	toolType = POINTER_TOOL;

	setCursor(defaultCursor);
	if (drawLines!=null){
		drawLines.removeAllElements();
		repaint();
	}
}

boolean isUsingPointer() {
	return toolType == POINTER_TOOL;
}

protected boolean createNode(String node_name, int node_type) {
	return createNode(node_name,node_type,null);
}

/**
 * Adds the node to the definition when one is shown, or else to the instance, storing the result
 * in modelNode or modelNodeInstance for the caller to read. It returns false when neither is set
 * or when any exception occurs, after showing an error; the custom type is stored only when it is
 * non-empty.
 */
protected boolean createNode(String node_name, int node_type, String customNodeType) {
	try {
		if(model != null ) {
			modelNode = model.addNode(node_name, node_type);
			if (customNodeType!=null && customNodeType.length()>0) {
				modelNode.setCustomNodeType(customNodeType);
			}
			return true;
		} else if(modelPI != null) {
			modelNodeInstance = modelPI.addNodeInstance(node_name, node_type);
			if (customNodeType!=null && customNodeType.length()>0) {
				modelNodeInstance.setCustomNodeType(customNodeType);
			}
			return true;
		}
		return false;
	} catch (Exception e) {
		Log.println(0,"GVPane.createNode: " + e);
		WindowUtil.errDlg(ErrorMessage.GRAPHICAL_VIEW_MANAGEMENT_ERROR, e);
		return false;
	}
}

/**
 * The create*Node helpers build the UI object 30 pixels up and left of the click (a click at
 * (100,100) places it at (70,70)) and create the model node under the object's default name.
 * Adding the object to uiObjects and linking the model object are left to addNode, which detects
 * success by comparing modelNode before and after.
 */
void createSubNode(int _x, int _y) {
	UIObject obj;
	obj = new UISubProcess(new Point(_x -30, _y-30), this);
	obj.setObjColor(obj.getState());
	selObj = obj;
	((UISubProcess)obj).setSubProcessName("");
	if(!createNode(selObj.getObjectName(), Node.TYPE_SUB_PROCESS)) { 
		return;
	}
}

void createRemoteSubNode(int _x, int _y) {
	UIObject obj;
	obj = new UIRemoteSubProcess(new Point(_x -30, _y-30), this);
	obj.setObjColor(obj.getState());
	selObj = obj;
	((UIRemoteSubProcess)obj).setSubProcessName(msgCat.getMsg("Remote"));
	if(!createNode(selObj.getObjectName(), Node.TYPE_REMOTE_SUB_PROCESS)) { 
		return;
	}
}

void createChainedNode(int _x, int _y) {
	UIObject obj;
	obj = new UIChainedProcess(new Point(_x -30, _y-30), this);
	obj.setObjColor(obj.getState());
	selObj = obj;
	((UIChainedProcess)obj).setSubProcessName("");
	if(!createNode(selObj.getObjectName(), Node.TYPE_CHAINED_PROCESS)) { 
		return;
	}
}

void createDelayNode(int _x, int _y) {
	UIObject obj;
	obj = new UIDelay(new Point(_x -30, _y-30), this);
	obj.setObjColor(obj.getState());
	selObj = obj;
	if(!createNode(selObj.getObjectName(), Node.TYPE_DELAY)){ 
		return;
	}
}

void createConditionNode(int _x, int _y) {
	UIObject obj;
	// Condition nodes are built at the click point itself, without the 30-pixel offset.
	obj = new UICondition(new Point(_x, _y), this, false);
	obj.setObjColor(obj.getState());
	selObj = obj;
	if(!createNode(selObj.getObjectName(), Node.TYPE_CONDITION)) {
		return;
	}
}

void createORNode(int _x, int _y) {
	UIObject obj;
	obj = new UIOR(new Point(_x -30, _y-30), this);
	obj.setObjColor(obj.getState());
	selObj = obj;
	if(!createNode(selObj.getObjectName(), Node.TYPE_OR)) {
		return;
	}
}

void createANDNode(int _x, int _y) {
	UIObject obj;
	obj = new UIAND(new Point(_x -30, _y-30), this);
	obj.setObjColor(obj.getState());
	selObj = obj;
	
	if(!createNode(selObj.getObjectName(), Node.TYPE_AND)) {
		return;
	}
}

void createExitNode(int _x, int _y) {
	UIObject obj;
	obj = new UIExit(new Point(_x -30, _y-30), this);
	obj.setObjColor(obj.getState());
	selObj = obj;
	if(!createNode(selObj.getObjectName(), Node.TYPE_EXIT)) {
		return;
	}
	// Once the model node exists, the exit node is re-centred on the click and its name field is
	// placed 28 pixels left and 10 above it.
	selObj.setPosition(new Point(_x, _y));
	((UIExit)selObj).getNameField().setLocation(_x-28, _y-10);
}

/**
 * Not reached from addNode; it registers the start node completely by itself: model link,
 * uiObjects entry, pane label, stored position and a selection event.
 */
void createStartNode(int _x, int _y) throws ModelInternalException {
	UIObject obj;
	obj = new UIStart(new Point(_x -30, _y-30), this);
	selObj = obj;
	if(!createNode("Start", Node.TYPE_START)) {
		return;
	}
	selObj.setModelObject(modelNode);
	selObj.setPosition(new Point(_x, _y));
	((UIStart)selObj).getNameLabel().setLocation(_x-28, _y-10);
	uiObjects.addElement(selObj);
	add(((UIStart)selObj).getNameLabel());
	ghostObj = selObj;
	selObj.translate(ghostObj.getPosition().x - selObj.getPosition().x, ghostObj.getPosition().y - selObj.getPosition().y);
	((Node)selObj.getModelObject()).setPosition(selObj.getPosition());
	((UIStart)selObj).setLocation();
	setSelObj(selObj);
	twfagp.fireSelectionEvent();
}

/**
 * Add a new UIActivity node to the edittable plan. The creation of Model and UI objects will be done simultaneously.
 *
 * @param _x center x position referenced by the mouse event when activity node object is added.
 * @param _y center y position referenced by the mouse event when activity node object is added.
 */
protected void createActivityNode(int _x, int _y) {

	Log.println(2,"GVPane.createActivityNode()");
	// The activity is centred on the click; after the model node exists its position becomes the
	// click point and its bounds are a standard-size box around it.
	UIObject obj = new UIActivity(new Point(_x-UIActivity.getStdWidth()/2, _y-UIActivity.getStdHeight()/2), this); 
	obj.setObjColor(obj.getState());
	selObj = obj;	

	if(!createNode(selObj.getObjectName(), Node.TYPE_ACTIVITY)) {
		return;
	}

	selObj.setPosition(new Point(_x, _y));
	selObj.setBounds(_x-UIActivity.getStdWidth()/2, _y-UIActivity.getStdHeight()/2, UIActivity.getStdWidth(), UIActivity.getStdHeight());
	requestFocus();

	// Name the component after the number of Activities in the plan
	int activityInstanceCnt = 0;
	for (int i=0; i<uiObjects.size(); i++)
	 if (uiObjects.elementAt(i) instanceof UIActivity)
		activityInstanceCnt++;
	obj.setName("UIActivity" + activityInstanceCnt);
	
}

void createActionArrow(int _x, int _y) {
	// The new arrow becomes the selection but enters uiObjects only when addArrow accepts it.
	selObj = new BaseArrow(new Point(_x, _y), this);
}
void createVotingNode(int _x, int _y) {	
	// Voting nodes are centred on the click with their own standard size, like activities.
	UIObject obj = new UIVoting(new Point(_x- UIVoting.getStdWidth()/2, _y- UIVoting.getStdHeight()/2), this);
	obj.setObjColor(obj.getState());
	selObj = obj;	

	if(!createNode(selObj.getObjectName(), Node.TYPE_VOTING_ACTIVITY)) {
		return;
	}

	selObj.setPosition(new Point(_x, _y));
	selObj.setBounds(_x- UIVoting.getStdWidth()/2, _y- UIVoting.getStdHeight()/2, UIVoting.getStdWidth(), UIVoting.getStdHeight());
	requestFocus();
}

/**
 * The model node is created first, named after the type plus the shared counter (type X gets names
 * such as X3). If the UI object cannot be built, the new model node is removed again and selObj
 * stays unchanged, so addNode sees no new selection and stops.
 */
private void createCustomNode(CustomNodeType custNode, int _x, int _y){
	Point pt = new Point( _x, _y);
	String name = custNode.getName()+increamentCusNode++;
	if(!createNode(name, custNode.getBaseTypeId(), custNode.getUiClassName())) {
		return;
	}
	try {
		UIObject obj = createUIObjectForNode( custNode, pt );
		obj.setObjColor(obj.getState());
		selObj = obj;	
		obj.getNodeWidth();
		obj.getNodeHeight();
	} catch (Exception ex) {
		WindowUtil.errDlg( ErrorMessage.CANNOT_CREATE_CUSTOM_NODE, ex, custNode.getUiClassName() );
		try {
			if (model != null)
				model.removeNode(modelNode.getNodeId());
			else if (modelPI != null)
				modelPI.removeNodeInstance(modelNodeInstance.getNodeInstanceId());
		} catch (Exception e) {
			Log.println(0,"GVPane.createCustomNode: " + e);
		}
	} 
	requestFocus();
}

/**
 * Create the UI object for a node type through reflection.
 */
private UIObject createUIObjectForNode( NodeType forNode, Point at ) throws Exception
{
	// Builds the node's UI class by reflection. Custom types need a public constructor taking
	// (Point, GraphicalPane, CustomNodeType) and other types one taking (Point, GraphicalPane),
	// because getConstructor matches the declared parameter types exactly.
	try {
		Constructor constructor = null;
		Class[] types = null;
		Object[] args = null;

		// for custom nodes create with types that contains CustomNodeType interface
		// for system nodes create with types
		if(forNode.isCustomNodeType())
		{
			types = new Class[3];
			// The Class objects are looked up once and cached in the static fields at the end of
			// the class.
			types[0] = (pointClass == null ? (pointClass = classForName("java.awt.Point")): pointClass);
			types[1] = (graphicalPaneClass == null ? (graphicalPaneClass = classForName("com.belnonex.iflow.gui.planview.GraphicalPane")) : graphicalPaneClass);
			types[2] = (customNodeTypeClass == null ? (customNodeTypeClass = classForName("com.belnonex.iflow.gui.planview.CustomNodeType")): customNodeTypeClass);
	
			args = new Object[3];
			args[0] = at;
			args[1] = GVPane.this;
			args[2] = (CustomNodeType)forNode;	
			
		}

		else
		{
			types = new Class[2];
			types[0] = (pointClass == null ? (pointClass = classForName("java.awt.Point")): pointClass);
			types[1] = (graphicalPaneClass == null ? (graphicalPaneClass = classForName("com.belnonex.iflow.gui.planview.GraphicalPane")) : graphicalPaneClass);
			args = new Object[2];
			args[0] = at;
			args[1] = GVPane.this;

		}
		constructor = Class.forName(forNode.getUiClassName()).getConstructor( types );
		return (UIObject) constructor.newInstance( args );
	}
	catch (Exception ex) {
		// Any failure is logged with the class name and rethrown, so callers decide whether to
		// skip the node or undo the model change.
		Log.println(0,"Exception constructing UI object. Class:" + forNode.getUiClassName() + ex);
		throw ex;
	}
}

/**
 * create a label field for an arrow.
 */
private void createFieldForArrow(BaseArrow obj) {
	// The label field uses a 10-point font and shows the name through the message catalogue; the
	// arrow listens to its keys and focus, so label edits go to the arrow.
	JTextField _field = new JTextField();
	Font fon = new Font("SansSerif", Font.PLAIN, 10);
	_field.setFont(fon);
	_field.setText(msgCat.getMsg(obj.getObjectName()));
	_field.addKeyListener(obj);
	_field.addFocusListener(obj);
	add(_field);
	obj.setLabelField(_field);
}

/**
 * Empty because only key presses are handled, in keyPressed.
 */
public void keyReleased(KeyEvent event) {

}

public void keyTyped(KeyEvent event) {

}

/**
 * Only the Delete key acts. A node instance view must be in structural edit mode, the start node
 * can never be deleted, and the pane must be in edit mode.
 */
public void keyPressed(KeyEvent event) {
	Log.println(2, "GVPane.keyPressed: " + event);
	if(selObj != null && event.getKeyCode() == KeyEvent.VK_DELETE) {
		if(modelPI != null && !modelPI.isInStructuralEditMode())
			return;
		if ( selObj instanceof UIStart ) {
			return;  // don't delete the start node
		}
		if (!editMode)
			return;

		UIObject obj = null;	//buffer

		// Arrows are removed from the model first; the UI arrow is removed only if that succeeds,
		// so after a failure the view still matches the model.
		if(selObj instanceof BaseArrow) {
			BaseArrow _obj = (BaseArrow)selObj;
			try {	
				if (model != null) {
					_obj.removeArrow((Arrow)_obj.getModelObject());
					((Node)_obj.getSourceNode().getModelObject()).removeArrow(((Arrow)_obj.getModelObject()).getArrowId());
				} else if(modelPI != null) {
					ArrowInstance ais = (ArrowInstance)_obj.getModelObject();
					_obj.removeArrow(ais);
					modelPI.removeArrowInstance(ais.getArrowInstanceId());
				}
				sourceObj = (Arrow)_obj.getModelObject();
	 			deleteArrow(_obj);
			} catch (ModelException e) {
	 			Log.println(0,"GVPane.keyPressed: " + e);
	 			WindowUtil.errDlg(ErrorMessage.GRAPHICAL_VIEW_MANAGEMENT_ERROR, e);
				return;
		 	}
		} else {
			try {	
				// Arrows touching the node are removed from the UI and the model before the node
				// itself, so no arrow keeps a reference to a deleted node.
				deleteArrows(selObj);
				if (model != null)
					model.removeNode(((Node)selObj.getModelObject()).getNodeId());
				else if(modelPI != null)
					modelPI.removeNodeInstance(((NodeInstance)selObj.getModelObject()).getNodeInstanceId());
				sourceObj = (Node)selObj.getModelObject();
				deleteNode(selObj);
			} catch (ModelException e) {
		 		Log.println(0,"GVPane.keyPressed.Plan.removeNode: " + e);
		 		WindowUtil.errDlg(ErrorMessage.GRAPHICAL_VIEW_MANAGEMENT_ERROR, e);
				return;
			}
		}
		
		// Drops the selection that moveFocus just picked, so pressing Delete again does nothing
		// until something new is selected.
		selObj = null;
		repaint();
	}
}

/**
 * remove related arrows when its source or destination node is being removed.
 * second phase to remove arrows. do NOT use iterator.
 *
 * @param sel_obj the selected node being removed.
 */
private void deleteArrows(UIObject sel_obj) {
	UIObject obj = null;	//buffer
	// Walks backwards because removeElement shifts later elements down; going from the end keeps
	// the indices still to be visited valid. The first model failure stops the loop after that
	// arrow's UI part was already removed.
	for (int i = uiObjects.size()-1; i >= 0; i--) {
		obj = (UIObject)uiObjects.elementAt(i);
		if (obj instanceof BaseArrow) {
			BaseArrow _obj = (BaseArrow) obj;
			if ((_obj.getSourceNode() == sel_obj) || (_obj.getTargetNode() == sel_obj)) {
				remove(_obj.getLabelField());
				uiObjects.removeElement(_obj);
				try {
					if(model != null)
						((Node)_obj.getSourceNode().getModelObject()).removeArrow(((Arrow)_obj.getModelObject()).getArrowId());
					else if (modelPI != null)
						modelPI.removeArrowInstance(((ArrowInstance)_obj.getModelObject()).getArrowInstanceId());
				} catch (Exception e) {
		 			Log.println(0,"GVPane.deleteArrows: " + e);
		 			WindowUtil.errDlg(ErrorMessage.REMOVE_ARROW_FAILED, e);
					return;
				}
			}
		}
	}
}

/**
 * reset the arrow arrows
 * remove all the arrows which may be drawn but not connected
 */
public void resetArrow(){
	// Clears rubber-band lines drawn for arrows that were never connected.
	drawLines.removeAllElements();
	repaint();
}

/**
 * Add an arrow (DrawLine) to application's UI component and to the model.
 * @param _arrow the WFAG arrow
 * @param ui_obj destination UIObject (connected by the _arrow)
 */
private boolean addArrow(BaseArrow _arrow, UIObject ui_obj, Point[] pointArray) {
	// Steps run in a fixed order: fix the head direction, reject an arrow that duplicates an
	// existing one, reject more than 24 bend points, then add it to uiObjects and the model.
	_arrow.moveArrowRect();//get the right direction of headline
	if(!isFirst(_arrow))	//verify if the arrows can be connected
		return false;
	// A limit of 24 bend points is enforced: 25 or more are refused with an error and the arrow is
	// not added.
	if(pointArray!=null && pointArray.length > 24){
		Log.println(0,"GVPane.addArrow: " + pointArray.length);
		WindowUtil.errDlg(ErrorMessage.MAX_ARROW_POINTS_EXCEEDED, Integer.toString(pointArray.length));
		repaint();
		return false;	
	}
	uiObjects.addElement(_arrow);
	if ( model!= null ) {
		try {
			Arrow modelArrow = model.addArrow(_arrow.getObjectName(), (Node)_arrow.getSourceNode().getModelObject(), (Node)ui_obj.getModelObject());
			// For definitions the arrow's tail and head positions are stored as start and end
			// points.
			modelArrow.setStartPoint(new Point(_arrow.getArrowTailPosition()));
			modelArrow.setPoints(pointArray);
			modelArrow.setEndPoint(new Point(_arrow.getArrowHeadPosition()));
			_arrow.setModelObject(modelArrow);
			_arrow.addArrow(modelArrow);
		} catch (ModelException e) {
			// duplicate arrow name: retry with a numbered name
			uiObjects.removeElement(_arrow);
			if(e.getErrorCode() == ErrorMessage.ARROW_WITH_SAME_NAME_EXISTS) {
				_arrow.setObjectName(_arrow.getObjectName() + counter++);
				return addArrow(_arrow, ui_obj, pointArray);
			} else {
				Log.println(0,"GVPane.addArrow: " + e);
				WindowUtil.errDlg(ErrorMessage.ADD_ARROW_FAILED, e);
				return false;
			}
		}
	} else if(modelPI != null) {
		try {
			ArrowInstance modelArrowInstance = modelPI.addArrowInstance(_arrow.getObjectName(), (NodeInstance)_arrow.getSourceNode().getModelObject(), (NodeInstance)ui_obj.getModelObject());
			// For instances the arrow position and head position are stored, not the tail and head
			// positions used for definitions.
			modelArrowInstance.setStartPoint(new Point(_arrow.getPosition()));
			modelArrowInstance.setPoints(pointArray);
			modelArrowInstance.setEndPoint(new Point(_arrow.getHeadPosition()));
			_arrow.setModelObject(modelArrowInstance);
			_arrow.addArrow(modelArrowInstance);
		} catch (ModelException e) {
			// duplicate arrow instance name: retry with a numbered name
			uiObjects.removeElement(_arrow);
			if(e.getErrorCode() == ErrorMessage.ARROW_INSTANCE_WITH_SAME_NAME_EXISTS) {
				_arrow.setObjectName(_arrow.getObjectName() + counter++);
				return addArrow(_arrow, ui_obj, pointArray);
			} else {
				Log.println(0,"GVPane.addArrow: " + e);
				WindowUtil.errDlg(ErrorMessage.ADD_ARROW_FAILED, e);
				return false;
			}
		}		
	}
	// Clearing the ghost stops the following release from treating the new arrow as a node to
	// move.
	ghostObj = null;	//this prevents from that the arrow is connected with activity by touching
	return true;
}

/**
 * create popup, move or add new UIObjects, monitor if an arrow is being connected.
 *
 * @param ev the mouseReleased event
 */
void mouseUpThis(MouseEvent ev) {
	Log.println(2, "GVPane.mouseUpThis: " + ev);
	// The press that added a node is over, so drags are allowed again.
	addingNode = false;
	// With nothing selected, only a right click does anything: it shows the plan popup.
	if(selObj == null) {
		if (isButton3(ev)) {
			maybeShowPopup(ev);    // if nothing under button plan popup
		}
		return;
	}
	// Only events from the pane or from activity and voting components are handled further.
	if((ev.getSource() != this) &&
	   !(ev.getSource() instanceof UIActivity) &&
	   !(ev.getSource() instanceof UIVoting))
		return;

 	int _x = (int)(ev.getX()/zoomFactorX);
	int _y = (int)(ev.getY()/zoomFactorY);
	// Arrow tool: searches the topmost objects first for a non-arrow whose area holds the arrow
	// head and whose setArrowDest accepts it. setArrowDest runs before the source, exit and start
	// checks, so it is called for every such candidate. Arrows may not leave an exit node, enter a
	// start node, or loop back to their source.
	if(editMode && (toolType == ARROW_TOOL) && (selObj instanceof BaseArrow)) {//Connect Arrow with another Activity
		// A right click on a node while drawing ends here without connecting; isOnNode also
		// updates onNodeObj.
		if (isOnNode(_x,_y)){
			if (isButton3(ev)){
				return;
			}	
		}
		BaseArrow _arrow = (BaseArrow)selObj;
		int i = uiObjects.size();
		while(i > 0) {
			UIObject ui_obj = (UIObject)uiObjects.elementAt(--i);
			if((ui_obj instanceof BaseArrow) || 
			   !ui_obj.getArea().contains(_arrow.getHeadPosition()) || 
			   !_arrow.setArrowDest(ui_obj) ||
			   (_arrow.getSourceNode() == ui_obj) ||
			   (_arrow.getSourceNode() instanceof UIExit) ||//no arrow is allowed to be sent out from UIExit
			   (ui_obj instanceof UIStart))	//no arrow to UIStart
				continue;
			_arrow.createIntermediatePointsArray();
			setLastArrow(_arrow);
			// On success all drawing state is reset and the new arrow is selected. On failure
			// (duplicate or too many bends) the drawn lines are cleared and the search moves on to
			// the next candidate.
			if(addArrow(_arrow, ui_obj, _arrow.getIntermediatePoints())){
				createFieldForArrow(_arrow);
				drawLines.removeAllElements();
				arrowStarted = false;
				drawMultiLine = false;
				addingArrow = false;
				_arrow.setArrowArea(_arrow.drawArrowArea());
				setSelObj(_arrow);
				twfagp.fireSelectionEvent();
				return;
			}
			else{
				drawLines.removeAllElements();
				repaint();
			}
		}
		// No target under the head: a release on the pane during multi-line drawing closes the
		// current segment and keeps it as a drawn line.
		if(ev.getSource() == this){
			if(drawMultiLine){
				int [] endPoints = _arrow.endMultipleLine(_x, _y);
				_arrow.createIntermediatePointsArray();
				addLine(new DrawLine(endPoints[0], endPoints[1], endPoints[2], endPoints[3]));
			}
		}
		return;
	} else if(editMode && (selObj instanceof BaseArrow) == false && ghostObj != null && isButton3(ev)==false){//judge by the move of the mouse
		if(toolType != ARROW_TOOL && dragging) {
			moveNode();
			}
		drawLines.removeAllElements();
		repaint();
	} else if(selObj instanceof BaseArrow && toolType == POINTER_TOOL && ghostObj instanceof BaseArrow){//relation-connect
		if(!selObj.isSelected()) {
			setSelObj(selObj);
			twfagp.fireSelectionEvent();
		}
		BaseArrow _arrow = (BaseArrow)selObj;
		BaseArrow ghost_obj = (BaseArrow)ghostObj;
		int i = uiObjects.size();
		while(i > 0) {
			UIObject ui_obj = (UIObject)uiObjects.elementAt(--i);
				if((ui_obj instanceof BaseArrow) || ui_obj == _arrow.getSourceNode() || ui_obj == _arrow.getTargetNode() || !ui_obj.getArea().contains(_x, _y))
					continue;
				if (editMode){
					if (selArrowHead && !(ui_obj instanceof UIStart)){
						// For definitions the target is changed in place. For instances the arrow
						// instance is removed from the model and added again through addArrow, and
						// if that fails the UI arrow is deleted.
						if (model!= null){
							_arrow.setArrowDest(ui_obj);
							((Arrow)selObj.getModelObject()).setTargetNode((Node)ui_obj.getModelObject());
						} else if(modelPI != null) {
							try{
								modelPI.removeArrowInstance(((ArrowInstance)_arrow.getModelObject()).getArrowInstanceId());
							}catch (ModelException e) {
								Log.println(0,"GVPane.removeArrowInstance: " + e);
								WindowUtil.errDlg(ErrorMessage.MODIFY_ARROW_FAILED, e);
								return;
							}	
							_arrow.createIntermediatePointsArray();
							setLastArrow(_arrow);
							_arrow.setArrowDest(ui_obj);
							uiObjects.removeElement(_arrow);
							if(!addArrow(_arrow, ui_obj, _arrow.getIntermediatePoints())) {
								deleteArrow(_arrow);
							}
						}
					}
				}
				// Only the topmost candidate is used, even outside edit mode, where nothing
				// changes.
				break;
		}
		drawLines.removeAllElements();
		repaint();
	} else if((ev.getSource() == this && isOnNode(_x,_y) && isButton3(ev)) && isPopupEnabled())
        doNodePopup(ev);
    // A double click on any sub-process node opens it and skips the selection handling below.
    if (ev.getClickCount() == 2 && selObj instanceof UISubProcess) {
        performDoubleClickOnSubProcess( (UISubProcess) selObj );
        return;
    }
	// Listeners are notified only when the object is not yet selected, so repeated clicks do not
	// fire repeated selection events.
	if (selObj == ev.getSource()){
		if(!selObj.isSelected()) {
			setSelObj(selObj);
			twfagp.fireSelectionEvent();
		}
	} else if (selObj.getArea() != null && (
		selObj.getArea().contains(_x,_y) || 
		(selObj instanceof BaseArrow && ((BaseArrow)selObj).getHeadArea().contains(_x,_y)))){//to get the correct selObj retrieved from edit-arrow mode when it is selected
		if(!selObj.isSelected()) {
			setSelObj(selObj);
			twfagp.fireSelectionEvent();
		}
	}
}

/**
 * Repaint Node on UI component.
 */
private void moveNode() {
	// Moves the real node by the ghost's offset: selObj at (100,100) with ghost at (130,90) is
	// translated by (30,-10). The model position is then updated so that saving keeps the move.
	// The selected model object must be a Node and ghostObj must not be null.
	Graphics g;

	g = getGraphics();
	Graphics2D g2 = (Graphics2D)g;
	selObj.translate(ghostObj.getPosition().x - selObj.getPosition().x, ghostObj.getPosition().y - selObj.getPosition().y);
	((Node)selObj.getModelObject()).setPosition(selObj.getPosition());
	checkToEnlarge(selObj.getPosition());
	// Child components follow the node; exit nodes need the graphics context for this, and
	// connection nodes need nothing.
	if (selObj instanceof UIActivity)
		((UIActivity)selObj).setLocation();
	else if (selObj instanceof UIVoting)
		((UIVoting)selObj).setLocation();
	else if (selObj instanceof UIStart)
		((UIStart)selObj).setLocation();
	else if(selObj instanceof UIExit)
		((UIExit)selObj).setLocation(g2);
	else if(selObj instanceof BaseConnection){
	}
	repaint();
	g2.dispose();
}

/**
 * Move activity around the canvas.
 * Make the tool type to an arrow if the edit mode is true.
 * Select an arrow and set it to a dummy object for later usage.
 * Select and arrow header. This and previous done for edit functionality.
 *
 * @param ev the mouseDragged mouse event
 */
void mouseDragThis(MouseEvent ev) {
	Graphics g;
	g = getGraphics();
	Graphics2D g2 = (Graphics2D)g;
	
	// Drags are ignored outside edit mode, right after a node was added, or with no selection.
	if (!editMode || addingNode || selObj == null)
		return;
	dragging = true;
	int _x = (int)(ev.getX()/zoomFactorX);
	int _y = (int)(ev.getY()/zoomFactorY);
	// Refuses drags whose point, with the relevant component location added, lies less than 5
	// pixels from the left or top; with the component at x 0 and a drag to x 3 the event is
	// ignored.
	if ( selObj instanceof BaseArrow && ((((BaseArrow)selObj).getSourceNode() instanceof UIActivity) || (((BaseArrow)selObj).getSourceNode() instanceof UIVoting)|| (((BaseArrow)selObj).getSourceNode() instanceof UICondition))) {
		BaseArrow _arrow = (BaseArrow)selObj;
		if ((_arrow.getSourceNode().getLocation().x + _x < 5) || (_arrow.getSourceNode().getLocation().y + _y < 5)) {// limit moving area
			return;
		}
	}
	else {
		if ((selObj.getLocation().x + _x < 5) || (selObj.getLocation().y + _y < 5)) {// limit moving area
			return;
		}
	}

	if((toolType == ARROW_TOOL) && (selObj instanceof BaseArrow)){
		BaseArrow _arrow = (BaseArrow)selObj; //HINT: Arrow's position is its source
			if(firstClick || drawMultiLine ){
				// Arrows started on an activity get component-relative coordinates, so the source
				// node's location is added to place the rubber-band line correctly.
				if(uiActivityOffset){
					_arrow.drawMultipleLine(_arrow.getSourceNode().getLocation().x + _x, _arrow.getSourceNode().getLocation().y + _y,g2);//HINT:adding activity's location to solve the getX() causes 0->0, 1->1,0 ---corner
				}
				else {
					_arrow.drawMultipleLine(_x, _y, g2);
					_arrow.moveHeadPosition(_x,_y);//HINT: head position will be faultless set even when activity's each side is touched
				}
			}
			// Pane events move the head by the plain delta. For events from an activity, ox/oy at
			// 0,0 (set by addActivityArrow) are first set to the current point, so the first delta
			// is zero and the head does not jump.
			if(selArrowHead){
				if(!(ev.getSource() instanceof UIActivity)&&
				 !(ev.getSource() instanceof UIVoting)){
					_arrow.translate2(_x - ox, _y - oy);
				}
				else{
					if(ox == 0 && oy ==0){
						ox = _x;
						oy = _y;
					}
					//HINT:offset the locaion of curson due to the position change of activity by increacement
					int delta_x = _x - ox;
					int delta_y = _y - oy;
					//HINT:selected arrow will be dragged when the mouse is dragged on activity
					_arrow.translate2(delta_x, delta_y);
				}
					ox = _x;
					oy = _y;
				if(firstClick || drawMultiLine ){
					if(uiActivityOffset){
						_arrow.drawMultipleLine(_arrow.getSourceNode().getLocation().x + _x, _arrow.getSourceNode().getLocation().y + _y,g2);//HINT:adding activity's location to solve the getX() causes 0->0, 1->1,0 ---corner
					}
					else{
						_arrow.drawMultipleLine(_x, _y, g2);
						}
				}
			}
	} else if(toolType == POINTER_TOOL && ghostObj != null){
		if((ghostObj instanceof BaseArrow) || (selArrowHead && (ghostObj instanceof BaseArrow))) {//BaseArrow Drag -- for setting endPoint
			// Marks that an arrow head is being dragged, so mouseUpThis reattaches it on release.
			selArrowHead = true;
			((BaseArrow)ghostObj).draw(g2, false);//restore
			((BaseArrow)ghostObj).translate2(_x - ox, _y - oy);
			ox = _x;
			oy = _y;
			((BaseArrow)ghostObj).draw(g2, false);//xor
		} else{//UI Node Drag
			ghostObj.draw(g2, false);//restore
			ghostObj.translate(_x - ox, _y - oy);
			ox = _x;
			oy = _y;
			ghostObj.draw(g2, false);//xor
		}
	}
	g2.dispose();
}

/**
 * tell if right mouse button is pushed.
 */
private boolean isButton3(InputEvent e) {
	// Tests the legacy modifier mask, which is set for the right mouse button.
	return (e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK;
}

/**
 * Show the UIObject's PopupMenu.
 * @param ev the mousePressed mouse event
 */
private void doNodePopup(MouseEvent ev) {
	// Uses onNodeObj from the preceding isOnNode call and selects that node as the popup opens.
	Log.println(2, "GVPane.doNodePopup: " + ev);
	if(isPopupEnabled()){
		onNodeObj.maybeShowPopup(ev);
		onNodeObj.requestFocus();
		setSelObj(onNodeObj);
	}
}

public void addLine(DrawLine line) {
	drawLines.addElement(line);
}

public void mouseExitedThis(MouseEvent eevent){
	if(popupMenu != null){
		// The popup is hidden only when the pointer leaves within 10 pixels of the left or top
		// edge.
		if((eevent.getX() < 10) |(eevent.getY()<10)){
			popupMenu.setVisible(false);
			popupMenu = null;
		}
	}
}

/**
 * Select node/arrow or display right-mouse popup menu.
 * Pressing mouse key _does_ select an object.
 * @param ev the mouseDown mouse event
 */
void mouseDownThis(MouseEvent ev) {
	// Each press resets dragging, so only drags after this press count as a move.
	dragging = false;
	int _x = (int)(ev.getX()/zoomFactorX);
	int _y = (int)(ev.getY()/zoomFactorY);
	Object source_obj = ev.getSource();
	if(toolType == POINTER_TOOL){//NOTE:Pressing mouse key _does_ select an object.   
			// Pointer tool: a right click on a node opens its popup; otherwise objects are
			// hit-tested topmost first.
			if (source_obj==this && isOnNode(_x,_y) && isButton3(ev)){
				if(isPopupEnabled())
					doNodePopup(ev);
			}
			else {
				int i = uiObjects.size();
				while(i > 0) {
					UIObject obj = (UIObject)uiObjects.elementAt(--i);
					requestFocus();
					// In edit mode arrows are hit by their head or their body; a hit selects the
					// arrow with a ghost ready for dragging.
					if((editMode) && (obj instanceof BaseArrow)){
						if(((BaseArrow)obj).getHeadArea().contains(_x, _y) || ((BaseArrow)obj).getArrowArea().contains(_x,_y) ){
							selectArrow((BaseArrow)obj, _x, _y);
							return;
						}
					}
					else if((obj instanceof UIActivity) && obj == ev.getSource() || 
					        (!(ev.getSource() instanceof UIActivity) && 
							!(obj instanceof UIActivity) && 
							obj.getArea() != null && 
							obj.getArea().contains(_x, _y))
							){	
						
						// Outside edit mode a hit only changes selObj, without a ghost, so nothing
						// can be dragged.
						if(!editMode){
							if(selObj != obj){
								selObj = obj;
							}
							return;
						}
						selectNode(obj, _x, _y);
						return;
					}
					else if((obj instanceof UIVoting) && obj == ev.getSource() || 
					     		 (!(ev.getSource() instanceof UIVoting) && 
					         !(ev.getSource() instanceof UIActivity) &&
					         !(obj instanceof UIVoting) && 
							 obj.getArea() != null && 
							 obj.getArea().contains(_x, _y))
							){//UIVoting & UIActivity cannot be drawn for overlap
 								
						if(!editMode){
							if(selObj != obj){
							selObj = obj;
							}
							return;
						}
						selectNode(obj, _x, _y);
						return;
					}
					else if (!editMode && !(ev.getSource() instanceof UIActivity) && obj instanceof BaseArrow){
						if(((BaseArrow)obj).getHeadArea().contains(_x, _y) ){
							selObj = obj;
							return;
						}
					}
					else if (!editMode && !(ev.getSource() instanceof UIVoting) && obj instanceof BaseArrow){
						if(((BaseArrow)obj).getHeadArea().contains(_x, _y) ){
							selObj = obj;
							return;
						}
					}
				}
				// A press that hits nothing clears the selection and tells listeners.
				setSelObj(null);
				twfagp.fireSelectionEvent();
			}
	}
	else if((source_obj==this) && (toolType == ARROW_TOOL)){
			// Arrow tool, press on empty pane: while an arrow is being drawn this starts a bend
			// (the next release adds a segment); otherwise the selection and ghost are cleared.
			if(!isOnNode(_x,_y)){
				firstClick = false;
				if(arrowStarted){
					drawMultiLine = true;
					uiActivityOffset = false;
				}
				else {		
					selObj = null;
					ghostObj = null;
				}
			return;
			}
		// A left press on a node starts a new arrow there, with head and tail at the press point.
		if(!isButton3(ev)){
			createActionArrow(_x, _y);//HINT: Arrow's position = its source
			BaseArrow _arrow = (BaseArrow)selObj;
			addingArrow(_arrow, _x, _y);
			firstClick = true;
			arrowStarted = true;
			_arrow.startMultipleLine(_x, _y);//HINT: _x, _y will be != 0 since head and tail is set the same point, that would be equal to each other
		}
		else {//popup
			if(isPopupEnabled())
				doNodePopup(ev);
		}
	}
	// a right click on a node shows the popup instead of adding a new node
	else if ((source_obj==this) && (toolType == ADD_NODE_TOOL)) {
		// Add-node tool: adds a node unless the press is a right click on a node, which opens the
		// popup instead.
		if (!isOnNode(_x,_y) || !isButton3(ev)) {
			UIObject prevSel = selObj;
			addNode(_x,_y);
			// A changed selection means a node was created; moveNode places its child components,
			// since the ghost is the node itself, and selectNode prepares it for dragging.
			if (selObj != prevSel) {
				moveNode();
				selectNode(selObj,_x,_y);
			}
			if (arrowStarted)
				drawLines.removeAllElements();
		} else {
			if(isPopupEnabled())
				doNodePopup(ev);
		}
	}
	else if(((source_obj instanceof UIActivity)||(source_obj instanceof UIVoting))&&(toolType == ARROW_TOOL)){
		addActivityArrow((UIActivity)source_obj, _x, _y);
		BaseArrow _arrow = (BaseArrow)selObj;
		firstClick = true;
		arrowStarted = true;
		uiActivityOffset = true;
	}
}

/**
 * Add a node object to the UI component and to the model
 * @param _x the x location of the new node (the upper left corner of the node object)
 * @param _y the y location of the new node (the upper left corner of the node object)
 */
private void addNode(int _x, int _y) {
	// Success is detected by comparing the selection and the model node from before and after the
	// create call; if either is unchanged nothing was created, and the old selection is restored.
	UIObject prevSel = selObj;
	Object prevModelObj = (model != null) ? (Object)modelNode : (Object)modelNodeInstance;
	// nodeTypeClassName must name a registered type; an unknown key gives null here.
	NodeType theNode = NodeTypes.getInstance().getType(nodeTypeClassName);
	if (theNode.isCustomNodeType()) {
		createCustomNode((CustomNodeType)theNode, _x, _y);
	} else {
		switch ( theNode.getBaseTypeId() )
		{
		case Node.TYPE_ACTIVITY:
			createActivityNode(_x,_y);
			break;
		case Node.TYPE_VOTING_ACTIVITY:
			createVotingNode(_x,_y);
			break;
		case Node.TYPE_EXIT:
			createExitNode(_x,_y);
			break;

		case Node.TYPE_AND:
			createANDNode(_x,_y);
			break;
		case Node.TYPE_OR:
			createORNode(_x,_y);
			break;
		case Node.TYPE_CONDITION:
			createConditionNode(_x,_y);
			break;
		case Node.TYPE_DELAY:
			createDelayNode(_x,_y);
			break;
		case Node.TYPE_CHAINED_PROCESS:
			createChainedNode(_x,_y);
			break;
		case Node.TYPE_REMOTE_SUB_PROCESS:
			createRemoteSubNode(_x,_y);
			break;
		case Node.TYPE_SUB_PROCESS:
			createSubNode(_x,_y);
			break;
		default:
			WindowUtil.errDlg(ErrorMessage.UNKNOWN_NODE_TYPE, theNode.getName());
			break;
		}
	}	
	
	Object newModelObj = (model != null) ? (Object)modelNode : (Object)modelNodeInstance;
	if (selObj == prevSel || newModelObj == prevModelObj) {
		selObj = prevSel;
		return;
	}
	checkToEnlarge(selObj.getPosition());
	// From here the new node is registered: its area is checked for enlarging, it is added to
	// uiObjects, its components are added, and it is linked to the model.
	addingNode = true;
	uiObjects.addElement(selObj);
	// Activity and voting nodes are components added to the pane, and their default role is copied
	// into the model node.
	if((selObj instanceof UIActivity)|| (selObj instanceof UIVoting)) {
		add(selObj);
		if (model!= null) {
			try {
				modelNode.setRole(selObj.getRoleName());
			} catch (Exception e) {
				Log.println(0,"GVPane.addNode: " + e);
				WindowUtil.errDlg(ErrorMessage.GET_ROLE_FAILED, e);
				return;
			}
		} else if(modelPI != null) {
			try {
				modelNodeInstance.setRole(selObj.getRoleName());
			} catch (ModelInternalException e) {
				Log.println(0,"GVPane.addNode: " + e);
				WindowUtil.errDlg(ErrorMessage.SET_ROLE_FAILED, e);
				return;
			}
		}					
	} else if (selObj instanceof UIStart){
		add(((UIStart)selObj).getNameLabel());
	} else if (selObj instanceof UIExit) {
		add(((UIExit)selObj).getNameField());
	}	  
	// recalculate inner area	
	if( selObj instanceof BaseConnection ){			
	BaseConnection castedConn = (BaseConnection)selObj;
				selObj.setArea(new Rectangle(selObj.getPosition().x,selObj.getPosition().y,castedConn.getNodeWidth(),castedConn.getNodeHeight()));
	} 
	if(model != null)
		selObj.setModelObject(modelNode);
	else if(modelPI != null)
		selObj.setModelObject(modelNodeInstance);
	// The ghost is the node itself, so the moveNode call that follows in mouseDownThis moves it by
	// zero.
	ghostObj = selObj;
}

/**
 * add arrow: 
 * mouse clicked on an activity to set an arrow source.
 * UI objects are examined for a candidate on which the connection started.
 *
 * @param _x the x location of the new arrow
 * @param _y the y location of the new arrow
 */
private void addingArrow(BaseArrow _arrow, int _x, int _y) {
	// Uses the topmost non-arrow object whose area holds the press point as source, puts the head
	// at that point and enters head-drag state; callers first check isOnNode, otherwise no source
	// would be set.
	int i = uiObjects.size();
	while(i > 0) {
		UIObject ui_obj = (UIObject)uiObjects.elementAt(--i);
		if(!((ui_obj instanceof BaseArrow))) {
			if(ui_obj.getArea().contains(_x, _y)) {//To detect which activity is clicked
				int _xx = ui_obj.getLocation().x + _x;	//NOTE: ui_obj cooordinate
				int _yy = ui_obj.getLocation().y + _y;
				addingArrow = true;
				_arrow.setSourceNode(ui_obj);
				_arrow.moveHeadPosition(_x, _y);//HINT: head position will be faultless set even when activity's each side is touched
					
				selArrowHead = true;
				ox = _x;
				oy = _y;
				ghostObj = _arrow;
				return;
			}
		}
	}
}

/**
 * Set activity for translate it with mouse movement 
 */
void selectNode(UIObject ui_node, int _x, int _y) {
	// The ghost is a dummy copy, so dragging moves only the copy until mouseUpThis moves the real
	// node; ox/oy start at the press point.
	selObj = ui_node;
	selArrowHead = false;
	Log.println(2, "GVPane.selectNode: " + ui_node.getClass().getName());
	if((ui_node instanceof UIActivity) || (ui_node instanceof UIVoting)) {
		ghostObj = ui_node.getDummy();
		requestFocus();
		//HINT: WORKAROUND: otherwise the nameField will have no cursor
		if(WindowUtil.isUsingNetscape() && (selObj instanceof UIActivity)){
			((UIActivity)selObj).requestFocus();
		}
	}		
	else {
		ghostObj = ui_node.getDummy();
	}
	ox = _x;
	oy = _y;
}

/**
 * Select arrow as an object
 * @param _arrow the arrow to be selected
 * @param _x the x location of the new arrow
 * @param _y the y location of the new arrow
 */
private void selectArrow(BaseArrow _arrow, int _x, int _y) {
	// The ghost is a dummy copy of the arrow whose head is placed at the press point, ready for
	// the head drag.
	selObj = _arrow;
	ghostObj = _arrow.getDummy();
	((BaseArrow)ghostObj).setHeadPosition(new Point(_x,_y));
	ox = _x;
	oy = _y;
}

void mouseMovedThis(MouseEvent ev) {
	int _x = ev.getX();
	int _y = ev.getY();
	
	// With the arrow tool, hovering over a node shows the crosshair and clears unconnected
	// rubber-band lines.
	if(toolType == ARROW_TOOL){//NOTE: Mouse Cursor Pointer to represent the arrow start(source) location
		if(isOnNode(_x,_y)){
			setCursor(addNodeCursor);
			resetArrow();
		}
		else {
			setCursor(defaultCursor);
		}
	}
}

/**
 * Add action arrow to an activity. UIObjects are examined for a candidate
 * to represent the arrow start(source) location 
 * 
 */
private void addActivityArrow(UIActivity ui_node, int _x, int _y) {
	// Event coordinates are relative to the activity component, so its location is added; an
	// activity at (200,150) pressed at (10,5) starts the arrow at (210,155). ox/oy are set to 0,0
	// so that mouseDragThis initialises them on the first drag.
	int i = uiObjects.size();
	while(i > 0) {
		UIObject ui_obj = (UIObject)uiObjects.elementAt(--i);
		if((ui_obj instanceof UIActivity) || (ui_obj instanceof UIVoting)) {
			 
			if(ui_obj == ui_node) {//To detect which activity is clicked
					addingArrow = true;
					createActionArrow(ui_obj.getLocation().x + _x, ui_obj.getLocation().y + _y);
				
					int _xx = ui_obj.getLocation().x + _x;	//HINT: activity location
					int _yy = ui_obj.getLocation().y + _y; //HINT: activity location
					BaseArrow _arrow = (BaseArrow)selObj;
					_arrow.setSourceNode(ui_obj);//needed for mouseMove
					_arrow.moveHeadPosition(_xx, _yy);
					_arrow.startMultipleLine(_xx, _yy);//HINT: _x, _y will be != 0 since head and tail is set the same point,
						//that would be equal to each other.
					selArrowHead = true;
					ox = 0;
					oy = 0;
					
					ghostObj = selObj;
					return;
				}
		}
	}

}
/**
 * Return true if located on a node other than an exit node; that node is kept in onNodeObj.
 */
private boolean isOnNode(int _x, int _y) {
	// Searches topmost first and ignores arrows and exit nodes, so a press on an exit node never
	// counts as on a node.
	int i = uiObjects.size();
	while(i > 0) {
		UIObject ui_obj = (UIObject)uiObjects.elementAt(--i);
		if(!(ui_obj instanceof BaseArrow) && !(ui_obj instanceof UIExit)) {
			if(ui_obj.getArea().contains(_x, _y)) {
				onNodeObj = ui_obj;
				return true;
			}					
		}
	}
	return false;
}

/**
 * Used by updateView().
 */
private void changeNode() {	
	// Updates the first UI object whose model object is the event source; failures while reading
	// name or role are ignored, and exit names are shown through the message catalogue.
	UIObject obj;
	Log.println(2, "GVPane.changeNode(): sourceObj = " + sourceObj);
	int m = uiObjects.size(); 
	while(m > 0) {
		obj = (UIObject)uiObjects.elementAt(--m);
		if (obj instanceof BaseArrow) continue;
		if (obj.getModelObject() == sourceObj) {  
			try {
				obj.setObjectName(((Node)sourceObj).getName()); // objects' variable name
			} catch (Exception e0) {}
			if ((obj instanceof UIActivity)|| (obj instanceof UIVoting)){
				try {
					obj.setRoleName(((Node)sourceObj).getRole());
				} catch (Exception e0) {}
 				obj.setObjectName(((Node)sourceObj).getName()); 
				obj.setObjectName(((Node)sourceObj).getName()); 
				((BaseActivity)obj).getRoleNameField().setText(obj.getRoleName());
				((BaseActivity)obj).getNameField().setText(obj.getObjectName());
			} else if (obj instanceof BaseTerminal) {
				if (obj instanceof UIExit) {
					((UIExit)obj).setObjectName(((ExitNode)sourceObj).getName());
					((UIExit)obj).getNameField().setText(msgCat.getMsg(obj.getObjectName()));
				}
			}
			break;
		}
	}
}

/**
 * Same refresh for node instances, except that model exceptions are passed on to the caller.
 */
private void changeNodeInstance() throws ModelInternalException {	
	UIObject obj;
	Log.println(2, "GVPane.changeNodeInstance(): sourceObj = " + sourceObj);
	int m = uiObjects.size(); 
	while(m > 0) {
		obj = (UIObject)uiObjects.elementAt(--m);
		if (obj instanceof BaseArrow) continue;
		if (obj.getModelObject() == sourceObj) {  
			obj.setObjectName(((NodeInstance)sourceObj).getName()); // objects' variable name
			if ((obj instanceof UIActivity)|| (obj instanceof UIVoting)){
 				obj.setRoleName(((NodeInstance)sourceObj).getRole());
 				obj.setObjectName(((NodeInstance)sourceObj).getName()); 
				((BaseActivity)obj).getRoleNameField().setText(obj.getRoleName());
				((BaseActivity)obj).getNameField().setText(obj.getObjectName());
			} else if (obj instanceof BaseTerminal) {
				if (obj instanceof UIExit) {
					((UIExit)obj).setObjectName(((NodeInstance)sourceObj).getName());
					((UIExit)obj).getNameField().setText(msgCat.getMsg(obj.getObjectName()));
				}
			}
			break;
		}
	}
}

/**
 * Returns the nodes shown in this view.
 */
public Node[] getPlanNodes() {
	return planNodes;
}

/** 
 * Zoom In.
 */

public void setZoomIn() {

	Log.println(2,"GVPane.setZoomIn()");

	// The unzoomed size is captured only while at factor 1. Because 1.5 is exact in binary, one
	// zoom in and one zoom out bring the factor back to exactly 1, so this test still works.
	if(zoomFactorX == 1)
	{
		width_original = (double)this.getWidth();
		height_original = (double)this.getHeight();
	}

	// Each step multiplies by 1.5: 1, then 1.5, then 2.25.
	zoomFactorX *= 1.5;
	zoomFactorY *= 1.5;
	at.setToScale(zoomFactorX, zoomFactorY);
   	width = this.getWidth() * 1.5;
	height = this.getHeight() * 1.5;
	size = this.getPreferredScrollableViewportSize();
	repaint();
}

/** 
 * Zoom Out.
 */

public void setZoomOut() {
	Log.println(2,"GVPane.setZoomOut()");

	if(zoomFactorX == 1)
	{
		width_original = (double)this.getWidth();
		height_original = (double)this.getHeight();
	}

	// Each step divides by 1.5, so two steps from 1 give about 0.444.
	zoomFactorX /= 1.5;
	zoomFactorY /= 1.5;
	at.setToScale(zoomFactorX, zoomFactorY);
	width = this.getWidth() / 1.5;
	height = this.getHeight() / 1.5;
	size = this.getPreferredScrollableViewportSize();
	repaint();
}

/** 
 * Identity.
 */

public void setIdentity() {

	Log.println(2,"GVPane.setIdentity()");
	
	if(zoomFactorX == 1)
	{
		width = (double)this.WIDTH; 
		height = (double)this.HEIGHT;
	}
	else{
		// After zooming, the size captured when the zoom left factor 1 is restored.
		width = width_original;
		height = height_original;
	}

	// Both the transform and the factors go back to unscaled.
	at.setToIdentity();

	size = this.getPreferredScrollableViewportSize();
	zoomFactorX = 1.0;
	zoomFactorY = 1.0;
	repaint();
}


/** 
 * Print.
 */

public  void setPrint() {
	Log.println(2,"GVPane.setPrint()");

	PrinterJob pj = PrinterJob.getPrinterJob();
	PageFormat pf = new PageFormat();
	// pageDialog returns the same PageFormat object when the user cancels, so this identity test
	// ends printing at that point.
	PageFormat newPf = pj.pageDialog(pf);
	if (newPf == pf)
		return;
	pages = new ComponentToBook(this, newPf);
	pj.setPageable(pages);
		
	try{
		// The progress dialog stays up while the job prints. A cancel in the print dialog is
		// reported as an error message.
		if(pj.printDialog()){
			this.getPreferredScrollableViewportSize();
			ProgressDlg.displayProgressDlg(frame, ErrorMessage.getErrorString(ErrorMessage.PRINTING_IN_PROGRESS), applet, true);
			pj.print();
			ProgressDlg.closeProgressDlg();
		}
		else{
			Log.println(0,"GVPane.setPrint: print Cancelled");
			WindowUtil.errDlg(ErrorMessage.PRINTING_CANCELLED_OR_ERROR, "cancel graphic");
			ProgressDlg.closeProgressDlg();	
		}
	} catch(PrinterException e){
		Log.println(0,"GVPane.setPrint: " + e);
		WindowUtil.errDlg(ErrorMessage.PRINTING_CANCELLED_OR_ERROR, e);
	}
}

public boolean isPopupEnabled()
{
	return popupEnabled;
}

public void setPopupEnabled(boolean flag)
{
	Log.println(2,"GVPane.setPopupEnabled(): " + flag);
	popupEnabled=flag;
}
public void savePopupVisible(JPopupMenu popupMenu){
	this.popupMenu = popupMenu;
}

/**
 * Rejects the arrow when another arrow with the same source and target already exists; the drawn
 * lines and arrow-drawing flags are cleared and an error is shown. A null arrow is rejected, and
 * the arrow itself in the list does not count as a duplicate.
 */
protected boolean isFirst(BaseArrow baseArrow){
	if(baseArrow == null)
		return false;
	int i = uiObjects.size();
	while(i > 0) {
		UIObject ui = (UIObject)uiObjects.elementAt(--i);
		if(ui instanceof BaseArrow){
			if(((BaseArrow)ui).getSourceNode() == baseArrow.getSourceNode()){
				if(((BaseArrow)ui).getTargetNode() == baseArrow.getTargetNode()){
					if((BaseArrow)ui != baseArrow){
						drawLines.removeAllElements();
						repaint();
						arrowStarted = false;
						drawMultiLine = false;
						Log.println(0,"GVPane.isFirst: already exists");
						WindowUtil.errDlg(ErrorMessage.ARROW_ALREADY_EXISTS, baseArrow.getName());
						return false;
					}
				}
			}
		}
	}
	return true;
}

	/**
	 * Builds the tooltip of the UI node of a NodeInstance from the process history
	 * (timestamps, durations, assignee, error message) and the process instance
	 * (initiator, owners).
	 */
	protected void setToolTip(UIObject ui_node, long thisNodeId,Hashtable[] historyElements){
		// Builds an HTML tooltip from the history batch: the first entry's time is the process
		// start, and the first two entries for this node are its start and stop times. All
		// exceptions go to one catch, so bad history data only shows an error message.
		try{// exceptions are caught, toltip shows what it can
		String message = "";
 		String activityTime = "";
		String processTime = "";
		String stopTime = "";
 		String assignee = "";
		Long processLong = new Long(0);
		Long activityLong = new Long(0);
		Long stopLong = new Long(0);
		
		NodeInstance node = (NodeInstance)ui_node.getModelObject();
		ProcessInstance pi = node.getProcessInstance();

		// Ensure that there is History data for the process instance
		if (historyElements==null || historyElements.length==0)	
			return;
		for(int i = 0; i < historyElements.length; i++){
			Hashtable historyData = historyElements[i];
			Integer timeStampKey = new Integer(ListSpec.PROCESSHISTORY_TIMESTAMP);
			Long timeRepresentationInLong = (Long)historyData.get(timeStampKey);
			String timeStamp = DateFormat.getInstance().format(new Date(timeRepresentationInLong.longValue()));
			Integer consumerIdKey = new Integer(ListSpec.PROCESSHISTORY_CONSUMERID);
			Integer consumerTypeKey = new Integer(ListSpec.PROCESSHISTORY_CONSUMERTYPE);
			Integer responisbleKey = new Integer(ListSpec.PROCESSHISTORY_RESPONSIBLE);
			Integer eventDataKey = new Integer(ListSpec.PROCESSHISTORY_EVENTDATA);
			// Every history entry must hold timestamp, consumer type and consumer id, or unboxing
			// throws and the catch below reports it.
			long conTypeInLong = ((Long)historyData.get(consumerTypeKey)).longValue();
			long consumerKey = (Long)historyData.get(consumerIdKey);
			String msg = (String)historyData.get(eventDataKey);
			
			// Use initiation time for root (i.e. process initiation)
			if (processTime.equals("")){
				processTime = timeStamp;
				processLong = timeRepresentationInLong;
			}

			// NodeInstance Tooltip Information
				if(consumerKey == thisNodeId){
				
					// Use START time for node's Activity Time
					if (activityTime.equals("")){
						activityTime = timeStamp;
						activityLong = timeRepresentationInLong;
					}
					// Use STOP time for node's Stop Time
					else if (stopTime.equals("")){
						stopTime = " to " + timeStamp;
						stopLong = timeRepresentationInLong;
					}
					if(message.equals("")){
						message = msg;
					}
					// Take the assignee from the responsible user of the node's history
					if (assignee.equals("__process") || assignee.equals(""))
						assignee = (String)historyData.get(responisbleKey);
				}
			
		}// end of history element for loop
		
		// Each owner is prefixed with ", " and substring(2) later drops the first separator:
		// owners o1 and o2 give "o1, o2".
		String[] owners = pi.getOwners();
		String ownerList = "";
		for (int i=0; i<owners.length;i++)
			ownerList += (", " + owners[i]);

		StringBuffer sb = new StringBuffer("<html><font size=2 face=\"helvetica, arial\">");
		sb.append("<p> "+activityTime+stopTime+"</p>");
		// Process duration runs from the process start to the later of the node's start and stop
		// times, in HH:MM:SS; 3,725,000 ms becomes 3725 s, shown as 01:02:05. Hours of 100 or more
		// show more digits.
		if (activityLong>0) {
			long elapsed = Math.max(activityLong.longValue(),stopLong.longValue()) - processLong;
			elapsed/=1000;
			long elapsedHours = elapsed/3600;
			long elapsedMinutes = (elapsed%3600)/60;
			long elapsedSeconds = (elapsed%60);
			String duration =  (elapsedHours < 10 ?  "0":"")+elapsedHours +":"+ 
						(elapsedMinutes < 10 ?  "0":"") + elapsedMinutes + ":" + 
						(elapsedSeconds < 10 ?  "0":"") + elapsedSeconds;
			sb.append("<p>"+msgCat.getMsg("Process Duration") + ": " + duration + " HH:MM:SS</p>"); 
		}
		// Activity duration is the node's stop time minus its start time, formatted the same way.
		if (stopLong>0) {
			long elapsed = stopLong.longValue() - activityLong.longValue();
			elapsed/=1000; // milliseconds to seconds
			long elapsedHours = elapsed/3600;
			long elapsedMinutes = (elapsed%3600)/60;
			long elapsedSeconds = (elapsed%60);
			String duration =  (elapsedHours < 10 ?  "0":"")+elapsedHours +":"+ 
						(elapsedMinutes < 10 ?  "0":"") + elapsedMinutes + ":" + 
						(elapsedSeconds < 10 ?  "0":"") + elapsedSeconds;
			sb.append("<p>"+msgCat.getMsg("Activity Duration") + ": " + duration + " HH:MM:SS</p>"); 
		}
		sb.append("<p>"+msgCat.getMsg("Initiator") + ": " + pi.getInitiator() + "</p>");
		if (!assignee.equals("__process"))
			sb.append("<p>"+msgCat.getMsg("Assignee") + ": " + assignee + "</p>");
		// Do not show owner if not known
		if (!ownerList.equals("")) 
 			sb.append("<p>"+msgCat.getMsg("Owner") + ": " + ownerList.substring(2) + "</p>");
		
		// Show the error message of a node in error state
		if(message != null && (message.length() > 0)){
			// Only nodes in error state show the message: text after "reason:" is kept when the
			// marker is not at the start, and 7 is the marker's length. Over 100 characters, the
			// first 100 go in one paragraph and the rest, untrimmed, in a second; a 250-character
			// message is shown as 100 and 150.
			if(node.getState() == NodeInstance.STATE_ERROR){
				int reason = message.indexOf("reason:");
				if (reason>0) {
					message = message.substring(reason+7);
				}
				if(message.length() > 100) {
					sb.append("<p>"+msgCat.getMsg("Error")+ ": <font color=red>" + message.substring(0, 100) + "</font></p>");
					message = message.substring(100);
				}					
				sb.append("<p>"+msgCat.getMsg("Error")+ ": <font color=red>" + message + "</font></p>");
			}
		}

		// The tooltip is set only when the node has at least one history entry; activities show it
		// on both the name and the role field.
		if (!activityTime.equals("")){
			if (ui_node instanceof BaseActivity){
				((BaseActivity)ui_node).getNameField().setToolTipText(sb.toString() + "</html>");
				((BaseActivity)ui_node).getRoleNameField().setToolTipText(sb.toString() + "</html>");
			}
			else if(ui_node instanceof UIStart)
				((UIStart)ui_node).getNameLabel().setToolTipText(sb.toString() + "</html>");
			else if(ui_node instanceof UIExit)
				((UIExit)ui_node).getNameField().setToolTipText(sb.toString() + "</html>");
		}
		// allow tooltip to stay up longer
		ToolTipManager.sharedInstance().setDismissDelay(6000);	
		}catch(Exception e){
			Log.println(0,"GVPane.setToolTip: " + e);
			WindowUtil.errDlg(ErrorMessage.ERROR_PROCESSING_HISTORY_EVENTS, "toolTip");
		}

	}
/**
 * Restart/show sub-process for UISubProcess(sub, chained, remote)
 *
 */
private void performDoubleClickOnSubProcess( UISubProcess selectedObj ) {
    // Reads selObj rather than the parameter; mouseUpThis passes selObj, so both are the same.
    // Only chained and plain sub-process nodes are handled.
    Object modelObj = selObj.getModelObject();
    int nodeType = -1;
    if ( modelObj instanceof Node || modelObj instanceof NodeInstance ) {
    	nodeType = ((Node)modelObj).getType();
    }
    if ( // chained (9) or sub process (7)
        (modelObj!=null && nodeType==Node.TYPE_CHAINED_PROCESS) || 
        (nodeType==Node.TYPE_SUB_PROCESS) )
    {
    	// Definition nodes open only when they name a sub-plan or chained plan.
    	if (modelObj instanceof SubProcessNode || modelObj instanceof ChainedProcessNode) { 
	    	String subPlanName = null;
	    	try {
                if ( modelObj instanceof SubProcessNode ) {
                    subPlanName = ((SubProcessNode)modelObj).getSubPlanName();
                } else if ( modelObj instanceof ChainedProcessNode ) {
                    subPlanName = ((ChainedProcessNode)modelObj).getChainedPlanName();
                }
    		} catch(ModelInternalException ignore) {
				return;
            }
            if ( subPlanName == null || subPlanName.length() == 0 ) {
    			return;
            }    			
    	}
	    // Instance nodes open only when a sub-process instance id is set; 0 means none and returns
	    // quietly, while -1 shows a warning.
	    if (modelObj instanceof SubProcessNodeInstance || modelObj instanceof ChainedProcessNodeInstance) {
		    	long subProcInstId = 0;
		    	try {
                    if ( modelObj instanceof SubProcessNodeInstance ) {
				        subProcInstId = ((SubProcessNodeInstance)modelObj).getSubProcessId();
                    } else if ( modelObj instanceof ChainedProcessNodeInstance ) {
				        subProcInstId = ((ChainedProcessNodeInstance)modelObj).getChainedProcessId();
                    }
		    	} catch(ModelInternalException willNeverHappen) {
		    		// getting attribute from model
		    		WindowUtil.errDlg("Warning", ErrorMessage.SUBPROCESS_INSTANCE_DOES_NOT_EXIST);
		    		return;
		    	}
		    	if (subProcInstId==0) {
		    		return;
		    	}
		    	if (subProcInstId==-1) { // error getting attribute from model
		    		WindowUtil.errDlg("Warning", ErrorMessage.SUBPROCESS_INSTANCE_DOES_NOT_EXIST);
					return;
		    	}
		    }
		    
		    // Fire the selection event for the plan definition or the plan instance
		    int evtType = 2;
		    int evtCategory = 2;
		    if ( modelPI != null ) {
		    	evtType = 3;
		    	evtCategory = 3;
		    }
		    SelectionEvent evt = new SelectionEvent(twfagp,evtType,evtCategory);
            boolean showSubProcess = true;
            if ( editMode ) {
                // fire the confirm before leaving edit mode event
                showSubProcess = twfagp.fireSelectionChangingEvent(evt);
            }
			if (showSubProcess) {
                twfagp.fireSelectionEvent(evt);
            }
    	}
}
/**
 * An out-of-range index gives a new empty Label instead of an exception, and the index error is
 * logged.
 */
public Component getComponent(int i){
	try{
	return super.getComponent(i);
	}catch(ArrayIndexOutOfBoundsException e){
		Log.println(2,e);
		return new Label("");
	}
}

/**
 * Create and return a JPopupMenu to be used by the GraphicalPane.
 */
private JPopupMenu makePopup() {
	
	// Built fresh on each call, which replaces the item fields that actionPerformed compares
	// against. For IflowUI, Save appears only while editing, and the cancel item reads Cancel Edit
	// or Back.
	popupMenu = new JPopupMenu();
	
	if (parentApp != null) { 
		if (parentApp.equals("IflowUI")) {
			IflowUI app = (IflowUI) AppletList.getApplet("Toolbar");
			if (app.isEditing()) {
				cancelMenu = new JMenuItem(msgCat.getMsg("Cancel Edit"));

				saveMenu = new JMenuItem(msgCat.getMsg("Save"));
				saveMenu.addActionListener(this);
				popupMenu.add(saveMenu);
			}
			else {
				cancelMenu = new JMenuItem(msgCat.getMsg("Back "));
			}
		}
	}
	
	propertiesMenu = new JMenuItem(msgCat.getMsg("Properties"));
	propertiesMenu.addActionListener(this);
	popupMenu.add(propertiesMenu);
	
	printMenu = new JMenuItem(msgCat.getMsg("Print"));
	printMenu.addActionListener(this);
	popupMenu.add(printMenu);
	
	zoominMenu = new JMenuItem(msgCat.getMsg("Zoom In"));
	zoominMenu.addActionListener(this);
	popupMenu.add(zoominMenu);

	zoomoutMenu = new JMenuItem(msgCat.getMsg("Zoom Out"));
	zoomoutMenu.addActionListener(this);
	popupMenu.add(zoomoutMenu);

	originalsizeMenu = new JMenuItem(msgCat.getMsg("Original Size"));
	originalsizeMenu.addActionListener(this);
	popupMenu.add(originalsizeMenu);

	// the cancel item only exists for the IflowUI parent application
	if (cancelMenu != null) {
		cancelMenu.addActionListener(this);
		popupMenu.add(cancelMenu);
	}

	return popupMenu;
}

/**
 * Show the plan popup menu if popups are enabled.
 */
public void maybeShowPopup(MouseEvent e) {
	Log.println(2, "GVPane.maybeShowPopup()" + e);
	if(isPopupEnabled()){
		// The popup is added to the pane, shown at the event point and kept so mouseExitedThis can
		// hide it.
		add(makePopup());
		popupMenu.show(e.getComponent(), e.getX(), e.getY());
		savePopupVisible(popupMenu);
	}
}

public void actionPerformed(ActionEvent event){
	Log.println(2, "GVPane.actionPerformed()" + event);
	// Menu actions are handled only for the IflowUI parent, by matching the source item and
	// calling the toolbar applet; for other parents the items do nothing.
	if (parentApp != null) { 
		if (parentApp.equals("IflowUI")) {
			IflowUI app = (IflowUI) AppletList.getApplet("Toolbar");
			Object obj = event.getSource();
			if(obj == propertiesMenu)
				app.handleProperties();
			else if(obj == saveMenu)
				app.handleSave();
			else if(obj == printMenu)
				app._app.printing();
			else if(obj == zoominMenu)
				app._app.ZoomIn();
			else if(obj == zoomoutMenu)
				app._app.ZoomOut();
			else if(obj == originalsizeMenu)
				app._app.Identity();	
			else if(obj == cancelMenu)
				app.handleCancel();
		}
	}
	
}

// Cached classes for the reflective constructor lookup
private static Class pointClass;
/**
 * Cached by createUIObjectForNode on first use so the constructor signatures are not looked up
 * again.
 */
private static Class graphicalPaneClass;
private static Class customNodeTypeClass;

/**
 * Turns the checked ClassNotFoundException into NoClassDefFoundError; being an Error, it passes
 * through the catch(Exception) blocks in createUIObjectForNode and setThisView.
 */
static Class classForName(String className){
	try{
		return Class.forName(className);
	}catch(ClassNotFoundException cfne){
		throw new NoClassDefFoundError(cfne.getMessage());
	}
}
}
