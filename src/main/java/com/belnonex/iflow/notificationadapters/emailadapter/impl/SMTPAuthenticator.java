/*
 * Supplies SMTP credentials to JavaMail. Each call to getPasswordAuthentication reads the current
 * user name and password from Env.sysEnv, stores them in its fields and returns them as a pair.
 */
package com.belnonex.iflow.notificationadapters.emailadapter.impl;

import com.belnonex.iflow.notificationadapters.emailadapter.Env;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * SMTPAuthenticator.java
 */
public class SMTPAuthenticator extends Authenticator
{
	String username = null;
	String password = null;
	public SMTPAuthenticator()
	{
	 super();
	}
	public PasswordAuthentication getPasswordAuthentication()
	{
		username = Env.sysEnv.vSMTPUserName;
		password = Env.sysEnv.vSMTPPassword;
		return new PasswordAuthentication(username, password);
	}
}
