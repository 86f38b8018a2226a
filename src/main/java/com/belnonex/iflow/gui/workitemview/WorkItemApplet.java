package com.belnonex.iflow.gui.workitemview;

import com.belnonex.iflow.gui.util.AvailabilityListener;
import com.belnonex.iflow.gui.util.AvailabilityNotifier;
import com.belnonex.iflow.gui.util.AvailabilityNotifierForBean;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.AttachmentRef;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.JApplet;

/**
 * Applet exposing the data of a work item.
 */
public class WorkItemApplet extends JApplet
{
    /**
     * Set only through setWorkItem. Every getter dereferences it, so calling one before
     * setWorkItem throws NullPointerException.
     */
    private WorkItem _wi;
    /**
     * Static, so every applet instance in the JVM shares one listener list. addListener and
     * removeListener both act on it.
     */
    private static AvailabilityNotifier _notifier = new AvailabilityNotifier();
    private static AvailabilityNotifierForBean _theOtherNotifier = new AvailabilityNotifierForBean();

    /**
     * Creates WorkItemApplet
     */
    public WorkItemApplet()
    {
        Log.println(2, "WorkItemApplet.WorkItemApplet()");

        this.setName("WorkItemApplet");
    }

    /**
     * Notifies the AvailabilityListeners that this applet is unavailable.
     * @see javax.swing.JApplet#stop()
     */
    public void stop()
    {
        Log.println(2, "WorkItemApplet: stop()");
        // Both notifiers are told. Listeners added through addListener hear from the first, and
        // those added through addListenerForBean hear from the second.
        _notifier.notifyUnavailability(this);
        AvailabilityNotifierForBean.notifyUnavailabilityForBean(this);

    }

    /**
     * Notifies the AvailabilityListeners that this applet is available.
     * @see javax.swing.JApplet#start()
     */
    public void start()
    {
        Log.println(2, "WorkItemApplet: start()");
        // Same pair of notifications as in stop, so both kinds of listener see every start and
        // every stop.
        _notifier.notifyAvailability(this);
        AvailabilityNotifierForBean.notifyAvailabilityForBean(this);

    }

    /**
     * Adds AvailabilityListener to the bean notifier.
     * @param listener AvailabilityListener
     */
    public static void addListenerForBean(AvailabilityListener listener) {
        // Registers with the bean notifier only. removeListener works on the other notifier, so it
        // does not reach a listener added here.
        AvailabilityNotifierForBean.addAvailabilityListener(listener);
    }

    /**
     * Returns a name of process instance related with work item
     * @return processName
     * @throws WFInternalException
     * @throws WFServerException
     * @throws ModelInternalException
     */
    public String getProcessName() throws WFInternalException,
                                          WFServerException,
                                          ModelInternalException
    {
        Log.println(2, "WorkItemApplet: getProcessName()");

        return _wi.getProcessInstanceName();
    }

    /**
     * Returns a name of work item.
     * @return name
     */
    public String getName() {
        Log.println(2, "WorkItemApplet: getName()");
        return _wi.getName();
    }

    /**
     * Returns assignee of work item.
     * @return assignee
     * @throws ModelInternalException
     */
    public String getAssignee() throws ModelInternalException
    {
        Log.println(2, "WorkItemApplet: getAssignee()");
        return _wi.getAssignee();
    }

    /**
     * Returns a name of initiator of process related with work item.
     * @return the name of the initiator
     * @throws WFServerException
     * @throws WFInternalException
     * @throws ModelInternalException
     */
    public String getInitiator() throws WFServerException,
                                        WFInternalException,
                                        ModelInternalException
    {
        Log.println(2, "WorkItemApplet: getInitiator()");

        return _wi.getInitiator();
    }
    /**
     * set work item related with this applet.
     * @param wi
     */
    public synchronized void setWorkItem(WorkItem wi)
    {
        Log.println(2, "WorkItemApplet: setWorkItem(WorkItem)");
        _wi = wi;
    }

    /**
     * Returns a description of work item.
     * @return description
     * @throws WFInternalException
     * @throws WFServerException
     * @throws ModelInternalException
     */
    public String getDescription() throws WFInternalException,
                                          WFServerException,
                                          ModelInternalException
    {
        Log.println(2, "WorkItemApplet: getDescription()");

        String description = "";
        int code = -1;

        // The description is taken from the node instance of the work item, not from the work item
        // itself.
        NodeInstance ai  = _wi.getNodeInstance();
        description = ai.getDesc();

        return description;
    }

    /**
     * Returns a creation date of work item.
     * @return creationDate
     */
    public String getCreationDate()
    {
        Log.println(2, "WorkItemApplet: getCreationDate()");
        // getCreationTime is read as milliseconds since the epoch, as Date expects. The text is
        // formatted in the JVM's default locale and time zone.
        Date date = new Date(_wi.getCreationTime());
        return DateFormat.getDateTimeInstance().format(date);
    }

