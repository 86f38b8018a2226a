package com.belnonex.iflow.gui.timerview;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Auxiliary class to build and store a new Timer or update an existing one.
 * This class includes various auxiliary members, like Hashtables of data used or attributes set.
 * The main job of this class is the setting of actions, and the maintenance of the
 * intermediate data items made up for the various attributes for this action.
 */
class TimerDefEx
{
	private TimerDef		_timer;
	private String			_prefix;

	private String			_name;
	private boolean			_modified;

	// Inclusion flags per timer action type.
	private boolean _includeEmail;
	private boolean _includeScript;
	private boolean _includeEscalate;
	private boolean _includeCreateProc;
	private boolean _includeActionSet;
	private boolean _includeComplete;

	/**
	 * Base constructor.
	 * Sets the default prefix and registers the given data items.
	 */
	private TimerDefEx (int container, DataItemRef[] data) throws ModelException
	{
		// A fresh TimerDef is always built. For an existing timer its fields are copied in, so
		// edits stay here until getTimerDef is used.
		_timer = WFObjectFactory.getTimerDef(0);

		//Set the default prefix.
		//The prefix will be changed later when the timer gets its name.
		switch (container) {
			// Any container value other than the two constants gets the generic "__tmr_" prefix.
			case CONTAINER_ACTIVITY:
				_prefix = "__atmr_";
				break;

			case CONTAINER_PROCESS:
				_prefix = "__ptmr_";
				break;

			default:
				_prefix = "__tmr_";
				break;
		}

		//Register the given data items locally.
		int count = data.length;
		// Items are keyed by exact name. A repeated name overwrites the earlier entry's type and
		// value.
		for (int i = 0; i < count; i++ ) {
			setDataItem(data[i].getName(), data[i].getType(), data[i].getValue());
		}

		//Here, this object is not yet modified. It must not be, so that New->OK leads to a status Clean, 
		//but the local data items have been set.
		_modified = false;
	}

	//Get a unique prefix for the attribute dataitem names (time, script, email etc)
	private String getUniquePrefixForName(String name, String curPrefix) {
		Log.println(2, "TimerDefEx.getUniquePrefixForName() name="+name+", curPrefix="+curPrefix);
		String newPrefix = curPrefix;
		String checkName = newPrefix + name;
		String storedName = null;
		boolean bPrefixUsed = true; //try the name until it is no longer found in the dataitems table
		int i = 1;

		// The loop compares case-insensitively and by prefix, not by equality. Any stored name
		// that starts with the candidate counts as a clash. Each clash builds a new candidate from
		// curPrefix plus a counter, so prefixes never stack. Example: with "__tmr_NM_mto" stored,
		// "__tmr_" becomes "__tmr_1_", then "__tmr_2_", until no stored name starts with the
		// candidate.
		do {
			bPrefixUsed = false;

			String lcheckName = checkName.toLowerCase();
			for (Enumeration e = _dataItems.keys(); e.hasMoreElements();) {
				storedName = (String)e.nextElement();

				// startsWith makes this conservative: "__tmr_NM" also clashes with a stored
				// "__tmr_NMX_time", since it is a prefix of it.
				if (!storedName.toLowerCase().startsWith(lcheckName)) continue;

				//Prefix already used: propose new one
				bPrefixUsed = true;

				newPrefix = curPrefix + i + "_"; //__tmr_NM_mto -> (NM conflicts so) -> __tmr_1_NM_mto
				checkName = newPrefix + name;
				i++;
				// Restart the scan from the first key, because a key already passed may clash with
				// the new candidate.
				break;
			}
		} while (bPrefixUsed); //try until no longer occurring in the dataitems table

		Log.println(2, "TimerDefEx.getUniquePrefixForName() name="+name+", newPrefix="+newPrefix);
		return newPrefix;
	}

