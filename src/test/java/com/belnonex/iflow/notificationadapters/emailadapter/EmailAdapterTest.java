package com.belnonex.iflow.notificationadapters.emailadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belnonex.iflow.ddframework.AdapterTestEnv;
import com.belnonex.iflow.notificationadapters.emailadapter.impl.TransportFactory;
import com.belnonex.iflow.notificationadapters.emailadapter.intf.EmailAdapter;
import com.belnonex.iflow.server.impl.globalnotification.EmailMessage;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.rmi.Naming;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

/**
 * The e-mail adapter over RMI on loopback: a queued message is sent by its dispatcher to a local
 * SMTP server (GreenMail) on the configured SMTPServerPort (not the default 25).
 */
public class EmailAdapterTest
{
	@Test
	public void queuedMessageReachesTheSmtpServer() throws Exception
	{
		AdapterTestEnv.init();
		GreenMail smtp = new GreenMail(new ServerSetup(AdapterTestEnv.smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try {
			TransportFactory.createEmailAdapter(Env.sysEnv.vSMTPAdapterName, AdapterTestEnv.confDir);
			EmailAdapter adapter = (EmailAdapter)Naming.lookup(AdapterTestEnv.url("SMTPAdapter"));
			assertTrue(adapter.isReady());

			EmailMessage mail = new EmailMessage();
			mail.from = "iflow@localhost";
			mail.tolist = new String[] {"alice@localhost"};
			mail.cclist = new String[] {"bob@localhost"};
			mail.subject = "Work item assigned";
			mail.message = "Please review the contract.";
			adapter.sendEmail(mail);

			// one copy for each recipient; the dispatcher thread may already have sent it
			for (int i = 0; i < 100 && smtp.getReceivedMessages().length < 2; i++)
				Thread.sleep(100);
			assertEquals(2, smtp.getReceivedMessages().length);
			MimeMessage received = smtp.getReceivedMessages()[0];
			assertEquals("Work item assigned", received.getSubject());
			assertEquals("alice@localhost", received.getAllRecipients()[0].toString());
		} finally {
			smtp.stop();
		}
	}
}
