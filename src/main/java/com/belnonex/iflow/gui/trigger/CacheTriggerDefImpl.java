package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.TriggerDef;
import com.belnonex.iflow.utilities.Util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementation of the Trigger Definition.
 *
 */
class CacheTriggerDefImpl implements TriggerDef {

	/**
	 * This class holds a detached copy of a TriggerDef. Its values reach a real trigger only when
	 * populate() writes them back.
	 */
	private int type = -1;
	private long id = -1;
	private int state = 0;
	private int planEditState;
	private String name = null;
	private String desc = null;
	private String hint = null;
	/**
	 * The conditions list is never null. The two maps and the two action lists may be null until
	 * they are first written, so every accessor checks for null.
	 */
	private ArrayList conditions = new ArrayList();
	private Hashtable udaMap;
	private Hashtable corrMap;
	
	/**
	 * actionParams and actionConds are parallel lists, so index i in each describes the same
	 * action. Every add, insert and remove touches both. Each actionParams element is a String[]
	 * whose first entry is the parameter.
	 */
	private ArrayList actionParams;
	private ArrayList actionConds;
	
	private int actionParamCount;
	private int actionParamType;
	
	private EventTypePanel relatedEventTypePnl;
	

	/**
	 * Copies fields from an existing trigger. A source map that is null or empty is left null here
	 * (see copyMap).
	 */
	public CacheTriggerDefImpl(TriggerDef from, int planEditState) throws ModelException {
		this.planEditState = planEditState;
		type = from.getType();
		id = from.getId();
		state = from.getState();
		name = from.getName();
		desc = from.getDescription();
		hint = from.getHint();
		
		copyList(conditions, from.getControlConditions());
		udaMap = copyMap(from.getDataMap());	
		corrMap = copyMap(from.getCorrelationMap());
		
		// actions are only copied for choice selection triggers
		if(type == 1) {
			actionParamCount = from.getActionParamCount();
			actionParamType = from.getActionParamType();
			copyActions(from);
		}
	}


	/**
	 * Creates a trigger with no stored id (-1), an action parameter count of 1 and an action
	 * parameter type of 1.
	 */
	public CacheTriggerDefImpl(int type, int planEditState) {
		this.type = type;
		this.planEditState = planEditState;
		actionParamCount = 1;
		actionParamType = 1;
		id = -1;
	}

	public int getType()  throws ModelException {
		return type;
	}

	public boolean isActivityTrigger() throws ModelException {
		throw new UnsupportedOperationException ("not implemented");
	}

	public long getId()  throws ModelException {
		return id;
	}

	public int setState(int state)  throws ModelException {
		this.state = state;
		return this.state;
	}

	public int getState()  throws ModelException {
		return this.state;
	}

	public boolean isActive()  throws ModelException {
		return  Util.isTriggerActive(state, type, planEditState);
	}

	public void setName(String name)  throws ModelException {
		this.name = name;
	}

	public String getName()  throws ModelException {
		return name;
	}

	public void setDescription(String description)  throws ModelException {
		desc = description;
	}

	public String getDescription()  throws ModelException {
		return desc;
	}

	public int addControlCondition(String condition)  throws ModelException {
		conditions.add(condition);
		// Returns the index of the new condition: 0 for the first one, 1 for the second, and so
		// on.
		return conditions.size()-1;
	}

	public void insertControlCondition(int index, String condition) throws ModelException {
		conditions.add(index, condition);
	}

	public void setControlConditions(String[] condsAr)  throws ModelException {
		// Replaces every condition. A null or empty array leaves the list empty.
		conditions.clear();
		if (condsAr != null && condsAr.length > 0) {
			for (int i=0; i<condsAr.length; i++) {
				conditions.add(condsAr[i]);
			}
		}
	}

	public void deleteControlCondition(int index)  throws ModelException {
		conditions.remove(index);
	}
	
	public String[] getControlConditions()  throws ModelException {
		return (String[]) conditions.toArray(new String[conditions.size()]);
	}

	public String getControlCondition(int index)  throws ModelException {
		return (String) conditions.get(index);
	}
	
	
	public String addCorrelationMap(String dataElementName, String eventDataIdentifier) throws ModelException {
		if (corrMap == null) {
			corrMap =new Hashtable();
		}
		return (String) corrMap.put(dataElementName, eventDataIdentifier);
	}


	public void deleteCorrelationMap(String dataElementName) throws ModelException {
		if (corrMap != null) {
			corrMap.remove(dataElementName);
		}
	}