	/**
	 * Constructor to build a new Timer.
	 * 
	 * @param container			Identifies the type of container of this Timer - see the static data members.
	 */
	TimerDefEx(int container, DataItemRef[] data, String name) throws ModelException
	{
		// This must run first. It registers the data items that setName checks the prefix against,
		// and _dataItems is already set up because field initializers run before any constructor
		// body.
		this(container, data);
		// Set the name, using the setName routine.
		setName(name);

		// Set some initial values by default.
		_timer.setType(0);
		// The time item name uses the prefix that setName has just made unique, e.g. "__atmr_T1" +
		// "_time" gives "__atmr_T1_time".
		_timer.setTime(_prefix + name + TIME_SUFFIX);
		// Type was set to 0 just above, so the time item is stored as LONG with value "0".
		setTimeValue(0L);
	}

	/**
	 * Constructor to open and work on an existing Timer.
	 * 
	 * @param container			Identifies the type of container of this Timer - see the static data members.
	 */
	TimerDefEx(int container, DataItemRef[] data, TimerDef timer) throws ModelException
	{
		this(container, data);
		// Set the name, using the setName routine, since it sets the prefix.
		setName(timer.getName());

		// Set some basic properties.
		_timer.setDescription(timer.getDescription());
		_timer.setType(timer.getType());
		_timer.setTime(timer.getTime());
		setTimeValue(timer.getTime());

		// The _dataItems table receives all original data items, so that their names and values
		// are kept while the timer is edited.
		int cnt = data.length;
		// This runs after setTimeValue, so an original data item that has the time item's name
		// gets its original type and value back.
		for (int i = 0; i < cnt; i++ ) {
			setDataItem(data[i].getName(), data[i].getType(), data[i].getValue());
		}

		// Now, process all the explicit actions, and save them in this container, taking
		// care also of any additional info that might be required; this is done in
		// the cloneAndAddTimerAction routine.
		TimerAction [] actions = timer.getTimerActions();
		int count = actions.length;
		for (int i = 0; i < count; i++ ) {
			// Actions are cloned only after the data items are registered, because each attribute
			// value is read from _dataItems. An unregistered name yields "".
			cloneAndAddTimerAction(actions[i]);
		}

		//Here, this object is not yet modified. It must not be, so that Open->OK leads to a status Clean, 
		//but the local timer attributes associated with actions have been set.
		_modified = false;
	}

	/**
	 * Set the name of the timer.
	 * This routine will set - besides the name - the prefix for this instance, which is made
	 * unique against the data items already known.
	 */
	private synchronized void setName(String name) throws ModelException
	{
		_timer.setName(name);
		_name = name;
		// The unique prefix starts from the container default. setName is private and called only
		// from the constructors, so this runs once per object.
		_prefix = getUniquePrefixForName(name, _prefix);
	}

	/**
	 * Reads the name for the timer.
	 * 
	 * @return		Timer name.
	 */
	String getName()
	{
		return _name;
	}

