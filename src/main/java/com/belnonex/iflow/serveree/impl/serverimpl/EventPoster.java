package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.commonee.SystemEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapteree.intf.DbServiceSR;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationInfo;
import com.belnonex.iflow.server.impl.notificationimpl.PINotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;
import com.belnonex.iflow.serveree.impl.analytics.AnalyticsTimerTaskHandler;
import com.belnonex.iflow.serveree.impl.cache.ObjectCache;
import com.belnonex.iflow.serveree.impl.metamodel.EventSet;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.impl.metamodel.VMEvent;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.Serializable;
import java.util.Vector;

import javax.jms.ObjectMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.InitialContext;

/**
 * Sends on what handling an event produced: the new events (their history records) to the
 * enactment topic, the notifications (their NotificationData) to the notification topic, the
 * sequence notifications to the SQ notification topic, the timer instances to the timer task
 * topic and the analytics events to the analytics handler; the agent manager gets the
 * notifications for the action agents.
 */
public class EventPoster {
	private static DebugLog dLog = new DebugLog("EventPoster");

	private EventPoster() {
	}

	public static void post(EventSet es) throws ServerOperationFailed {
		if (es == null)
			return;
		Vector enactments = new Vector();
		for (int i = 0; i < es.getEnactmentEvents().size(); i++) {
			TWFEvent evt = (TWFEvent) es.getEnactmentEvents().elementAt(i);
			evt.updateDBObj();
			enactments.addElement(evt.getDBObj());
		}
		Vector notifications = new Vector();
		for (int i = 0; i < es.getNotificationEvents().size(); i++)
			notifications.addElement(((NotificationInfo) es.getNotificationEvents().elementAt(i)).data);
		// the sessions' process caches are refreshed only by a sequence id notification: a process
		// instance's state change also sends one (changed)
		for (int i = 0; i < notifications.size(); i++) {
			if (notifications.elementAt(i) instanceof PINotificationData
					&& ((PINotificationData) notifications.elementAt(i)).eventType == NotificationTypeEnum._StateChange)
				es.addSQEvent(changed(((PINotificationData) notifications.elementAt(i)).procInstId));
		}
		if (SystemEnvironment.vUseJmsEnactment)
			publish(SystemEnvironment.vJmsEnactmentTopic, enactments);
		publish(SystemEnvironment.vJmsNotificationTopic, notifications);
		publish(SystemEnvironment.vJmsSQNotificationTopic, es.getSQEvents());
		Vector timers = new Vector();
		for (int i = 0; i < es.getTimerEvents().size(); i++)
			timers.addElement((TimerInstanceStruct) es.getTimerEvents().elementAt(i));
		publish(SystemEnvironment.vJmsTimerTaskTopic, timers);
		for (int i = 0; LookupService.agentMngr != null && i < es.getNotificationEvents().size(); i++)
			LookupService.agentMngr.push((NotificationInfo) es.getNotificationEvents().elementAt(i));
		AnalyticsTimerTaskHandler ath = ObjectCache.getAnalyticsTimerTask();
		for (int i = 0; ath != null && i < es.getVmEvents().size(); i++) {
			try {
				ath.addVMEvent((VMEvent) es.getVmEvents().elementAt(i));
			}
			catch (Exception e) {
				dLog.prn(DebugLog.ERR, "post: analytics event: " + e);
			}
		}
		// UseJmsEnactment=false: the events are enacted here, so the call that posted them returns
		// once the engine has run them, as on the RMI server
		for (int i = 0; !SystemEnvironment.vUseJmsEnactment && i < enactments.size(); i++)
			new EnactmentSB().enact((HistoryStruct) enactments.elementAt(i));
	}

	/**
	 * The sequence id notification of a changed process instance: the instance's change count,
	 * raised here, makes every session drop its copy read before the change, but not one read
	 * after it, which a session may be editing (-100 would drop that one too).
	 */
	static SQNotificationData changed(long procInstId) throws ServerOperationFailed {
		SQNotificationData sqnd = new SQNotificationData();
		sqnd.eventType = NotificationTypeEnum.Modify.value();
		sqnd.eventClass = NotificationClassEnum.SequenceId.value();
		sqnd.procInstId = procInstId;
		sqnd.objectType = NotificationClassEnum.ProcessInstance.value();
		ProcessInstanceStruct pis = new ProcessInstanceStruct();
		pis.processInstanceId = procInstId;
		DbServiceSR dbs = null;
		try {
			dbs = LookupService.getDbService("EventPoster.changed");
			sqnd.sequenceId = dbs.getPiSequenceForUpdate(pis);
		}
		catch (Exception e) {
			ServerOperationFailed sof = e instanceof ServerOperationFailed ? (ServerOperationFailed) e : new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
			dLog.prn(DebugLog.ERR, "changed(" + procInstId + "): " + sof);
			throw sof;
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbs);
		}
		return sqnd;
	}

	/**
	 * Publishes each object as one ObjectMessage on the topic of that JNDI name; nothing when
	 * there is no object or no topic.
	 */
	public static void publish(String topicName, Vector objects) throws ServerOperationFailed {
		if (objects == null || objects.isEmpty() || topicName == null || topicName.length() == 0)
			return;
		TopicConnection con = null;
		try {
			InitialContext ctx = new InitialContext();
			TopicConnectionFactory tcf = (TopicConnectionFactory) ctx.lookup(SystemEnvironment.vJmsFactory);
			Topic topic = (Topic) ctx.lookup(topicName);
			con = tcf.createTopicConnection();
			TopicSession session = con.createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE);
			TopicPublisher publisher = session.createPublisher(topic);
			for (int i = 0; i < objects.size(); i++) {
				ObjectMessage msg = session.createObjectMessage((Serializable) objects.elementAt(i));
				publisher.publish(msg);
			}
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
			dLog.prn(DebugLog.ERR, "publish(" + topicName + "): " + sof);
			throw sof;
		}
		finally {
			try {
				if (con != null)
					con.close();
			}
			catch (Exception e) {
			}
		}
	}
}
