/*
 * Receives JMS messages as a message-driven bean, records the receive time and appends the message
 * object to the static queue UserAgentServiceProxyImpl.ntfxQ. A single NotificationData gets the
 * time in its receivedTime field. A Vector gets the time as a Long inserted at index 0, which
 * NtfxFilterer.forward(Vector) reads back as the timestamp. Objects of any other type are appended
 * unchanged.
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
* JMS MessageDrivenBean to receive the notifications sent into the
* notification queue in the server.
*
* Upon receipt of a JMS ObjectMessage, the notification data object is
* stamped with the receive time and put into the notification queue.
*
*/
public class NotificationDispatcherMB
implements MessageDrivenBean, MessageListener
{
    private MessageDrivenContext mdc = null;

    public void setMessageDrivenContext(MessageDrivenContext mdc)
    {
        this.mdc = mdc;
    }

    public void ejbCreate()
     {
    }

    public void onMessage(Message msg)
     {
        try {
            // Non-object messages make this cast throw ClassCastException, which the JMSException
            // handler below does not catch.
            ObjectMessage objectMessage = (ObjectMessage) msg;
            Object tmpObj = objectMessage.getObject();
            if (tmpObj instanceof NotificationData)
              {
                NotificationData nd = (NotificationData)tmpObj;
                nd.receivedTime = System.currentTimeMillis();
            }
            else if (tmpObj instanceof Vector)
              {
                Long time = new Long(System.currentTimeMillis());
                Vector v = (Vector) tmpObj;
                v.insertElementAt(time, 0);
                tmpObj = v;
            }
            // The queue is created on first use, so a message that arrives before any queue exists
            // is still appended.
            if (UserAgentServiceProxyImpl.ntfxQ == null)
                UserAgentServiceProxyImpl.ntfxQ = new Queue();
            UserAgentServiceProxyImpl.ntfxQ.append(tmpObj);
        }
        catch (JMSException jmse)
         {
            // If the object cannot be read, the message is logged and dropped, and the method
            // returns normally.
            Log.println(0, "JmsNtfxAdapter.onMessage():Could not process received "
                + "notification; ignored.");
            Log.printStack(0, jmse);
        }
    }

    public void ejbRemove()
    {
    }
}
