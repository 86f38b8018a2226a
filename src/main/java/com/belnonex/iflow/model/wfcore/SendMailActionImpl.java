package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.SendMailAction;

/**
 * The SendMailAction that TimerDefImpl.addTimerAction builds for action type 1.
 */
public class SendMailActionImpl extends TimerActionImpl implements SendMailAction
{
  public SendMailActionImpl(int type) throws ModelException
  {
    super(type);
  }
}
