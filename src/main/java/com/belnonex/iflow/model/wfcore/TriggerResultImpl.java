package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.workflow.TriggerResult;

import java.util.Vector;

/**
 * Result of processing one trigger event on the server: the processes it started, the choices it
 * made (process instance, activity instance, choice), whether the evaluation failed and the
 * exceptions met on the way.
 */
public class TriggerResultImpl implements TriggerResult
{
    private static final long serialVersionUID = 1L;

    public Vector exceptionList = new Vector();

    private Vector _startedProcessIds = new Vector();
    private Vector _choicesMade = new Vector();
    private boolean _triggerEvaluationError = false;

    public void addStartedProcessId(long processInstanceId) {
        _startedProcessIds.addElement(Long.valueOf(processInstanceId));
    }

    public void addChoiceMade(long processInstanceId, long activityInstanceId, String choice) {
        _choicesMade.addElement(new Object[] { Long.valueOf(processInstanceId),
                Long.valueOf(activityInstanceId), choice });
    }

    /** The ids (Long) of the process instances the event started, in the order they started. */
    public Vector getStartedProcessIds() {
        return _startedProcessIds;
    }

    /** The choices the event made, each {process instance id, activity instance id, choice}. */
    public Vector getChoicesMade() {
        return _choicesMade;
    }

    public void setTriggerEvaluationError(boolean error) {
        _triggerEvaluationError = error;
    }

    public boolean isTriggerEvaluationError() {
        return _triggerEvaluationError;
    }
}