	public String getCorrelationEventElement(String dataElementName) throws ModelException {
		if (corrMap != null) {
			return (String) corrMap.get(dataElementName);
		}
		return null;
	}


	public String getCorrelationDataElement(String eventDataIdentifier) throws ModelException {
		if (corrMap != null) {
			// Reverse lookup by linear scan. If several keys map to the same value, Hashtable
			// iteration order decides which key is returned.
			Iterator itr = corrMap.entrySet().iterator();
			while (itr.hasNext()) {
				Map.Entry ment = (Map.Entry) itr.next();
				if (ment.getValue().equals(eventDataIdentifier)) {
					return (String) ment.getKey();
				}
			}
		}
		return null;
	}


	public Hashtable getCorrelationMap() throws ModelException {
		// Creates the table on first use and returns the live table, so caller edits change this
		// cache directly.
		if (corrMap == null) {
			corrMap =new Hashtable();
		}
		return corrMap;		
	}


	public void clearCorrelationMap()  throws ModelException {
		if (corrMap != null) {
			corrMap.clear();
		}
	}
	
	
	

	public int getActionParamCount()  throws ModelException {
		return actionParamCount;
	}


	public int getActionParamType()  throws ModelException {
		return actionParamType;
	}


	public void insertAction(int index, String param, String condition)  throws ModelException {
		if (actionParams == null) {
			actionParams = new ArrayList();
		}
		if (actionConds == null) {
			actionConds = new ArrayList();
		}
		// The index must be in 0..getActionCount(). The parameter is wrapped in a one-element
		// array to match the getActionParams() shape.
		actionParams.add(index, new String[] {param});
		actionConds.add(index, condition);
	}


	public int addAction(String param, String condition) throws ModelException {
		if (actionParams == null) {
			actionParams = new ArrayList();
		}
		if (actionConds == null) {
			actionConds = new ArrayList();
		}
		actionParams.add(new String[] {param});
		actionConds.add(condition);
		
		return actionParams.size()-1;
	}


	public int getActionCount()  throws ModelException {
		if (actionParams == null) {
			return 0;
		}
		else {
			return actionParams.size();
		}
	}


	public void deleteAction(int index)  throws ModelException {
		if (actionParams == null) {
			actionParams = new ArrayList();
		}
		if (actionConds == null) {
			actionConds = new ArrayList();
		}
		
		// With no actions, every index is out of range here, so remove throws
		// IndexOutOfBoundsException.
		actionParams.remove(index);
		actionConds.remove(index);
	}


	public String[] getActionParams(int index) throws ModelException {
		if (actionParams == null) {
			actionParams = new ArrayList();
		}
		return (String[]) actionParams.get(index);
	}


	public String getActionCondition(int index) throws ModelException {
		// Returns null, not an exception, when no action has been added yet.
		if (actionConds != null) {
			return (String) actionConds.get(index);
		}
		return null;
	}
	
	public String getHint()  throws ModelException {
		return hint;
	}


