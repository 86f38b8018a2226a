/*
 * Receives JMS object messages, stamps each payload with its arrival time and appends it to the
 * static queue UserAgentServiceProxyImpl.sqntfxQ, creating that queue on first use if it is still
 * null. A NotificationData payload gets its receivedTime field set, a Vector payload gets the time
 * as a Long at its front, and any other object is queued unchanged. A JMSException while reading
 * the message is logged and that notification is not queued.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.Queue;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfcore.ee.UserAgentServiceProxyImpl;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationData;

import java.util.Vector;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

/**
* This class is receiving notifications from JMS and forwards them
* to {@link UserAgentServiceProxyImpl#sqntfxQ}.
* @iflow.api
*/
public class SQNotificationDispatcherMB implements MessageDrivenBean, MessageListener
{
    private MessageDrivenContext mdc = null;

    public void setMessageDrivenContext(
        MessageDrivenContext mdc)
    {
        this.mdc = mdc;
    }

    public void ejbCreate()
    {
    }

    public void onMessage(Message msg)
    {
        try
        {
            ObjectMessage objectMessage = (ObjectMessage) msg;
            Object tmpObj = objectMessage.getObject();

            if(tmpObj instanceof NotificationData)
            {
                NotificationData nd = (NotificationData)tmpObj;
                nd.receivedTime = System.currentTimeMillis();
            }
            else if (tmpObj instanceof Vector) // prepend the receive time
            {
                Long time = new Long( System.currentTimeMillis());
                Vector v = (Vector)tmpObj;
                // Inserting at index 0 shifts each existing element up by one, so [a, b] becomes
                // [time, a, b] and a reader finds the receive time first.
                v.insertElementAt(time, 0);
                tmpObj = v;
            }

            // Drop the notification into the queue of UserAgentServiceProxyImpl
            if (UserAgentServiceProxyImpl.sqntfxQ == null)
                UserAgentServiceProxyImpl.sqntfxQ = new Queue();

            UserAgentServiceProxyImpl.sqntfxQ.append(tmpObj);
        }
        catch(JMSException jmse)
        {
            Log.println(0, "JmsNtfxAdapter.onMessage():Could not process received notification; ignored.");
            Log.printStack(0, jmse);
        }
    }

    public void ejbRemove()
    {
    }
}