	/**
	 * Add a copy of the given action to this timer and mark its type as included.
	 * For each type of action, the attributes and the values of the data items
	 * they refer to are copied as well.
	 */
	private TimerAction cloneAndAddTimerAction(TimerAction src) throws ModelException
	{
		TimerAction clone;
		String name, value;

		//Create the base timer action for the source, and explicitly set its inclusion.
		int type = src.getType();
		// This goes to _timer directly rather than to this.addTimerAction, so no empty default
		// attributes are created. The inclusion flag is set here only.
		clone = _timer.addTimerAction(type);
		setActionInclusion(type, true);

		// Add additional info to the current action, if required.
		switch (type) {
			case 1:
				// For EMail notification, a timer action has 6 attributes.
				// In the process, we take care also of any data items used, and save them.
				name = src.getSendMailActionFrom();
				// getDataItemValue never returns null, so setActionAttribute always stores the
				// item under this name, forced to type STRING.
				value = getDataItemValue(name);
				setActionAttribute(clone, MAIL_FROM, name, value);

				name = src.getSendMailActionTo();
				value = getDataItemValue(name);
				setActionAttribute(clone, MAIL_TO, name, value);

				name = src.getSendMailActionCc();
				value = getDataItemValue(name);
				setActionAttribute(clone, MAIL_CC, name, value);

				name = src.getSendMailActionBcc();
				value = getDataItemValue(name);
				setActionAttribute(clone, MAIL_BCC, name, value);

				name = src.getSendMailActionSubject();
				value = getDataItemValue(name);
				setActionAttribute(clone, MAIL_SUBJECT, name, value);

				name = src.getSendMailActionBody();
				value = getDataItemValue(name);
				setActionAttribute(clone, MAIL_BODY, name, value);
				break;
			
			case 2:
				// For the script - one attribute.
				name = src.getScriptAction();
				value = getDataItemValue(name);
				setActionAttribute(clone, SCRIPT, name, value);
				break;
						
			case 3:
				// For escalation - an attribute.
				name = src.getEscalateActionNameList();
				value = getDataItemValue(name);
				setActionAttribute(clone, ESCALATION_LIST, name, value);

				// For escalation with Group.
				name = "";
				name = src.getEscalateActionGroupList();
				value = getDataItemValue(name);
				setActionAttribute(clone, ESCALATION_LIST_GROUP, name, value);

				break;

			case 5:
				// For taking note of the action set that was assigned, if any.
				name = src.getJavaActionSet();
				value = getDataItemValue(name);
				setActionAttribute(clone, ACTION_SET, name, value);
				break;
						
			case 6:
				// For indicating that there is a complete choice.
				name = src.getTimerChoice();
				value = getDataItemValue(name);
				setActionAttribute(clone, COMPLETE_CHOICE, name, value);
				break;
			
			// Type 4 has no attributes, but its inclusion flag was still set above.
			default:
				// Nothing to do! 
				break;
		}

		//After adding any extra action attribute information above, return clone
		return clone;
	}


	/**
	 * Get an action of specified type, if any.
	 */
	TimerAction getTimerAction(int type) throws ModelException
	{
		// Returns the first match. addTimerAction keeps at most one action per type, because it
		// returns an existing action instead of adding a second.
		TimerAction [] actions = _timer.getTimerActions();
		int count = actions.length;
		for (int i = 0; i < count; i++ ) {
			if (actions[i].getType() == type) {
				return actions[i];
			}
		}
		return null;
	}

	
	/**
	 * Clear all actions for this timer.
	 */
	void removeAllActions() throws ModelException
	{
		// This leaves the inclusion flags, the data items and _modified unchanged.
		TimerAction [] actions = _timer.getTimerActions();
		for (int i = 0; i < actions.length; i++ )
			_timer.removeTimerAction(actions[i]);
	}


