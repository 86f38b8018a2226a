/*
 * Holds the settings of one action fired by a timer: a script, a Java action set name, escalation
 * name and group lists, mail from, to, subject, body, cc and bcc fields, a numeric action type and
 * a timer choice. Every setter runs the same steps in order: check the argument, snapshot the
 * current state with clone(), assign the field, then pass the snapshot and this object to
 * notifyTimerDef. notifyTimerDef forwards both objects to the owning TimerDefImpl when one is
 * attached; an action with no attached definition changes without reporting it. Getters trace the
 * call and return the field, and equals compares field values through the TimerAction getters.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.common.ErrorMessage;

public class TimerActionImpl implements TimerAction
{
  /**
   * All string fields start as empty strings, so an object built with the no-argument constructor
   * returns "" from every getter; the thirteen-argument constructor stores whatever it is given,
   * nulls included.
   */
  protected String  _script        = "";
  protected String  _javaActionSet = "";
  protected String  _nameList      = "";
  protected String  _groupList     = "";
  protected String  _from          = "";
  protected String  _to            = "";
  protected String  _subject       = "";
  protected String  _body          = "";
  protected String  _cc            = "";
  protected String  _bcc           = "";
  /**
   * Default type for the no-argument constructor; the checked constructor and setType accept only
   * 1 to 6.
   */
  protected int     _actionType    = 5;
  protected String  _timerChoice   = "";
  /**
   * Owning timer definition; null until setTimerDef or the full constructor supplies one, and
   * while it is null no change is reported anywhere.
   */
  private   TimerDef _timerDef;

  /**
   * Keeps every field at its declared default, including type 5 and no timer definition.
   */
  public  TimerActionImpl()
  {
    //Do nothing
  }

  /**
   * Accepts only the six listed codes and leaves the other fields at their defaults; for example,
   * type 7 logs and throws ModelException 18601 with detail "Type = 7", so no object is returned.
   */
  public  TimerActionImpl(int type) throws ModelException
  {
    // Valid action types are 1 through 6
    if ((type == 1)                ||
        (type == 2)                ||
        (type == 3)                ||
        (type == 4)                ||
        (type == 5)                ||
        (type == 6))
    {
      _actionType = type;
    }
    else
    {
      ModelException sof = new ModelException(18601L, "Type = " + type);
      Log.println(0, "TimerActionImpl.<constructor>: " + sof);
      throw sof;
    }
  }

  /**
   * Assigns every field as given, with no checks and no notification; clone relies on this to copy
   * the full state, including the shared timer definition reference.
   */
  public  TimerActionImpl(String          script,
                          String          javaActionSet,
                          String          nameList,
			  String          groupList,
			  String          from,
			  String          to,
			  String          subject,
			  String          body,
			  String          cc,
			  String          bcc,
			  int             actionType,
                          String          timerChoice,
			  TimerDef        timerDef)
  {
    _script      = script;
    _javaActionSet = javaActionSet;
    _nameList    = nameList;
    _groupList   = groupList;
    _from        = from;
    _to          = to;
    _subject     = subject;
    _body        = body;
    _cc          = cc;
    _bcc         = bcc;
    _actionType  = actionType;
    _timerChoice = timerChoice;
    _timerDef    = timerDef;
  }

  /**
   * Attaches this action to its timer definition; after this call, each successful setter check
   * reports the old and new state to it.
   */
  synchronized void setTimerDef(TimerDef timerDef)
  {
    _timerDef = timerDef;
  }

  /**
   * Returns the attached definition, which is null for an action built without one.
   */
  TimerDef getTimerDef()
  {
    return _timerDef;
  }

  public  void   setType(int actionType) throws ModelException
  {
    Log.println(2, "TimerActionImpl.setType");
    // Valid action types are 1 through 6
    if ((actionType == 1)                ||
        (actionType == 2)                ||
        (actionType == 3)                ||
        (actionType == 4)                ||
        (actionType == 5)                ||
        (actionType == 6))
    {
      // The snapshot must be taken before the field changes so the definition receives the old and
      // new states as two distinct objects.
      TimerActionImpl ta = (TimerActionImpl)clone();
      _actionType = actionType;
      try
      {
        // If the definition rejects the change, the exception propagates while _actionType keeps
        // the new value.
        notifyTimerDef(ta, this);
      }
      catch (ModelException e)
      {
        throw e;
      }
    }
    else
    {
      ModelException sof = new ModelException(18601L, "Type = " + actionType);
      Log.println(0, "TimerActionImpl.setType: " + sof);
      throw sof;
    }
  }

  /**
   * Returns the stored code as is; an object built through the full constructor may hold a value
   * outside 1 to 6, because that constructor does not check it.
   */
  public  int    getType() throws ModelException
  {
    Log.println(2, "TimerActionImpl.getType");
    return _actionType;
  }

  // ScriptAction member:
  public  void   setScriptAction(String scriptAtt) throws ModelException
  {
    Log.println(2, "TimerActionImpl.setScriptAction");
    // Only null is refused; an empty script is accepted and reported like any other change.
    if (scriptAtt != null)
    {
      TimerActionImpl ta = (TimerActionImpl)clone();
      _script = scriptAtt;
      try
      {
        notifyTimerDef(ta, this);
      }
      catch (ModelException e)
      {
        throw e;
      }
    }
    else
    {
      ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_SCRIPT_NAME, "No script action found");
      Log.println(0, "TimerActionImpl.setScriptAction: " + sof);
      throw sof;
    }
  }

  public  String getScriptAction() throws ModelException
  {
    Log.println(2, "TimerActionImpl.getScriptAction");
    return _script;
  }

  // EscalateActionNameList member:
  public  void   setEscalateActionNameList(String nameListAtt) throws ModelException
  {
    Log.println(2, "TimerActionImpl.setEscalateActionNameList");
    if (nameListAtt != null)
    {
      // The snapshot also serves as the rollback source if the definition rejects the new list.
      TimerActionImpl ta = (TimerActionImpl)clone();
      _nameList = nameListAtt;

      try
      {
        notifyTimerDef(ta, this);
      }
      catch (ModelException e)
      {
        // Copies the old value back from the snapshot so the name list is left as it was before
        // the call; the other setters rethrow without restoring their field.
        _nameList = ta.getEscalateActionNameList();
        throw e;
      }
    }
    else
    {
      ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_ESCALATE_NAME_LIST, "No action name list");
      Log.println(0, "TimerActionImpl.setEscalateActionNameList: " + sof);
      throw sof;
    }
  }

  public  String getEscalateActionNameList() throws ModelException
  {
    Log.println(2, "TimerActionImpl.getEscalateActionNameList");
    return _nameList;
  }

  // EscalateActionGroupList member:
  public  void   setEscalateActionGroupList(String nameListAtt) throws ModelException
  {
    Log.println(2, "TimerActionImpl.setEscalateActionGroupList");
    // A null group list reuses the name-list error code INVALID_ESCALATE_NAME_LIST, with its own
    // message text.
    if (nameListAtt != null)
    {
      TimerActionImpl ta = (TimerActionImpl)clone();
      _groupList = nameListAtt;

      try
      {
        notifyTimerDef(ta, this);
      }
      catch (ModelException e)
      {
        throw e;
      }
    }
    else
    {
      ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_ESCALATE_NAME_LIST, "No action group list");
      Log.println(0, "TimerActionImpl.setEscalateActionGroupList: " + sof);
      throw sof;
    }
  }

  public  String getEscalateActionGroupList() throws ModelException
  {
    Log.println(2, "TimerActionImpl.getEscalateActionGroupList");
    return _groupList;
  }

  // SendMailActionFrom member:
  public  void   setSendMailActionFrom(String fromAtt) throws ModelException
  {
    Log.println(2, "TimerActionImpl.setSendMailActionFrom");
    // Null is the only rejected value; the address text is not checked for format or emptiness.
    if (fromAtt != null)
    {
      TimerActionImpl ta = (TimerActionImpl)clone();
      _from = fromAtt;

      try
      {
        notifyTimerDef(ta, this);
      }
      catch (ModelException e)
      {
        throw e;
      }
    }
    else
    {
      ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_EMAIL_ORIGINATOR, "No 'from' address found");
      Log.println(0, "TimerActionImpl.setSendMailActionFrom: " + sof);
      throw sof;
    }
  }

  public  String getSendMailActionFrom() throws ModelException
  {
    Log.println(2, "TimerActionImpl.getSendMailActionFrom");
    return _from;
  }

  // SendMailActionTo member:
  public  void   setSendMailActionTo(String toAtt) throws ModelException
  {
    Log.println(2, "TimerActionImpl.setSendMailActionTo");
    // As with the sender, only null is refused; several recipients in one string are stored
    // unchanged.
    if (toAtt != null)
    {
      TimerActionImpl ta = (TimerActionImpl)clone();
      _to = toAtt;

      try
      {
        notifyTimerDef(ta, this);
      }
      catch (ModelException e)
      {
        throw e;
      }
    }
    else
    {
      ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_EMAIL_RECIPIENT, "No 'to' address found");
      Log.println(0, "TimerActionImpl.setSendMailActionTo: " + sof);
      throw sof;
    }
  }

  public  String getSendMailActionTo() throws ModelException
  {
    Log.println(2, "TimerActionImpl.getSendMailActionTo");
    return _to;
  }

  // SendMailActionSubject member:
  public  void   setSendMailActionSubject(String subjectAtt) throws ModelException
  {
    Log.println(2, "TimerActionImpl.setSendMailActionSubject");
    // An empty subject passes, because only null is checked.
    if (subjectAtt != null)
    {
      TimerActionImpl ta = (TimerActionImpl)clone();
      _subject = subjectAtt;

      try
      {
        notifyTimerDef(ta, this);
      }
      catch (ModelException e)
      {
        throw e;
      }
    }
    else
    {
      ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_EMAIL_SUBJECT, "No 'subject' found");
      Log.println(0, "TimerActionImpl.setSendMailActionSubject: " + sof);
      throw sof;
    }
  }

  public  String getSendMailActionSubject() throws ModelException
  {
    Log.println(2, "TimerActionImpl.getSendMailActionSubject");
    return _subject;
  }

  // SendMailActionBody member:
  public  void   setSendMailActionBody(String bodyAtt) throws ModelException
  {
    Log.println(2, "TimerActionImpl.setSendMailActionBody");
    // The body is stored whole, with no length limit, unlike the Java action set name.
    if (bodyAtt != null)
    {
      TimerActionImpl ta = (TimerActionImpl)clone();
      _body = bodyAtt;

      try
      {
        notifyTimerDef(ta, this);
      }
      catch (ModelException e)
      {
        throw e;
      }
    }
    else
    {
      ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_EMAIL_BODY, "No 'body' found for email");
      Log.println(0, "TimerActionImpl.setSendMailActionBody: " + sof);
      throw sof;
    }
  }

  public  String getSendMailActionBody() throws ModelException
  {
    Log.println(2, "TimerActionImpl.getSendMailActionBody");
    return _body;
  }

  // SendMailActionCc member:
  public  void   setSendMailActionCc(String ccAtt) throws ModelException
  {
    Log.println(2, "TimerActionImpl.setSendMailActionCc");
    // Null fails with INVALID_CC_LIST; an empty string is accepted as a value.
    if (ccAtt != null)
    {
      TimerActionImpl ta = (TimerActionImpl)clone();
      _cc = ccAtt;

      try
      {
        notifyTimerDef(ta, this);
      }
      catch (ModelException e)
      {
        throw e;
      }
    }
    else
    {
      ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_CC_LIST, "No 'cc' list found for email");
      Log.println(0, "TimerActionImpl.setSendMailActionCc: " + sof);
      throw sof;
    }
  }

  public  String getSendMailActionCc() throws ModelException
  {
    Log.println(2, "TimerActionImpl.getSendMailActionCc");
    return _cc;
  }

  // SendMailActionBcc member:
  public  void   setSendMailActionBcc(String bccAtt) throws ModelException
  {
    Log.println(2, "TimerActionImpl.setSendMailActionBcc");
    // Null fails with INVALID_BCC_LIST; an empty string is accepted as a value.
    if (bccAtt != null)
    {
      TimerActionImpl ta = (TimerActionImpl)clone();
      _bcc = bccAtt;

      try
      {
        notifyTimerDef(ta, this);
      }
      catch (ModelException e)
      {
        throw e;
      }
    }
    else
    {
      ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_BCC_LIST, "No 'bcc' list found for email");
      Log.println(0, "TimerActionImpl.setSendMailActionBcc: " + sof);
      throw sof;
    }
  }

  public  String getSendMailActionBcc() throws ModelException
  {
    Log.println(2, "TimerActionImpl.getSendMailActionBcc");
    return _bcc;
  }

  // JavaActionSet member:
  public void setJavaActionSet(String timerJavaActionSetAttName) throws ModelException
  {
    Log.println(2, "TimerActionImpl.setJavaActionSet");
    // Two checks run in order: null or empty fails with INVALID_JAVAACTIONSET_FIELD_NAME, then
    // anything longer than 64 characters fails with MAX_LENGTH_EXCEEDED; a 64-character name
    // passes and a 65-character name does not.
    if (timerJavaActionSetAttName != null &&
        timerJavaActionSetAttName.length() != 0)  // empty strings are rejected too
    {
      if (timerJavaActionSetAttName.length() <= 64)
      {
        TimerActionImpl ta = (TimerActionImpl)clone();
        _javaActionSet = timerJavaActionSetAttName;

        try
        {
          notifyTimerDef(ta, this);
        }
        catch (ModelException e)
        {
          throw e;
        }
      }
      else
      {
        // The three params fill the message: a field label, the rejected value and the limit as
        // text, "64".
        ModelInternalException sof = new ModelInternalException(ErrorMessage.MAX_LENGTH_EXCEEDED);
        sof.setParam(0, "Java action set attribute name");
        sof.setParam(1, timerJavaActionSetAttName);
        sof.setParam(2, Integer.toString(64));
        Log.println(0, "TimerActionImpl.setJavaActionSet: " + sof);
        throw sof;
      }
    }
    else
    {
      ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_JAVAACTIONSET_FIELD_NAME, "No JavaActionSet name found");
      Log.println(0, "TimerActionImpl.setJavaActionSet: " + sof);
      throw sof;
    }
  }

  public String getJavaActionSet() throws ModelException
  {
    Log.println(2, "TimerActionImpl.getJavaActionSet");
    return _javaActionSet;
  }

  /**
   * Builds a new instance through the full constructor instead of Object.clone; the strings and
   * the timer definition reference are shared, not copied, which is enough because Java strings
   * never change in place. Each setter uses the copy as its before-state.
   */
  protected Object  clone()
  {
    Log.println(2, "TimerActionImpl.clone");
    TimerActionImpl ta = new TimerActionImpl(_script,
                                             _javaActionSet,
		                             _nameList,
		                             _groupList,
                                             _from,
		                             _to,
		                             _subject,
		                             _body,
		                             _cc,
		                             _bcc,
		                             _actionType,
                                             _timerChoice,
                                             _timerDef);
    return ta;
  }

  /**
   * oldObj is the snapshot taken before the edit and newObj is this object after it; the cast
   * expects any attached definition to be a TimerDefImpl, and any other implementation raises
   * ClassCastException.
   */
  private void notifyTimerDef(TimerActionImpl oldObj, TimerActionImpl newObj) throws ModelException
  {
    Log.println(2, "TimerActionImpl.notifyTimerDef");
    if (_timerDef == null)
     {
       // Not attached to a timer definition: nothing to notify
       return;
     }
    ((TimerDefImpl)_timerDef).timerActionModified(oldObj, newObj);
  }

  /**
   * Takes a TimerAction, so it is an overload and not an override of Object.equals. Compares the
   * ten string fields and the type through the other object's getters; the timer choice and the
   * timer definition are not compared.
   */
  public boolean equals(TimerAction ta)
  {
    Log.println(2, "TimerActionImpl.equals");
    try
    {
      if (!_script.equals(ta.getScriptAction())                                    ||
          !_javaActionSet.equals(ta.getJavaActionSet())                            ||
          !_nameList.equals(ta.getEscalateActionNameList())                        ||
          !_groupList.equals(ta.getEscalateActionGroupList())                      ||
          !_from.equals(ta.getSendMailActionFrom())                                ||
          !_to.equals(ta.getSendMailActionTo())                                    ||
          !_subject.equals(ta.getSendMailActionSubject())                          ||
          !_body.equals(ta.getSendMailActionBody())                                ||
          !_cc.equals(ta.getSendMailActionCc())                                    ||
          !_bcc.equals(ta.getSendMailActionBcc())                                  ||
          !(_actionType == ta.getType()))
      {
        return false;
      }
    }
    catch (ModelException me)
    {
      // A getter failure is logged and counted as a mismatch instead of being passed on.
      Log.println(0, "TimerActionImpl.equals: " + me);
      return false;
    }

    return true;
  }

  public void setTimerChoice(String timerChoice) throws ModelException
  {
    Log.println(2, "TimerActionImpl.setTimerChoice");
    // Only null is refused; the chosen value is not checked against any fixed set.
    if (timerChoice != null)
    {
      TimerActionImpl ta = (TimerActionImpl)clone();
      _timerChoice = timerChoice;

      try
      {
        notifyTimerDef(ta, this);
      }
      catch (ModelException e)
      {
        // This setter alone logs a failed notification before rethrowing; _timerChoice still holds
        // the new value.
        Log.println(0, "TimerActionImpl.setTimerChoice: " + e);
        throw e;
      }
    }
    else
    {
      ModelInternalException sof = new ModelInternalException(ErrorMessage.INVALID_JAVAACTIONSET_FIELD_NAME, "No timerChoice found");
      Log.println(0, "TimerActionImpl.setTimerChoice: " + sof);
      throw sof;
    }
  }

  public String getTimerChoice() throws ModelException
  {
    Log.println(2, "TimerActionImpl.getTimerChoice");
    return _timerChoice;
  }
}
