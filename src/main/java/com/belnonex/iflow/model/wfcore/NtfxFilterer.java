package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.event.NtfxEvent;
import com.belnonex.iflow.model.event.NtfxListener;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.server.dataobjects.FilterEnum;
import com.belnonex.iflow.server.impl.notificationimpl.AllPDNFE;
import com.belnonex.iflow.server.impl.notificationimpl.AllPINFE;
import com.belnonex.iflow.server.impl.notificationimpl.AllWINFE;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationFilterExpression;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationInfo;
import com.belnonex.iflow.server.impl.notificationimpl.OnePIAINFE;
import com.belnonex.iflow.server.impl.notificationimpl.OwnerIPDNFE;
import com.belnonex.iflow.server.impl.notificationimpl.OwnerPDNFE;
import com.belnonex.iflow.server.impl.notificationimpl.OwnerPINFE;
import com.belnonex.iflow.server.impl.notificationimpl.OwnerWINFE;
import com.belnonex.iflow.server.impl.notificationimpl.PDLNFE;
import com.belnonex.iflow.server.impl.notificationimpl.PILNFE;
import com.belnonex.iflow.server.impl.notificationimpl.TINFE;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A NtfxFilterer is used to filter notifications from the server with the help
 * of different
 * NotificationFilterExpressions and forwards them to all of its listeners. <br>
 *
 */
public class NtfxFilterer {

    private Vector listeners;
    // Hold at least one or more Filter Expressions.
    private Vector notificationFilterList = null;
    // The Filterer key is used as a reference in order to remove nftxFilterer
    // from WFSession
    private String key = null;
    /**
     * Notifications whose receivedTime is earlier than this are dropped by
     * forward(NotificationData).
     */
    private long createTime = -1L;

    /**
     * Create a new NotifitionFilterer.
     */
    public NtfxFilterer() {
        // The other constructors or addNtfxListener create the listener list; forward tolerates it being null.
        createTime = System.currentTimeMillis();
    }

    /**
     * Create a new NtfxFilterer Object and store this filterer within the
     * session.
     *
     * @param _wfSession
     * @param key        is used as a reference in order to remove nftxFilterer from WFSession
     * @throws WFInternalException
     */
    public NtfxFilterer(WFSession _wfSession, String key) throws WFInternalException {
        // Registers the filterer in the session before the calling constructor creates listeners
        // and the filter list. Meanwhile forward accepts both being null, and a null filter list
        // matches everything. key is set only by the constructors that call this one.
        this();
        ((WFSessionImpl) _wfSession).saveNtfx(key, this);
    }

    /**
     * Create a new Notifitionfilterer by specifying a filter criterion.
     *
     * @param filter is a selection constant as defined in FilterEnum.
     * @param wfs    the session the filterer is stored in
     * @param key    is used as a reference in order to remove nftxFilterer from WFSession
     * @throws WFInternalException
     */
    public NtfxFilterer(int filter, WFSession wfs, String key) throws WFInternalException {
        this(wfs, key);
        listeners = new Vector();
        // Empty strings add no template, definition or instance label expressions.
        notificationFilterList = getNtfxFilterExp(filter, "", "", "", getUserName(wfs));
        this.key = key;
    }

    /**
     * @param filter
     * @param templateIdentifier
     * @param processDefinitionLabel
     * @param processInstanceLabel
     * @param wfs
     * @param key is used as a reference in order to remove nftxFilterer from WFSession
     * @throws WFInternalException
     */
    public NtfxFilterer(int filter,
                        String templateIdentifier,
                        String processDefinitionLabel,
                        String processInstanceLabel,
                        WFSession wfs, String key) throws WFInternalException {

        this(wfs, key);
        listeners = new Vector();
        notificationFilterList = getNtfxFilterExp(filter,
            templateIdentifier,
            processDefinitionLabel,
            processInstanceLabel,
            getUserName(wfs)
        );
        this.key = key;
    }

