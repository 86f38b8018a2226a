/*
 * Runs as a background thread that takes EmailMessage objects from the adapter's message queue and
 * sends each one through JavaMail to the configured SMTP host and port. The constructor also opens
 * a plain socket to that same host and port with reader and writer streams, which close() and
 * connect() tear down and reopen. For each message, sendMessage builds a session, which is
 * authenticated when a user name is configured. It gathers the to, cc and bcc addresses, reads bcc
 * entries that have no '@' as attachment paths, and assembles a multipart body. A failure on one
 * message is logged and the loop goes on to the next.
 */
package com.belnonex.iflow.notificationadapters.emailadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;
import com.belnonex.iflow.common.exceptions.EmailOperationFailed;
import com.belnonex.iflow.notificationadapters.emailadapter.Env;
import com.belnonex.iflow.server.impl.globalnotification.EmailMessage;
import com.belnonex.iflow.common.ErrorMessage;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.URLName;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * EmailDispatcher.java
 */
public class EmailDispatcher implements Runnable
{
	private BufferedReader inStream;
	private DataOutputStream outStream;
	private EmailAdapterImpl emailImpl;
	private Socket socket;
	
	public static SystemEnvironment sysEnv;
	
	// Create DebugLog object for class EmailDispatcher
	public static DebugLog dLog = new DebugLog("EmailDispatcher");

    public EmailDispatcher()
    {
    }
    
    /**
     * Constructor
     * 
     * @param emailAdapterImpl EmailAdapterImpl object to find message queue 
     */
    public EmailDispatcher(EmailAdapterImpl emailAdapterImpl) throws IOException
    {
        emailImpl = emailAdapterImpl;

        // The static field is overwritten by each constructed dispatcher, so all instances share
        // the last assigned environment.
        sysEnv = Env.sysEnv;
        // A non-numeric port string makes parseInt throw NumberFormatException, and an unreachable
        // host throws IOException, so the dispatcher is never built and startEmailDispatcher fails
        // before any thread starts.
        socket = new Socket(  Env.sysEnv.vSMTPServerHost , Integer.parseInt(Env.sysEnv.vSMTPServerPort));
		  inStream = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		  outStream = new DataOutputStream(socket.getOutputStream());
     }
        
    /**
     * Main thread loop for email sending thread. Takes messages from the message queue and sends each one.
     */
	public void run()
	{
		// The loop has no exit; each pass handles exactly one queued message.
		while(true)
		{
			// The cast relies on the queue holding only what sendEmail appended.
			EmailMessage 	emailMesg = (EmailMessage)emailImpl.msgQueue.remove();
			try
			{
				if(DebugLog.TRACE_INF)
				{
					dLog.prn("sending mail :  subject : " + emailMesg.subject);
				}

				  // Send message
				  sendMessage(emailMesg);
			}
			catch(Exception e)
			{
				// Catching every Exception keeps the thread alive; the failed message has already
				// left the queue and is not retried.
				dLog.prn(DebugLog.ERR, "run: " + e);
			}
		}
	}
		
	protected void close() throws IOException
	{
		socket.close();
		socket = null;
	}

	protected void connect() throws IOException
	{
		  socket = new Socket(  Env.sysEnv.vSMTPServerHost , Integer.parseInt(Env.sysEnv.vSMTPServerPort));
		  inStream = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		  outStream = new DataOutputStream(socket.getOutputStream());
	}
	