	/**
	 * This is the central dispatcher to build and/or update the list of data items
	 * associated with the current timer, while we edit it.
	 */
	private void setDataItem(String name, String type, String value) throws ModelInternalException
	{
		Log.println(2, "TimerDefEx.setDataItem() name="+name+", type="+type+", value="+value);
		// The lookup is case-sensitive, while the prefix check in getUniquePrefixForName is not.
		DataItemRef di = (DataItemRef) _dataItems.get(name);   // Check whether the dataitem exists.
		if (di == null) {   // Create it if it doesn't.
			di = WFObjectFactory.getDataItem(name, type, value);
			_dataItems.put(name, di);
		}
		else {   // If the data item exists, set a new type and value, anyway.
			di.setType(type);
			di.setValue(value);
		}
	}

	
	/**
	 * Get the value for the Dataitem with a given name.
	 */
	private String getDataItemValue(String name) {
		// Unknown names give "", never null. Callers pass the result on as a non-null value.
		DataItemRef di = (DataItemRef) _dataItems.get(name);
		if (di != null)
			return di.getValue();
		else
			return "";
	}

	
	/**
	 * Gets all the data items used by this timer and its actions.
	 */
	Hashtable getDataItems() throws ModelException
	{
		Hashtable t = new Hashtable();
		
		// We must set only the dataitems used by the timer with its actions.
		String name = _timer.getTime();
		// The result holds only items that the timer and its current actions refer to. Items left
		// over by removeTimerAction are dropped here.
		t.put(name, _dataItems.get(name));

		// Type numbers as used throughout: 1 email, 2 script, 3 escalate, 5 action set, 6 complete
		// choice. Type 4 refers to no data items.
		TimerAction ta = getTimerAction(1);
		if (ta != null) {
			name = ta.getSendMailActionFrom();
			if (_dataItems.get(name) != null)
				t.put(name, _dataItems.get(name));

			name = ta.getSendMailActionTo();
			if (_dataItems.get(name) != null)
				t.put(name, _dataItems.get(name));

			name = ta.getSendMailActionCc();
			if (_dataItems.get(name) != null)
				t.put(name, _dataItems.get(name));

			name = ta.getSendMailActionBcc();
			if (_dataItems.get(name) != null)
				t.put(name, _dataItems.get(name));

			name = ta.getSendMailActionSubject();
			if (_dataItems.get(name) != null)
				t.put(name, _dataItems.get(name));

			name = ta.getSendMailActionBody();
			if (_dataItems.get(name) != null)
				t.put(name, _dataItems.get(name));
		}

		ta = getTimerAction(2);
		if (ta != null) {
			name = ta.getScriptAction();
			if (_dataItems.get(name) != null)
				t.put(name, _dataItems.get(name));
		}

		ta = getTimerAction(5);
		if (ta != null) {
			name = ta.getJavaActionSet();
			if (_dataItems.get(name) != null)
				t.put(name, _dataItems.get(name));
		}

		ta = getTimerAction(6);
		if (ta != null) {
			name = ta.getTimerChoice();
			if (_dataItems.get(name) != null)
				t.put(name, _dataItems.get(name));
		}

		ta = getTimerAction(3);
		if (ta != null) {
			name = ta.getEscalateActionNameList();
			if (_dataItems.get(name) != null)
				t.put(name, _dataItems.get(name));
			name = ta.getEscalateActionGroupList();
			if (_dataItems.get(name) != null)
				t.put(name, _dataItems.get(name));
		}

		return t;
	}

	
	/**
	 * Sets an attribute of a timer action to the given data item name.
	 * If no data item name is given and the action has none yet, a systematic name
	 * is generated from the prefix and the timer name.
	 * If a value is given, the data item is created or updated with it.
	 * 
	 * @param ta        timer action on which processing is to be done.
	 * @param attribute attribute (see constants for possible values).
	 * @param dataitem  data item pointed to by the attribute.
	 * @param value     value of the data item, or null to leave the data item unchanged.
	 */
	void setActionAttribute(TimerAction ta, int attribute, String dataitem, String value) throws ModelException
	{
		Log.println(2, "TimerDefEx.setActionAttribute(): ta=" +ta+", attribute="+attribute+", dataitem="+dataitem+", value="+value);
		// Base for generated names, e.g. "__atmr_" + "T1" gives "__atmr_T1", and with
		// MAIL_TO_SUFFIX gives "__atmr_T1_mto".
		String prefix = _prefix + _name;

		switch (attribute) {
			case MAIL_FROM:
				String presentDataItem = ta.getSendMailActionFrom();
				// Sender checks run only when both the current item name and the value are
				// non-null. If the action already names an item, a blank value or one that
				// isValidEMail rejects raises 18610.
				if (presentDataItem != null && value != null) { 
					if (((presentDataItem.trim()).length() > 0) && ((value.trim().length() == 0) || (value.trim().equals("")))) {
						throw new ModelException(18610L, ErrorMessage.getErrorString(ErrorMessage.INVALID_EMAIL_ORIGINATOR));
					}

					if (((presentDataItem.trim()).length() > 0) && 
						(value.trim().length() > 0) && !AddressListPanel.isValidEMail(value))
					{
						throw new ModelException(18610L, ErrorMessage.getErrorString(ErrorMessage.INVALID_EMAIL_ORIGINATOR));
					}
				}

				// The attribute is rewritten only when the name differs. A null name keeps the
				// present one, or generates prefix + suffix when the present one is "". _modified
				// is set in both cases.
				if (!presentDataItem.equals(dataitem)) {
					if (dataitem == null) {
						dataitem = ta.getSendMailActionFrom();
						if (dataitem != null && dataitem.equals(""))
							dataitem = prefix + MAIL_FROM_SUFFIX;
					}
					ta.setSendMailActionFrom(dataitem);
					_modified = true;
				}
				break;
		
			case MAIL_TO:
				presentDataItem = ta.getSendMailActionTo();
				// Unlike the sender, a blank recipient value is accepted. Only a non-blank value
				// that isValidEMail rejects raises 18611, and only if the action already names an
				// item.
				if (presentDataItem != null && value != null && value.trim().length() > 0 && 
					(presentDataItem.trim()).length() > 0 && (value.trim().length() > 0) && 
					!AddressListPanel.isValidEMail(value))
				{
					throw new ModelException(18611L, ErrorMessage.getErrorString(ErrorMessage.INVALID_EMAIL_RECIPIENT));
				}

				if (!presentDataItem.equals(dataitem)) {
					if (dataitem == null) {
						dataitem = ta.getSendMailActionTo();
						if (dataitem.equals(""))
							dataitem = prefix + MAIL_TO_SUFFIX;
					}
					ta.setSendMailActionTo(dataitem);
					_modified = true;
				}
				break;

			case MAIL_CC:
				presentDataItem = ta.getSendMailActionCc();
				if (!presentDataItem.equals(dataitem)) {
					if (dataitem == null) {
						dataitem = ta.getSendMailActionCc();
						if (dataitem.equals(""))
							dataitem = prefix + MAIL_CC_SUFFIX;
					}
					ta.setSendMailActionCc(dataitem);
					_modified = true;
				}
				break;

			case MAIL_BCC:
				presentDataItem = ta.getSendMailActionBcc();
				if (!presentDataItem.equals(dataitem)) {
					if (dataitem == null) {
						dataitem = ta.getSendMailActionBcc();
						if (dataitem.equals(""))
							dataitem = prefix + MAIL_BCC_SUFFIX;
					}
					ta.setSendMailActionBcc(dataitem);
					_modified = true;
				}
				break;

			case MAIL_SUBJECT:
				presentDataItem = ta.getSendMailActionSubject();
				if (!presentDataItem.equals(dataitem)) {
					if (dataitem == null) {
						dataitem = ta.getSendMailActionSubject();
						if (dataitem.equals(""))
							dataitem = prefix + MAIL_SUBJECT_SUFFIX;
					}
					ta.setSendMailActionSubject(dataitem);
					_modified = true;
				}
				break;

			case MAIL_BODY:
				presentDataItem = ta.getSendMailActionBody();
				if (!presentDataItem.equals(dataitem)) {
					if (dataitem == null) {
						dataitem = ta.getSendMailActionBody();
						if (dataitem.equals(""))
							dataitem = prefix + MAIL_BODY_SUFFIX;
					}
					ta.setSendMailActionBody(dataitem);
					_modified = true;
				}
				break;

			case SCRIPT:
				presentDataItem = ta.getScriptAction();
				if (!presentDataItem.equals(dataitem)) {
					if (dataitem == null) {
						dataitem = ta.getScriptAction();
						if (dataitem.equals(""))
							dataitem = prefix + SCRIPT_SUFFIX;
					}
					ta.setScriptAction(dataitem);
					_modified = true;
				}
				break;

			case ESCALATION_LIST:
				presentDataItem = ta.getEscalateActionNameList();
				if (!presentDataItem.equals(dataitem)) {
					if (dataitem == null) {
						dataitem = ta.getEscalateActionNameList();
						if (dataitem.equals(""))
							dataitem = prefix + ESCALATE_SUFFIX;
					}
					ta.setEscalateActionNameList(dataitem);
					_modified = true;
				}
				break;

			case ACTION_SET:
				presentDataItem = ta.getJavaActionSet();
				if (!presentDataItem.equals(dataitem)) {
					if (dataitem == null) {
						dataitem = ta.getJavaActionSet();
						if (dataitem.equals(""))
							dataitem = prefix + ACTION_SET_SUFFIX;
					}
					ta.setJavaActionSet(dataitem);
					_modified = true;
				}
				break;

			case ESCALATION_LIST_GROUP:
				presentDataItem = ta.getEscalateActionGroupList();
				if (!presentDataItem.equals(dataitem)) {
					if (dataitem == null) {
						dataitem = ta.getEscalateActionGroupList();
						if (dataitem.equals(""))
							dataitem = prefix + ESCALATE_SUFFIX_GROUP;
					}
					ta.setEscalateActionGroupList(dataitem);
					_modified = true;
				}
				break;
				
			case COMPLETE_CHOICE:
				presentDataItem = ta.getTimerChoice();
				if (!presentDataItem.equals(dataitem)) {
					if (dataitem == null) {
						dataitem = ta.getTimerChoice();
						if (dataitem.equals(""))
							dataitem = prefix + COMPLETE_CHOICE_SUFFIX;
					}
					ta.setTimerChoice(dataitem);
					_modified = true;
				}
				break;

			default:
				break;
		}
		//Update DataItem admin with the resulting dataitem name
		Log.println(3, "TimerDefEx.setActionAttribute(): calling setActionDataItem with dataitem="+dataitem+", value="+value);
		// A null value leaves the data item untouched. Otherwise the item under the resolved name
		// is created or overwritten as STRING.
		if (value != null) {
			setDataItem(dataitem, "STRING", value);
		}
	}