    /**
     * Create a new NotifitionFilterer by specifying a processinstance id. the
     * filterer object will deliver all notifications about this process
     * instance.
     *
     * @param processInstanceId
     * @param wfs
     * @param key is used as a reference in order to remove nftxFilterer from WFSession
     * @throws WFInternalException
     */
    public NtfxFilterer(long processInstanceId, WFSession wfs, String key) throws WFInternalException {
        this(wfs, key);
        listeners = new Vector();
        notificationFilterList = new Vector();
        // The filter list holds only the expression for this process instance.
        notificationFilterList.addElement(new OnePIAINFE(processInstanceId));
        this.key = key;
    }


    /**
     * Get the user Name of a WFSession
     *
     * @param wfs
     * @return the user name, or null if it could not be determined
     */
    private String getUserName(WFSession wfs) {
        Log.println(2, "NtfxFilterer.getUserName");
        try {
            return wfs.getUserName();
        } catch (ModelInternalException mie) {
            Log.println(0, "NtfxFilterer.getUserName: " + mie);
            // A null user name is passed on to the owner-based filter expressions.
            return null;
        }
    }

    /**
     * Accepts the specified NotificationData vector, scans it and forwards all
     * notification infos to all NtfxFilterer#forward(NotificationData).
     * Includes support for JMS delivery.
     *
     * @param data
     */
    public void forward(Vector data) {
        Log.println(2, "NtfxFilterer.forward");
        // First element is (possible) timestamp:
        Object obj = data.elementAt(0);
        long time = System.currentTimeMillis();
        if (obj instanceof Long) {
            time = ((Long) obj).longValue();
        }
        // Normal event processing:
        Enumeration e = data.elements();
        NotificationInfo ni;
        Object tmpObj;
        while (e.hasMoreElements()) {
            tmpObj = e.nextElement();
            // Elements that are not NotificationInfo, including the leading timestamp, are
            // skipped.
            if (tmpObj instanceof NotificationInfo) {
                ni = (NotificationInfo) tmpObj;
                NotificationData nd = ni.data;
                // The shared NotificationData is modified in place before filtering.
                nd.receivedTime = time;
                forward(nd);
            }
        }
    }

