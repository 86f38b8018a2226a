package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DataSourceConfParser;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.TriggerDef;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Event tab: the kind of event the trigger listens to, one panel per kind. The XML message
 * kind is always there; the server's TriggerEventTypes.xml adds others, each an
 * &lt;EventType name="..." class="..."&gt; element whose class (an EventTypePanel with a
 * (TriggerTabPanel, Node, String) constructor) is given the element and the name.
 */
public class EventTrigTab extends BaseTriggerPropTab implements ActionListener {
	static final String EVENT_TYPES_FILE = "TriggerEventTypes.xml";

	private TriggerTabPanel parent;
	private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	private Vector panels = new Vector();
	private JComboBox typeCombo = new JComboBox();
	private CardLayout cards = new CardLayout();
	private JPanel cardPanel = new JPanel(cards);
	private TriggerDef viewing;

	public EventTrigTab(TriggerTabPanel parent) {
		this.parent = parent;
		setLayout(new BorderLayout(5, 5));
		setToolTipText(msgCat.getMsg("Displays the event of the trigger"));
		addPanel(new XmlSchemaEventBrowser(parent));
		loadConfiguredTypes();
		typeCombo.addActionListener(this);
		add(typeCombo, BorderLayout.NORTH);
		add(cardPanel, BorderLayout.CENTER);
	}

	private void addPanel(EventTypePanel p) {
		panels.addElement(p);
		typeCombo.addItem(p.getDisplayName());
		cardPanel.add(p, Integer.toString(panels.size() - 1));
	}

	private void loadConfiguredTypes() {
		WFSession session = parent.getWFApp() == null ? null : parent.getWFApp().getWFSession();
		if (session == null)
			return;
		try {
			Document doc = DataSourceConfParser.getXmlConfigFileDocument(session, EVENT_TYPES_FILE);
			NodeList types = doc == null ? null : DOMUtils.findNodes(doc.getDocumentElement(), "EventType");
			for (int i = 0; types != null && i < types.getLength(); i++) {
				Element e = (Element)types.item(i);
				try {
					Class c = Class.forName(e.getAttribute("class"));
					addPanel((EventTypePanel)c.getConstructor(new Class[] {TriggerTabPanel.class, Node.class, String.class})
							.newInstance(new Object[] {parent, e, e.getAttribute("name")}));
				} catch (Exception ex) {
					Log.println(0, "EventTrigTab: event type " + e.getAttribute("name") + ": " + ex);
					WindowUtil.errDlg(ErrorMessage.TRIGGER_CONFIG_ERROR_MISSING_JDBC_PARAM, ex);
				}
			}
		} catch (Exception ex) {
			Log.println(1, "EventTrigTab: no " + EVENT_TYPES_FILE + ": " + ex);
		}
	}

	EventTypePanel selected() {
		return (EventTypePanel)panels.elementAt(Math.max(typeCombo.getSelectedIndex(), 0));
	}

	public void actionPerformed(ActionEvent e) {
		cards.show(cardPanel, Integer.toString(Math.max(typeCombo.getSelectedIndex(), 0)));
		selected().fireEventChange("All");
	}

	public EventBrowser getEventBrowser() {
		return selected().getBrowser();
	}

	public int getEventTypeCount() {
		return panels.size();
	}

	/**
	 * Registers the listener with every event type panel.
	 */
	public void addEventTypeChangeListener(EventTypeChangeListener l) {
		for (int i = 0; i < panels.size(); i++)
			((EventTypePanel)panels.elementAt(i)).addEventTypeChangeListener(l);
	}

	/**
	 * Shows the trigger in every panel and selects the kind its first condition names (the XML
	 * message kind when none does).
	 */
	public void setTrigger(TriggerDef viewTrg) {
		viewing = viewTrg;
		int found = 0;
		try {
			String[] conds = viewTrg.getControlConditions();
			for (int i = 1; conds.length > 0 && i < panels.size() && found == 0; i++)
				if (conds[0].indexOf(((EventTypePanel)panels.elementAt(i)).getDisplayName()) != -1)
					found = i;
		} catch (ModelException e) {
			Log.println(0, "EventTrigTab.setTrigger: " + e);
		}
		for (int i = 0; i < panels.size(); i++)
			((EventTypePanel)panels.elementAt(i)).setTrigger(viewTrg);
		typeCombo.setSelectedIndex(found);
	}

	/**
	 * Replaces the trigger's conditions by those of the selected kind, and its hint (what the
	 * event's source is told: &lt;EventFilter&gt; holding the kind, and for a JDBC kind its schema,
	 * table and operations) by the kind's.
	 */
	public void applyChanges() {
		try {
			for (int i = viewing.getControlConditions().length - 1; i >= 0; i--)
				viewing.deleteControlCondition(i);
			viewing.setHint("<EventFilter>" + (selected() instanceof JdbcEventPanel ? ((JdbcEventPanel)selected()).createHintXml()
					: "<EventType>" + selected().getName() + "</EventType>") + "</EventFilter>");
		} catch (ModelException e) {
			Log.println(0, "EventTrigTab.applyChanges: " + e);
			WindowUtil.errDlg(e.getErrorCode(), e);
			return;
		}
		selected().applyChanges();
		if (viewing instanceof CacheTriggerDefImpl)
			((CacheTriggerDefImpl)viewing).setRelatedEventTypePnl(selected());
	}

	public boolean validateChanges() {
		return selected().validateChanges();
	}

	public void clear() {
		for (int i = 0; i < panels.size(); i++)
			((EventTypePanel)panels.elementAt(i)).clear();
	}

	public void close() {
		for (int i = 0; i < panels.size(); i++)
			((EventTypePanel)panels.elementAt(i)).close();
	}

	public void setEditable(boolean canEdit) {
		typeCombo.setEnabled(canEdit);
		for (int i = 0; i < panels.size(); i++)
			((EventTypePanel)panels.elementAt(i)).setEditable(canEdit);
	}

	public String getTabTitle() {
		return msgCat.getMsg("Event");
	}
}
