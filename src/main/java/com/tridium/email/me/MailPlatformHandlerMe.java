/*
 * Builds JavaMail sessions from account settings: incoming sessions for a given protocol name, and
 * outgoing SMTP sessions. It also gates SSL on a crypto service. Each session method fills a
 * Properties with mail.* keys and passes it to Session.getInstance. When authentication is used,
 * the Authenticator reads the account name and password only when JavaMail asks for them. SSL uses
 * the JDK SSLSocketFactory by class name, while STARTTLS only turns on the upgrade.
 */
package com.tridium.email.me;

import com.tridium.email.MailPlatformHandler;
import com.tridium.sys.NreLib;

import java.util.Properties;

import javax.baja.email.BDeliveryPolicy;
import javax.baja.email.BIncomingAccount;
import javax.baja.email.BOutgoingAccount;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;

/**
 * Me version of MailPlatformHandler class.
 *
 */
public class MailPlatformHandlerMe extends MailPlatformHandler
{
  /**
   * SSL support needs two things: the superclass check must pass, and the CryptoService resolved
   * by ORD must report an ok status. Otherwise the method throws.
   */
  public void checkSslSupport()
    throws Exception
  {
    super.checkSslSupport();    
    BComponent crypto = (BComponent)BOrd.make("service:crypto:CryptoService").get();
    if ((crypto != null) && ((BStatus)crypto.get("status")).isOk())
      return;

    throw new Exception("Valid CryptoService not found.");      
  }

  public Session getIncomingSession(final BIncomingAccount account, String type)
    throws Exception
  {
    Properties props = new Properties();
    // The port is stored as a String because Properties.getProperty returns null for values that
    // are not Strings.
    String port = String.valueOf(account.getPort());
    
    props.put("mail." + type + ".host", account.getHostname());
    // With fallback false, a socket factory failure is not retried over a plain socket.
    props.put("mail." + type + ".socketFactory.fallback", "false");
    props.put("mail." + type + ".port", port);
    props.put("mail." + type + ".socketFactory.port", port);
    if (account.getUseSsl() || account.getUseStartTls())
    {
      // Only SSL opens the connection over SSL; STARTTLS opens it plain and upgrades it.
      if (account.getUseSsl())
        props.put("mail." + type + ".socketFactory.class", "javax.net.ssl.SSLSocketFactory");
      // The TLS socket factory class and port are set for both SSL and STARTTLS, since both end up
      // on a TLS socket.
      props.put("mail." + type + ".ssl.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
      props.put("mail." + type + ".ssl.socketFactory.port", port);
      if (account.getUseSsl())
        props.put("mail." + type + ".ssl", "true");
      else if (account.getUseStartTls())
        props.put("mail." + type + ".starttls.enable", "true");
    }

    if (type.equals("pop3"))
    {
      // Under the delete policy QUIT is sent without RSET, so messages marked deleted are removed.
      // Under any other policy RSET first undoes the marks; for example, a keep policy gives
      // "true".
      props.put("mail.pop3.rsetbeforequit", 
        (account.getDeliveryPolicy() == BDeliveryPolicy.delete) ? "false" : "true");
    }

    Session.getDefaultInstance(props, null);
    // Incoming sessions always request authentication, using the authenticator below.
    props.put("mail." + type + ".auth", "true");

    // Reading account and password inside the callback picks up the values current at login, not
    // those present when the session was built.
    Authenticator auth = new Authenticator() 
    {
      public PasswordAuthentication getPasswordAuthentication() 
      {
          return new PasswordAuthentication(account.getAccount(),
                                            account.getPassword().getValue());
      }
    }; 
    Session session = Session.getInstance(props, auth);
    // Debug output always goes to System.out; the account's debug flag decides whether anything is
    // written.
    session.setDebug(account.getDebug());
    session.setDebugOut(System.out);
    
    return session;
  }
  
  public Session getOutgoingSession(final BOutgoingAccount account)
    throws Exception
  {
    // The timeout in milliseconds is used for both the connect and read timeouts; for example, 30
    // seconds gives "30000".
    String to = String.valueOf((int)account.getConnectionTimeout().getMillis());
    String port = String.valueOf(account.getPort());
    Properties props = new Properties();

    if (account.getDebug())
    {
      props.put("mail.debug", "true");
    }
    
    // Sets the hostname for the mailer-local value.
    props.put("mail.smtp.localhost", System.getProperty("mail.smtp.localhost", NreLib.getLocalHost().getHostName()));

    props.put("mail.smtp.connectiontimeout", to);
    props.put("mail.smtp.timeout", to);
    props.put("mail.smtp.host", account.getHostname());
    props.put("mail.smtp.port", port);
    props.put("mail.smtp.socketFactory.port", port);
    
    if (account.getUseSsl() || account.getUseStartTls())
    {
      if (account.getUseSsl())
      {
        // SSL also switches the transport protocol to smtps, whereas STARTTLS keeps the default
        // and only enables the upgrade.
        props.put("mail.smtp.ssl.enable", "true");
        props.put("mail.transport.protocol", "smtps");
      }
      else if (account.getUseStartTls())
      {
        props.put("mail.smtp.starttls.enable", "true");
      }
      
      // Once a secure mode is chosen, a failed TLS socket must not fall back to plain.
      props.put("mail.smtp.socketFactory.fallback", "false");
      // Only SSL opens the connection over SSL; STARTTLS opens it plain and upgrades it.
      if (account.getUseSsl())
        props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
      props.put("mail.smtp.ssl.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
      props.put("mail.smtp.ssl.socketFactory.port", port);
  
    } 
    else 
    {
      // Without a secure mode the plain smtp transport is used, and a plain socket may be used if
      // a factory fails.
      props.put("mail.smtp.socketFactory.fallback", "true");
      props.put("mail.transport.protocol", "smtp");
    }

    Session session = null;
    
    // Authentication is either enabled with an authenticator, or explicitly set to "false" with no
    // authenticator.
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
      props.put("mail.smtp.auth", "false");
      session = Session.getInstance(props, null);
    }
    
    return session;
  }  
  
  
}
