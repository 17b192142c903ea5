/*
 * Runs email accounts over SMTPS, POP3S and IMAPS against GreenMail. trustGreenMail makes the
 * JVM's default TLS context trust GreenMail's certificate once for the whole class. One test works
 * through a started service. The others assign MailPlatformHandlerMe or MailPlatformHandlerSe to
 * each account and call poll() directly, so errors such as AuthenticationFailedException reach the
 * test thread. outgoing() and incoming() build SSL accounts logging in as "ann" with the password
 * "secret", which each test registers with setUser.
 */
package javax.baja.email;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.tridium.email.MailPlatformHandler;
import com.tridium.email.me.MailPlatformHandlerMe;
import com.tridium.email.se.MailPlatformHandlerSe;

import java.io.InputStream;
import java.security.KeyStore;

import javax.baja.email.IncomingAccountTest.Receiver;
import javax.baja.security.BPassword;
import javax.mail.AuthenticationFailedException;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class SecureConnectionTest
{
  GreenMail mail = TestStation.mailServer("smtps", "pop3s", "imaps");

  @After
  public void stop() { mail.stop(); }

  /**
   * Makes the JVM's default TLS context, which both handlers use, trust the certificate in
   * GreenMail's own key store.
   */
  @BeforeClass
  public static void trustGreenMail()
    throws Exception
  {
    // Loads the key store that ships inside the GreenMail library, found through its class loader.
    KeyStore greenMail = KeyStore.getInstance("PKCS12");
    try (InputStream in = GreenMail.class.getClassLoader().getResourceAsStream("greenmail.p12"))
    {
      greenMail.load(in, "changeit".toCharArray());
    }
    // A fresh, empty store holding only GreenMail's certificate, so the resulting trust managers
    // accept that certificate alone.
    KeyStore trust = KeyStore.getInstance("PKCS12");
    trust.load(null, null);
    trust.setCertificateEntry("greenmail", greenMail.getCertificate("greenmail"));
    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    factory.init(trust);
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(null, factory.getTrustManagers(), null);
    // setDefault is JVM-wide, so the change lasts for any later test in the same JVM.
    SSLContext.setDefault(context);
  }

  @Test
  public void sslAccountsSendWithAuthenticationAndReceive()
    throws Exception
  {
    // The user must exist before any account connects, or login fails.
    mail.setUser("ann@example.com", "ann", "secret");
    BOutgoingAccount out = outgoing();
    BIncomingAccount in = incoming(mail.getPop3s().getPort(), BStore.pop3);
    Receiver receiver = IncomingAccountTest.receiver(in);
    TestStation.start(out, in);

    // BEmail.send goes through the service to its outgoing account, and the incoming account then
    // fetches the email over POP3S.
    new BEmail("ann@example.com", "Secure", "Body").send();
    assertTrue(TestStation.await(() -> receiver.emails.size() == 1));
    assertEquals("Secure", receiver.emails.get(0).getSubject());
    assertEquals(1, out.getNumberSent());
  }

  /**
   * Both handlers over SMTPS, POP3S and IMAPS; a wrong password is refused only while
   * useAuthentication is on.
   */
  @Test
  public void bothHandlersConnectOverSslAndAuthenticate()
    throws Exception
  {
    mail.setUser("ann@example.com", "ann", "secret");
    // Each handler runs the whole sequence against the same server; the purge at the end of the
    // loop resets the mailboxes between runs.
    MailPlatformHandler[] handlers = { new MailPlatformHandlerMe(), new MailPlatformHandlerSe() };
    for (MailPlatformHandler handler : handlers)
    {
      BOutgoingAccount out = outgoing();
      out.mailPlatformHandler = handler;
      out.send(new BEmail("ann@example.com", "s", "b"));
      // The account is never started, so poll() sends the queued email synchronously here.
      out.poll();
      assertEquals(1, out.getNumberSent());

      BIncomingAccount pop = incoming(mail.getPop3s().getPort(), BStore.pop3);
      // markAsRead leaves the message on the server, so the IMAP account polling next still finds
      // it.
      pop.setDeliveryPolicy(BDeliveryPolicy.markAsRead);
      BIncomingAccount imap = incoming(mail.getImaps().getPort(), BStore.imap);
      for (BIncomingAccount in : new BIncomingAccount[] { pop, imap })
      {
        in.mailPlatformHandler = handler;
        Receiver receiver = IncomingAccountTest.receiver(in);
        in.poll();
        assertEquals(1, receiver.emails.size());
        in.setPassword(BPassword.make("wrong"));
        // The next poll must fail on login with the wrong password.
        assertRefused(in);
      }

      out.setPassword(BPassword.make("wrong"));
      // The email is queued, so the following poll must log in to send it, and it is refused.
      out.send(new BEmail("ann@example.com", "s", "b"));
      assertRefused(out);
      // With authentication off the wrong password is never sent, so the email refused above,
      // still queued, goes out and the count reaches 2.
      out.setUseAuthentication(false);
      out.poll();
      assertEquals(2, out.getNumberSent());
      // Empties every mailbox so the next handler's receivers again see exactly one email.
      mail.purgeEmailFromAllMailboxes();
    }
  }

  /**
   * STARTTLS through MailPlatformHandlerMe opens the connection plain: GreenMail offers no
   * STARTTLS, so the accounts go on unencrypted.
   */
  @Test
  public void startTlsThroughTheMeHandlerOpensThePlainPort()
    throws Exception
  {
    // A second, plain server alongside the SSL one, because STARTTLS here falls back to the
    // unencrypted ports.
    GreenMail plain = TestStation.mailServer("smtp", "pop3", "imap");
    try
    {
      plain.setUser("ann@example.com", "ann", "secret");
      BOutgoingAccount out = TestStation.account(new BOutgoingAccount(), plain.getSmtp().getPort());
      BIncomingAccount pop = IncomingAccountTest.incoming(plain.getPop3().getPort(), BStore.pop3, "ann");
      pop.setDeliveryPolicy(BDeliveryPolicy.markAsRead);
      BIncomingAccount imap = IncomingAccountTest.incoming(plain.getImap().getPort(), BStore.imap, "ann");
      for (BEmailAccount account : new BEmailAccount[] { out, pop, imap })
      {
        account.mailPlatformHandler = new MailPlatformHandlerMe();
        account.setUseStartTls(true);
      }
      out.send(new BEmail("ann@example.com", "s", "b"));
      out.poll();
      assertEquals(1, out.getNumberSent());
      for (BIncomingAccount in : new BIncomingAccount[] { pop, imap })
      {
        Receiver receiver = IncomingAccountTest.receiver(in);
        in.poll();
        assertEquals(1, receiver.emails.size());
      }
    }
    finally
    {
      plain.stop();
    }
  }

  /**
   * Passes only if poll throws AuthenticationFailedException; any other exception propagates and
   * fails the test.
   */
  static void assertRefused(BEmailAccount account)
    throws Exception
  {
    try
    {
      account.poll();
      fail();
    }
    catch (AuthenticationFailedException expected)
    {
    }
  }

  BOutgoingAccount outgoing()
  {
    BOutgoingAccount out = TestStation.account(new BOutgoingAccount(), mail.getSmtps().getPort());
    // Gives sent messages a sender address.
    out.setReplyTo(BEmailAddress.make("station@example.com"));
    out.setUseSsl(true);
    out.setUseAuthentication(true);
    out.setAccount("ann");
    out.setPassword(BPassword.make("secret"));
    return out;
  }

  static BIncomingAccount incoming(int port, BStore store)
  {
    // Reuses the plain POP3/IMAP account builder with the login "ann", then switches SSL on.
    BIncomingAccount in = IncomingAccountTest.incoming(port, store, "ann");
    in.setUseSsl(true);
    return in;
  }
}
