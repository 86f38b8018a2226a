package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.ModelException;

/**
 * The timer action that TimerDefImpl.addTimerAction builds for action type 6: it completes the work item (voting choice).
 */
public class CompleteTimerActionImpl extends TimerActionImpl
{
  public CompleteTimerActionImpl(int type) throws ModelException
  {
    super(type);
  }
}
