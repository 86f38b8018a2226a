/*
 * Holds one timer definition for a workflow plan, either on the process as a whole or on one
 * activity, with a time type, an interval string, a name, a description and an ordered list of
 * timer actions. Which of two modes it is in depends on whether _plan is set. While free, setters
 * validate and store into local fields and getters return them; once contained, each public setter
 * and each public change to the action list throws TIMER_IS_CONTAINED, and getters re-read type,
 * time and actions by parsing the timerData XML of the cached process or activity struct.
 * toProcessTimerIdl and toActivityTimerIdl go the other way: they turn the current type, time and
 * actions into task specs, serialize them into a new struct and cache it, and later contained
 * reads see that struct. getMyData and setMyData locate or overwrite this timer's struct inside
 * the plan's ProcessDefinitionStruct by timer id, going through the activity id when the timer
 * belongs to an activity.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.common.server.privatedata.timers.ActivityTimer;
import com.belnonex.iflow.common.server.privatedata.timers.CompleteTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.EscalateTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.ExecuteJavaActionSetTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.ProcessTimer;
import com.belnonex.iflow.common.server.privatedata.timers.ScriptTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.SendMailTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.TimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.TimerTimeSpec;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Vector;

public class TimerDefImpl implements TimerDef {
  /**
   * Owning plan. A non-null value is what contained() treats as contained, which makes setters
   * reject changes and getters read the cached struct.
   */
  private PlanImpl _plan = null;
  /**
   * Id of the activity the timer belongs to. The int literal 0xffffffff is -1 and widens to the
   * long -1; getMyData and setMyData treat that value as a process-level timer.
   */
  private long _nodeId = 0xffffffff;
  /**
   * Timer definition id, -1 until a struct or setId supplies one. It is the key getMyData and
   * setMyData search for, and the serializers copy it into each struct they build.
   */
  private long _timerDefId = 0xffffffff;
  private String _name = "";
  private String _description = "";
  /**
   * Time type code, -1 until set. Only 0 through 4 pass the constructor and setType, and
   * isPeriodic counts 2 and 3 as periodic. When contained, getType overwrites it from the parsed
   * XML.
   */
  private int _timeType = 0xffffffff;
  /**
   * Interval text handed to TimerTimeSpec. setTime caps it at 64 characters, and contained calls
   * to getTime overwrite it from the struct.
   */
  private String _milliSeconds = "";
  /**
   * Ordered TimerAction list. While contained, getTimerActions empties and refills it from the
   * struct on every call, so a read replaces whatever it held.
   */
  private Vector _timerActions = null;
  /**
   * Cached activity-level struct. Every assignment of atds or ptds sets the other to null, so at
   * most one of them is non-null at any time, and contained getters use whichever one is set.
   */
  private ActivityTimerDefinitionStruct atds;
  private ProcessTimerDefinitionStruct ptds;

  /**
   * Builds a free timer with type -1, empty name, description and time, and no actions.
   */
  public TimerDefImpl () {
    super();
    _timerActions = new Vector();
  }

  /**
   * Builds a free timer whose type must be 0 to 4. Any other value is logged and rejected with
   * INVALID_TIMER_TYPE; for example, 5 throws from the constructor.
   */
  public TimerDefImpl (int timeType) throws ModelException {
    super();
    _timerActions = new Vector();
    if (timeType == 2
      ||timeType == 0
      ||timeType == 1
      ||timeType == 3
      ||timeType == 4) {

      _timeType = timeType;
      return;
    }
    ModelInternalException sof =
      new ModelInternalException(ErrorMessage.INVALID_TIMER_TYPE, "Type = "+timeType);
    Log.println(0, "TimerDefImpl.<constructor>: "+sof);
    throw(sof);

  }

  /**
   * Wraps a process-level timer loaded from a plan. The id comes from the struct, the node id is
   * set to -1 so the timer is handled as a process timer, and the struct is cached so contained
   * getters parse its timerData. A non-null plan makes the object contained at once.
   */
  TimerDefImpl(PlanImpl plan, ProcessTimerDefinitionStruct ptds) throws ModelInternalException {
    super();
    _timerDefId = ptds.timerDefinitionId;
    _nodeId = 0xffffffff;
    _timerActions = new Vector();
    _plan = plan;
    this.ptds = ptds;
    this.atds = null;
  }

  /**
   * Activity-level counterpart of the process constructor. The node id is taken from the struct's
   * activityDefinitionId, so getMyData and setMyData look the timer up under that activity.
   */
  TimerDefImpl(PlanImpl plan, ActivityTimerDefinitionStruct atds) throws ModelInternalException {
    super();
    _timerDefId = atds.timerDefinitionId;
    _nodeId = atds.activityDefinitionId;
    _timerActions = new Vector();
    _plan = plan;
    this.atds = atds;
    this.ptds = null;
  }

  /**
   * Attaching a plan switches the timer to contained mode. If neither ptds nor atds is set at that
   * point, getTimerActions clears the local list and returns an empty array. Local actions survive
   * only if a struct holding them is cached first, for example by calling toProcessTimerIdl or
   * toActivityTimerIdl while the timer is still free.
   */
  synchronized void setPlan(PlanImpl plan) {
    _plan = plan;
  }

  /**
   * The node id decides which branch getMyData and setMyData take: -1 means a process timer, and
   * any other value is looked up among the plan's activities.
   */
  synchronized void setNodeId(long id) {
    _nodeId = id;
  }

  long getNodeId() {
    return(_nodeId);
  }

  /**
   * Serializes the current state as a process-level struct. Type, time and actions come through
   * getType, getTime and getTimerActions, so a contained timer re-reads all three from its cached
   * struct. Every failure, including the type checks inside, is caught at the end and rethrown as
   * CREATE_SERVER_OBJECT_FAILED wrapping the original.
   */
  synchronized ProcessTimerDefinitionStruct toProcessTimerIdl()
    throws ModelInternalException {
    ProcessTimer pt = new ProcessTimer();
    try {
      // When contained, getType also refreshes _timeType from the struct, so the switch below
      // checks the stored value.
      _timeType = getType();
      String milliSeconds = getTime();
      TimerTimeSpec spec = null;
      // All five valid types build the same spec; the switch only filters out anything else, such
      // as the -1 left by the default constructor when setType was never called.
      switch (_timeType) {
        case 0 :
          spec = new TimerTimeSpec(milliSeconds, _timeType);
          break;
        case 1 :
          spec = new TimerTimeSpec(milliSeconds, _timeType);
          break;
        case 2 :
          spec = new TimerTimeSpec(milliSeconds, _timeType);
          break;
        case 3 :
          spec = new TimerTimeSpec(milliSeconds, _timeType);
          break;
        case 4 :
          spec = new TimerTimeSpec(milliSeconds, _timeType);
          break;
        default:
          ModelInternalException sof =
            new ModelInternalException(
              ErrorMessage.INVALID_TIMER_TYPE, "Type = " + _timeType);
          Log.println(
            0,
            "TimerDefImpl.toProcessTimerIdl: " + sof);
          throw sof;
      }
      pt.setTimeSpec(spec);

      // For a contained timer this rebuilds the list from the cached struct, so the XML written
      // here carries the stored actions.
      TimerAction[] tasks = getTimerActions();

      // One spec per action, in list order, so the serialized task order follows the action list.
      TimerTaskSpec[] taskSpecs = new TimerTaskSpec[tasks.length];
      int taskType = -99;
      for (int i = 0; i < tasks.length; i++) {
        taskType = tasks[i].getType();
        // Only Script (2), ExecuteActionSet (5), Mail (1) and Complete (6) are mapped here. Any
        // other type, Escalate (3) included, reaches the default branch and the whole conversion
        // fails.
        switch (taskType) {
          case 2 : //Script
            ScriptTimerTaskSpec stt = new ScriptTimerTaskSpec();
            stt.setScript(tasks[i].getScriptAction());
            taskSpecs[i] = stt;
            break;
          case 5 : //ExecuteActionSet
            ExecuteJavaActionSetTimerTaskSpec spec1 = new ExecuteJavaActionSetTimerTaskSpec();
            spec1.setJavaActionSetField(tasks[i].getJavaActionSet());
            taskSpecs[i] = spec1;
            break;
          case 1 : //Mail
            SendMailTimerTaskSpec smt = new SendMailTimerTaskSpec();
            smt.setMailFrom(tasks[i].getSendMailActionFrom());
            smt.setMailTo(tasks[i].getSendMailActionTo());
            smt.setMailSubject(tasks[i].getSendMailActionSubject());
            smt.setMailBody(tasks[i].getSendMailActionBody());
            smt.setCCTo(tasks[i].getSendMailActionCc());
            smt.setBCCTo(tasks[i].getSendMailActionBcc());
            taskSpecs[i]=smt;
            break;
          case 6: //Voting/Complete
              CompleteTimerTaskSpec vtt = new CompleteTimerTaskSpec();
              vtt.setVotingChoiceField(tasks[i].getTimerChoice());
              taskSpecs[i] = vtt;
              break;          default:
            ModelInternalException sof =
              new ModelInternalException(ErrorMessage.INVALID_TASK_TYPE, "Type = " + taskType );
            Log.println(
              0,
              "TimerDefImpl.toProcessTimerIdl: " + sof);
            throw sof;
        }
      }
      pt.setTaskSpecs(taskSpecs);

      // A new struct is built and the cached one is left unchanged until the end. The XML in
      // timerData carries the time spec and tasks, while id, label and description are plain
      // fields.
      ProcessTimerDefinitionStruct ptds = new ProcessTimerDefinitionStruct();
      ptds.timerData = ProcessTimer.convertPTToXML(pt);
      ptds.timerDefinitionId = _timerDefId;
      ptds.label = this.getName();
      ptds.description = this.getDescription();
      
      //Remember we are returning ProcessTimerDefStruct, remove ATDS information.
      this.ptds = ptds;
      this.atds = null; 
      
      // From here on, contained reads of type, time and actions parse this new timerData.
      return(ptds);
    }
    catch (Exception e) {
      Log.println(0,"TimerDefImpl.toProcessTimerIdl: "+e);
      throw( new ModelInternalException(ErrorMessage.CREATE_SERVER_OBJECT_FAILED, e) );
    }
  }

  /**
   * Activity-level counterpart of toProcessTimerIdl, with the same flow and the same wrapping of
   * every failure. It additionally maps Escalate actions and writes _nodeId into
   * activityDefinitionId.
   */
  synchronized ActivityTimerDefinitionStruct toActivityTimerIdl()
    throws ModelInternalException {
    ActivityTimer at = new ActivityTimer();
    try {
      _timeType = getType();
      String milliSeconds = getTime();
      TimerTimeSpec spec = null;
      switch (_timeType) {
        case 0 :
          spec = new TimerTimeSpec(milliSeconds, _timeType);
          break;
        case 1 :
          spec = new TimerTimeSpec(milliSeconds, _timeType);
          break;
        case 2 :
          spec = new TimerTimeSpec(milliSeconds, _timeType);
          break;
        case 3 :
          spec = new TimerTimeSpec(milliSeconds, _timeType);
          break;
        case 4 :
          spec = new TimerTimeSpec(milliSeconds, _timeType);
          break;
        default:
          ModelInternalException sof =
            new ModelInternalException(
              ErrorMessage.INVALID_TIMER_TYPE, "Type = " + _timeType);
          Log.println(0, "TimerDefImpl.<constructor>: " + sof);
          throw sof;
      }
      at.setTimeSpec(spec);

      TimerAction[] tasks = getTimerActions();

      TimerTaskSpec[] taskSpecs = new TimerTaskSpec[tasks.length];
      int taskType;
      for (int i = 0; i < tasks.length; i++) {
        taskType = tasks[i].getType();
        // The types accepted here are Mail (1), Script (2), Escalate (3), ExecuteActionSet (5) and
        // Complete (6); anything else fails the conversion.
        switch (taskType) {
          case 2 : //Script
            ScriptTimerTaskSpec stt = new ScriptTimerTaskSpec();
            stt.setScript(tasks[i].getScriptAction());
            taskSpecs[i] = stt;
            break;
          case 5 : //ExecuteActionSet
            ExecuteJavaActionSetTimerTaskSpec spec1 = new ExecuteJavaActionSetTimerTaskSpec();
            spec1.setJavaActionSetField(tasks[i].getJavaActionSet());
            taskSpecs[i] = spec1;
            break;
          case 1 : //Mail
            SendMailTimerTaskSpec smt = new SendMailTimerTaskSpec();
            smt.setMailFrom(tasks[i].getSendMailActionFrom());
            smt.setMailTo(tasks[i].getSendMailActionTo());
            smt.setMailSubject(tasks[i].getSendMailActionSubject());
            smt.setMailBody(tasks[i].getSendMailActionBody());
            smt.setCCTo(tasks[i].getSendMailActionCc());
            smt.setBCCTo(tasks[i].getSendMailActionBcc());
            taskSpecs[i]=smt;
            break;
          case 3 : //Escalate
            EscalateTimerTaskSpec ett =
              new EscalateTimerTaskSpec();
            ett.setNameList(tasks[i].getEscalateActionNameList());
            String groupList =
              tasks[i].getEscalateActionGroupList();
            // A null or empty group list is left unset on the spec rather than stored. The
            // activity variant of getTimerActions applies the same rule when reading it back.
            if (groupList != null && groupList.length() > 0) {
              ett.setGroupList(groupList);
            }
            taskSpecs[i] = ett;
            break;
          case 6: //Voting/Complete
            CompleteTimerTaskSpec vtt = new CompleteTimerTaskSpec();
            vtt.setVotingChoiceField(tasks[i].getTimerChoice());
            taskSpecs[i] = vtt;
            break;
          default:
            ModelInternalException sof =
              new ModelInternalException(ErrorMessage.INVALID_TASK_TYPE, "Type = " + taskType );
            Log.println(
              0,
              "TimerDefImpl.toActivityTimerIdl: " + sof);
            throw sof;
        }
      }

      at.setTaskSpecs(taskSpecs);

      // activityDefinitionId is copied from _nodeId, which is still -1 for a timer that was never
      // given an activity.
      ActivityTimerDefinitionStruct atds = new ActivityTimerDefinitionStruct();
      atds.timerData = ActivityTimer.convertATToXML(at);
      atds.timerDefinitionId = _timerDefId;
      atds.activityDefinitionId = _nodeId;
      atds.label = this.getName();
      atds.description = this.getDescription();

      //remember we are returning a ActivityTimerDefStruct So set the variables
      this.atds = atds;
      this.ptds = null;
      
      return(atds);
    }
    catch (Exception e) {
      Log.println(0, "TimerDefImpl.toActivityTimerIdl: " + e);
      throw(new ModelInternalException(ErrorMessage.CREATE_SERVER_OBJECT_FAILED, e));
    }
  }

  /**
   * Only a free timer can be renamed. Names must be 1 to 30 characters, so null, an empty string
   * or a 31-character name all give INVALID_TIMER_NAME.
   */
  public void setName(String name) throws ModelException {
    Log.println(2,"TimerDefImpl.setName");

    if(contained()) {
      ModelInternalException sof =
        new ModelInternalException(ErrorMessage.TIMER_IS_CONTAINED, name);
      Log.println(0, "TimerDefImpl.setName: "+sof);
      throw(sof);
    }

    if(name != null && name.length() <= 30 && name.length() != 0) {
      _name = name;
      return;
    }

    ModelInternalException sof =
      new ModelInternalException(ErrorMessage.INVALID_TIMER_NAME, name);
    Log.println(0, "TimerDefImpl.setName: "+sof);
    throw(sof);
  }

  /**
   * A free timer returns the local _name. A contained one returns the label of the cached process
   * struct, or the activity struct's label when no process struct is cached.
   */
  public String getName() throws ModelException {
    Log.println(2,"TimerDefImpl.getName");

    try {
      if(contained() == false) {
        return(_name);
      }
      else {
        if (this.ptds != null)
          return (this.ptds.label);
        else
          return (this.atds.label);
      }
    }
    catch (Exception e) {
      ModelException sof = new ModelException(e);
      Log.println(0, "TimerDefImpl.getName: "+sof);
      throw(sof);
    }
  }

  /**
   * Accepts any non-null text of up to 256 characters, the empty string included. Longer text
   * gives MAX_LENGTH_EXCEEDED, with the text and the limit as parameters.
   */
  public void setDescription(String description) throws ModelException {
    Log.println(2,"TimerDefImpl.setDescription");

    if(contained()) {
      ModelInternalException sof =
        new ModelInternalException(ErrorMessage.TIMER_IS_CONTAINED, description);
      Log.println(0, "TimerDefImpl.setDescription: "+sof);
      throw(sof);
    }

    if(description == null) {
      ModelInternalException sof =
        new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER);
      Log.println(0, "TimerDefImpl.setDescription: "+sof);
      throw sof;
    }
    
    if (description.length() <= 256 ) {
      _description = description;
      return;
    }

    ModelInternalException sof =
      new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
    sof.setParam(0, "Timer");
    sof.setParam(1, description);
    sof.setParam(2, Integer.toString(256));
    Log.println(0, "TimerDefImpl.setDescription: "+sof);
    throw sof;
  }

  /**
   * When contained, the description comes from whichever struct is cached. With neither set, the
   * empty string initialised here is returned.
   */
  public String getDescription() throws ModelException {
    Log.println(2,"TimerDefImpl.getDescription");

    String desc = "";
    try {
      if(contained() == false) {
        desc = _description;
      }
      else {
        if (this.ptds != null)
                    desc = this.ptds.description;

        if (this.atds != null)
                    desc = this.atds.description;
      }

      return(desc);
    }
    catch (Exception e) {
      ModelException sof = new ModelException(e);
      Log.println(0, "TimerDefImpl.getDescription: "+sof);
      throw(sof);
    }
  }

  /**
   * Package-private and allowed even when contained. Zero is valid, while negatives such as -1 are
   * rejected with INVALID_ID.
   */
  void setId(long id) throws ModelException {
    Log.println(2,"TimerDefImpl.setId");

    if(id >= 0) {
      _timerDefId = id;
      return;
    }

    ModelInternalException sof = new
      ModelInternalException(ErrorMessage.INVALID_ID, "Id = "+id);
    Log.println(0, "TimerDefImpl.setId: "+sof);
    throw(sof);
  }

  /**
   * Returns the stored id. For a contained activity timer, a getTime call also resets this id from
   * the struct.
   */
  public long getId() throws ModelException {
    Log.println(2,"TimerDefImpl.getId");

    return(_timerDefId);
  }

  /**
   * Same validation as the int constructor, but only on a free timer. The error for a contained
   * timer reports the current type, not the requested one.
   */
  public void setType(int timeType) throws ModelException {
    Log.println(2,"TimerDefImpl.setType");

    if(contained()) {
      ModelInternalException sof =
        new ModelInternalException(ErrorMessage.TIMER_IS_CONTAINED, "Type = "+_timeType);
      Log.println(0, "TimerDefImpl.setType: "+sof);
      throw(sof);
    }

    if (timeType == 2
      ||timeType == 0
      ||timeType == 1
      ||timeType == 3
      ||timeType == 4) {

      _timeType = timeType;
      return;
    }
    ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_TIMER_TYPE, "Type = "+timeType);
    Log.println(0, "TimerDefImpl.setType: "+sof);
    throw(sof);
  }

  /**
   * When contained, this parses the cached struct's XML and stores its type into _timeType before
   * returning it. If timerData is null or empty, the previous _timeType comes back unchanged.
   */
  public int getType() throws ModelException {
    Log.println(2,"TimerDefImpl.getType");

    if(contained() == false) {
      return(_timeType);
    }
    else {
      if (this.ptds != null)
        getTimerType (this.ptds);
      else
        getTimerType (this.atds);
    }

    return(_timeType);
  }

  /**
   * Null gives INVALID_TIME_INTERVAL and more than 64 characters gives MAX_LENGTH_EXCEEDED. The
   * text itself is not parsed, so any content up to 64 characters is stored as is.
   */
  public void setTime(String milliSeconds) throws ModelException {
    Log.println(2,"TimerDefImpl.setTime");

    if(contained()) {
      ModelInternalException sof =
        new ModelInternalException(ErrorMessage.TIMER_IS_CONTAINED, milliSeconds);
      Log.println(0, "TimerDefImpl.setTime: "+sof);
      throw(sof);
    }

    if(milliSeconds != null) {
      if (milliSeconds.length() > 64) {
        ModelInternalException sof =
          new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
        sof.setParam(0, "UDA name");
        sof.setParam(1, milliSeconds);
        sof.setParam(2, Integer.toString(64));
        Log.println(0, "TimerDefImpl.setTime: "+sof);
        throw sof;
      }
      _milliSeconds = milliSeconds;
      return;
    }

    ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_TIME_INTERVAL, milliSeconds);
    Log.println(0, "TimerDefImpl.setTime: "+sof);
    throw(sof);
  }

  /**
   * Like getType, a contained read parses the struct and caches the interval in _milliSeconds.
   * Reading an activity struct also resets _timerDefId and _nodeId from it.
   */
  public String getTime() throws ModelException {
    Log.println(2,"TimerDefImpl.getTime");

    try {
      if(contained() == false) {
          return(_milliSeconds);
      }
      else {
          if (this.ptds != null)
            getTimerTime (this.ptds);
          if (this.atds != null)
            getTimerTime (this.atds);
      }

      return(_milliSeconds);
    }
    catch (Exception e) {
      ModelException sof = new ModelException(e);
      Log.println(0, "TimerDefImpl.getTime: "+sof);
      throw(sof);
    }
  }

  /**
   * Appends a caller-built action of type 1 to 6 to the end of the list, then points it back at
   * this timer through a cast to TimerActionImpl. Any other type gives ModelException 18601. Only
   * a free timer accepts additions.
   */
  public TimerAction addTimerAction(TimerAction ta)
    throws ModelException {

    Log.println(2, "TimerDefImpl.addTimerAction");
    if (contained()) {
      ModelInternalException sof =
        new ModelInternalException(ErrorMessage.TIMER_IS_CONTAINED, "Type = " + ta.getType());
      Log.println(0, "TimerDefImpl.addTimerAction: " + sof);
      throw (sof);
    }

    if(ta == null) {
      Log.println(0, "TimerDefImpl.addTimerAction: Invalid TimerAction");
      throw(new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER));
    }

    int actionType = ta.getType();
    if (actionType == 1
      || actionType == 2
      || actionType == 3
      || actionType == 4
      || actionType == 5
      || actionType == 6
      ) {

                _timerActions.addElement(ta);
                ((TimerActionImpl)ta).setTimerDef(this);
                return (ta);
        }
    ModelException sof =
      new ModelException(18601L, "Type = " + ta.getType());
    Log.println(0, "TimerDefImpl.addTimerAction: " + sof);
    throw (sof);
  }

  /**
   * Creates the action subclass matching the code and appends it: Script 2, Escalate 3, Mail 1,
   * ExecuteActionSet 5, Complete 6. Code 4 is accepted by the other overload but rejected here
   * with INVALID_TASK_TYPE.
   */
  public TimerAction addTimerAction(int actionType) throws ModelException {
        Log.println(2, "TimerDefImpl.addTimerAction");
        TimerAction ta = null;

        if (contained()) {
            ModelInternalException sof =
                new ModelInternalException(ErrorMessage.TIMER_IS_CONTAINED, "Type = " + actionType);
            Log.println(0, "TimerDefImpl.addTimerAction: " + sof);
            throw (sof);
        }

        switch (actionType) {
            case 2: //Script
                ta = new ScriptActionImpl(actionType);
                break;
            case 3: //Escalate
                ta = new EscalateActionImpl(actionType);
                break;
            case 1: //Mail
                ta = new SendMailActionImpl(actionType);
                break;
            case 5: //ExecuteActionSet
                ta = new ExecuteJavaActionSetImpl(actionType);
                break;
            case 6: //Voting/Complete
                ta = new CompleteTimerActionImpl(actionType);
                break;
            default:
                ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_TASK_TYPE, "Type = " + actionType);
                Log.println(0, "TimerDefImpl.addTimerAction: " + sof);
                throw sof;
        }
        ((TimerActionImpl)ta).setTimerDef(this);
        _timerActions.addElement(ta);
        return ta;
    }

  /**
   * Returns a new array on every call, so reordering or nulling its slots does not change the
   * list, although the action objects themselves are shared. When contained, the list is rebuilt
   * from the struct first, so the actions are new objects on each call.
   */
  public TimerAction[] getTimerActions() throws ModelException {
    Log.println(2,"TimerDefImpl.getTimerActions");
    TimerAction tas[] = null;
    try {
      if(contained() == true) {
        // Reload from the stored timer data instead of appending to earlier loads
        _timerActions.removeAllElements();
        if (ptds != null)
          getTimerActions(this.ptds);
        if (atds != null)
          getTimerActions(this.atds);
      }
      int size = _timerActions.size();
      // The array's runtime type is TimerActionImpl[]. Storing an action of any other class would
      // throw ArrayStoreException, which the catch reports as a ModelException.
      tas = new TimerActionImpl[size];
      for(int i = 0; i < size; i++) {
        tas[i] = (TimerAction)_timerActions.elementAt(i);
      }
      return(tas);
    }
    catch (Exception e) {
      ModelException sof = new ModelException(e);
      Log.println(0, "TimerDefImpl.getTimerActions: "+sof);
      throw(sof);
    }
  }

  /**
   * Removes the first element equal to ta using Vector.removeElement. If none matches,
   * ModelException 18605 is thrown. Only a free timer can be changed.
   */
  public void removeTimerAction(TimerAction ta) throws ModelException {
    Log.println(2,"TimerDefImpl.removeTimerAction");

    if(contained()) {
      ModelInternalException sof =
        new ModelInternalException(ErrorMessage.TIMER_IS_CONTAINED, "Type = "+ta.getType());
      Log.println(0, "TimerDefImpl.removeTimerAction: "+sof);
      throw(sof);
    }

    if(ta==null) {
      Log.println(0, "TimerDefImpl.removeTimerAction: Invalid TimerAction");
      throw(new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER));
    }

    boolean rc = _timerActions.removeElement(ta);
    if(rc == true) {
      return;
    }
    ModelException sof =
      new ModelException(18605L, "Type = "+ta.getType());
    Log.println(0, "TimerDefImpl.removeTimerAction: "+sof);
    throw(sof);
  }

  /**
   * Replaces the list with the caller's array, in the array's order. The array and each entry must
   * be non-null, and this is checked before the contained check. The array's length must equal the
   * current count: with two actions held, a two-element array is accepted and a three-element one
   * fails with INVALID_TIMERACTION_OBJECT. The entries are otherwise taken as given.
   */
  public void reorderTimerActions(TimerAction[] tas) throws ModelException {
    Log.println(2, "TimerDefImpl.reorderTimerActions");

    if(tas==null) {
      Log.println(0, "TimerDefImpl.reorderTimerActions: Invalid TimerAction");
      throw(new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER));
    }
      
    for(int i=0; i<tas.length; i++) {
      if(tas[i]==null) {
        Log.println(0, "TimerDefImpl.reorderTimerActions: Invalid TimerAction at index "+i);
        throw(new ModelInternalException(ErrorMessage.INVALID_INPUT_PARAMETER));
      }
    }
    
    if(contained()) {
      ModelInternalException sof =
        new ModelInternalException(ErrorMessage.TIMER_IS_CONTAINED, "TimerActionSize = " + _timerActions.size());
      Log.println(0, "TimerDefImpl.reorderTimerActions: " + sof);
      throw (sof);
    }

    int count = tas.length;
    int size = _timerActions.size();
    if (count != size) {
      ModelInternalException sof =
        new ModelInternalException(ErrorMessage.INVALID_TIMERACTION_OBJECT, "Size = " + count);
      Log.println(0, "TimerDefImpl.reorderTimerActions: " + sof);
      throw (sof);
    }

    _timerActions.removeAllElements();
    for (int i = 0; i < size; i++) {
      _timerActions.addElement(tas[i]);
    }
  }

  /**
   * Containment depends only on _plan being non-null. setPlan(null) therefore makes the timer
   * editable again, and its getters go back to the local fields.
   */
  private boolean contained() {
    Log.println(2,"TimerDefImpl.contained");
    if(_plan == null) {
      return(false);
    }
    return(true);
  }

  /**
   * Finds this timer's struct inside the plan's process definition and caches it. A node id of -1
   * searches the process timers; otherwise the activity with that id is found first and its timers
   * are searched, in both cases by _timerDefId. When no timer matches, the cache is left as it
   * was. When no activity matches, aStruct stays null and the resulting exception is rethrown as a
   * ModelException.
   */
  private void getMyData() throws ModelException {
    Log.println(2,"TimerDefImpl.getMyData");

    try {
      if(_nodeId == 0xffffffff) { //Timer on process
        ProcessDefinitionStruct pds = _plan.getMyStruct();
        ProcessTimerDefinitionStruct[]
          procTimerStruct = pds.timerDefinitions;
        for(int i = 0; i < procTimerStruct.length; i++) {
          if(procTimerStruct[i].timerDefinitionId == _timerDefId) {
            ProcessTimerDefinitionStruct ptds = procTimerStruct[i];
            this.ptds = ptds;
            this.atds = null;
                    return;
          }
        }

        return;
      }
      else {
        ProcessDefinitionStruct pds = _plan.getMyStruct();
        ActivityDefinitionStruct[] actDefStruct = pds.activityDefinitions;
        ActivityDefinitionStruct aStruct = null;
        for (int i=0; i  < actDefStruct.length; i++) {
          if(actDefStruct[i].activityDefinitionId == _nodeId) {
            aStruct = actDefStruct[i];
            break;
          }
        }

        ActivityTimerDefinitionStruct[]
          actTimerStruct = aStruct.timerDefinitions;
        for(int i = 0; i < actTimerStruct.length; i++) {
          if(actTimerStruct[i].timerDefinitionId == _timerDefId) {
            ActivityTimerDefinitionStruct atds = actTimerStruct[i];
            this.atds = atds;
            this.ptds = null;
                    return;
          }
        }
      }
    }
    catch (Exception e) {
      ModelException sof = new ModelException(e);
      Log.println(0, "TimerDefImpl.getMyData: "+sof);
      throw(sof);
    }
  }

  /**
   * Writes the current state back into the plan's process definition. It serializes through
   * toProcessTimerIdl or toActivityTimerIdl, then overwrites in place the entry with the same
   * timer id. If no entry matches, the plan is unchanged, but the serializer has already cached
   * the new struct on this object.
   */
  private void setMyData() throws ModelException {
    Log.println(2,"TimerDefImpl.setMyData");

    try {
            if(_nodeId == 0xffffffff) { //Timer on process
        ProcessTimerDefinitionStruct ptds =
          toProcessTimerIdl();
        ProcessDefinitionStruct pds = _plan.getMyStruct();
        ProcessTimerDefinitionStruct[]
          procTimerStruct = pds.timerDefinitions;
        for(int i = 0; i < procTimerStruct.length; i++) {
          if(procTimerStruct[i].timerDefinitionId == _timerDefId) {
            procTimerStruct[i] = ptds;
            break;
          }
        }
        // The array was changed in place, so this stores the same reference back; the same holds
        // for the activity arrays below.
        pds.timerDefinitions = procTimerStruct;

        return;
      }
      else {
            ActivityTimerDefinitionStruct atds = toActivityTimerIdl();
        ProcessDefinitionStruct pds = _plan.getMyStruct();
        ActivityDefinitionStruct[] actDefStruct = pds.activityDefinitions;
        ActivityDefinitionStruct aStruct = null;
        for (int i=0; i  < actDefStruct.length; i++) {
          if(actDefStruct[i].activityDefinitionId == _nodeId) {
            aStruct = actDefStruct[i];
            break;
          }
        }

        ActivityTimerDefinitionStruct[]
          actTimerStruct = aStruct.timerDefinitions;
        for(int i = 0; i < actTimerStruct.length; i++) {
          if(actTimerStruct[i].timerDefinitionId == _timerDefId) {
                        actTimerStruct[i] = atds;
            break;
          }
        }
            aStruct.timerDefinitions = actTimerStruct;
        pds.activityDefinitions = actDefStruct;
        return;
      }
    }
    catch (Exception e) {
      ModelException sof = new ModelException(e);
      Log.println(0, "TimerDefImpl.setMyData: "+sof);
      throw(sof);
    }
  }

  //Called to carry out any pre checks with respect to a TimerAction changing
  void timerActionModified(TimerActionImpl oldObj, TimerActionImpl newObj) throws ModelException {
    Log.println(2,"TimerDefImpl.timerActionModified");
    //Nothing to be done.
  }

  /**
   * Only allowed while the plan is in edit mode. The search compares the id of each entry's owning
   * timer definition with the id of oldObj's owner, and the first entry whose owner has the same
   * id is replaced by newObj. If none matches, TIMERACTION_NOT_FOUND is thrown.
   */
  private void replaceTimerAction(TimerActionImpl oldObj, TimerActionImpl newObj) throws ModelException {
    Log.println(2,"TimerDefImpl.replaceTimerAction");

    if(_plan.isInEditMode() == false) {
      ModelInternalException sof = new ModelInternalException(ErrorMessage.PLAN_NOT_IN_EDIT_MODE);
      Log.println(0, "TimerDefImpl.replaceTimerAction: "+sof);
      throw(sof);
    }

    int size = _timerActions.size();
    int index = -1;
    for(int i = 0; i < size; i++) {
      TimerActionImpl obj = (TimerActionImpl)_timerActions.elementAt(i);
      TimerDef td = obj.getTimerDef();
      if(td.getId() == oldObj.getTimerDef().getId()) {
        index = i;
        break;
      }
    }

    if(index == -1) {
      ModelInternalException sof =
        new ModelInternalException(ErrorMessage.TIMERACTION_NOT_FOUND, "");
      Log.println(0, "TimerDefImpl.replaceTimerAction: "+sof);
      throw(sof);
    }

    _timerActions.setElementAt(newObj, index);
  }

  /**
   * Parses the process struct's XML and copies its interval into _milliSeconds. Null or empty
   * timerData leaves the previous value, and parse failures become CREATE_PROCESS_TIMER_FAILED.
   */
  private void getTimerTime(ProcessTimerDefinitionStruct ptds) throws ModelInternalException {
    Log.println(2,"TimerDefImpl.getTimerTime");

    try {
      if (ptds.timerData != null && !ptds.timerData.equals("")) {
          ProcessTimer pt = ProcessTimer.convertPTFromXML(ptds.timerData);
          TimerTimeSpec tts = pt.getTimeSpec();
          // instanceof is false for null, so this check also skips a missing time spec and keeps
          // the previous value.
          if(tts instanceof TimerTimeSpec) {
            _milliSeconds = tts.getTimeInterval();
          }
      }
    }
    catch (PrivateDataException e) {
      Log.println(0, "TimerDefImpl.getTimerTime: "+e);
      throw(new ModelInternalException(ErrorMessage.CREATE_PROCESS_TIMER_FAILED, e));
    }
  }

  /**
   * Same parse as getTimerTime, but copies the timer type into _timeType instead of the interval.
   */
  private void getTimerType(ProcessTimerDefinitionStruct ptds) throws ModelInternalException {
    Log.println(2,"TimerDefImpl.getTimerType");
    try {
      if (ptds.timerData != null && !ptds.timerData.equals("")) {
          ProcessTimer pt = ProcessTimer.convertPTFromXML(ptds.timerData);
          TimerTimeSpec tts = pt.getTimeSpec();
          if(tts instanceof TimerTimeSpec) {
            _timeType = tts.getTimerType();
          }
      }
    }
    catch (PrivateDataException e) {
      Log.println(0, "TimerDefImpl.getTimerType: "+e);
      throw(new ModelInternalException(ErrorMessage.CREATE_PROCESS_TIMER_FAILED, e));
    }
  }

  /**
   * Activity variant of the type read, with the same rules for empty timerData and parse errors.
   */
  private void getTimerType(ActivityTimerDefinitionStruct atds) throws ModelInternalException {
    Log.println(2,"TimerDefImpl.getTimerType");
    try {
      if (atds.timerData != null && !atds.timerData.equals("")) {
          ActivityTimer at = ActivityTimer.convertATFromXML(atds.timerData);
          TimerTimeSpec tts = at.getTimeSpec();
          if(tts instanceof TimerTimeSpec) {
            _timeType = tts.getTimerType();
          }
      }
    }
    catch (PrivateDataException e) {
      Log.println(0, "TimerDefImpl.getTimerType: "+e);
      throw(new ModelInternalException(ErrorMessage.CREATE_PROCESS_TIMER_FAILED, e));
    }
  }

  /**
   * Appends one TimerActionImpl per recognised task spec from the process XML, keeping their
   * order; getTimerActions clears the list before calling this. Script, ExecuteActionSet, Mail and
   * Complete specs are mapped, and any other spec is skipped without error. Any failure becomes
   * CREATE_PROCESS_TIMER_FAILED.
   */
  private void getTimerActions(ProcessTimerDefinitionStruct ptds) throws ModelInternalException {
    Log.println(2,"TimerDefImpl.getTimerActions");
    try {
      ProcessTimer pt = ProcessTimer.convertPTFromXML(ptds.timerData);
      TimerTaskSpec[] taskSpecs = pt.getTaskSpecs();
      TimerAction ta;
      for(int i = 0; i < taskSpecs.length; i++) {
        if(taskSpecs[i] instanceof ScriptTimerTaskSpec) {
          ScriptTimerTaskSpec stt =
                    (ScriptTimerTaskSpec)taskSpecs[i];
          ta = new TimerActionImpl(2);
          ((TimerActionImpl)ta).setTimerDef(this);
          ta.setScriptAction(stt.getScript());
          _timerActions.addElement(ta);
        } else if (taskSpecs[i] instanceof ExecuteJavaActionSetTimerTaskSpec) {          
          ExecuteJavaActionSetTimerTaskSpec spec =
                    (ExecuteJavaActionSetTimerTaskSpec)taskSpecs[i];
          ta = new TimerActionImpl(5);
          ((TimerActionImpl)ta).setTimerDef(this);
          ta.setJavaActionSet(spec.getJavaActionSetField());
          _timerActions.addElement(ta);
        } else if (taskSpecs[i] instanceof SendMailTimerTaskSpec) {          
          SendMailTimerTaskSpec smt =
                    (SendMailTimerTaskSpec)taskSpecs[i];
          ta = new TimerActionImpl(1);
          ((TimerActionImpl)ta).setTimerDef(this);
          ta.setSendMailActionFrom(smt.getMailFrom());
          ta.setSendMailActionTo(smt.getMailTo());
          ta.setSendMailActionSubject(smt.getMailSubject());
          ta.setSendMailActionBody(smt.getMailBody());
          ta.setSendMailActionCc(smt.getCCTo());
          ta.setSendMailActionBcc(smt.getBCCTo());
          _timerActions.addElement(ta);
        } else if(taskSpecs[i] instanceof CompleteTimerTaskSpec) {
          CompleteTimerTaskSpec spec = (CompleteTimerTaskSpec) taskSpecs[i];
          ta = new TimerActionImpl(6);
          ((TimerActionImpl) ta).setTimerDef(this);
          ta.setTimerChoice(spec.getVotingChoiceField());
          _timerActions.addElement(ta);
                }
      }
    }
    catch (Exception e) {
      Log.println(0, "TimerDefImpl.getTimerActions: "+e);
      throw(new ModelInternalException(ErrorMessage.CREATE_PROCESS_TIMER_FAILED, e));
    }
  }

  /**
   * Activity counterpart that also maps Escalate specs. Null timerData adds nothing, and an empty
   * group list is not copied, matching toActivityTimerIdl.
   */
  private void getTimerActions(ActivityTimerDefinitionStruct atds) throws ModelInternalException {
    Log.println(2,"TimerDefImpl.getTimerActions");
    try {
      if(atds.timerData != null) {
        ActivityTimer at = ActivityTimer.
          convertATFromXML(atds.timerData);
        
        TimerTaskSpec[] taskSpecs = at.getTaskSpecs();
        TimerAction ta;
        for(int i = 0; i < taskSpecs.length; i++) {
          if(taskSpecs[i] instanceof ScriptTimerTaskSpec) {
            ScriptTimerTaskSpec stt =
              (ScriptTimerTaskSpec)taskSpecs[i];
            ta = new TimerActionImpl(2);
            ((TimerActionImpl)ta).setTimerDef(this);
            ta.setScriptAction(stt.getScript());
            _timerActions.addElement(ta);
          } else if(taskSpecs[i] instanceof ExecuteJavaActionSetTimerTaskSpec) {              
            ExecuteJavaActionSetTimerTaskSpec spec =
              (ExecuteJavaActionSetTimerTaskSpec)taskSpecs[i];
            ta = new TimerActionImpl(5);
            ((TimerActionImpl)ta).setTimerDef(this);
            ta.setJavaActionSet(spec.getJavaActionSetField());
            _timerActions.addElement(ta);
          } else if(taskSpecs[i] instanceof SendMailTimerTaskSpec) {          
            SendMailTimerTaskSpec smt =
              (SendMailTimerTaskSpec)taskSpecs[i];
            ta = new TimerActionImpl(1);
            ((TimerActionImpl)ta).setTimerDef(this);
            ta.setSendMailActionFrom(smt.getMailFrom());
            ta.setSendMailActionTo(smt.getMailTo());
            ta.setSendMailActionSubject(smt.getMailSubject());
            ta.setSendMailActionBody(smt.getMailBody());
            ta.setSendMailActionCc(smt.getCCTo());
            ta.setSendMailActionBcc(smt.getBCCTo());
            _timerActions.addElement(ta);
          } else if(taskSpecs[i] instanceof EscalateTimerTaskSpec) {
            EscalateTimerTaskSpec ett =
              (EscalateTimerTaskSpec)taskSpecs[i];

            ta = new TimerActionImpl(3);
            ((TimerActionImpl)ta).setTimerDef(this);
            ta.setEscalateActionNameList(ett.getNameList());
            String groupList = ett.getGroupList();
            if (groupList != null && groupList.length() > 0){
              ta.setEscalateActionGroupList(groupList);
            }

            _timerActions.addElement(ta);
          } else if(taskSpecs[i] instanceof CompleteTimerTaskSpec) {
            CompleteTimerTaskSpec spec = (CompleteTimerTaskSpec) taskSpecs[i];
            ta = new TimerActionImpl(6);
            ((TimerActionImpl) ta).setTimerDef(this);
            ta.setTimerChoice(spec.getVotingChoiceField());
            _timerActions.addElement(ta);
                    }
        }
      }
    }
    catch (Exception e) {
      Log.println(2,"TimerDefImpl.getTimerActions: "+e);
      throw(new ModelInternalException(ErrorMessage.CREATE_ACTIVITY_TIMER_FAILED, e));
    }
  }

  /**
   * Besides the interval, this refreshes _timerDefId and _nodeId from the struct before parsing,
   * so a getTime call on a contained activity timer resynchronizes its ids too.
   */
  private void getTimerTime(ActivityTimerDefinitionStruct atds) throws ModelInternalException {
    Log.println(2,"TimerDefImpl.getTimerTime");
    _timerDefId = atds.timerDefinitionId;
    _nodeId     = atds.activityDefinitionId;

    try {
      if (atds.timerData != null && !atds.timerData.equals("")) {
          ActivityTimer at = ActivityTimer.convertATFromXML(atds.timerData);
          TimerTimeSpec tts = at.getTimeSpec();
          if(tts instanceof TimerTimeSpec) {
            _milliSeconds = tts.getTimeInterval();
          }
      }
    }
    catch (Exception e) {
      Log.println(0, "TimerDefImpl.getTimerTime: "+e);
      throw(new ModelInternalException(ErrorMessage.CREATE_ACTIVITY_TIMER_FAILED, e));
    }
  }

  /**
   * Logs the exception and returns; the context argument is not used.
   */
  private void swallowException(Exception e, String context) {
    Log.println(0, "TimerDefImpl.swallowException: "+e);
    //Do nothing for the time being
  }

  /**
   * True for type codes 3 and 2 only. For a contained timer, getType reads the type from the
   * stored XML first.
   */
  public boolean isPeriodic() throws ModelException {
    int type = getType();

    if(type == 3 ||
       type == 2)
      return(true);

    return(false);
  }
}
