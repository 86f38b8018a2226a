package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.event.ProcessInstanceEvent;
import com.belnonex.iflow.model.event.ProcessInstanceListener;
import com.belnonex.iflow.model.util.Log;

import java.awt.AWTEventMulticaster;
import java.util.EventListener;

public class ProcessInstanceEventMulticaster extends AWTEventMulticaster implements ProcessInstanceListener {

    protected ProcessInstanceEventMulticaster(EventListener a, EventListener b) {
        super(a, b);
        Log.println(2, "ProcessInstanceEventMulticaster: ProcessInstanceEventMulticaster(EventListener, EventListener)");
    }

    public static ProcessInstanceListener add(ProcessInstanceListener a, ProcessInstanceListener b) {
        Log.println(2, "ProcessInstanceEventMulticaster: add(ProcessInstanceListener, ProcessInstanceListener)");
        return (ProcessInstanceListener) addInternal(a, b);
    }

    public static ProcessInstanceListener remove(ProcessInstanceListener l, ProcessInstanceListener oldl) {
        Log.println(2, "ProcessInstanceEventMulticaster: remove(ProcessInstanceListener, ProcessInstanceListener)");
        return (ProcessInstanceListener) removeInternal(l, oldl);
    }

    /**
     * @see com.belnonex.iflow.model.event.ProcessInstanceListener#processInstanceChanged(ProcessInstanceEvent )
     */
    public void processInstanceChanged(ProcessInstanceEvent event) {
        Log.println(2, "ProcessInstanceEventMulticaster: processInstanceChanged(ProcessInstanceListener)");
        // Listeners in a are notified before those in b.
        if (a != null)
            ((ProcessInstanceListener) a).processInstanceChanged(event);

        if (b != null)
            ((ProcessInstanceListener) b).processInstanceChanged(event);

    }

    protected EventListener remove(EventListener oldl) {
        Log.println(2, "ProcessInstanceEventMulticaster: remove(EventListener)");
        if (oldl == a)
            return b;

        if (oldl == b)
            return a;

        // Neither child is oldl itself, so both subtrees are searched; nested multicasters route
        // back into this remove.
        EventListener a2 = removeInternal(a, oldl);
        EventListener b2 = removeInternal(b, oldl);
        // Nothing was removed, so the existing node is kept rather than rebuilt.
        if (a2 == a && b2 == b)
            return this;

        return addInternal(a2, b2);
    }

    /**
     * Hides the AWTEventMulticaster version so every node built here is a ProcessInstanceEventMulticaster,
     * which the ProcessInstanceListener casts rely on. A null side returns the other unchanged, so two nulls
     * give null.
     */
    protected static EventListener addInternal(EventListener a, EventListener b) {
        Log.println(2, "ProcessInstanceEventMulticaster: addInternal(EventListener, EventListener)");
        if (a == null)
            return b;

        if (b == null)
            return a;

        return new ProcessInstanceEventMulticaster(a, b);
    }

}