	/**
	 * Returns a dataitem's value given a dataitem attribute of the action
	 * Similar to getDataItemValue() but now the dataitem is gotten from the meta-model
	 */
	String getActionAttributeValue(TimerAction ta, int attribute) throws ModelException {
		return getDataItemValue(getActionAttribute(ta, attribute));
	}

	/**
	 * Returns a dataitem name (!), given the action attribute.
	 * Get the name of the dataitem for a given timer action attribute, if any.
	 */
	String getActionAttribute(TimerAction ta, int attribute) throws ModelException
	{
		// Attributes without a case, such as PLAN_ID, return "", which getActionAttributeValue
		// maps to "".
		String dataitem = "";

		switch (attribute) {
			case MAIL_FROM:
				dataitem = ta.getSendMailActionFrom();
				break;
		
			case MAIL_TO:
				dataitem = ta.getSendMailActionTo();
				break;

			case MAIL_CC:
				dataitem = ta.getSendMailActionCc();
				break;

			case MAIL_BCC:
				dataitem = ta.getSendMailActionBcc();
				break;

			case MAIL_SUBJECT:
				dataitem = ta.getSendMailActionSubject();
				break;

			case MAIL_BODY:
				dataitem = ta.getSendMailActionBody();
				break;

			case SCRIPT:
				dataitem = ta.getScriptAction();
				break;

			case ESCALATION_LIST:
				dataitem = ta.getEscalateActionNameList();
				break;

			case ACTION_SET:
				dataitem = ta.getJavaActionSet();
				break;
				
			case ESCALATION_LIST_GROUP:
				dataitem = ta.getEscalateActionGroupList();
				break;
				
			case COMPLETE_CHOICE:
				dataitem = ta.getTimerChoice();
				break;

			default:
				break;
		}

		return dataitem;
	}
	
	
	/**
	 * Clear the action of the type specified. The auxiliary data items are kept.
	 */
	void removeTimerAction(int type) throws ModelException
	{
		// Only one action of each kind is expected per timer, so the first match is removed.
		TimerAction ta = getTimerAction(type);
		if (ta != null) {
			// The action's data items stay in _dataItems, so re-adding the type finds its old
			// values. getDataItems omits them while the action is absent.
			_timer.removeTimerAction(ta);
			_modified = true;
		}
	}

	
	/**
	 * Add an action of the type specified, if it doesn't already exist.
	 */
	TimerAction addTimerAction(int type) throws ModelException
	{
		// Repeated calls return the existing action without touching its attributes or _modified.
		TimerAction ta = getTimerAction(type);
		if (ta != null) {
			return ta;
		}
		ta = _timer.addTimerAction(type);
		_modified = true;
				
		//Create empty action attributes for this new action type,
		//so that a default value is displayed instead of the first name in the list
		String value = ""; //a non-null value triggers the creation of a dataitem

		switch (type) {
			case 1:
				// For email notification - six attributes as data items.
				setActionAttribute(ta, MAIL_FROM, null, value); //param dataitem null --> generates a systematic name
				setActionAttribute(ta, MAIL_TO, null, value);
				setActionAttribute(ta, MAIL_CC, null, value);
				setActionAttribute(ta, MAIL_BCC, null, value);
				setActionAttribute(ta, MAIL_SUBJECT, null, value);
				setActionAttribute(ta, MAIL_BODY, null, value);
				break;
			
			case 2:
				// For a script - one attribute, same as above.
				setActionAttribute(ta, SCRIPT, null, value);
				break;
						
			case 3:
				// For escalate - name list and group list, same as above.
				setActionAttribute(ta, ESCALATION_LIST, null, value);
				setActionAttribute(ta, ESCALATION_LIST_GROUP, null, value);
				break;

			case 5:
				// For action set, if it was set for the process/activity.
				setActionAttribute(ta, ACTION_SET, null, value);
				break;
				
			case 6:
				// For complete choice, start with "(none)".
				setActionAttribute(ta, COMPLETE_CHOICE, null, "(none)");
				break;

			default:
				break;
		}
		return ta;
	}
	

