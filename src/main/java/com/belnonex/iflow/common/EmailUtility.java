/*
 * Sends one EmailMessage through the SMTP host set in BaseSystemEnvironment, and uses that class's
 * user name and password when a user name is configured. The method builds a JavaMail session and
 * fills a MIME message with the sender, the To, CC and BCC lists, a UTF-8 subject and a
 * single-part UTF-8 body. It then delivers the message either over an explicitly connected
 * transport or with the static Transport.send.
 */
package com.belnonex.iflow.common;

import com.belnonex.iflow.server.impl.globalnotification.EmailMessage;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.URLName;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class EmailUtility {

   /**
    * Send an email message (will use SMTP details if user name specified)
    * @param emailMesg Message to send
    * @throws Exception Mail send exception
    */
   public void sendMsgToEmailServer(EmailMessage emailMesg) throws Exception {
	   
	   Session emailSession = null;
	   Properties props = new Properties();
	   props.put("mail.smtp.host", BaseSystemEnvironment.vSMTPServerHost);
	   emailSession = Session.getInstance(props, null);
	   
	   SMTPAuthenticator auth = null;
	   
	   boolean authStatus = false;
	   
	   // set up authentication if specified
	   if (BaseSystemEnvironment.vSMTPUserName != null && !BaseSystemEnvironment.vSMTPUserName.equals("")) {
		   authStatus = true;
		   props.put("mail.smtp.user",BaseSystemEnvironment.vSMTPUserName);
		   props.put("mail.smtp.auth","true");
		   
		   auth = new SMTPAuthenticator();
	       auth.username = BaseSystemEnvironment.vSMTPUserName;
		   auth.password = BaseSystemEnvironment.vSMTPPassword;
		   emailSession = Session.getInstance(props, auth);
	   } else {
		   authStatus = false;
		   emailSession = Session.getInstance(props, null);
	   }
	   
       MimeMessage msg = new MimeMessage(emailSession);

       InternetAddress from = new InternetAddress(emailMesg.from);
       msg.setFrom(from);

       // At least one To entry is required, because index 0 is read unconditionally. Entries are
       // trimmed and comma-joined before parsing, so {" a ", "b"} becomes "a,b".
       String to = emailMesg.tolist[0].trim();
       for (int i = 1; i < emailMesg.tolist.length; i++) {
           to = to + "," + emailMesg.tolist[i].trim();
       }
       InternetAddress[] addressList = InternetAddress.parse(to);
       
       // Only parse CC and BCC recipients if these lists exist.  
       InternetAddress[] ccList;
       // An empty CC or BCC array yields an empty recipient array instead of a parse of an empty
       // string.
       if (emailMesg.cclist.length > 0) {
    	   String cc = emailMesg.cclist[0].trim(); 
           for (int i = 1; i < emailMesg.cclist.length; i++) {
        	   cc = cc + "," + emailMesg.cclist[i].trim();
           }
           ccList = InternetAddress.parse(cc);
       }
       else
       {
    	   ccList = new InternetAddress[0];
       }
       
       InternetAddress[] bccList;
       if (emailMesg.bcclist.length > 0) {
    	   String bcc = emailMesg.bcclist[0].trim(); 
    	   for (int i = 1; i < emailMesg.bcclist.length; i++) {
    		   bcc = bcc + "," + emailMesg.bcclist[i].trim();
           }
           bccList = InternetAddress.parse(bcc);
       }
       else
       {
    	   bccList = new InternetAddress[0];
       }
       
       msg.setRecipients(Message.RecipientType.TO,addressList);
       msg.setRecipients(Message.RecipientType.CC,ccList);
       msg.setRecipients(Message.RecipientType.BCC,bccList);
       
       msg.setSubject(emailMesg.subject, "UTF-8");

   
       // create and fill the text message part
       Multipart mp = new MimeMultipart();
       MimeBodyPart mbpBody = new MimeBodyPart();
       // The charset is appended to the message's MIME type, so "text/html" becomes text/html;
       // charset="UTF-8".
       mbpBody.setContent(emailMesg.message, emailMesg.mimeType+"; charset=\"UTF-8\"");
       mp.addBodyPart(mbpBody);
          
       msg.setContent(mp);

       // The authenticated branch connects the transport with the same host and credentials.
       // sendMessage receives getAllRecipients, so To, CC and BCC recipients are all included.
       if (authStatus) {
           // use the manual method of setting password
           Transport transport = emailSession.getTransport("smtp");
           PasswordAuthentication pAuth = auth.getPasswordAuthentication();

           transport.connect(BaseSystemEnvironment.vSMTPServerHost, pAuth.getUserName(), pAuth.getPassword());
           URLName urlName = transport.getURLName();                                            
           emailSession.setPasswordAuthentication(urlName, pAuth);
           
           transport.sendMessage(msg, msg.getAllRecipients());
           transport.close();
       } else {
           // standard sending
           Transport.send(msg);
       }

   }

}