    /**
     * Accept the specified parameter, evaluate the filterexpression passes all
     * matching notifications to all added ntfxListeners.
     *
     * @param nd
     */
    public void forward(NotificationData nd) {

        Log.println(2, "NtfxFilterer.forward: " + nd);

        try {

            // Drops notifications received before this filterer existed. Example: with createTime
            // 1000, receivedTime 999 is ignored and 1000 passes.
            if (createTime > nd.receivedTime)
                return;
            if (evaluateFilter(nd)) {
                NtfxEvent event = new NtfxEvent(nd);
                //all listener called in one thread !
                //the listener must start a new Thread if they
                //want to consume much time
                if (listeners != null && listeners.size() > 0) {
                    Enumeration sElements = listeners.elements();
                    while (sElements.hasMoreElements()) {
                        NtfxListener currListener = (NtfxListener) sElements.nextElement();
                        // A failing listener is logged and the remaining listeners still receive
                        // the event. Listeners run one after another on the caller's thread.
                        try {
                            if (currListener != null) {
                                currListener.receivedNtfx(event);
                            }
                        } catch (Exception e) {
                            Log.println(0, "NtfxFilterer.forward: " + e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.println(0, "NtfxFilterer.forward: " + e);
        }
    }

    /**
     * Adds a ActivityNtfxListener to this NtfxFilterer.
     *
     * @param listener
     */
    public void addNtfxListener(NtfxListener listener) {
        Log.println(2, "NtfxFilterer.addNtfxListener");
        // Duplicates are kept, so a listener added twice is called twice per event.
        if (listeners == null) {
            listeners = new Vector();
        }
        listeners.addElement(listener);
    }

    /**
     * Removes a ActivityNtfxListener from this NtfxFilterer.
     *
     * @param listener
     */
    public void removeNtfxListener(NtfxListener listener) {
        Log.println(2, "NtfxFilterer.removeNtfxListener");
        // Only the first occurrence of the listener is removed.
        listeners.removeElement(listener);
    }

    /**
     * Removes this NtfxFilterer from the session, based on the ntfxkey.
     */
    public void remove(WFSession _wfSession) {
        Log.println(2, "NtfxFilterer.remove");
        ((WFSessionImpl) _wfSession).removeNtfx(key);
    }

    /**
     * @param data to be evaluated with the ntfx Filter expressions in notificationfilterList.
     * @return true if all filter expressions match, else false
     */
    private boolean evaluateFilter(NotificationData data) {
        Log.println(2, "NtfxFilterer.evaluateFilter");

        // All expressions must match, and every expression is evaluated even after one fails. A
        // null or empty list yields true, so every notification passes.
        boolean flag = true;
        if (notificationFilterList != null) {

            NotificationFilterExpression nfe;
            int size = notificationFilterList.size();

            for (int i = 0; i < size; i++) {
                nfe = (NotificationFilterExpression) notificationFilterList.elementAt(i);
                //only one nfe must evaluated with the false value
                if (!nfe.evaluate(data)) {
                    flag = false;
                }
            }
        }
        return flag;
    }

    /**
     * Returns a new list of filter expressions by specification of a FilterEnum value.
     *
     * @param _filter selects which kind of notifications is to be delivered.
     * @return the filter expressions
     */
    private Vector getNtfxFilterExp(int _filter,
                                    String templateIdentifier,
                                    String processDefinitionLabel,
                                    String processInstanceLabel,
                                    String userName)
    {
        Log.println(2, "NtfxFilterer.getNtfxFilterExp");

        Vector notificationFilterList = new Vector();
        NotificationFilterExpression ntfxFilterExp = null;

        // Values without a case below leave the list empty, which evaluateFilter treats as
        // matching every notification.
        FilterEnum filterId = FilterEnum.from_int(_filter);

        switch (filterId.value()) {

            case 0 :
            case 1 :
            case 2 :
                notificationFilterList.addElement(new AllPINFE());
                break;
            case 3 :
            case 4 :
            case 5 :
                // The owner filters rely on userName, which is null when the session could not
                // supply it.
                notificationFilterList.addElement(new OwnerPINFE(userName));
                break;
            case 6 :
            case 14 :
                notificationFilterList.addElement(new AllWINFE());
                // Identifier and label expressions are added only for non-empty strings, and each
                // one narrows the work item filter further.
                if (templateIdentifier != null && templateIdentifier.length() != 0) {
                    notificationFilterList.addElement(new TINFE(templateIdentifier));
                }
                if (processDefinitionLabel != null && processDefinitionLabel.length() != 0) {
                    notificationFilterList.addElement(new PDLNFE(processDefinitionLabel));
                }
                if( processInstanceLabel != null && processInstanceLabel.length() != 0 ) {
                    notificationFilterList.addElement(new PILNFE(processInstanceLabel));
                }
                break;
            case 7 :
            case 10 :
            case 11 :
            case 12 :
                notificationFilterList.addElement(new OwnerWINFE(userName));
                if (templateIdentifier != null && templateIdentifier.length() != 0) {
                    notificationFilterList.addElement(new TINFE(templateIdentifier));
                }
                if (processDefinitionLabel != null && processDefinitionLabel.length() != 0) {
                    notificationFilterList.addElement(new PDLNFE(processDefinitionLabel));
                }
                if( processInstanceLabel != null && processInstanceLabel.length() != 0 ) {
                    notificationFilterList.addElement(new PILNFE(processInstanceLabel));
                }
                break;
            case 8 :
                notificationFilterList.addElement(new AllPDNFE(userName));
                break;
            case 9 :
                notificationFilterList.addElement(new OwnerPDNFE(userName));
                break;
            case 17 :
                notificationFilterList.addElement(new OwnerIPDNFE(userName));
                break;
            case 21 :
                notificationFilterList.addElement(new AllPINFE());
                break;
      }
      return (notificationFilterList);
    }
}