	/**
	 * Returns if the current action is included in this timer.
	 */
	boolean getActionInclusion(int type)
	{
		boolean b = false;
	
		switch (type) {
			case 1:
				b = _includeEmail;
				break;
		
			case 2:
				b = _includeScript;
				break;

			case 3:
				b = _includeEscalate;
				break;
		
			case 4:
				b = _includeCreateProc;
				break;

			case 5:
				b = _includeActionSet;
				break;
		
			case 6:
				b = _includeComplete;
				break;

			default:
				break;
		}
		return b;
	}


	/**
	 * Mark that a new action type is added to the TimerView, or an existing one was
	 * removed.
	 */
	synchronized void setActionInclusion(int type, boolean include)
	{
		// These flags are independent of the actions actually present. addTimerAction and
		// removeTimerAction never change them.
		switch (type) {
			case 1:
				_includeEmail = include;
				break;
			
			case 2:
				_includeScript = include;
				break;

			case 3:
				_includeEscalate = include;
				break;
		
			case 4:
				_includeCreateProc = include;
				break;

			case 5:
				_includeActionSet = include;
				break;
		
			case 6:
				_includeComplete = include;
				break;

			default:
				break;
		}
	}


	/**
	 * Set the type of the timer.
	 */
	void setType(int type) throws ModelException
	{
		// _modified is raised only on a real change. The time item is not re-stored, so call
		// setTimeValue afterwards to switch between LONG and STRING.
		if (_timer.getType() != type){
			_timer.setType(type);
			_modified = true;
		}
	}

