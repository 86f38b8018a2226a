package com.belnonex.iflow.gui.planview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.gui.actioneditor.StartProcessEditor;
import com.belnonex.iflow.gui.util.ActionUDAMapping;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Editing a plan on the canvas, as the mouse and keyboard do it. The canvas needs a window, so
 * this runs only with a display (for example under xvfb-run).
 */
public class PlanEditingTest {
	List calls = new ArrayList();
	List nodes = new ArrayList();
	long nextId = 1;
	JFrame frame;

	/** a plan in edit mode that records what the canvas does to it */
	Plan plan() {
		return (Plan)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Plan.class}, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				String n = m.getName();
				if (n.equals("addNode")) {
					calls.add("addNode " + a[1]);
					Object node = node((String)a[0], ((Integer)a[1]).intValue());
					nodes.add(node);
					return node;
				}
				if (n.equals("addArrow")) {
					calls.add("addArrow " + ((Node)a[1]).getName() + "->" + ((Node)a[2]).getName());
					return arrow((String)a[0], nextId++);
				}
				if (n.equals("removeNode")) {
					calls.add("removeNode " + a[0]);
					return null;
				}
				if (n.equals("isInEditMode"))
					return Boolean.TRUE;
				if (n.equals("getNodes"))
					return nodes.toArray(new Node[0]);
				return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
			}
		});
	}

	Object node(final String name, final int type) {
		final long id = nextId++;
		final Map values = new HashMap();
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Node.class}, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				String n = m.getName();
				if (n.equals("getNodeId"))
					return Long.valueOf(id);
				if (n.equals("getName"))
					return name;
				if (n.equals("getType"))
					return Integer.valueOf(type);
				if (n.equals("removeArrow")) {
					calls.add("removeArrow " + a[0]);
					return null;
				}
				if (n.startsWith("set") && a != null && a.length == 1) {
					values.put(n.substring(3), a[0]);
					return null;
				}
				if (n.equals("getPosition"))
					return values.get("Position");
				if (n.equals("equals"))
					return Boolean.valueOf(p == a[0]);
				if (n.equals("hashCode"))
					return Integer.valueOf((int)id);
				return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
			}
		});
	}

	Object arrow(final String name, final long id) {
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Arrow.class}, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				if (m.getName().equals("getArrowId"))
					return Long.valueOf(id);
				if (m.getName().equals("getName"))
					return name;
				if (m.getName().equals("setPoints") && a[0] == null)
					calls.add("setPoints null");
				return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
			}
		});
	}

	/** The canvas of the plan view applet in a shown window, editing the recording plan. */
	GVPane shownPane() {
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		TWFAGP agp = new TWFAGP();
		GVPane pane = new GVPane(agp);
		agp.gPane = pane;
		pane.init();
		frame = new JFrame();
		frame.getContentPane().add(pane);
		frame.setSize(600, 400);
		frame.setVisible(true);
		pane.model = plan();
		pane.editMode = true;
		return pane;
	}

	@After
	public void closeWindow() {
		if (frame != null)
			frame.dispose();
	}

	MouseEvent mouse(GVPane pane, int id, int x, int y) {
		return new MouseEvent(pane, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1);
	}

	void click(GVPane pane, int x, int y) {
		pane.mouseDownThis(mouse(pane, MouseEvent.MOUSE_PRESSED, x, y));
		pane.mouseUpThis(mouse(pane, MouseEvent.MOUSE_RELEASED, x, y));
	}

	// Dragged from an activity, the events come from the activity in its own coordinates: the
	// arrow's head follows them to the node under the drop point, and a straight arrow gives the
	// model an empty point list (the model arrow refuses null).
	@Test
	public void anArrowDraggedFromAnActivityConnectsToTheNodeUnderTheDropPoint() throws Exception {
		GVPane pane = shownPane();
		pane.setAddNodeType("com.belnonex.iflow.gui.planview.UIActivity");
		click(pane, 100, 100);
		pane.setAddNodeType("com.belnonex.iflow.gui.planview.UIOR");
		click(pane, 300, 100);
		UIActivity act = (UIActivity)pane.uiObjects.get(0);

		pane.setAddingArrows();
		// from the activity's right edge to the OR node's centre (300,100), in the activity's coordinates
		int x = act.getWidth() - 2, y = act.getHeight() / 2, toX = 300 - act.getX();
		act.mousePressed(new MouseEvent(act, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
		for (int k = 1; k <= 4; k++)
			act.mouseDragged(new MouseEvent(act, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, x + (toX - x) * k / 4, y, 1, false, MouseEvent.BUTTON1));
		act.mouseReleased(new MouseEvent(act, MouseEvent.MOUSE_RELEASED, 0, 0, toX, y, 1, false, MouseEvent.BUTTON1));

		Node or = (Node)((UIObject)pane.uiObjects.get(1)).getModelObject();
		assertEquals("[addNode 2, addNode 6, addArrow " + ((Node)act.getModelObject()).getName() + "->" + or.getName() + "]", calls.toString());
		assertEquals(pane.uiObjects.get(1), ((BaseArrow)pane.uiObjects.get(2)).getTargetNode());
	}

	// The head of an arrow being drawn is where the pointer is, whatever the direction: dragged up
	// from an activity in one move, and then up from an OR node (once an arrow was drawn from an
	// activity, the pane passes only the rubber-band line and offsets), both connect to the
	// activity above.
	@Test
	public void anArrowDraggedUpOntoANodeConnectsToIt() throws Exception {
		GVPane pane = shownPane();
		pane.setAddNodeType("com.belnonex.iflow.gui.planview.UIActivity");
		click(pane, 100, 100);
		click(pane, 100, 300);
		pane.setAddNodeType("com.belnonex.iflow.gui.planview.UIOR");
		click(pane, 300, 300);
		UIActivity top = (UIActivity)pane.uiObjects.get(0), low = (UIActivity)pane.uiObjects.get(1);

		pane.setAddingArrows();
		int x = low.getWidth() / 2, toY = 100 - low.getY();
		low.mousePressed(new MouseEvent(low, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, 1, 1, false, MouseEvent.BUTTON1));
		low.mouseDragged(new MouseEvent(low, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, x, toY, 1, false, MouseEvent.BUTTON1));
		low.mouseReleased(new MouseEvent(low, MouseEvent.MOUSE_RELEASED, 0, 0, x, toY, 1, false, MouseEvent.BUTTON1));
		pane.mouseDownThis(mouse(pane, MouseEvent.MOUSE_PRESSED, 300, 300));
		pane.mouseDragThis(mouse(pane, MouseEvent.MOUSE_DRAGGED, 200, 200));
		pane.mouseDragThis(mouse(pane, MouseEvent.MOUSE_DRAGGED, 100, 100));
		pane.mouseUpThis(mouse(pane, MouseEvent.MOUSE_RELEASED, 100, 100));

		String topName = ((Node)top.getModelObject()).getName();
		assertEquals("[addNode 2, addNode 2, addNode 6, addArrow " + ((Node)low.getModelObject()).getName() + "->" + topName
				+ ", addArrow " + ((Node)((UIObject)pane.uiObjects.get(2)).getModelObject()).getName() + "->" + topName + "]", calls.toString());
	}

	// Zoomed in, a node dragged on the canvas moves as far as the pointer, in plan coordinates.
	@Test
	public void aNodeDraggedWhileZoomedMovesWithThePointer() throws Exception {
		GVPane pane = shownPane();
		pane.setAddNodeType("com.belnonex.iflow.gui.planview.UIAND");
		click(pane, 100, 100);
		pane.setUsingPointer();
		pane.setZoomIn();
		pane.mouseDownThis(mouse(pane, MouseEvent.MOUSE_PRESSED, 150, 150));
		pane.mouseDragThis(mouse(pane, MouseEvent.MOUSE_DRAGGED, 225, 150));
		pane.mouseUpThis(mouse(pane, MouseEvent.MOUSE_RELEASED, 225, 150));
		assertEquals(new Point(150, 100), ((Node)((UIObject)pane.uiObjects.get(0)).getModelObject()).getPosition());
	}

	@Test
	public void nodesAndArrowsGoToThePlanAndANodeTakesItsArrowsAlong() throws Exception {
		GVPane pane = shownPane();
		pane.setAddNodeType("com.belnonex.iflow.gui.planview.UIAND");
		click(pane, 100, 100);
		pane.setAddNodeType("com.belnonex.iflow.gui.planview.UIOR");
		click(pane, 300, 100);
		assertEquals("[addNode 4, addNode 6]", calls.toString());
		UIObject and = (UIObject)pane.uiObjects.get(0);
		assertEquals(new Point(100, 100), ((Node)and.getModelObject()).getPosition());

		// an arrow is drawn from the AND node to the OR node
		pane.setAddingArrows();
		pane.mouseDownThis(mouse(pane, MouseEvent.MOUSE_PRESSED, 100, 100));
		pane.mouseDragThis(mouse(pane, MouseEvent.MOUSE_DRAGGED, 200, 100));
		pane.mouseDragThis(mouse(pane, MouseEvent.MOUSE_DRAGGED, 300, 100));
		pane.mouseUpThis(mouse(pane, MouseEvent.MOUSE_RELEASED, 300, 100));
		assertTrue(calls.toString(), calls.get(2).toString().startsWith("addArrow AND"));
		BaseArrow arrow = (BaseArrow)pane.uiObjects.get(2);
		assertEquals(and, arrow.getSourceNode());

		// deleting the AND node removes its arrow first, then the node, from model and canvas
		pane.setUsingPointer();
		pane.setSelObj(and);
		pane.keyPressed(new KeyEvent(pane, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
		long nodeId = ((Node)and.getModelObject()).getNodeId();
		long arrowId = ((Arrow)arrow.getModelObject()).getArrowId();
		assertEquals("removeArrow " + arrowId, calls.get(3));
		assertEquals("removeNode " + nodeId, calls.get(4));
		assertFalse(pane.uiObjects.contains(arrow));
		assertFalse(pane.uiObjects.contains(and));
		assertEquals(1, pane.uiObjects.size());
	}

	/** Presses the button labelled text in the shown window that holds a component of the given class. */
	static void press(Class holder, String text) throws Exception {
		for (int t = 0; t < 100; t++, Thread.sleep(100)) {
			for (Window w : Window.getWindows()) {
				List buttons = new ArrayList();
				if (w.isShowing() && StoredPlanRulesTest.find(w, holder) != null)
					StoredPlanRulesTest.collect(w, AbstractButton.class, buttons);
				for (int i = 0; i < buttons.size(); i++) {
					final AbstractButton b = (AbstractButton)buttons.get(i);
					if (text.equals(b.getText())) {
						SwingUtilities.invokeLater(new Runnable() { public void run() { b.doClick(); } });
						return;
					}
				}
			}
		}
		throw new AssertionError("no window with " + text);
	}

	// Editing a start-process action whose plan id is no longer among the plans, OK (and yes to
	// saving an id not in the list) keeps that id rather than the first plan's.
	@Test
	public void aStartProcessActionKeepsAPlanIdThatIsNotInTheList() throws Exception {
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		Map values = new HashMap();
		values.put("ActionName", "Start");
		values.put("ArgumentsUDANames", Utils.makeETags("9", true) + Utils.makeETags("sec", false));
		final StartProcessEditor editor = new StartProcessEditor() {
			public String[] getSortedTemplates(WFSession s) {
				return new String[] {"1  ( Orders  ) "};
			}
		};
		editor.setJavaAction((JavaAction)CanvasRulesTest.model(JavaAction.class, values));
		editor.setEditMode(true);
		Thread shown = new Thread() { public void run() { editor.show(); } };
		shown.start();
		press(JComboBox.class, "Ok");
		press(JOptionPane.class, "Yes");
		shown.join(10000);
		assertEquals(Utils.makeETags("9", true) + Utils.makeETags("sec", false), values.get("ArgumentsUDANames"));
	}

	// Closing the rule action dialog with the window's close control after OK was refused (the
	// name is taken) is a Cancel: the mapping is not marked updated.
	@Test
	public void closingTheRuleActionDialogAfterARefusedOkIsACancel() throws Exception {
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		Map values = new HashMap();
		values.put("ActionName", "rules");
		values.put("ArgumentsUDANames", "\"a.xml\",\"\",");
		Hashtable taken = new Hashtable();
		taken.put("rules", "rules");
		ActionUDAMapping mapping = new ActionUDAMapping();
		final RuleActionPropertyDlg dlg = new RuleActionPropertyDlg(null, plan(), mapping, (JavaAction)CanvasRulesTest.model(JavaAction.class, values), null, taken);
		SwingUtilities.invokeLater(new Runnable() { public void run() { dlg.OKButton.doClick(); } });
		press(JOptionPane.class, "OK");
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { dlg.dispatchEvent(new WindowEvent(dlg, WindowEvent.WINDOW_CLOSING)); } });
		assertFalse(mapping.updated);
	}
}
