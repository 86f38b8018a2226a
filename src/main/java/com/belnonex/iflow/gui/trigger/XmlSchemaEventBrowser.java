/*
 * The panel acts as its own event browser, and the root element typed in its field drives all of
 * it. setTrigger reads a root from the trigger's first control condition. validateChanges refuses
 * an empty root or one containing '/', and applyChanges writes "/root" back as a condition.
 * Element XPaths are built from the current field text and parsed against it. Editing the root
 * therefore changes which of the trigger's mapped paths getElementNames can read back.
 */
package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.TriggerDef;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.FlowLayout;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * An XML message as the event: the trigger fires on messages with the given root element
 * (its control condition is "/root"), and each mapped element is read by the XPath
 * "/root/element". Element names are typed; a new UDA for one is a STRING.
 */
public class XmlSchemaEventBrowser extends EventTypePanel implements EventBrowser {
	private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	private JTextField rootField = new JTextField(25);
	/**
	 * This is null until setTrigger is called and again after close; getElementNames then returns
	 * no names.
	 */
	private TriggerDef viewing;

	public XmlSchemaEventBrowser(TriggerTabPanel parent) {
		super(parent, "XML");
		setDisplayName(msgCat.getMsg("XML Message"));
		setLayout(new FlowLayout(FlowLayout.LEFT));
		add(new JLabel(msgCat.getMsg("Root Element")));
		add(rootField);
	}

	private String root() {
		return rootField.getText().trim();
	}

	public EventBrowser getBrowser() {
		return this;
	}

	/**
	 * Takes the root from the trigger's first condition when it is "/root".
	 */
	public void setTrigger(TriggerDef viewTrg) {
		viewing = viewTrg;
		try {
			String[] conds = viewTrg.getControlConditions();
			// Only a first condition with a single leading slash, such as "/Order", fills the
			// field, giving "Order"; "/Order/Id" fails and leaves the field's text as it was.
			if (conds.length > 0 && isRootCondition(conds[0]))
				rootField.setText(conds[0].substring(1));
		} catch (ModelException e) {
			Log.println(0, "XmlSchemaEventBrowser.setTrigger: " + e);
			WindowUtil.errDlg(ErrorMessage.TRIGGER_ERROR_PARSING_CONDITIONS, e);
		}
	}

	/**
	 * "/" fails the length test, "Order" fails the leading slash, and "/a/b" fails because a
	 * second '/' is found at index 2.
	 */
	static boolean isRootCondition(String cond) {
		return cond != null && cond.length() > 1 && cond.charAt(0) == '/' && cond.indexOf('/', 1) == -1;
	}

	public void applyChanges() {
		try {
			// Writes the root in the form isRootCondition accepts, so a later setTrigger reads the
			// same root back.
			viewing.addControlCondition("/" + root());
		} catch (ModelException e) {
			Log.println(0, "XmlSchemaEventBrowser.applyChanges: " + e);
			WindowUtil.errDlg(e.getErrorCode(), e);
		}
	}

	public boolean validateChanges() {
		// Both cases are refused so that "/" + root stays a single-step condition that setTrigger
		// can parse again.
		if (root().length() == 0 || root().indexOf('/') != -1) {
			WindowUtil.errDlg(ErrorMessage.TRIGGER_JDBC_SCHEMA_TBL_NOT_SELECTED, msgCat.getMsg("Root Element"));
			return false;
		}
		return true;
	}

	public void clear() {
		rootField.setText("");
		// "All" tells listeners that every setting changed, not just one.
		fireEventChange("All");
	}

	public void close() {
		viewing = null;
	}

	public void setEditable(boolean canEdit) {
		rootField.setEditable(canEdit);
	}

	/**
	 * The elements the viewed trigger already maps.
	 */
	public String[] getElementNames() {
		Vector names = new Vector();
		try {
			Hashtable map = viewing == null ? null : viewing.getDataMap();
			// Walks the map's values, which are XPaths; a null trigger or map makes the loop run
			// zero times.
			for (Enumeration e = map == null ? null : map.elements(); e != null && e.hasMoreElements();) {
				try {
					String n = getElementNameFromXPath((String)e.nextElement());
					// Duplicates are dropped, so two UDAs mapped to "/Order/Id" give a single
					// "Id".
					if (!names.contains(n))
						names.addElement(n);
				} catch (ParseException pe) {
					// A path that is not under the current root is logged and skipped rather than
					// failing the whole list.
					Log.println(1, "XmlSchemaEventBrowser.getElementNames: " + pe);
				}
			}
		} catch (ModelException e) {
			Log.println(0, "XmlSchemaEventBrowser.getElementNames: " + e);
		}
		String[] a = new String[names.size()];
		names.copyInto(a);
		return a;
	}

	public boolean requiresBeforeAfter() {
		return false;
	}

	public String getDefaultBeforeAfterValue() {
		return msgCat.getMsg("After");
	}

	/**
	 * Any UDA type can take an element's text.
	 */
	public String[] getDataItemRefTypeForElement(String name) {
		return null;
	}

	public DataItemRef createNewDataItemRefForElement(String elementName, String udaName, Plan onPlan) throws ModelException {
		// Every new UDA is typed STRING, whatever the element.
		return onPlan.addDataItemRef(udaName, "STRING");
	}

	public String getXPathForElement(String elementName, boolean afterEdit) {
		// With root "Order" and element " Id ", this gives "/Order/Id".
		return "/" + root() + "/" + elementName.trim();
	}

	public String getElementNameFromXPath(String xpath) throws ParseException {
		String prefix = "/" + root() + "/";
		// With root "Order" the prefix is "/Order/"; "/Other/Id" or "/Order/" alone throws, and
		// "/Order/A/B" returns "A/B".
		if (xpath == null || !xpath.startsWith(prefix) || xpath.length() == prefix.length())
			throw new ParseException(String.valueOf(xpath), 0);
		return xpath.substring(prefix.length());
	}

	public String getElementBeforeAfterFromXPath(String xpath) throws ParseException {
		// The call is made only for its check: it throws for a path outside the root and otherwise
		// always answers "After".
		getElementNameFromXPath(xpath);
		return getDefaultBeforeAfterValue();
	}
}