	/**
	 * Setter routine for the description of the timer - a short phrase.
	 * 
	 * @param   desc    Short description of the timer.
	 */
	void setDescription(String desc) throws ModelException
	{
		// An equal description leaves _modified unchanged.
		if (!_timer.getDescription().equals(desc)){
			_timer.setDescription(desc);
			_modified = true;
		}
	}

	/**
	 * Set the time activation data item for this timer.
	 * 
	 * @param dataitem      Activation data item - the systematic name.
	 */
	void setTime(String dataitem) throws ModelException
	{
		// Only the reference to the item changes. The old time item stays in _dataItems.
		if (!_timer.getTime().equals(dataitem)){
			_timer.setTime(dataitem);
			_modified = true;
		}
	}

	/**
	 * Get the data item's value as text, not its long value;
	 */
	String getTimeValue() throws ModelException
	{
		// The value is looked up by the current time item name, so after setTime it reads the new
		// item, or "" if that one is absent.
		DataItemRef di = (DataItemRef) _dataItems.get(_timer.getTime());
		if (di == null) return "";
		// Any failure reading the value gives "" rather than an exception.
		try {
      return di.getValue();
    }
    catch (Exception e) { 
      return "";
    }
	}

	/**
	 * Auxiliary method to set the time data item from a numeric value.
	 */
	void setTimeValue(long time) throws ModelException {
		setTimeValue(Long.toString(time));
	}

