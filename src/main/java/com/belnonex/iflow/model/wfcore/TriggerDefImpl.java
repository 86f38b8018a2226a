/*
 * Wraps one trigger definition stored inside a plan's process definition data, either at plan
 * level or inside one activity, and exposes it through the TriggerDef interface. Apart from the
 * ids and the plan, nothing is kept here: each accessor calls getMyStruct to find the matching
 * TriggerDefinitionStruct in plan.getMyStruct() and wrap it in a new TriggerHelperStruct. Each
 * mutator edits that helper and passes it to setMyStruct, which puts the rebuilt struct back into
 * the matching array slot. Mutators refuse to change anything unless the plan is in edit mode.
 * Correlation and data maps are keyed by sanitized user data names, and the lookup built at
 * construction turns those keys back into display names for the getters that return names.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.UdaNameSanitizer;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.TriggerDef;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TriggerDefImpl implements TriggerDef {

  /**
   * -1 is only the initial value; both constructors replace it with the given id, which
   * getMyStruct and setMyStruct match against TriggerDefinitionStruct.id.
   */
  protected long id = -1;       // trigger definition id
  /**
   * Stays -1 for a plan-level trigger; the node constructor sets it, and getMyStruct treats nodeId
   * > -1 as the sign to search the matching activity's triggers instead of the plan's.
   */
  protected long nodeId = -1;   // node definition id
  /**
   * Source of the process definition data that every read and write goes through; it must be set
   * before initialize runs, because initialize reads through it.
   */
  protected PlanImpl plan = null;
  /**
   * Maps sanitized user data names back to display names; it is filled once in initialize from the
   * plan's data items at construction, so it covers only those items.
   */
  private Hashtable udaNameMappings = null;

  public String toString() {
    Log.println(2,"TriggerDefImpl.toString()");
    String ss = null;
    // Any failure, including a null helper when no trigger with this id is found, is turned into
    // the returned text instead of being thrown.
    try {
      ss = getMyStruct().toString();
    }
    catch (Exception e) {
      ss = "Failed to convert to string: " + e;
    }
    return ss;
  }

  private void initialize() throws ModelException{
    Log.println(2,"TriggerDefImpl.initialize()");
    // Reads the helper and writes it straight back, so the plan's array slot now holds the struct
    // rebuilt by TriggerHelperStruct.getTriggerDefinitionStruct; with no trigger of this id the
    // helper is null and setMyStruct throws, so construction fails.
    TriggerHelperStruct tds = getMyStruct();
    setMyStruct(tds);
    // construct User Data name mappings
    DataItemRef[] diRefs = plan.getDataItemRefs();
    String[] diNames = new String[diRefs.length];
    for (int i=0; i<diRefs.length; i++){
      diNames[i] = diRefs[i].getName();
    }
    udaNameMappings = UdaNameSanitizer.getReverseLookup(diNames);
  }

  /**
   * Create a new process trigger definition.
   * @param plan The plan this trigger belongs to
   * @param id The trigger definition id
   * @exception ModelException If the process trigger definition could not be created
   */
  TriggerDefImpl(Plan plan, long id) throws ModelException {
    Log.println(2,"TriggerDefImpl.<plan constructor>");
    this.id = id;
    this.plan = (PlanImpl)plan;
    // id and plan must be set first because initialize reads through getMyStruct; nodeId stays -1,
    // so the plan-level trigger list is searched.
    initialize();
  }

  /**
   * Create a new activity trigger definition.
   * @param node The trigger's activity
   * @param id The trigger definition id
   * @exception ModelException If the activity trigger definition could not be created
   */
  TriggerDefImpl(Node node, long id) throws ModelException {
    Log.println(2,"TriggerDefImpl.<node constructor>");;
    // Setting nodeId routes getMyStruct and setMyStruct to this activity's trigger list; the plan
    // is taken from the node.
    nodeId = node.getNodeId();
    this.id = id;
    plan = (PlanImpl)node.getPlan();
    initialize();
  }

  public int getType() throws ModelException {
    Log.println(2,"TriggerDefImpl.getType()");
    return getMyStruct().type;
  }

  public boolean isActivityTrigger() throws ModelException {
    Log.println(2,"TriggerDefImpl.isActivityTrigger()");
    // Decided only by the stored type value, not by nodeId, and read from the plan data on every
    // call.
    if (getMyStruct().type == 1) {
      return(true);
    }
    else {
      return(false);
    }
  }

  public long getId() {
    Log.println(2,"TriggerDefImpl.getId()");
    return(id);
  }

  public int setState(int newState) throws ModelException {
    Log.println(2,"TriggerDefImpl.setState()");
    throw new ModelException(new Exception("method not implemented"));
  }

  /**
   * Get the number of active processes that are currently using this trigger.
   * Always 0.
   * @return The active process count
   */
  protected int getActiveProcessCount() {
    Log.println(2,"TriggerDefImpl.getActiveProcessCount()");
    return(0);
  }

  public int getState() throws ModelException {
    Log.println(2,"TriggerDefImpl.getState()");
    return getMyStruct().state;
  }

  public boolean isActive() throws ModelException {
    Log.println(2,"TriggerDefImpl.isActive()");
    throw new ModelException(new Exception("method not implemented"));
  }

  public void setName(String name) throws ModelException {
    Log.println(2,"TriggerDefImpl.setName()");
    // Edit mode is checked before the name, so outside edit mode even a valid name gets
    // PLAN_NOT_IN_EDIT_MODE.
    if (!plan.isInEditMode()) {
      ModelException sof = new ModelException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
      Log.println(0,"TriggerImpl.setName: " + sof);
      throw sof;
    }
    // Blank counts as missing: a name of three spaces trims to length 0 and is rejected.
    if (name == null || name.trim().length() == 0) {
      ModelException me = new ModelException(ErrorMessage.INVALID_PARAMETER);
      me.setParam(0, "Trigger Name");
      me.setParam(1,name);
      throw me;
    }
    else {
      // The limit applies to the untrimmed name: 64 characters pass and 65 fail, with the limit
      // passed as the third message parameter.
      if (name.length() > 64) {
        ModelException me = new ModelException(ErrorMessage.MAX_LENGTH_EXCEEDED);
        me.setParam(0, "Trigger name");
        me.setParam(1,name);
        me.setParam(2,Integer.toString(64));
        Log.println(0,"TriggerImpl.setName: " + me);
        throw me;
      }
      // The change takes effect only when setMyStruct writes the edited helper back into the plan
      // data.
      TriggerHelperStruct trigStruct = getMyStruct();
      trigStruct.label = name;
      setMyStruct(trigStruct);
    }
  }

  public String getName() throws ModelException {
    Log.println(2,"TriggerDefImpl.getName()");
    return getMyStruct().label;
  }

  public void setDescription(String description) throws ModelException {
    Log.println(2,"TriggerDefImpl.setDescription()");
    if (!plan.isInEditMode()) {
      ModelException sof = new ModelException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
      Log.println(0,"TriggerImpl.setDescription: " + sof);
      throw sof;
    }
    // Unlike the name, only null is rejected; an empty or blank description is stored.
    if (description == null) {
      ModelException me = new ModelException(ErrorMessage.INVALID_PARAMETER);
      me.setParam(0, "Trigger description");
      me.setParam(1, description);
      throw me;
    }
    else {
      // The limit is 256 characters of the untrimmed text.
      if (description.length() > 256) {
        ModelException me = new ModelException(ErrorMessage.MAX_LENGTH_EXCEEDED);
        me.setParam(0, "Trigger description");
        me.setParam(1, description);
        me.setParam(2, Integer.toString(256));
        Log.println(0,"TriggerDefImpl.setDescription: " + me);
        throw me;
      }
      TriggerHelperStruct trigStruct = getMyStruct();
      trigStruct.desc = description;
      setMyStruct(trigStruct);
    }
  }

  public String getDescription() throws ModelException {
    Log.println(2,"TriggerDefImpl.getDescription()");
    return getMyStruct().desc;
  }

  public int addControlCondition(String condition) throws ModelException {
    Log.println(2,"TriggerDefImpl.addControlCondition()");
    if (!plan.isInEditMode()) {
      ModelException sof = new ModelException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
      Log.println(0,"TriggerImpl.addControlCondition: " + sof);
      throw sof;
    }
    if (condition == null || condition.trim().length() == 0) {
      ModelException me = new ModelException(ErrorMessage.INVALID_PARAMETER);
      me.setParam(0, "Trigger control condition");
      me.setParam(1, condition);
      throw me;
    }
    else {
      TriggerHelperStruct trigStruct = getMyStruct();
      trigStruct.controlConditions.addElement(condition);
      // The new condition sits at the last position: with two conditions already present it lands
      // at index 2, and 2 is returned.
      int index = trigStruct.controlConditions.size() - 1;
      setMyStruct(trigStruct);
      return index;
    }
  }

  public void insertControlCondition(int index, String condition) throws ModelException {
    Log.println(2,"TriggerDefImpl.insertControlCondition()");
    if (!plan.isInEditMode()) {
      ModelException sof = new ModelException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
      Log.println(0,"TriggerImpl.insertControlCondition: " + sof);
      throw sof;
    }
    if (condition == null || condition.trim().length() == 0) {
      ModelException me = new ModelException(ErrorMessage.INVALID_PARAMETER);
      me.setParam(0, "Trigger control condition");
      me.setParam(1, condition);
      throw me;
    }
    else {
      TriggerHelperStruct trigStruct = getMyStruct();
      // index may equal size, which appends: with three conditions, 3 is accepted and 4 is
      // rejected.
      if (index < 0 || index > trigStruct.controlConditions.size()) {
        ModelException me = new ModelException(ErrorMessage.INVALID_PARAMETER);
        me.setParam(0, "Control Condition index");
        me.setParam(1, index);
        throw me;
      }
      trigStruct.controlConditions.insertElementAt(condition, index);
      setMyStruct(trigStruct);
    }
  }

  public void setControlConditions(String[] condition) throws ModelException {
    Log.println(2,"TriggerDefImpl.setControlConditions()");
    if (!plan.isInEditMode()) {
      ModelException sof = new ModelException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
      Log.println(0,"TriggerImpl.setControlConditions: " + sof);
      throw sof;
    }
    // The list must hold at least one condition; an empty array is rejected rather than clearing
    // the stored list.
    if (condition == null || condition.length == 0) {
      ModelException me = new ModelException(ErrorMessage.INVALID_PARAMETER);
      me.setParam(0, "Trigger control conditions");
      me.setParam(1, "null or 0 length");
      throw me;
    }
    Vector newConditions = new Vector(condition.length);
    // Every entry is validated before the helper is read, so one blank entry throws and leaves the
    // stored conditions unchanged.
    for (int i = 0; i < condition.length; i++) {
      if (condition[i] == null || condition[i].trim().length() == 0) {
        ModelException me = new ModelException(ErrorMessage.INVALID_PARAMETER);
        me.setParam(0, "Trigger condtrol condition");
        me.setParam(1, condition[i]);
        throw me;
      }
      else {
        newConditions.addElement(condition[i]);
      }
    }
    TriggerHelperStruct trigStruct = getMyStruct();
    // The helper receives its own copy of the validated list.
    trigStruct.controlConditions = (Vector)newConditions.clone();
    setMyStruct(trigStruct);
  }

  public void deleteControlCondition(int index) throws ModelException {
    Log.println(2,"TriggerDefImpl.deleteControlCondition()");
    if (!plan.isInEditMode()) {
      ModelException sof = new ModelException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
      Log.println(0,"TriggerImpl.deleteControlCondition: " + sof);
      throw sof;
    }
    TriggerHelperStruct trigStruct = getMyStruct();
    // Valid indexes run from 0 to size-1; on an empty list every index is rejected.
    if (index < 0 || index >= trigStruct.controlConditions.size()) {
      ModelException me = new ModelException(ErrorMessage.INVALID_PARAMETER);
      me.setParam(0, "Trigger control condition index");
      me.setParam(1, Integer.toString(index));
      throw me;
    }
    else {
    trigStruct.controlConditions.removeElementAt(index);
    setMyStruct(trigStruct);
    }
  }

  public String[] getControlConditions() throws ModelException {
    Log.println(2,"TriggerDefImpl.getControlConditions()");
    TriggerHelperStruct trigStruct = getMyStruct();
    // An empty list yields a zero-length array rather than null.
    if (trigStruct.controlConditions.size() == 0) {
      return(new String [0]);
    }
    String[] controls = new String[trigStruct.controlConditions.size()];
    // The returned array is a fresh array, so changing it does not alter the stored conditions.
    trigStruct.controlConditions.copyInto(controls);
    return(controls);
  }

  public String getControlCondition(int index) throws ModelException {
    Log.println(2,"TriggerDefImpl.getControlCondition()");
    TriggerHelperStruct trigStruct = getMyStruct();
    // Same 0 to size-1 range as deleteControlCondition.
    if (index < 0 || index >= trigStruct.controlConditions.size()) {
      ModelException me = new ModelException(ErrorMessage.INVALID_PARAMETER);
      me.setParam(0, "Trigger control condition index");
      me.setParam(1, Integer.toString(index));
      throw me;
    }
    return (String)trigStruct.controlConditions.elementAt(index);
  }

  public String addCorrelationMap(String dataElementName, String eventDataIdentifier) throws ModelException {
    Log.println(2,"TriggerDefImpl.addCorrelationMap()");
    if (!plan.isInEditMode()) {
      ModelException sof = new ModelException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
      Log.println(0,"TriggerImpl.addCorrelationMap: " + sof);
      throw sof;
    }
    // Both sides must be non-blank; the data element name is checked first.
    if (dataElementName == null || dataElementName.trim().length() == 0) {
      ModelException me = new ModelException(ErrorMessage.INVALID_PARAMETER);
      me.setParam(0, "Trigger data elemet name");
      me.setParam(1, dataElementName);
      throw me;
    }
    else if (eventDataIdentifier == null || eventDataIdentifier.trim().length() == 0) {
      ModelException me = new ModelException(ErrorMessage.INVALID_PARAMETER);
      me.setParam(0, "Trigger event data identifier");
      me.setParam(1, eventDataIdentifier);
      throw me;
    }
    else {
      TriggerHelperStruct trigStruct = getMyStruct();
      // Keys are stored in sanitized form, so names that sanitize alike share one entry;
      // Hashtable.put returns the identifier previously mapped to that key, or null when the key
      // was new.
      String oldIdentifier = (String)trigStruct.corrMap.put(UdaNameSanitizer.getSanitizedString(dataElementName), eventDataIdentifier);
      setMyStruct(trigStruct);
      return oldIdentifier;
    }
  }

  public void deleteCorrelationMap(String dataElementName) throws ModelException {
    Log.println(2,"TriggerDefImpl.deleteCorrelationMap()");
    // A null name returns before the edit-mode check, so it does nothing even outside edit mode.
    if (dataElementName == null) {
      return;
    }
    if (!plan.isInEditMode()) {
      ModelException sof = new ModelException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
      Log.println(0,"TriggerImpl.deleteCorrelationMap: " + sof);
      throw sof;
    }
    TriggerHelperStruct trigStruct = getMyStruct();
    // Removal uses the sanitized key, matching how addCorrelationMap stored it; an absent key
    // leaves the map unchanged.
    trigStruct.corrMap.remove(UdaNameSanitizer.getSanitizedString(dataElementName));
    setMyStruct(trigStruct);
  }

  public String getCorrelationEventElement(String dataElementName) throws ModelException {
    Log.println(2,"TriggerDefImpl.getCorrelationEventElement()");
    if (dataElementName == null) {
      return null;
    }
    // The given name is sanitized before the lookup, so it finds entries added under any name that
    // sanitizes to the same key.
    return (String)getMyStruct().corrMap.get(UdaNameSanitizer.getSanitizedString(dataElementName));
  }

  public String getCorrelationDataElement(String eventDataIdentifier) throws ModelException {
    Log.println(2,"TriggerDefImpl.getCorrelationDataElement()");
    if (eventDataIdentifier == null) {
      return null;
    }
    TriggerHelperStruct trigStruct = getMyStruct();
    // Hashtable.contains tests values, not keys, so this returns early when no data element maps
    // to the identifier.
    if (!trigStruct.corrMap.contains(eventDataIdentifier)) {
      return null;
    }
    // Reverse lookup by scanning keys; if several data elements share the identifier, the first in
    // Hashtable enumeration order wins, and its sanitized key is turned into a display name, which
    // is null if the key is not in udaNameMappings.
    Enumeration e = trigStruct.corrMap.keys();
    while (e.hasMoreElements()) {
        String dataElement = (String)e.nextElement();
        if (((String)trigStruct.corrMap.get(dataElement)).equals(eventDataIdentifier)) {
          return getDataElementDisplayName(dataElement);
        }
    }
    return null;
  }

  public Hashtable getCorrelationMap() throws ModelException {
    Log.println(2,"TriggerDefImpl.getCorrelationMap()");
    // Returns a new table keyed by display names, so changes to it do not reach the plan data; it
    // throws if any stored key has no display name.
    return getMapWithDisplayNames(getMyStruct().corrMap);
  }

  public void clearCorrelationMap() throws ModelException {
    Log.println(2,"TriggerDefImpl.clearCorrelationMap()");
    if (!plan.isInEditMode()) {
      ModelException sof = new ModelException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
      Log.println(0,"TriggerImpl.clearCorrelationMap: " + sof);
      throw sof;
    }
    TriggerHelperStruct trigStruct = getMyStruct();
    trigStruct.corrMap.clear();
    setMyStruct(trigStruct);
  }

  public int getActionParamCount() throws ModelException {
    Log.println(2,"TriggerDefImpl.getActionParamCount()");
    return getMyStruct().paramCount;
  }

  public int getActionParamType() throws ModelException {
    Log.println(2,"TriggerDefImpl.getActionParamType()");
    return getMyStruct().paramType;
  }

  public void insertAction(int index, String param, String condition) throws ModelException {
    Log.println(2,"TriggerDefImpl.insertAction()");
    if (!plan.isInEditMode()) {
      ModelException sof = new ModelException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
      Log.println(0,"TriggerImpl.insertAction: " + sof);
      throw sof;
    }
    TriggerHelperStruct trigStruct = getMyStruct();
    // A parameter is required only when the trigger declares exactly one action parameter;
    // otherwise param may be null or blank and is stored as given.
    if (trigStruct.paramCount == 1 &&
        (param == null || param.trim().length() == 0)) {
      ModelException me = new ModelException(ErrorMessage.INVALID_PARAMETER);
      me.setParam(0, "Trigger action parameter");
      me.setParam(1, param);
      throw me;
    }
    else if (condition == null || condition.trim().length() == 0) {
      ModelException me = new ModelException(ErrorMessage.INVALID_PARAMETER);
      me.setParam(0, "Trigger action condition");
      me.setParam(1, condition);
      throw me;
    }
    else {
      // The range is checked against actionConditions; an index equal to its size appends.
      if (index < 0 || index > trigStruct.actionConditions.size()) {
        ModelException me = new ModelException(ErrorMessage.INVALID_PARAMETER);
        me.setParam(0, "Action Condition index");
        me.setParam(1, index);
        throw me;
      }
      // Parameters and conditions are inserted at the same index so the two vectors stay parallel,
      // with position i of one pairing with position i of the other.
      trigStruct.actionParams.insertElementAt(param, index);
      trigStruct.actionConditions.insertElementAt(condition, index);
      setMyStruct(trigStruct);
    }
  }

  public int addAction(String param, String condition) throws ModelException {
    Log.println(2,"TriggerDefImpl.addAction()");
    if (!plan.isInEditMode()) {
      ModelException sof = new ModelException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
      Log.println(0,"TriggerImpl.addAction: " + sof);
      throw sof;
    }
    TriggerHelperStruct trigStruct = getMyStruct();
    // check integrity of action parameters
    ArrowImpl.validateArrowName(param);
      if (condition == null || condition.trim().length() == 0) {
        ModelException me = new ModelException(ErrorMessage.INVALID_PARAMETER);
        me.setParam(0, "Trigger action condition");
        me.setParam(1, condition);
        throw me;
      }

    trigStruct.actionParams.addElement(param);
    trigStruct.actionConditions.addElement(condition);
    // Both vectors grow by one, so the index taken from actionParams is also the new condition's
    // position: with two actions present, 2 is returned.
    int index = trigStruct.actionParams.size() - 1;
    setMyStruct(trigStruct);
    return index;
  }

  public int getActionCount() throws ModelException {
    Log.println(2,"TriggerDefImpl.getActionCount()");
    TriggerHelperStruct trigStruct = getMyStruct();
    int actionCount = 0;
    // A helper without an actionParams vector counts as zero actions.
    if (trigStruct.actionParams != null) actionCount = trigStruct.actionParams.size();
    return actionCount;
  }

  public void deleteAction(int index) throws ModelException {
    Log.println(2,"TriggerDefImpl.deleteAction()");
    if (!plan.isInEditMode()) {
      ModelException sof = new ModelException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
      Log.println(0,"TriggerImpl.deleteAction: " + sof);
      throw sof;
    }
    TriggerHelperStruct trigStruct = getMyStruct();
    // The range is checked on actionParams; removing at the same index from both vectors keeps
    // parameters and conditions paired.
    if (index < 0 || index >= trigStruct.actionParams.size()) {
      ModelException me = new ModelException(ErrorMessage.INVALID_PARAMETER);
      me.setParam(0, "Trigger action index");
      me.setParam(1, Integer.toString(index));
      throw me;
    }
    else {
      trigStruct.actionParams.removeElementAt(index);
      trigStruct.actionConditions.removeElementAt(index);
      setMyStruct(trigStruct);
    }
  }

  public String[] getActionParams(int index) throws ModelException {
    Log.println(2,"TriggerDefImpl.getActionParams()");
    TriggerHelperStruct trigStruct = getMyStruct();
    // The range is checked on actionParams.
    if (index < 0 || index >= trigStruct.actionParams.size()) {
      ModelException me = new ModelException(ErrorMessage.INVALID_PARAMETER);
      me.setParam(0, "Trigger action index");
      me.setParam(1, Integer.toString(index));
      throw me;
    }
    // The array length is paramCount, so a trigger with paramCount 0 returns an empty array for
    // any valid index.
    String[] params = new String[trigStruct.paramCount];
    for (int i = 0; i < trigStruct.paramCount; i++) {
      params[i] = (String)trigStruct.actionParams.elementAt(index);
    }
    return (params);
  }

  public String getActionCondition(int index) throws ModelException {
    Log.println(2,"TriggerDefImpl.getActionCondition()");
    TriggerHelperStruct trigStruct = getMyStruct();
    // The range is checked on actionConditions, the vector holding the conditions paired with the
    // parameters.
    if (index < 0 || index >= trigStruct.actionConditions.size()) {
      ModelException me = new ModelException(ErrorMessage.INVALID_PARAMETER);
      me.setParam(0, "Trigger action index");
      me.setParam(1, Integer.toString(index));
      throw me;
    }
    return (String)trigStruct.actionConditions.elementAt(index);
  }

  public void setHint(String hint) throws ModelException{
    Log.println(2,"TriggerDefImpl.setHint()");
    // Unlike the other setters, input is validated before the edit-mode check, so a null or
    // over-long hint fails with its own error even outside edit mode; null gets
    // INVALID_INPUT_PARAMETER.
    if (hint == null){
      ModelException sof = new ModelException(ErrorMessage.INVALID_INPUT_PARAMETER);
      Log.println(0,"TriggerDefImpl.setHint: " + sof);
      throw sof;
    } else if (hint.length() > 2000){
      ModelException sof = new ModelException(ErrorMessage.MAX_LENGTH_EXCEEDED);
      sof.setParam(0,"Hint name");
      sof.setParam(1,hint);
      sof.setParam(2,Integer.toString(2000));
      Log.println(0,"TriggerDefImpl.setHint: " + sof);
      throw sof;
    } else if (!plan.isInEditMode()){
      ModelException sof = new ModelException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
      Log.println(0,"TriggerImpl.setHint: " + sof);
      throw sof;
    } else {
      TriggerHelperStruct trigStruct = getMyStruct();
      trigStruct.hint = hint;
      setMyStruct(trigStruct);
    }
  }

  public String getHint() throws ModelException{
    Log.println(2,"TriggerDefImpl.getHint()");
    return getMyStruct().hint;
  }

  public String addDataMap(String dataElementName, String eventElement) throws ModelException{
    Log.println(2,"TriggerDefImpl.addDataMap()");
    if (!plan.isInEditMode()){
      ModelException sof = new ModelException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
      Log.println(0,"TriggerImpl.addDataMap: " + sof);
      throw sof;
    } else if (dataElementName == null || dataElementName.trim().length() == 0){
      ModelException me = new ModelException(ErrorMessage.INVALID_PARAMETER);
      me.setParam(0, "Trigger data elemet name");
      me.setParam(1, dataElementName);
      throw me;
    } else if (eventElement == null || eventElement.trim().length() == 0){
      ModelException me = new ModelException(ErrorMessage.INVALID_PARAMETER);
      me.setParam(0, "Trigger event data identifier");
      me.setParam(1, eventElement);
      throw me;
    } else {
      TriggerHelperStruct trigStruct = getMyStruct();
      // Stored under the sanitized name, in a map separate from the correlation map; returns the
      // event element previously mapped to that key, or null.
      String oldElem = (String)trigStruct.dataMap.put(UdaNameSanitizer.getSanitizedString(dataElementName),eventElement);
      setMyStruct(trigStruct);
      return oldElem;
    }
  }

  public void deleteDataMap(String dataElementName) throws ModelException{
    Log.println(2,"TriggerDefImpl.deleteDataMap()");
    // A null name returns silently, before the edit-mode check.
    if (dataElementName == null){
      return;
    } else if (!plan.isInEditMode()){
      ModelException sof = new ModelException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
      Log.println(0,"TriggerImpl.deleteDataMap: " + sof);
      throw sof;
    } else {
      TriggerHelperStruct trigStruct = getMyStruct();
      trigStruct.dataMap.remove(UdaNameSanitizer.getSanitizedString(dataElementName));
      setMyStruct(trigStruct);
    }
  }

  public String getEventElement(String dataElementName) throws ModelException{
    Log.println(2,"TriggerDefImpl.getDataElement()");
    if (dataElementName == null){
      return null;
    } else {
      // The lookup uses the sanitized form of the given name.
      return(String)getMyStruct().dataMap.get(UdaNameSanitizer.getSanitizedString(dataElementName));
    }
  }

  public String getDataElement(String eventElement) throws ModelException{
    Log.println(2,"TriggerDefImpl.getEventElement()");
    if (eventElement == null){
      return null;
    } else {
      TriggerHelperStruct trigStruct = getMyStruct();
      // contains checks values, so an event element that no key maps to returns null without a
      // scan.
      if (!trigStruct.dataMap.contains(eventElement)){
        return null;
      } else {
        // The first key in enumeration order whose value matches is translated to its display
        // name, or to null if the lookup lacks it.
        Enumeration e = trigStruct.dataMap.keys();
        while (e.hasMoreElements()) {
            String eventElem = (String)e.nextElement();
            if (((String)trigStruct.dataMap.get(eventElem)).equals(eventElement)) {
              return getDataElementDisplayName(eventElem);
            }
        }
        return null;
      }
    }
  }

  /**
   *  Returns user data names and Event Data Identifiers in the map
   *  @return Hashtable.
   */
  public Hashtable getDataMap() throws ModelException{
    Log.println(2,"TriggerDefImpl.getDataMap()");
    // A copy rekeyed by display names; it throws GET_DATAITEMS_FAILED if any key has no display
    // name.
    return getMapWithDisplayNames(getMyStruct().dataMap);
  }

  public void clearDataMap() throws ModelException{
    Log.println(2,"TriggerDefImpl.clearDataMap()");
    if (!plan.isInEditMode()){
      ModelException sof = new ModelException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
      Log.println(0,"TriggerImpl.clearDataMap: " + sof);
      throw sof;
    } else {
      TriggerHelperStruct trigStruct = getMyStruct();
      trigStruct.dataMap.clear();
      setMyStruct(trigStruct);
    }
  }

  public long getPlanId() throws ModelException{
    Log.println(2,"TriggerDefImpl.getPlanId()");
    // Read from the plan on each call rather than stored here.
    return plan.getId();
  }

  public long getActivityId() throws ModelException{
    Log.println(2,"TriggerDefImpl.getActivityId()");
    // -1 for a plan-level trigger, otherwise the node id the activity trigger was built with.
    return nodeId;
  }

  /*
   * ============================================================================
   * Internal methods
   * ============================================================================
   */

  protected TriggerHelperStruct getMyStruct() throws ModelException {
    Log.println(2,"TriggerDefImpl.getMyStruct()");
    // Searches the plan's process definition data on every call and wraps the match in a new
    // TriggerHelperStruct; edits to it reach the plan only through setMyStruct.
    ProcessDefinitionStruct pds = null;
    TriggerHelperStruct helper = null;
    try {
      pds = plan.getMyStruct();
      // nodeId > -1 marks an activity trigger: first find the activity whose activityDefinitionId
      // equals nodeId, then the trigger with this id in its list.
      if (nodeId > -1) {
        int lenth = pds.activityDefinitions.length;
        for (int i =0;i < lenth;i++) {
          if (pds.activityDefinitions[i].activityDefinitionId == nodeId) {
            TriggerDefinitionStruct[] triggers = pds.activityDefinitions[i].triggerDefinitions;
            if (triggers != null && triggers.length > 0) {
              int trigCount = triggers.length;
              for (int j = 0; j < trigCount; j++) {
                // The inner loop does not stop at a match, so if several triggers share this id
                // the last one is used.
                if (triggers[j].id == id) {
                  helper = new TriggerHelperStruct(triggers[j]);
                }
              }
            }
            // Stops after the first activity with this id, whether or not it held the trigger.
            break;
          }
        }
      }
      else {
        // Plan-level triggers are held directly in pds.triggerDefinitions; the first one with this
        // id is used.
        TriggerDefinitionStruct[] triggers = pds.triggerDefinitions;
        if (triggers != null && triggers.length > 0) {
          int trigCount = triggers.length;
          for (int j = 0; j < trigCount; j++) {
            if (triggers[j].id == id) {
              helper = new TriggerHelperStruct(triggers[j]);
              break;
            }
          }
        }
      }
    }
    catch (Exception e) {
      // Any failure while reading the plan data is rethrown as NO_TRIGGERS_DEFINED, adding the
      // process definition id when the plan data was obtained.
      ModelException me = new ModelException(ErrorMessage.NO_TRIGGERS_DEFINED, e);
      me.setParam(0, "Plan");
      if (pds != null) {
        me.setParam(1, pds.processDefinitionId);
      }
      throw me;
    }
    // Null when no trigger with this id was found.
    return helper;
  }

  protected void setMyStruct(TriggerHelperStruct helper) throws ModelException {
    Log.println(2,"TriggerDefImpl.setMyStruct()");
    // The target activity is found by the activityDefinitionId carried in the rebuilt struct, not
    // by this.nodeId, and then the slot holding this id is replaced.
    TriggerDefinitionStruct newTds = helper.getTriggerDefinitionStruct();
    ProcessDefinitionStruct pds = plan.getMyStruct();
    if (newTds.activityDefinitionId > -1) {
      int lenth = pds.activityDefinitions.length;
      for (int i =0; i < lenth; i++) {
        if (pds.activityDefinitions[i].activityDefinitionId == newTds.activityDefinitionId) {
          TriggerDefinitionStruct[] triggers = pds.activityDefinitions[i].triggerDefinitions;
          if (triggers != null && triggers.length > 0) {
            int trigCount = triggers.length;
            for (int j = 0; j < trigCount; j++) {
              if (triggers[j].id == id) {
                // Assigns into the array held by the fetched process definition data; each slot
                // with this id is replaced.
                triggers[j] = newTds;
              }
            }
          }
          break;
        }
      }
    }
    else {
      // Plan-level trigger: matched by the rebuilt struct's id, and only the first match is
      // replaced; if nothing matches, no write happens and no error is raised.
      TriggerDefinitionStruct tds = null;
      for (int i =0; i < pds.triggerDefinitions.length; i++) {
        tds = pds.triggerDefinitions[i];
        if (tds.id == newTds.id) {
          pds.triggerDefinitions[i] = newTds;
          break;
        }
      }
    }
  }

  /**
   * Static, so it needs no instance: it passes the given struct through a TriggerHelperStruct,
   * sets the plan and node ids there, and returns the struct the helper rebuilds.
   */
  public static TriggerDefinitionStruct updateIds(TriggerDefinitionStruct tds, long planId, long nodeId) throws ModelException {
    Log.println(2,"TriggerDefImpl.updateIds()");
    if (tds == null) {
      ModelException me = new ModelException(ErrorMessage.INVALID_PARAMETER);
      me.setParam(0, "Trigger definition");
      me.setParam(1, "null");
      throw me;
    }
    else if (planId <= (long)-1) {
      ModelException me = new ModelException(ErrorMessage.INVALID_PARAMETER);
      me.setParam(0, "Plan identifier");
      me.setParam(1, planId);
      throw me;
    }
    TriggerHelperStruct helper = null;
    TriggerDefinitionStruct newTds = null;
    try {
      helper = new TriggerHelperStruct(tds);
      helper.planId = planId;
      helper.nodeId = nodeId;
      newTds = helper.getTriggerDefinitionStruct();
    }
    catch (Exception e) {
      // Any failure in the helper conversion is wrapped in a ModelException.
      throw new ModelException(e);
    }
    return newTds;
  }

  /**
   * Get the display name for a User Data Name in Trigger.
   * The parameter is expected to be a sanitized UDA Name; it is looked up
   * in udaNameMappings.
   * @param dataElementSanitizedName String The sanitized User Data Name.
   */

  private String getDataElementDisplayName(String dataElementSanitizedName){
    Log.println(2, "TriggerDefImpl.getDataElementDisplayName(" + dataElementSanitizedName + ")");
    // Returns null for any name missing from the lookup built at construction, which
    // getMapWithDisplayNames treats as an error.
    return (String)udaNameMappings.get(dataElementSanitizedName);
  }

  /**
   * Give a Hashtable containing sanitized UDA names as keys and Objects as values,
   * return a Hashtable with Display Names in place of the sanitized names.
   * @param input Hashtable Keys as sanitized UDA names, values as Objects (which are not altered by this method)
   * @return Hashtable The same as input but with Keys as Display Names
   */
  private Hashtable getMapWithDisplayNames(Hashtable input) throws ModelException{
    Log.println(2, "TriggerDefImpl.getMapWithDisplayNames()");
    Hashtable output = new Hashtable();
    Enumeration sElements = input.keys();
    while (sElements.hasMoreElements()){
      String udaName = (String)sElements.nextElement();
      // The whole conversion fails if any key lacks a display name or has a null value, rather
      // than that entry being skipped.
      if (getDataElementDisplayName(udaName)==null || input.get(udaName)==null){
        ModelException me = new ModelException(ErrorMessage.GET_DATAITEMS_FAILED);
        me.setParam(0, "getMapWithDisplayNames");
        me.setParam(1, "");
        throw me;
      }
      // Keys become display names while the values are put in as they are.
      output.put(getDataElementDisplayName(udaName),input.get(udaName));
    }
    return(output);
  }

}
