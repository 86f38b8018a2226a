/*
 * Combines plan listeners into a binary tree of AWT multicaster nodes, so that one PlanListener
 * reference can pass each planChanged event on to all of them. Callers keep the head returned by
 * add or remove and store it again. Each node forwards an event first to a, then to b.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.event.PlanEvent;
import com.belnonex.iflow.model.event.PlanListener;
import com.belnonex.iflow.model.util.Log;

import java.awt.AWTEventMulticaster;
import java.util.EventListener;

public class PlanEventMulticaster extends AWTEventMulticaster implements PlanListener {

    protected PlanEventMulticaster(EventListener a, EventListener b) {
        super(a, b);
        Log.println(2, "PlanEventMulticaster: PlanEventMulticaster(EventListener, EventListener)");
    }

    public static PlanListener add(PlanListener a, PlanListener b) {
        Log.println(2, "PlanEventMulticaster: add(PlanListener, PlanListener)");
        // The cast holds because addInternal returns one of its two PlanListener arguments or a
        // new PlanEventMulticaster.
        return (PlanListener) addInternal(a, b);
    }

    public static PlanListener remove(PlanListener l, PlanListener oldl) {
        Log.println(2, "PlanEventMulticaster: remove(PlanListener, PlanListener)");
        return (PlanListener) removeInternal(l, oldl);
    }

    /**
     * @see com.belnonex.iflow.model.event.PlanListener#planChanged(PlanEvent )
     */
    public void planChanged(PlanEvent event) {
        Log.println(2, "PlanEventMulticaster: planChanged(PlanListener)");
        if (a != null)
            ((PlanListener) a).planChanged(event);

        if (b != null)
            ((PlanListener) b).planChanged(event);

    }

    /**
     * If oldl is a direct child, its sibling replaces this node. Otherwise both subtrees are
     * searched. The node is kept when neither subtree changed, and rebuilt from the new subtrees
     * when one did.
     */
    protected EventListener remove(EventListener oldl) {
        Log.println(2, "PlanEventMulticaster: remove(EventListener)");
        if (oldl == a)
            return b;

        if (oldl == b)
            return a;

        EventListener a2 = removeInternal(a, oldl);
        EventListener b2 = removeInternal(b, oldl);
        if (a2 == a && b2 == b)
            return this;

        return addInternal(a2, b2);
    }

    protected static EventListener addInternal(EventListener a, EventListener b) {
        Log.println(2, "PlanEventMulticaster: addInternal(EventListener, EventListener)");
        // A null side collapses to the other, so adding to a null list returns the listener
        // itself, and no node is created until a second listener is added.
        if (a == null)
            return b;

        if (b == null)
            return a;

        return new PlanEventMulticaster(a, b);
    }

}
