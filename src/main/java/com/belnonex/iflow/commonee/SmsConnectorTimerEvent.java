/*
 * The task schedules itself on its own timer as soon as it is built, so constructing it is enough
 * to start polling. Each tick reads the JMS names and connector settings from the static
 * SystemEnvironment fields, opens a fresh topic connection, publishes one map message and closes
 * the connection again, so nothing is held between ticks.
 */
package com.belnonex.iflow.commonee;

import com.belnonex.iflow.common.DebugLog;

import java.util.Timer;
import java.util.TimerTask;

import javax.jms.MapMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.InitialContext;

/**
 * The clock of the SMS connector: every SMSAccessInterval milliseconds it posts a poll request
 * (SMSAccessHost, SMSAccessId, SMSConnectorAddress) on the JMSSMSRXTopic, whose listener fetches
 * the received messages from the connector.
 */
public class SmsConnectorTimerEvent extends TimerTask {
	private static DebugLog dLog = new DebugLog("SmsConnectorTimerEvent");

	private Timer timer;

	public SmsConnectorTimerEvent(int interval) {
		// The timer thread is a daemon, so it never keeps the JVM alive.
		timer = new Timer("SmsConnectorTimerEvent", true);
		// The first post comes one interval after construction, then repeats with a fixed delay;
		// with 60000 a request goes out about once a minute.
		timer.schedule(this, interval, interval);
	}

	public void run() {
		TopicConnection con = null;
		try {
			InitialContext ctx = new InitialContext();
			TopicConnectionFactory tcf = (TopicConnectionFactory) ctx.lookup(SystemEnvironment.vJmsFactory);
			Topic topic = (Topic) ctx.lookup(SystemEnvironment.vJmsSmsRxTopic);
			con = tcf.createTopicConnection();
			TopicSession session = con.createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE);
			TopicPublisher publisher = session.createPublisher(topic);
			MapMessage msg = session.createMapMessage();
			msg.setString("SMSAccessHost", SystemEnvironment.vSMSAccessHost);
			msg.setString("SMSAccessId", SystemEnvironment.vSMSAccessId);
			msg.setString("SMSConnectorAddress", SystemEnvironment.vSMSConnectorAddress);
			// The posting time travels with the request.
			msg.setLong("time", System.currentTimeMillis());
			publisher.publish(msg);
		}
		catch (Exception e) {
			// The exception is only logged: one failing tick leaves the timer running, while an
			// exception escaping run would end the timer thread.
			dLog.prn(DebugLog.ERR, "run: " + e);
		}
		finally {
			// Closing the connection here releases its session and publisher even when lookup or
			// publishing failed; a failing close is ignored.
			try {
				if (con != null)
					con.close();
			}
			catch (Exception e) {
			}
		}
	}
}
