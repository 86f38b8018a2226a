package com.belnonex.iflow.gui.planview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.belnonex.iflow.common.DataSourceConfParser;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.dmsview.TWFRoleManager;
import com.belnonex.iflow.gui.timerview.DueDatePanel;
import com.belnonex.iflow.gui.timerview.TimerActionPanel;
import com.belnonex.iflow.gui.timerview.TimerPanel;
import com.belnonex.iflow.gui.trigger.EventTypePanel;
import com.belnonex.iflow.gui.trigger.TriggerTabPanel;
import com.belnonex.iflow.gui.trigger.XmlSchemaEventBrowser;
import com.belnonex.iflow.gui.util.OKCancelApplyDlg;
import com.belnonex.iflow.model.workflow.ActivityNode;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.DirectoryServices;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.TriggerDef;
import com.belnonex.iflow.model.workflow.VotingActivityNode;
import com.belnonex.iflow.model.workflow.WFSession;

import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * What a saved plan needs when it comes back: a data item added in the table is drawn and saved,
 * the activity dialogs' trigger tab finds its event types, and their due date tab sets the due date.
 */
public class StoredPlanRulesTest {
	// The Add button gives a row every cell of which the table draws, and applying the tab puts the
	// item in the plan as a plain STRING item, neither on the work list nor tracked.
	@Test
	public void anAddedDataItemIsDrawnAndSaved() throws Exception {
		final List calls = new ArrayList();
		InvocationHandler h = new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				String n = m.getName();
				if (n.equals("getDataItemRefs"))
					return new DataItemRef[0];
				if (n.startsWith("addDataItemRef") || n.startsWith("mark"))
					calls.add(n + Arrays.asList(a));
				if (n.equals("addDataItemRef"))
					return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {DataItemRef.class}, this);
				return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
			}
		};
		TemplateElementViewer v = new TemplateElementViewer((Plan)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Plan.class}, h),
				(WFSession)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {WFSession.class}, h));
		v.actionPerformed(new ActionEvent(find(v, JButton.class), 0, "Add"));
		JTable t = (JTable)find(v, JTable.class);
		for (int c = 0; c < t.getColumnCount(); c++)
			t.prepareRenderer(t.getCellRenderer(0, c), 0, c);
		v.applyChanges();
		assertEquals("[addDataItemRef[Variable1, STRING, , false, false, , ], markAsWorkListUDA[false], markUdaTracking[false]]", calls.toString());
	}

	// A trigger edited in an activity's trigger tab (here one the client API made, which has no hint
	// yet) reaches the model with a hint, which the model requires (19508 for none), and the root
	// condition of its XML message event.
	@Test
	public void theTriggerTabGivesTheTriggerItsHint() throws Exception {
		List calls = new ArrayList();
		TriggerTabPanel tab = triggerTab(calls, "(set|add).*");
		((JTextField)find((Container)find(tab, XmlSchemaEventBrowser.class), JTextField.class)).setText("delivery");
		tab.applyChanges();
		assertTrue(calls.toString(), calls.contains("setHint[<EventFilter><EventType>XML</EventType></EventFilter>]"));
		assertTrue(calls.toString(), calls.contains("addControlCondition[/delivery]"));
	}

	// Applied twice (Apply, then OK), the trigger tab leaves the activity's trigger in the model.
	@Test
	public void theTriggerTabKeepsTheTriggerWhenAppliedTwice() throws Exception {
		List calls = new ArrayList();
		TriggerTabPanel tab = triggerTab(calls, "removeTrigger");
		tab.applyChanges();
		tab.applyChanges();
		assertEquals("[]", calls.toString());
	}

	/** An activity's trigger tab over client objects with one trigger, "delivered"; calls has the calls whose names match recorded. */
	private static TriggerTabPanel triggerTab(final List calls, final String recorded) throws Exception {
		InvocationHandler h = new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				String n = m.getName();
				if (n.matches(recorded))
					calls.add(n + Arrays.asList(a));
				if (n.equals("getTriggers"))
					return new TriggerDef[] {(TriggerDef)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {TriggerDef.class}, this)};
				if (n.equals("getName"))
					return "delivered";
				if (n.equals("getId"))
					return Long.valueOf(7);
				if (m.getReturnType().isArray())
					return java.lang.reflect.Array.newInstance(m.getReturnType().getComponentType(), 0);
				if (m.getReturnType() == int.class)
					return Integer.valueOf(0);
				return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
			}
		};
		ClassLoader loader = StoredPlanRulesTest.class.getClassLoader();
		return new TriggerTabPanel(null, null, (Plan)Proxy.newProxyInstance(loader, new Class[] {Plan.class}, h),
				(Node)Proxy.newProxyInstance(loader, new Class[] {Node.class}, h));
	}

	// The due date tab of an activity dialog, as the designer builds it with no TimerPanelStyle (the
	// script style): OK gives the node a due date of the days set. Its timer panel works on every OS,
	// not only where os.name starts with "W".
	@Test
	public void theDueDateTabGivesTheActivityItsDueDate() throws Exception {
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		List calls = new ArrayList();
		DueDatePanel tab = dueDateTab(calls, ActivityNode.class);
		((JSpinner)find(tab, JSpinner.class)).setValue(Integer.valueOf(2));
		tab.applyChanges();
		assertEquals("[addDataItemRef[__atmr_WorkDue Date_time, LONG, 172800000], setDueDateDef timer]", calls.toString());
	}

	// Details of a ticked timer action opens the dialog of the action's tabs (e-mail, script, action
	// set, escalate) with each tab's panel at least at its preferred size, so the script can be typed.
	@Test
	public void theTimerActionDetailsShowTheirPanelsWhole() throws Exception {
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		Container actions = (Container)find(dueDateTab(new ArrayList(), ActivityNode.class), TimerActionPanel.class);
		List boxes = new ArrayList();
		collect(actions, AbstractButton.class, boxes);
		int s = 0;
		while (!"Evaluate script".equals(((AbstractButton)boxes.get(s)).getText()))
			s++;
		((AbstractButton)boxes.get(s)).doClick();
		final AbstractButton details = (AbstractButton)boxes.get(s + 1);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				details.doClick();
			}
		});
		OKCancelApplyDlg dlg = null;
		for (int i = 0; dlg == null && i < 100; i++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w instanceof OKCancelApplyDlg && w.isShowing())
					dlg = (OKCancelApplyDlg)w;
		try {
			JTabbedPane pane = dlg.getTabbedPane();
			for (int i = 0; i < pane.getTabCount(); i++) {
				Component c = pane.getComponentAt(i);
				assertTrue(pane.getTitleAt(i) + " " + c.getSize() + " < " + c.getPreferredSize(),
						c.getWidth() >= c.getPreferredSize().width && c.getHeight() >= c.getPreferredSize().height);
			}
		} finally {
			dlg.setVisible(false);
		}
	}

	// The plan's timers tab: a stored timer whose description is edited is, on apply, taken out of
	// the plan and put back as edited.
	@Test
	public void anEditedTimerStaysInThePlan() throws Exception {
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		final List calls = new ArrayList();
		final JApplet applet = new JApplet();
		InvocationHandler h = new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) throws Exception {
				String n = m.getName();
				if (n.equals("removeTimer") || n.equals("addTimer"))
					calls.add(n + " " + ((TimerDef)a[0]).getDescription());
				if (n.equals("getTimers"))
					return new TimerDef[] {(TimerDef)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {TimerDef.class}, this)};
				if (n.equals("getApplet"))
					return applet;
				if (n.equals("getName") || n.equals("getDescription") || n.equals("getTime"))
					return "T1";
				if (m.getReturnType().isArray())
					return java.lang.reflect.Array.newInstance(m.getReturnType().getComponentType(), 0);
				if (m.getReturnType() == int.class)
					return Integer.valueOf(0);
				return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
			}
		};
		applet.setStub((AppletStub)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {AppletStub.class}, h));
		TimerPanel tab = new TimerPanel();
		tab.initialize((WFApp)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {WFApp.class}, h),
				(Plan)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Plan.class}, h));
		((JTextArea)find(tab, JTextArea.class)).setText("edited");
		tab.applyChanges();
		assertEquals("[removeTimer T1, addTimer edited]", calls.toString());
	}

	// A voting node's timer offers Complete on every OS (in escalate's place), and ticking it enables its Details.
	@Test
	public void aVotingTimerOffersComplete() throws Exception {
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		List boxes = new ArrayList();
		collect((Container)find(dueDateTab(new ArrayList(), VotingActivityNode.class), TimerActionPanel.class), AbstractButton.class, boxes);
		int s = 0;
		while (s < boxes.size() && !"Complete".equals(((AbstractButton)boxes.get(s)).getText()))
			s++;
		assertTrue("no Complete box in " + boxes.size() + " buttons", s < boxes.size());
		AbstractButton box = (AbstractButton)boxes.get(s), details = (AbstractButton)boxes.get(s + 1);
		assertTrue(box.isVisible() && !details.isEnabled());
		box.doClick();
		assertTrue(details.isEnabled());
	}

	/** the due date tab of the activity (or voting) node "Work" of an empty plan; calls gets the node's and plan's changes */
	private static DueDatePanel dueDateTab(final List calls, Class node) throws Exception {
		final JApplet applet = new JApplet();
		InvocationHandler h = new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				String n = m.getName();
				if (n.equals("addDataItemRef"))
					calls.add(n + Arrays.asList(a));
				if (n.equals("setDueDateDef"))
					calls.add(n + (a[0] instanceof TimerDef ? " timer" : " " + a[0]));
				if (n.equals("getApplet"))
					return applet;
				if (n.equals("getRoleManager"))
					return new TWFRoleManager((DirectoryServices)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {DirectoryServices.class}, this));
				if (n.equals("getName"))
					return "Work";
				if (m.getReturnType().isArray())
					return java.lang.reflect.Array.newInstance(m.getReturnType().getComponentType(), 0);
				return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
			}
		};
		applet.setStub((AppletStub)Proxy.newProxyInstance(StoredPlanRulesTest.class.getClassLoader(), new Class[] {AppletStub.class}, h));
		return new DueDatePanel((WFApp)Proxy.newProxyInstance(StoredPlanRulesTest.class.getClassLoader(), new Class[] {WFApp.class}, h),
				(Plan)Proxy.newProxyInstance(StoredPlanRulesTest.class.getClassLoader(), new Class[] {Plan.class}, h),
				(Node)Proxy.newProxyInstance(StoredPlanRulesTest.class.getClassLoader(), new Class[] {node}, h));
	}

	/** the components of the class, depth first */
	static void collect(Container c, Class type, List found) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component k = c.getComponent(i);
			if (type.isInstance(k))
				found.add(k);
			else if (k instanceof Container)
				collect((Container)k, type, found);
		}
	}

	/** the first component of the class, depth first */
	static Component find(Container c, Class type) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component k = c.getComponent(i);
			Component f = type.isInstance(k) ? k : k instanceof Container ? find((Container)k, type) : null;
			if (f != null)
				return f;
		}
		return null;
	}

	// conf/ibpm.properties gives the designer ServerBaseURL=file:target/classes: the trigger tab of
	// every activity dialog reads TriggerEventTypes.xml there, and builds a panel of each type named.
	@Test
	public void theTriggerEventTypesAreShipped() throws Exception {
		NodeList types = DataSourceConfParser.getXMLDocumentViaFile("file:target/classes", "TriggerEventTypes.xml").getElementsByTagName("EventType");
		for (int i = 0; i < types.getLength(); i++)
			Class.forName(((Element)types.item(i)).getAttribute("class")).asSubclass(EventTypePanel.class)
					.getConstructor(TriggerTabPanel.class, org.w3c.dom.Node.class, String.class);
	}
}
