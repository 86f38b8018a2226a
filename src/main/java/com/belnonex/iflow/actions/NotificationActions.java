package com.belnonex.iflow.actions;

import com.belnonex.iflow.server.impl.metamodel.JavaActionEngine;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;

import java.util.StringTokenizer;

/**
 * The built-in action of the "Notification" group of JavaActionDef.xml: an e-mail through the
 * server's e-mail adapter.
 */
public class NotificationActions
{
	/**
	 * SendEmailEditor: to, cc and bcc are lists separated by ';' whose entries are a constant
	 * address after a 'C' or an expression giving addresses; subject and body are already the
	 * values of their expressions. The editor's mime type (plain text or HTML) is not passed on: the
	 * context's sendEmail sends the body as text/plain.
	 */
	public void sendEmail(String to, String from, String cc, String bcc, String subject, String body, String mimeType,
			ServerEnactmentContext sec) throws Exception
	{
		sec.sendEmail(addresses(to, sec), addresses(cc, sec), addresses(bcc, sec), subject, body, from);
	}

	/** The list as comma-separated addresses. */
	private static String addresses(String list, ServerEnactmentContext sec) throws Exception
	{
		StringBuffer sb = new StringBuffer();
		StringTokenizer st = new StringTokenizer(list == null ? "" : list, ";");
		while (st.hasMoreTokens())
		{
			String e = st.nextToken().trim();
			if (e.length() == 0)
				continue;
			String a = e.charAt(0) == 'C' ? e.substring(1) : JavaActionEngine.evaluate(e, "Send Email", sec);
			if (a.trim().length() > 0)
				sb.append(sb.length() == 0 ? "" : ",").append(a.trim());
		}
		return sb.toString();
	}
}
