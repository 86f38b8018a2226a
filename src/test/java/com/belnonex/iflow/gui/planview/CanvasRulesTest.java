package com.belnonex.iflow.gui.planview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.Node;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * The rules the plan canvas rests on, headless: arrows stay attached to the nodes they join and
 * keep the model arrow's points up to date; a node's properties go back to the model node; custom
 * node types are registered only when well formed.
 */
public class CanvasRulesTest {

	/** A canvas without an applet: it only holds objects. */
	static class Pane extends GraphicalPane {
		Pane() {
			super(null);
		}
		void setView() {}
		void mouseDownThis(MouseEvent ev) {}
		void mouseDragThis(MouseEvent ev) {}
		void mouseUpThis(MouseEvent ev) {}
		void mouseMovedThis(MouseEvent ev) {}
		void mouseExitedThis(MouseEvent ev) {}
		public void maybeShowPopup(MouseEvent ev) {}
	}

	/** A model object recording its setters; getters answer the last value set. */
	static Object model(Class type, final Map values) {
		return Proxy.newProxyInstance(CanvasRulesTest.class.getClassLoader(), new Class[] {type}, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				String n = m.getName();
				if (n.startsWith("set") && a != null && a.length == 1) {
					values.put(n.substring(3), a[0]);
					return null;
				}
				if (n.startsWith("get") || n.startsWith("is") || n.startsWith("support")) {
					Object v = values.get(n.startsWith("get") ? n.substring(3) : n);
					if (v == null && m.getReturnType() == boolean.class)
						return Boolean.TRUE;
					return v;
				}
				if (n.equals("equals"))
					return Boolean.valueOf(p == a[0]);
				return n.equals("hashCode") ? Integer.valueOf(System.identityHashCode(p)) : null;
			}
		});
	}

	@BeforeClass
	public static void headless() {
		System.setProperty("java.awt.headless", "true");
	}

	@Test
	public void arrowJoinsNodeBordersAndFollowsMovedNodes() {
		Pane pane = new Pane();
		UIExit source = new UIExit(new Point(70, 70), pane);	// centre (100,100)
		UIExit target = new UIExit(new Point(270, 70), pane);	// centre (300,100)
		Map points = new HashMap();
		Arrow modelArrow = (Arrow)model(Arrow.class, points);
		BaseArrow arrow = new BaseArrow(new Point(100, 100), pane);
		arrow.setSourceNode(source);
		arrow.setModelObject(modelArrow);
		pane.uiObjects.add(source);
		pane.uiObjects.add(target);
		pane.uiObjects.add(arrow);

		// connecting puts both ends on the 60x60 areas' borders, facing each other
		assertTrue(arrow.setArrowDest(target));
		assertSame(target, arrow.getTargetNode());
		assertEquals(new Point(270, 100), arrow.getArrowHeadPosition());
		assertEquals(new Point(130, 100), arrow.getArrowTailPosition());
		assertFalse("an arrow is no target", arrow.setArrowDest(arrow));

		// moving a node moves the end attached to it, and the model arrow with it
		source.translate(0, 50);
		assertEquals(new Point(130, 150), arrow.getArrowTailPosition());
		assertEquals(new Point(270, 100), arrow.getArrowHeadPosition());
		assertEquals(new Point(130, 150), points.get("StartPoint"));
		assertEquals(new Point(270, 100), points.get("EndPoint"));
		assertTrue(source.getArea().contains(100, 150));
		assertTrue(arrow.getArrowArea().contains(200, 125));
	}

	@Test
	public void selectionIsSingleAndNodePropertiesGoToTheModel() throws Exception {
		Pane pane = new Pane();
		UIExit a = new UIExit(new Point(0, 0), pane);
		UIExit b = new UIExit(new Point(100, 0), pane);
		pane.setSelObj(a);
		pane.setSelObj(b);
		assertFalse(a.isSelected());
		assertTrue(b.isSelected());
		assertEquals(1, pane.countObj());

		Map values = new HashMap();
		values.put("Name", "Or 1");
		values.put("Desc", "");
		values.put("EpilogueScript", "");
		Node node = (Node)model(Node.class, values);
		NodeModel nm = new NodeModel(node);
		nm.setPropName("Review done");
		nm.setScript("x = 1;");
		nm.saveChanges();
		assertEquals("Review done", values.get("Name"));
		assertEquals("x = 1;", values.get("EpilogueScript"));
		assertEquals("", values.get("Desc"));

		// an exit renamed on the canvas renames its model node; an empty name is refused
		b.setModelObject(node);
		b.rename("Finished");
		assertEquals("Finished", values.get("Name"));
		b.rename("");
		assertEquals("Finished", b.getNameField().getText());
	}

	@Test
	public void customNodeTypesNeedNameClassAndImage() throws Exception {
		String ok = "<customNode><name>DB</name><baseType>6</baseType>"
				+ "<uiClass>com.belnonex.iflow.gui.planview.UICustomDB</uiClass>"
				+ "<defaultImage>images/customdb.gif</defaultImage><font name=\"Serif\" size=\"12\" style=\"1\"/></customNode>";
		CustomNodeTypeImpl t = new CustomNodeTypeImpl(parse(ok));
		assertEquals(6, t.getBaseTypeId());
		assertEquals(12, t.getFontSize());
		assertTrue(t.isCustomNodeType());
		NodeTypes.getInstance().addType(t);
		assertSame(t, NodeTypes.getInstance().getType("com.belnonex.iflow.gui.planview.UICustomDB"));
		assertEquals("com.belnonex.iflow.gui.planview.UIActivity", NodeTypes.getInstance().getBaseType(2).getUiClassName());
		assertNull(NodeTypes.getInstance().getBaseType(3));

		String[] bad = {
			"<customNode><name>X</name><baseType>6</baseType><defaultImage>images/customdb.gif</defaultImage></customNode>",
			"<customNode><name>X</name><baseType>six</baseType><uiClass>a.B</uiClass><defaultImage>images/customdb.gif</defaultImage></customNode>",
			"<customNode><name>X</name><baseType>6</baseType><uiClass>a.B</uiClass><defaultImage>nowhere.gif</defaultImage></customNode>"};
		for (int i = 0; i < bad.length; i++) {
			try {
				new CustomNodeTypeImpl(parse(bad[i]));
				fail("accepted " + bad[i]);
			} catch (ModelException e) {
				assertEquals(19022, e.getErrorCode());
			}
		}
	}

	// A list box, radio, check or combo control may be built without items, and then has none.
	@Test
	public void choiceControlsBuiltWithoutItemsHaveNone() {
		assertEquals(0, new Control("LIST", null, false, "3").getItem().length);
		assertEquals(0, new Control("COMBO", null).getItem().length);
	}

	static Element parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
	}
}