	public void setHint(String hint)  throws ModelException {
		this.hint = hint; 
	}
	
	
	/**
	 * Adds a data and event element to the data map.
	 * @param dataElementName The name of the DataElement
	 * @param eventDataIdentifier The value identifying the Event
	 * @return If an entry for this dataElementName is already set, it will return the previous
	 * eventDataIdentifier which was set.  If not previously set, it will return null.
	 * @throws ModelException
	 */
	public String addDataMap(String dataElementName, String eventDataIdentifier)  throws ModelException{
		if (udaMap == null) {
			udaMap = new Hashtable();
		}
		return (String) udaMap.put(dataElementName, eventDataIdentifier);
	}
	
	
	/**
	 * Deletes an entry in the map.
	 * @param dataElementName
	 * @throws ModelException
	 */
	public void deleteDataMap(String dataElementName)  throws ModelException {
		if (udaMap != null) {
			udaMap.remove(dataElementName);
		}
	}
	
	
	/**
	 * Finds the event element for the data element.  If not found null is returned.
	 * @param dataElementName The data element name
	 * @return The name of the event identifying mechanism for the data element.
	 * @throws ModelException
	 */
	public String getEventElement(String dataElementName)  throws ModelException {
		if (udaMap != null) {
			return (String) udaMap.get(dataElementName);
		}
		return null;
	}
	
	
	/**
	 * Finds the data element for the event element.  If not found null is returned.
	 * @param eventDataIdentifier The value identifying the event element
	 * @return The name of the data element that have the event element identified to it.  Null if
	 * not found
	 * @throws ModelException
	 */
	public String getDataElement(String eventDataIdentifier)  throws ModelException {
		if (udaMap != null) {
			Iterator itr = udaMap.entrySet().iterator();
			while (itr.hasNext()) {
				Map.Entry ment = (Map.Entry) itr.next();
				if (ment.getValue().equals(eventDataIdentifier)) {
					return (String) ment.getKey();
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Returns the iFlow data map.
	 * @return The iFlow data map.  If no mappings are set this will be an <b>empty</b> Map.
	 * @throws ModelException
	 */
	public Hashtable getDataMap()  throws ModelException {
		if (udaMap == null) {
			udaMap = new Hashtable();
		}
		return udaMap;	
	}

	
	/**
	 * Clears the data mapping.
	 * @throws ModelException
	 */
	public void clearDataMap() throws ModelException {
		if (udaMap != null) {
			udaMap.clear();
		}
	}
	
	
	
	/**
	 * This cache is bound to no plan or activity, so both ids are always 0.
	 */
	public long getPlanId() throws ModelException {
		return 0;
	}


	public long getActivityId() throws ModelException {
		return 0;
	}

	
	

	/**
	 * Overwrites the state, name, description, hint, conditions, maps and actions of toTrig. Type
	 * and id are not written.
	 */
	public void populate(TriggerDef toTrig) throws ModelException {
		toTrig.setState(state);
		toTrig.setName(name);
		toTrig.setDescription(desc);
		toTrig.setHint(hint);
		
		// Apply the conditions.
		String[] oldConds = toTrig.getControlConditions();
		// Deletes from the last index down. Deleting upward from 0 would shift later entries left
		// and skip every other one.
		for (int i=oldConds.length-1; i>=0; i--) {
			toTrig.deleteControlCondition(i);
		}
		for (int i=0; i<conditions.size(); i++) {
			toTrig.addControlCondition((String) conditions.get(i));
		}
		
		// Copy over the UDA stuff.
		toTrig.clearDataMap();
		if (udaMap != null) {
			String udaName;
			Iterator itr = udaMap.keySet().iterator();
			while (itr.hasNext()) {
				udaName = (String) itr.next();
				toTrig.addDataMap(udaName, (String) udaMap.get(udaName));
			}
		}
	
		// and the correlation map.
		toTrig.clearCorrelationMap();
		if (corrMap != null) {
			String udaName;
			Iterator itr = corrMap.keySet().iterator();
			while (itr.hasNext()) {
				udaName = (String) itr.next();
				toTrig.addCorrelationMap(udaName, (String) corrMap.get(udaName));
			}
		}
		
		
		// copy over the actions
		
		// clear existing
		for (int i=toTrig.getActionCount()-1; i>=0; i--) {
			toTrig.deleteAction(i);
		}
		
		// copy actions over
		if (actionParams != null) {
			for (int i=0; i<actionParams.size(); i++) {
				// Only element [0] of each parameter array is written. This relies on actionConds
				// being the same size as actionParams.
				toTrig.addAction(((String[]) actionParams.get(i))[0], (String) actionConds.get(i));
			}
		}
	}
	
	
	private void copyList(List toList, String[] fromAr) {
		if(fromAr != null) {
			for (int i=0; i<fromAr.length; i++) {
				toList.add(fromAr[i]);		
			}
		}
	}
	
	
	/**
	 * Returns null for an empty map, so accessors create a fresh table later. clone() is shallow:
	 * keys and values are shared with the source.
	 */
	private Hashtable copyMap(Hashtable fromMap) {
		if (fromMap != null && fromMap.size() > 0) {
			return (Hashtable) fromMap.clone();
		}
		return null;
	}
	
	
	private void copyActions(TriggerDef from)  throws ModelException {
		if (from.getActionCount() > 0) {
			// The parameter arrays are stored as returned by from. This method does not copy them.
			actionParams = new ArrayList(from.getActionCount());
			actionConds = new ArrayList(from.getActionCount());
			for (int i=0; i<from.getActionCount(); i++) {
				actionParams.add(from.getActionParams(i));
				actionConds.add(from.getActionCondition(i));
			}
		}
	}

	//======================== GETTERS and SETTERS =========================//
	public EventTypePanel getRelatedEventTypePnl() {
		return relatedEventTypePnl;
	}


	public void setRelatedEventTypePnl(EventTypePanel relatedEventTypePnl) {
		this.relatedEventTypePnl = relatedEventTypePnl;
	}

}
