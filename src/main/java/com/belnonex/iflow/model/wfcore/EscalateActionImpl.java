package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.EscalateAction;

/**
 * The EscalateAction that TimerDefImpl.addTimerAction builds for action type 3.
 */
public class EscalateActionImpl extends TimerActionImpl implements EscalateAction
{
  public EscalateActionImpl(int type) throws ModelException
  {
    super(type);
  }
}
