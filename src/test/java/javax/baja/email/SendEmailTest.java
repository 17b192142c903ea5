/*
 * Checks BEmail.send through a started email service. The cases are: delivery through the first
 * outgoing account to a GreenMail SMTP server, with its address, header and Message-ID handling;
 * failure when the service has no outgoing account; discarding an email with no recipients; and a
 * station start refused by the licence check, after which the account discards what is sent. Each
 * start sets the JVM-wide station.home property to a fresh temporary directory.
 */
package javax.baja.email;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import java.nio.file.Files;

import javax.baja.sys.BComponent;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Test;

public class SendEmailTest
{
  GreenMail mail = TestStation.mailServer("smtp");

  @After
  public void stop() { mail.stop(); }

  @Test
  public void sendDeliversThroughTheFirstOutgoingAccount()
    throws Exception
  {
    BOutgoingAccount out = TestStation.account(new BOutgoingAccount(), mail.getSmtp().getPort());
    out.setReplyTo(BEmailAddress.make("station@example.com", "Station"));
    // The second account points at port 1 and is listed after the first, so mail arriving at
    // GreenMail shows that the first one was used.
    TestStation.start(out, TestStation.account(new BOutgoingAccount(), 1));

    BEmail e = new BEmail("ann@example.com;bob@example.com|Bob", "Grüße ☃", "Body text");
    e.setCc(BEmailAddressList.make("cc@example.com"));
    e.setBcc(BEmailAddressList.make("bcc@example.com"));
    e.getHeaders().addHeader("X-Site", "north");
    e.getHeaders().addHeader("Message-ID", "site7");
    e.send();

    // GreenMail stores one copy per recipient: two To, one Cc and one Bcc make four.
    assertTrue(TestStation.await(() -> mail.getReceivedMessages().length == 4));
    MimeMessage m = mail.getReceivedMessages()[0];
    assertEquals("Grüße ☃", m.getSubject());
    assertEquals("Station <station@example.com>", m.getFrom()[0].toString());
    assertEquals(2, m.getRecipients(Message.RecipientType.TO).length);
    assertEquals("Bob <bob@example.com>", m.getRecipients(Message.RecipientType.TO)[1].toString());
    assertEquals("cc@example.com", m.getRecipients(Message.RecipientType.CC)[0].toString());
    // The Bcc recipient receives the email, but no Bcc header is written.
    assertNull(m.getRecipients(Message.RecipientType.BCC));
    assertEquals("north", m.getHeader("X-Site")[0]);
    // The given Message-ID is extended with two dot-separated parts, the last of them digits, and
    // wrapped in angle brackets.
    assertTrue(m.getMessageID(), m.getMessageID().matches("<site7\\..+\\.\\d+>"));
    assertEquals("Body text", GreenMailUtil.getBody(m).trim());
    assertEquals(1, out.getNumberSent());
    assertEquals(0, out.getQueueSize());
  }

  @Test
  public void sendWithoutOutgoingAccountFails()
    throws Exception
  {
    // Only an incoming account is registered, so send finds no outgoing account.
    TestStation.start(TestStation.account(new BIncomingAccount(), 1));
    try
    {
      new BEmail("ann@example.com", "s", "b").send();
      fail();
    }
    catch (BajaRuntimeException e)
    {
      assertEquals("BEmailService.send: There is no default outgoing account available", e.getMessage());
    }
  }

  @Test
  public void emailWithoutRecipientsIsDiscarded()
    throws Exception
  {
    BOutgoingAccount out = TestStation.account(new BOutgoingAccount(), mail.getSmtp().getPort());
    TestStation.start(out);
    // An empty BEmail is accepted into the queue and discarded only when the poll dequeues it.
    new BEmail().send();
    assertTrue(TestStation.await(() -> out.getNumberDiscarded() == 1));
    assertEquals("BOutgoingAccount could not dequeue in-memory email: There must be at least one email address in the To, Cc, or Bcc fields.",
      out.getLastDiscardCause());
    assertEquals(0, mail.getReceivedMessages().length);
  }

  @Test
  public void stationStartIsRefusedByTheLicence()
    throws Exception
  {
    // The property is set directly because this station starts through Sys.startStation rather
    // than TestStation.start.
    System.setProperty("station.home", Files.createTempDirectory("station").toString());
    BEmailService service = new BEmailService();
    BOutgoingAccount out = TestStation.account(new BOutgoingAccount(), mail.getSmtp().getPort());
    service.add("out", out);
    Station station = new Station();
    station.add("EmailService", service);
    // Starting the whole station runs the licence check that TestStation.start skips by calling
    // serviceStarted itself.
    Sys.startStation(station);

    assertTrue(service.isFatalFault());
    assertTrue(service.getFaultCause().contains("Feature not licensed"));
    assertTrue(service.getFaultCause().contains("email"));
    assertTrue(out.getStatus().isFault());
    // The send still reaches the account, which discards the email because it is disabled by the
    // fault.
    new BEmail("ann@example.com", "s", "b").send();
    assertEquals("BOutgoingAccount queue disabled, discarding email.", out.getLastDiscardCause());
    assertEquals(1, out.getNumberDiscarded());
  }

  /**
   * A bare component used only as the root of the started station tree.
   */
  public static class Station
    extends BComponent
  {
    public static final Type TYPE = Sys.loadType(Station.class);
    public Type getType() { return TYPE; }
  }
}
