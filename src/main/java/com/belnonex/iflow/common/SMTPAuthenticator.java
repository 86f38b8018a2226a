/*
 * Holds SMTP credentials set as fields and returns them to JavaMail as a PasswordAuthentication.
 */
package com.belnonex.iflow.common;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

class SMTPAuthenticator extends Authenticator {
   
   String username = null;
   String password = null;

   public PasswordAuthentication getPasswordAuthentication() {
      return new PasswordAuthentication(username, password);
   }
}
