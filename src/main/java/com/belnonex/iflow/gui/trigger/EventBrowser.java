package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Plan;

import java.text.ParseException;

/**
 * What a trigger's event offers to map onto UDAs: its element names, their types, the XPath
 * that selects an element's value (after the change or before it) and the way back.
 */
public interface EventBrowser {
	String[] getElementNames();
	boolean requiresBeforeAfter();
	String getDefaultBeforeAfterValue();
	String[] getDataItemRefTypeForElement(String name);
	DataItemRef createNewDataItemRefForElement(String elementName, String udaName, Plan onPlan) throws ModelException;
	String getXPathForElement(String elementName, boolean afterEdit);
	String getElementNameFromXPath(String xpath) throws ParseException;
	String getElementBeforeAfterFromXPath(String xpath) throws ParseException;
}
