package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Editable form of a TriggerDefinitionStruct. The struct keeps the hint, the control conditions
 * and the correlation and data maps in its conditions script, and the actions in its actions
 * script; the server runs conditions followed by actions. Each script is one call per line with
 * string literal arguments, which this class writes and reads back:
 * <pre>
 * setTriggerHint("hint");
 * addControlCondition("xpath");
 * addCorrelationMap("dataElement", "eventDataIdentifier");
 * addDataMap("dataElement", "eventElement");
 * </pre>
 * and
 * <pre>
 * addAction("param", "condition");
 * fireTrigger();
 * </pre>
 * fireTrigger lets the server evaluate what the calls before it declared: when every control
 * condition holds for the event, it runs the first action whose condition holds, starting a
 * process (type 0) or making the choice named by the action parameter (type 1) in the
 * correlated process.
 */
public class TriggerHelperStruct {

  private static final String HINT = "setTriggerHint";
  private static final String CONTROL_CONDITION = "addControlCondition";
  private static final String CORRELATION_MAP = "addCorrelationMap";
  private static final String DATA_MAP = "addDataMap";
  private static final String ACTION = "addAction";
  private static final String FIRE = "fireTrigger";

  private long id;
  public long planId;
  public long nodeId;
  /** 0 start process (plan trigger), 1 make choice (activity trigger). */
  public int type;
  public int state;
  /** Parameters each action takes: the choice for a make-choice trigger, none otherwise. */
  public int paramCount;
  public int paramType;
  public String label;
  public String desc;
  public String hint;
  public Vector controlConditions = new Vector();
  public Vector actionConditions = new Vector();
  public Vector actionParams = new Vector();
  public Hashtable corrMap = new Hashtable();
  public Hashtable dataMap = new Hashtable();

  public TriggerHelperStruct(TriggerDefinitionStruct tds) throws ModelException {
    Log.println(2, "TriggerHelperStruct.<constructor>");
    id = tds.id;
    planId = tds.processDefinitionId;
    nodeId = tds.activityDefinitionId;
    type = tds.typeId;
    state = tds.state;
    label = tds.label;
    desc = tds.description;
    paramCount = (type == 1) ? 1 : 0;
    paramType = (type == 1) ? 1 : 0;
    readScript(tds.conditions);
    readScript(tds.actions);
  }

  public TriggerDefinitionStruct getTriggerDefinitionStruct() {
    Log.println(2, "TriggerHelperStruct.getTriggerDefinitionStruct");
    TriggerDefinitionStruct tds = new TriggerDefinitionStruct();
    tds.id = id;
    tds.processDefinitionId = planId;
    tds.activityDefinitionId = nodeId;
    tds.typeId = type;
    tds.state = state;
    tds.label = label;
    tds.description = desc;

    StringBuffer cond = new StringBuffer();
    if (hint != null)
      appendCall(cond, HINT, hint, null, 1);
    for (int i = 0; i < controlConditions.size(); i++)
      appendCall(cond, CONTROL_CONDITION, (String) controlConditions.elementAt(i), null, 1);
    appendMap(cond, CORRELATION_MAP, corrMap);
    appendMap(cond, DATA_MAP, dataMap);
    tds.conditions = cond.toString();

    StringBuffer act = new StringBuffer();
    for (int i = 0; i < actionParams.size(); i++)
      appendCall(act, ACTION, (String) actionParams.elementAt(i), (String) actionConditions.elementAt(i), 2);
    act.append(FIRE).append("();\n");
    tds.actions = act.toString();
    return tds;
  }

  private static void appendMap(StringBuffer sb, String function, Hashtable map) {
    Enumeration keys = map.keys();
    while (keys.hasMoreElements()) {
      String key = (String) keys.nextElement();
      appendCall(sb, function, key, (String) map.get(key), 2);
    }
  }

  private static void appendCall(StringBuffer sb, String function, String arg1, String arg2, int argCount) {
    sb.append(function).append('(');
    JSConversions.quote4JS(sb, arg1);
    if (argCount == 2) {
      sb.append(", ");
      JSConversions.quote4JS(sb, arg2);
    }
    sb.append(");\n");
  }

  /**
   * Reads the calls of one script back into the fields. Lines that are not calls of the
   * functions above are ignored; a call with malformed arguments is an error (21033).
   */
  private void readScript(String script) throws ModelException {
    if (script == null)
      return;
    String[] lines = script.split("\n");
    for (int i = 0; i < lines.length; i++) {
      String line = lines[i].trim();
      int paren = line.indexOf('(');
      if (paren <= 0 || !line.endsWith(");"))
        continue;
      String function = line.substring(0, paren).trim();
      if (function.equals(FIRE))
        continue;
      Vector args = parseArguments(line.substring(paren + 1, line.length() - 2));
      if (args == null) {
        ModelException me = new ModelException(ErrorMessage.NO_TRIGGERS_DEFINED);
        me.setParam(0, "Trigger script");
        me.setParam(1, line);
        throw me;
      }
      if (function.equals(HINT) && args.size() == 1) {
        hint = (String) args.elementAt(0);
      } else if (function.equals(CONTROL_CONDITION) && args.size() == 1) {
        controlConditions.addElement(args.elementAt(0));
      } else if (function.equals(CORRELATION_MAP) && args.size() == 2) {
        corrMap.put(args.elementAt(0), args.elementAt(1));
      } else if (function.equals(DATA_MAP) && args.size() == 2) {
        dataMap.put(args.elementAt(0), args.elementAt(1));
      } else if (function.equals(ACTION) && args.size() == 2) {
        actionParams.addElement(args.elementAt(0));
        actionConditions.addElement(args.elementAt(1));
      }
    }
  }

  /**
   * Splits a comma separated list of double-quoted string literals (or null) into their texts;
   * returns null when the list is not of that form.
   */
  private static Vector parseArguments(String list) {
    Vector args = new Vector();
    int pos = 0;
    int len = list.length();
    while (true) {
      while (pos < len && list.charAt(pos) == ' ')
        pos++;
      if (list.startsWith("null", pos)) {
        args.addElement(null);
        pos += 4;
      } else if (pos < len && list.charAt(pos) == '"') {
        int end = pos + 1;
        while (end < len && list.charAt(end) != '"') {
          if (list.charAt(end) == '\\')
            end++;
          end++;
        }
        if (end >= len)
          return null;
        args.addElement(JSConversions.unquote4JS(list.substring(pos, end + 1)));
        pos = end + 1;
      } else {
        return null;
      }
      while (pos < len && list.charAt(pos) == ' ')
        pos++;
      if (pos == len)
        return args;
      if (list.charAt(pos) != ',')
        return null;
      pos++;
    }
  }
}
