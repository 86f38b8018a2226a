/*
 * Turns an EmailMessage taken from a JMS ObjectMessage into a MIME message and sends it over SMTP
 * with JavaMail. onMessage unwraps the object and calls the static send. send builds the session
 * properties from BaseSystemEnvironment and fills From, To and Cc. It splits the bcc entries into
 * real addresses and file names to attach, sets a UTF-8 subject and body, and sends through either
 * an authenticated transport or Transport.send. Failures reach the caller as
 * ServerOperationFailed.
 */
package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.impl.globalnotification.EmailMessage;
import com.belnonex.iflow.common.ErrorMessage;

import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends the e-mails of the server: a message of the e-mail notification topic carries one
 * EmailMessage, which is sent through the SMTP server SMTPServerHost:SMTPServerPort (with
 * SMTPUserName and SMTPPassword when set), with the files its bcc entries without '@' name attached.
 */
public class EmailDispatcherSB implements SessionBean {
	private static DebugLog dLog = new DebugLog("EmailDispatcherSB");

	private SessionContext context;

	public void ejbCreate() {
	}

	public void setSessionContext(SessionContext context) {
		this.context = context;
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	public void onMessage(Message aMsg) throws ServerOperationFailed {
		try {
			// A message that is not an ObjectMessage fails this cast and is wrapped below. An
			// object that is not an EmailMessage is only logged.
			Object o = ((ObjectMessage) aMsg).getObject();
			if (o instanceof EmailMessage)
				send((EmailMessage) o);
			else
				dLog.prn(DebugLog.ERR, "onMessage: not an e-mail: " + o);
		}
		catch (ServerOperationFailed sof) {
			// Rethrown as it is, so the catch below does not wrap it a second time.
			throw sof;
		}
		catch (Exception e) {
			ServerOperationFailed sof = new ServerOperationFailed(ErrorMessage.COULD_NOT_HANDLE_REQUESTED_EVENTS, e);
			dLog.prn(DebugLog.ERR, "onMessage: " + sof);
			throw sof;
		}
	}

	public static void send(EmailMessage em) throws Exception {
		Properties props = new Properties();
		String host = BaseSystemEnvironment.vSMTPServerHost;
		// An unset or empty host falls back to localhost. The port is set only when configured;
		// otherwise JavaMail's default SMTP port applies.
		props.put("mail.smtp.host", host == null || host.length() == 0 ? "localhost" : host);
		if (BaseSystemEnvironment.vSMTPServerPort != null && BaseSystemEnvironment.vSMTPServerPort.length() > 0)
			props.put("mail.smtp.port", BaseSystemEnvironment.vSMTPServerPort);
		Session session = Session.getInstance(props);
		MimeMessage msg = new MimeMessage(session);
		msg.setFrom(new InternetAddress(em.from));
		// tolist is passed on without a null check, unlike cclist and bcclist.
		msg.setRecipients(javax.mail.Message.RecipientType.TO, addresses(em.tolist));
		if (em.cclist != null && em.cclist.length > 0)
			msg.setRecipients(javax.mail.Message.RecipientType.CC, addresses(em.cclist));
		// as the e-mail adapter reads them: a bcc entry without '@' names the files to attach (';' between them)
		Vector bcc = new Vector(), attachments = new Vector();
		// For example, entries {"r.pdf;s.txt", ""} give two attachments, r.pdf and s.txt, and
		// nothing for the empty entry. Any entry containing '@' goes to bcc whole.
		for (int i = 0; em.bcclist != null && i < em.bcclist.length; i++) {
			if (em.bcclist[i] == null || em.bcclist[i].length() == 0)
				continue;
			if (em.bcclist[i].indexOf('@') == -1)
				for (StringTokenizer st = new StringTokenizer(em.bcclist[i], ";"); st.hasMoreTokens();)
					attachments.addElement(st.nextToken());
			else
				bcc.addElement(em.bcclist[i]);
		}
		if (bcc.size() > 0)
			msg.setRecipients(javax.mail.Message.RecipientType.BCC, addresses((String[]) bcc.toArray(new String[bcc.size()])));
		// Subject and body are both declared UTF-8. The charset parameter is appended to mimeType,
		// so mimeType must be a bare type such as text/plain.
		msg.setSubject(em.subject, "UTF-8");
		if (attachments.isEmpty())
			msg.setContent(em.message, em.mimeType + "; charset=UTF-8");
		else {
			// With attachments, the body becomes the first part and each file follows as its own
			// part. attachFile reads the file from the server's file system, so a missing file
			// fails the whole send.
			Multipart mp = new MimeMultipart();
			MimeBodyPart body = new MimeBodyPart();
			body.setContent(em.message, em.mimeType + "; charset=UTF-8");
			mp.addBodyPart(body);
			for (int i = 0; i < attachments.size(); i++) {
				MimeBodyPart file = new MimeBodyPart();
				file.attachFile((String) attachments.elementAt(i));
				mp.addBodyPart(file);
			}
			msg.setContent(mp);
		}
		msg.setSentDate(new Date());
		String user = BaseSystemEnvironment.vSMTPUserName;
		// Authentication is used only when a user name is set. The explicit transport then sends
		// to every recipient, To, Cc and Bcc alike.
		if (user != null && user.length() > 0) {
			Transport t = session.getTransport("smtp");
			t.connect(user, BaseSystemEnvironment.vSMTPPassword);
			t.sendMessage(msg, msg.getAllRecipients());
			t.close();
		}
		else
			Transport.send(msg);
		if (DebugLog.TRACE_INF) dLog.prn("sent: " + em.subject);
	}

	/**
	 * Each entry is trimmed before parsing. One invalid address throws and aborts the whole send.
	 */
	private static InternetAddress[] addresses(String[] list) throws Exception {
		InternetAddress[] a = new InternetAddress[list.length];
		for (int i = 0; i < list.length; i++)
			a[i] = new InternetAddress(list[i].trim());
		return a;
	}
}
