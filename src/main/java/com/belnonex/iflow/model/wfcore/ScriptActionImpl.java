package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.ScriptAction;

/**
 * The ScriptAction that TimerDefImpl.addTimerAction builds for action type 2.
 */
public class ScriptActionImpl extends TimerActionImpl implements ScriptAction
{
  public ScriptActionImpl(int type) throws ModelException
  {
    super(type);
  }
}
