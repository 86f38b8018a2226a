package com.belnonex.iflow.server.impl.globalnotification;

import java.io.Serializable;

/**
 * One e-mail as the server hands it to the e-mail adapter.
 */
public class EmailMessage implements Serializable
{
	public String[] tolist = new String[0];
	public String[] cclist = new String[0];
	public String[] bcclist = new String[0];
	public String from = "";
	public String subject = "";
	public String message = "";
	/**
	 * MIME type of the body, e.g. "text/plain" or "text/html".
	 */
	public String mimeType = "text/plain";

	public EmailMessage()
	{
	}
}