	/**
	 * Auxiliary method to set the time data item to the value specified, taking into 
	 * consideration also the type of the timer.
	 */
	void setTimeValue(String time) throws ModelException {
		int type = _timer.getType();
		Log.println(2, "TYPE = "+type);
		Log.println(2, "TIME VALUE = "+time);
		// Types 0, 1 and 2 keep the time as LONG. Every other type stores the same text as STRING.
		if (type == 0 || 
			type == 2 || 
			type == 1) {
			// Time as a long
			setDataItem(_timer.getTime(), "LONG", time);
		} else {
			// Time as string
			setDataItem(_timer.getTime(), "STRING", time);
		}
	}


	// ===================================================================
	// ================================ Setters and getters ==============
	// ===================================================================
	
	/**
	 * Reads the state of this object.
	 */
	boolean isModified() {
		return _modified;
	}


	/**
	 * Returns the TimerDef object carried by this TimerDefEx.
	 */
	TimerDef getTimerDef() {
		return _timer;
	}


	/** 
	 * Method needed for a combo box. 
	 */
  public String toString() {
   	// A combo box shows this text, so it must stay the plain timer name.
   	return _name;
  }
  
	
	// ===================================================================
	// =====================  DATA MEMBERS ===============================
	// ===================================================================
	private Hashtable	_dataItems = new Hashtable();	// Auxiliary data. Structure: name_ref = dataitem definition.


	// Names for the data items - suffixes.
	private static final String TIME_SUFFIX = "_time";
	private static final String SCRIPT_SUFFIX = "_script";
	private static final String ESCALATE_SUFFIX = "_escalt";
	private static final String MAIL_FROM_SUFFIX = "_mfrom";
	private static final String MAIL_SUBJECT_SUFFIX = "_msub";
	private static final String MAIL_BODY_SUFFIX = "_mbody";
	private static final String MAIL_TO_SUFFIX = "_mto";
	private static final String MAIL_CC_SUFFIX = "_mcc";
	private static final String MAIL_BCC_SUFFIX = "_mbcc";
	private static final String ACTION_SET_SUFFIX = "_actionset";
	private static final String ESCALATE_SUFFIX_GROUP = "_escalt_group";
	private static final String COMPLETE_CHOICE_SUFFIX = "_complete";

	static final int MAX_NAME_LEN = 16;
   
	// Container types for the TimerView that is used to add a timer to the model.
	static final int CONTAINER_ACTIVITY = 1;			// New timer in activity.
	static final int CONTAINER_PROCESS = 2;				// New project timer in the process.


	// Auxiliary constants for the possible timer attributes.
	static final int MAIL_FROM = 1;
	static final int MAIL_TO = 2;
	static final int MAIL_CC = 3;
	static final int MAIL_BCC = 4;
	static final int MAIL_SUBJECT = 5;
	static final int MAIL_BODY = 6;
	static final int SCRIPT = 7;
	static final int ESCALATION_LIST = 8;
	static final int PLAN_ID = 9;
	static final int ACTION_SET = 10;
	static final int ESCALATION_LIST_GROUP = 11;
	static final int COMPLETE_CHOICE = 12;
}