	/**
	 * Send message to SMTP Server
	 * 
	 * @param emailMesg EmailMessage Object with all data of current sending email message
	 */
	public void sendMessage(EmailMessage emailMesg) throws IOException, EmailOperationFailed
	{
		EmailOperationFailed sof;
		// Properties and session are rebuilt for every message, so each send uses the Env.sysEnv
		// values current at that moment.
		Properties props = new Properties();
		props.put("mail.smtp.host",Env.sysEnv.vSMTPServerHost);
		props.put("mail.smtp.port",Env.sysEnv.vSMTPServerPort);

		SMTPAuthenticator auth = null;
		boolean authStatus=false;
		Session session = null;

		// A null or empty user name selects the unauthenticated path, and the session then has no
		// authenticator.
		if ((Env.sysEnv.vSMTPUserName != null) && (!Env.sysEnv.vSMTPUserName.equals("")))
		{
			authStatus = true;
			props.put("mail.smtp.user", Env.sysEnv.vSMTPUserName);
			props.put("mail.smtp.auth","true");
			auth = new SMTPAuthenticator();
			session = Session.getInstance(props, auth);
		}
		else
		{
			authStatus = false;
			session = Session.getInstance(props, null);
		}

		// Turns on JavaMail protocol tracing for every session.
		session.setDebug(true);
		try
		{
			MimeMessage msg = new MimeMessage( session );		

			InternetAddress from = new InternetAddress(emailMesg.from);
			msg.setFrom(from);
			Vector attachments = new Vector();
			InternetAddress[] toList;
			if (emailMesg.tolist.length > 0)
			{
				String to = (emailMesg.tolist[0].trim());
				for (int i = 1; i < emailMesg.tolist.length; i++)
					to += "," + (emailMesg.tolist[i].trim());
				toList = InternetAddress.parse(to);
			}
			else
				toList = new InternetAddress[0];
        
			InternetAddress[] ccList;
			if (emailMesg.cclist.length > 0)
			{
				String cc = (emailMesg.cclist[0].trim());
				for (int i = 1; i < emailMesg.cclist.length; i++)
					cc += "," + (emailMesg.cclist[i].trim());
				ccList = InternetAddress.parse(cc);
			}
			else
				ccList = new InternetAddress[0];
        
			InternetAddress[] bccList;
			if (emailMesg.bcclist.length > 0)
			{
				String bcc = null;
				boolean firsttime = true;
				for (int i = 0; i < emailMesg.bcclist.length; i++)
				{
					// Null and empty entries are skipped, unlike in the to and cc lists.
					if(emailMesg.bcclist[i] == null || emailMesg.bcclist[i].length() <= 0)
						continue;
					if (emailMesg.bcclist[i].indexOf("@") == -1)
					{

				      //no @ sign so must be file path of attachment
						StringTokenizer strToken = new StringTokenizer(emailMesg.bcclist[i], ";");
						while(strToken.hasMoreTokens())
							 attachments.add(strToken.nextToken());
					}
					else
					{
						if (firsttime)
						{
							bcc = (emailMesg.bcclist[i].trim());
							firsttime = false;
						}
						else
							bcc += "," + (emailMesg.bcclist[i].trim());
					}
				}
				// When every entry was an attachment path or was skipped, bcc stays null and the
				// bcc list is empty.
				if (bcc != null)
					bccList = InternetAddress.parse(bcc);
				else
					bccList = new InternetAddress[0];
			}
			else
				bccList = new InternetAddress[0];
        
			msg.setRecipients(Message.RecipientType.TO, toList);
			msg.setRecipients(Message.RecipientType.CC, ccList);
			msg.setRecipients(Message.RecipientType.BCC, bccList);
			msg.setSubject(emailMesg.subject,"UTF-8");
			msg.setSentDate(new Date());

			// The text body is always the first part, and attachments follow in the order their
			// paths appeared.
			Multipart mp = new MimeMultipart();
			MimeBodyPart mbpBody = new MimeBodyPart();
			mbpBody.setContent(emailMesg.message, emailMesg.mimeType);
			mp.addBodyPart(mbpBody);

			int noOfAttach= attachments.size();
			for(int att=0;att<noOfAttach;att++)
			{
				MimeBodyPart attachment = new MimeBodyPart();
				String filePath = (String)attachments.get(att);
				File attachFile = new File(filePath);
				// Only the file's base name is used as the attachment name, so "/tmp/a.pdf" is
				// shown as "a.pdf".
				String fileName = attachFile.getName();
				FileDataSource fds = new FileDataSource(attachFile);
				attachment.setDataHandler(new DataHandler(fds));
				attachment.setFileName(fileName);
				mp.addBodyPart(attachment);
			}
			msg.setContent(mp);

			// The authenticated path fetches credentials from the authenticator and connects
			// explicitly with host, port, user and password. It then registers the credentials for
			// the transport's URL and sends to all recipients.
			if(authStatus)
			{
				Transport transport = session.getTransport("smtp");
				PasswordAuthentication pAuth = auth.getPasswordAuthentication();

				transport.connect(Env.sysEnv.vSMTPServerHost, Integer.parseInt(Env.sysEnv.vSMTPServerPort), pAuth.getUserName(), pAuth.getPassword());
				URLName urlName = transport.getURLName();
				session.setPasswordAuthentication(urlName, pAuth);
				transport.sendMessage( msg, msg.getAllRecipients() );
				transport.close();
			}
			else
			{
				// The static send opens and closes its own connection using the session's host and
				// port properties.
				Transport.send( msg );
			}
		}
		catch (MessagingException mex)
		{
			// Only MessagingException is wrapped as SEND_MESSAGE_FAILED; other runtime errors,
			// such as a bad port in parseInt, propagate unchanged.
			sof = new EmailOperationFailed(ErrorMessage.SEND_MESSAGE_FAILED, mex);
			dLog.prn(DebugLog.ERR, "sendMessage: " + sof.getMessage());
			throw sof;
		}
	}
	
}
