/*
 * Supplies mail sessions through a single handler per JVM. The handler is created on the first
 * getInstance call: the Se subclass when the certificate manager is active at that moment, and the
 * Me subclass otherwise. Subclasses build the incoming and outgoing sessions.
 */
package com.tridium.email;

import com.tridium.email.me.MailPlatformHandlerMe;
import com.tridium.email.se.MailPlatformHandlerSe;

import javax.baja.email.BIncomingAccount;
import javax.baja.email.BOutgoingAccount;
import javax.baja.security.crypto.CertManagerFactory;
import javax.mail.Session;

public abstract class MailPlatformHandler
{
  public final static MailPlatformHandler getInstance()
  {
    if (instance == null)
      if (CertManagerFactory.isCertManagerActive())
        instance = new MailPlatformHandlerSe();
      else
        instance = new MailPlatformHandlerMe();
    return instance;
  }

  public abstract Session getIncomingSession(BIncomingAccount account, String type) throws Exception;

  public abstract Session getOutgoingSession(BOutgoingAccount account) throws Exception;

  /**
   * Only sets the flag: the first call turns it on, and later calls return immediately.
   */
  public void checkSslSupport() throws Exception
  {
    if (sslSupported)
      return;
    sslSupported = true;
  }

  private final void initialize()
  {
    sslSupported = false;
  }

  public MailPlatformHandler()
  {
    initialize();
  }

  private static MailPlatformHandler instance = null;

  private boolean sslSupported;
}
