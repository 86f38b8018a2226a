package com.belnonex.iflow.server.impl.globalnotification;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.Queue;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;
import com.belnonex.iflow.server.customize.impl.IflowGNContextImpl;
import com.belnonex.iflow.server.customize.intf.IflowGNEmailCustomizerInterface;
import com.belnonex.iflow.server.impl.common.ServerEnvServices;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;

/**
 * Global (e-mail) notification: queued messages are sent through the e-mail adapter by
 * TWFServerGlobalNotificationDispatcherThreads dispatcher threads. The messages are those of
 * timer and Java-action mail tasks, and the mail to a user notified by e-mail when a work item
 * reaches him.
 */
public class GNAgent
{
	private static DebugLog dLog = new DebugLog("GNAgent");

	private ServerEnvServices svcs;
	private Queue messages = new Queue();
	private Thread[] dispatchers = null;

	public GNAgent(ServerEnvServices svcs)
	{
		this.svcs = svcs;
	}

	/**
	 * Queues a message for sending.
	 */
	public void send(EmailMessage msg)
	{
		messages.append(msg);
	}

	/**
	 * A work item reached its responsible: when the user's directory profile asks for e-mail
	 * (its field TWFServerNotificationUserProfileField is "email"), a mail to the user's address
	 * with the link to the work item (TWFServerEMailBaseURL + TWFServerEMailClientPage) is queued.
	 * The class named by TWFServerGNEmailCustomizerClass may change it first; it sees the work
	 * item's process and node through an IflowGNContextImpl on the given enactment context.
	 * Failures are only logged: the work item stands without its mail.
	 */
	public void workItemArrived(ServerEnactmentContext sec, WorkItemStruct wi)
	{
		try
		{
			if (svcs.dirSession == null || wi.responsible == null || wi.responsible.startsWith("@"))
				return;
			AttributeData[] profile = svcs.dirSession.getUserProfile(wi.responsible);
			String address = attribute(profile, "email");
			if (address == null || address.trim().length() == 0
					|| !"email".equalsIgnoreCase(attribute(profile, SystemEnvironment.vTWFServerNotificationUserProfileField)))
				return;
			EmailMessage msg = new EmailMessage();
			msg.tolist = new String[] {address.trim()};
			msg.from = SystemEnvironment.vTWFServerEmailAddress == null ? "" : SystemEnvironment.vTWFServerEmailAddress;
			msg.subject = "Work item " + wi.label + " of " + wi.processInstanceLabel;
			msg.message = "The work item " + wi.label + " of the process " + wi.processInstanceLabel + " (" + wi.processInstanceId
					+ ") has reached you: " + (SystemEnvironment.vTWFServerEMailBaseURL == null ? "" : SystemEnvironment.vTWFServerEMailBaseURL)
					+ SystemEnvironment.vTWFServerEMailClientPage + "?taskId=" + wi.workItemId;
			String customizer = SystemEnvironment.vTWFServerGNEmailCustomizerClass;
			if (customizer != null && customizer.trim().length() > 0)
				((IflowGNEmailCustomizerInterface) Class.forName(customizer.trim()).getDeclaredConstructor().newInstance()).customizeEmail(
						new IflowGNContextImpl(sec, wi.processDefinitionLabel, wi.label, SystemEnvironment.vTWFServerName, wi.responsible,
								wi.activityInstanceId, wi.processInstanceId), msg);
			send(msg);
		}
		catch (Exception e)
		{
			dLog.prn(DebugLog.ERR, "workItemArrived(" + wi.workItemId + ", " + wi.responsible + "): " + e);
		}
	}

	private static String attribute(AttributeData[] profile, String name)
	{
		for (int i = 0; profile != null && i < profile.length; i++)
			if (profile[i].Name != null && profile[i].Name.equalsIgnoreCase(name))
				return profile[i].ValueList;
		return null;
	}

	public synchronized void startGNDispatcherThreads()
	{
		if (dispatchers != null)
			return;
		int n = Math.max(1, SystemEnvironment.vTWFServerGlobalNotificationDispatcherThreads);
		dispatchers = new Thread[n];
		for (int i = 0; i < n; i++)
		{
			dispatchers[i] = new Thread("GNAgent dispatcher " + i)
			{
				public void run()
				{
					while (true)
					{
						EmailMessage msg = (EmailMessage) messages.remove();
						if (msg == null)
							return;
						deliver(msg);
					}
				}
			};
			dispatchers[i].setDaemon(true);
			dispatchers[i].start();
		}
	}

	/**
	 * Hands one message to the e-mail adapter; returns false (and logs) when it cannot.
	 */
	public boolean deliver(EmailMessage msg)
	{
		if (svcs.smtpEmailAdapter == null)
		{
			dLog.prn(DebugLog.ERR, "deliver: no e-mail adapter, message dropped: " + msg.subject);
			return false;
		}
		try
		{
			svcs.smtpEmailAdapter.sendEmail(msg);
			return true;
		}
		catch (Exception e)
		{
			dLog.prn(DebugLog.ERR, "deliver(" + msg.subject + "): " + e);
			return false;
		}
	}
}
