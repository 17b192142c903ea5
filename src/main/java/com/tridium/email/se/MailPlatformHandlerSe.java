/*
 * Builds JavaMail sessions from account settings: incoming sessions for a given protocol name, and
 * outgoing SMTP sessions. Each method fills a Properties and calls Session.getInstance, with an
 * Authenticator that reads the account credentials when JavaMail asks for them. For SSL or
 * STARTTLS, the TLS socket factory is an IClientSocketFactory object from CertManagerFactory,
 * chosen by the default TLS tag and stored in the properties as an object rather than a class
 * name. JavaMail debugging is turned on only when the account's debug flag is set.
 */
package com.tridium.email.se;

import com.tridium.email.MailPlatformHandler;
import com.tridium.sys.NreLib;

import java.util.Properties;

import javax.baja.email.BDeliveryPolicy;
import javax.baja.email.BIncomingAccount;
import javax.baja.email.BOutgoingAccount;
import javax.baja.io.net.IClientSocketFactory;
import javax.baja.security.crypto.BTlsEnum;
import javax.baja.security.crypto.CertManagerFactory;
import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;

/**
 * Se version of MailPlatformHandler class.
 *
 */
public final class MailPlatformHandlerSe
  extends MailPlatformHandler
{
  public final Session getIncomingSession(final BIncomingAccount account, String type)
    throws Exception
  {
    Properties props = new Properties();
    
    // Debug mode also prints the protocol type to System.err.
    if (account.getDebug()) 
    {
      props.put("mail.debug", "true");
      System.err.println("*** type = " + type);
    }

    props.put("mail." + type + ".host", account.getHostname());

    // Prefixing with "" turns the port into a String, which Properties.getProperty requires.
    props.put("mail." + type + ".port", "" + account.getPort());
    props.put("mail." + type + ".socketFactory.port", "" + account.getPort());

    // Plain connections may fall back by default; the secure branch below changes this to "false".
    props.put("mail." + type + ".socketFactory.fallback", "true");

    if (account.getUseSsl() || account.getUseStartTls())
    {
      if (account.getUseSsl())
      {
        // SSL and STARTTLS are exclusive here; if both flags are on, only SSL is enabled.
        props.put("mail." + type + ".ssl.enable", "true");
      }
      else if (account.getUseStartTls())
      {
        props.put("mail." + type + ".starttls.enable", "true");
      }
      

      props.put("mail." + type + ".socketFactory.fallback", "false");

      // The factory is fetched anew for each secure session and stored as an object, not as a
      // class name.
      IClientSocketFactory factory = CertManagerFactory.getInstanceEx().getClientSocketFactory(BTlsEnum.DEFAULT.getTag());

      props.put("mail." + type + ".ssl.socketFactory", factory);
      props.put("mail." + type + ".ssl.socketFactory.port", "" + account.getPort());
    }

    if (type.equals("pop3"))
    {
    /*
    * If set to false, the QUIT command is sent
    * and the connection is immediately closed.  If set 
    * to true (the default), causes the transport to issue the
    * RSET command before the QUIT command is sent to reset 
    * the server state to what it was when the session was 
    * started.
    */        
      props.put("mail.pop3.rsetbeforequit", 
        (account.getDeliveryPolicy() == BDeliveryPolicy.delete) ? "false" : "true");
    }    
        
    Session.getDefaultInstance(props, null);

    // Incoming sessions always request authentication.
    props.put("mail." + type + ".auth", "true");

    Authenticator auth = new Authenticator() 
    {
      public PasswordAuthentication getPasswordAuthentication() 
      {
          return new PasswordAuthentication(account.getAccount(),
                                            account.getPassword().getValue());
      }
    }; 
    Session session = Session.getInstance(props, auth);
    
    if (account.getDebug())
    {
      session.setDebug(true);
      session.setDebugOut(System.out);
    }    
    
    return session;
  }
  
  public final Session getOutgoingSession(final BOutgoingAccount account)
    throws Exception
  {
    // Milliseconds are cast to int and used for both the connect and read timeouts; for example,
    // 30 seconds gives 30000.
    int to = (int)account.getConnectionTimeout().getMillis();
    String port = String.valueOf(account.getPort());
    
    Properties props = new Properties();
  
    if (account.getDebug())
    {
      props.put("mail.debug", "true");
    }
    
    // Sets the hostname for the mailer-local value.
    props.put("mail.smtp.localhost", System.getProperty("mail.smtp.localhost", NreLib.getLocalHost().getHostName()));

    props.put("mail.smtp.host", account.getHostname());
    props.put("mail.smtp.port", port);
    props.put("mail.smtp.socketFactory.port",
        port);
    props.put("mail.smtp.socketFactory.fallback", "true");


    props.put("mail.smtp.connectiontimeout", String.valueOf(to));
    props.put("mail.smtp.timeout", String.valueOf(to));

    if (account.getUseSsl() || account.getUseStartTls())
    {
      if (account.getUseSsl())
      {
        props.put("mail.smtp.ssl.enable", "true");
      }
      // This is a separate if, not an else, so an account with both flags on gets both ssl.enable
      // and starttls.enable.
      if (account.getUseStartTls())
      {
        props.put("mail.smtp.starttls.enable", "true");
      }
      
      // A secure mode disables fallback so a failed TLS socket is not replaced by a plain one.
      props.put("mail.smtp.socketFactory.fallback", "false");

      props.put("mail.smtp.ssl.socketFactory",
        CertManagerFactory.getInstanceEx().getClientSocketFactory(BTlsEnum.DEFAULT.getTag()));
      props.put("mail.smtp.ssl.socketFactory.port", port);
    }    
  
    Session session = null;
    
    // When authentication is off, mail.smtp.auth is left unset. The transport protocol is never
    // set here, whatever the mode.
    if (account.getUseAuthentication())
    {
      props.put("mail.smtp.auth", "true");
      Authenticator auth = new Authenticator() 
      {
        public PasswordAuthentication getPasswordAuthentication() 
        {
            return new PasswordAuthentication(account.getAccount(),
                                              account.getPassword().getValue());
        }
      }; 
      session = Session.getInstance(props, auth);      
    }
    else
    {
      session = Session.getInstance(props, null);
    }
    
    // Session debugging follows the account flag and writes to System.out.
    if (account.getDebug())
    {
      session.setDebug(true);
      session.setDebugOut(System.out);
    }
    
    return session;
  }  

}
