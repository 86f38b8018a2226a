package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.ModelException;

/**
 * The timer action that TimerDefImpl.addTimerAction builds for action type 5: it runs a Java action set.
 */
public class ExecuteJavaActionSetImpl extends TimerActionImpl
{
  public ExecuteJavaActionSetImpl(int type) throws ModelException
  {
    super(type);
  }
}