    /**
     * Returns a state of Node instance.
     * @return state
     * @throws ModelInternalException
     * @throws WFInternalException
     * @throws WFServerException
     */
    public int getState() throws ModelInternalException,
                                 WFInternalException,
                                 WFServerException
    {
        Log.println(2, "WorkItemApplet: getState()");
        // This is the state of the node instance. getWIState returns the work item's own state,
        // which is a separate value.
        return _wi.getNodeInstance().getState();
    }

    /**
     * Returns a state of WorkItem.
     * @return workItemState
     * @throws ModelException
     */
    public int getWIState() throws ModelException
    {
        Log.println(2, "WorkItemApplet: getWIState()");

        return _wi.getState();
    }

    /**
     * Returns available choices for user.
     * @return choices
     * @throws ModelInternalException
     * @throws WFInternalException
     * @throws WFServerException
     */
    public String getChoices() throws ModelInternalException,
                                      WFInternalException,
                                      WFServerException
    {
        Log.println(2, "WorkItemApplet: getChoices()");

        String choices = "";
        String[] array = null;

        array = _wi.getChoices();
        // The choices are joined with commas and no spaces, so {"Approve","Reject"} gives
        // "Approve,Reject" and an empty array gives "". Nothing is escaped, so a comma inside a
        // choice reads as a separator.
        for (int i=0; i < array.length; i++) {
            Log.println(3, "choice: "+array[i]);
            choices += array[i];
            if (i != array.length-1) {
                choices += ",";
            }
        }

        return choices;
    }

    /**
     * Makes the given choice for the work item.
     * @param choice choice string
     * @throws ModelInternalException
     * @throws WFInternalException
     * @throws WFServerException
     */
    public void makeChoice(String choice) throws ModelInternalException,
                                                 WFInternalException,
                                                 WFServerException
    {
        Log.println(2, "WorkItemApplet: makeChoice("+choice+")");

        _wi.makeChoice(choice);
    }

    /**
     * Returns available form names which associate with work item.
     * @return names
     * @throws ModelInternalException
     * @throws WFInternalException
     * @throws WFServerException
     */
    public String getFormNames() throws ModelInternalException,
                                         WFInternalException,
                                         WFServerException
    {
        Log.println(2, "WorkItemApplet: getFormNames()");

        String forms = "";
        String[] array = null;

        array = _wi.getFormNames();
        // Same joining rule as getChoices: comma-separated, no spaces, and "" when there are no
        // forms.
        for (int i=0; i < array.length; i++) {
            Log.println(3, "forms: "+array[i]);
            forms += array[i];
            if (i != array.length-1) {
                forms += ",";
            }
        }

        return forms;
    }


    /**
     * Returns a String representing name and extensions of each attachments.<br>
     * The order of attachment name and extension is identical with order of attachment name and extension of getAttachments method.<br>
     * @throws ModelInternalException
     * @throws WFInternalException
     * @throws WFServerException
     */
    public String getAttachmentNamesAndExtensions()
        throws ModelInternalException,
                 WFInternalException,
                 WFServerException
    {
        Log.println(2, "WorkItemApplet.getAttachmentNamesAndExtensions()");

        StringBuffer strAttachInfo = new StringBuffer();
        AttachmentRef currAttachment = null;
        AttachmentRef[] aArray = null;

        // fetch the list of attachments for this Work Item.
        aArray = _wi.getAttachments();
        for (int i=0; i < aArray.length; i++) {
            currAttachment = aArray[i];
            String strName = currAttachment.getName();
            String strPath = currAttachment.getPath();
            // The extension is the text after the last dot of the path. For example, name "Report"
            // with path "docs/report.pdf" gives "Report (pdf)". With no dot, iIndex is -1 and the
            // whole path becomes the extension.
            int iIndex = strPath.lastIndexOf('.');
            String strExt = strPath.substring(iIndex+1, strPath.length());
            strAttachInfo.append(strName).append(" (").append(strExt).append(")");
            // The separator goes only between entries, so there is no trailing comma, and the
            // result is "" when there are no attachments.
            if (i != aArray.length-1) {
              strAttachInfo.append(",");
            }
        } // end for each attachment

        return strAttachInfo.toString();
    }
    /**
     * Adds AvailabilityListener
     * @param listener AvailabilityListener
     */
    public static void addListener(AvailabilityListener listener)
    {
        Log.println(2, "WorkItemApplet: addListener(AvailabilityListener)");
        _notifier.addAvailabilityListener(listener);
    }
    /**
     * Removes AvailabilityListener
     * @param listener AvailabilityListener
     */
    public static void removeListener(AvailabilityListener listener)
    {
        _notifier.removeAvailabilityListener(listener);
    }
}
