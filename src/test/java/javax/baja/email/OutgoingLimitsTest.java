/*
 * Checks the limits of BOutgoingAccount: maximum queue size, maximum sent per day, the enabled
 * flag and a persistent or in-memory queue. Results are read from its counters numberSent,
 * numberDiscarded, lastDiscardCause and queueSize. Several accounts start on port 1 so that no
 * send can succeed and emails stay queued, until the test points the port at GreenMail's SMTP
 * server. Sending then happens on the service's one-second polls, so the tests wait with
 * TestStation.await.
 */
package javax.baja.email;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;

import java.io.File;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;

import javax.baja.sys.Clock;
import javax.baja.sys.Sys;

import org.junit.After;
import org.junit.Test;

public class OutgoingLimitsTest
{
  GreenMail mail = TestStation.mailServer("smtp");

  @After
  public void stop() { mail.stop(); }

  static BEmail email(String subject) { return new BEmail("ann@example.com", subject, "b"); }

  @Test
  public void limitsDiscardAndQueueControlCounts()
    throws Exception
  {
    // With port 1 the three sends below stay queued instead of going out.
    BOutgoingAccount out = TestStation.account(new BOutgoingAccount(), 1);
    out.setPersistent(true);
    out.setMaxQueueSize(2);
    TestStation.start(out);
    // The third email exceeds maxQueueSize 2 and is discarded at once.
    for (int i = 0; i < 3; i++)
      out.send(email("held " + i));
    assertEquals(2, out.getQueueSize());
    assertEquals(1, out.getNumberDiscarded());
    assertEquals("BOutgoingAccount queue is full, discarding email.", out.getLastDiscardCause());
    assertFalse(out.getLastDiscard().isNull());

    out.clearQueue();
    // The persistent queue is kept as files under the station home's "email" directory, and
    // clearing removes them.
    assertEquals(0, new File(Sys.getStationHome(), "email").list().length);
    out.setPersistent(false);
    out.send(email("memory"));
    out.clearQueue();
    assertEquals(0, out.getQueueSize());
    // 4 = 1 refused when the queue was full + 2 persistent emails cleared + 1 in-memory email
    // cleared.
    assertEquals(4, out.getNumberDiscarded());
    assertEquals("BOutgoingAccount queue cleared.", out.getLastDiscardCause());

    // With a daily limit of 1, pointing the account at GreenMail lets the next poll send exactly
    // one email.
    out.setMaxSendablePerDay(1);
    out.setPort(mail.getSmtp().getPort());
    out.send(email("sent"));
    assertTrue(TestStation.await(() -> out.getNumberSent() == 1));
    out.send(email("too many"));
    // The second email is refused at send time because the day's single send is already used,
    // bringing the count to 5.
    assertEquals(5, out.getNumberDiscarded());
    assertEquals("BOutgoingAccount has already sent too many, discarding email and clearing queue.", out.getLastDiscardCause());

    // resetNumberSent zeroes both counters and reschedules the private reset ticket, read below by
    // reflection, for the next local midnight.
    out.resetNumberSent();
    assertEquals(0, out.getNumberSent());
    assertEquals(0, out.getNumberDiscarded());
    Field ticket = BOutgoingAccount.class.getDeclaredField("ticket");
    ticket.setAccessible(true);
    assertEquals(LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(),
      ((Clock.Ticket)ticket.get(out)).scheduledExecutionTime());
    // Only the email titled "sent" reached the server.
    assertEquals(1, mail.getReceivedMessages().length);
  }

  @Test
  public void disabledAccountDiscardsUnlessQueueingIsAllowed()
    throws Exception
  {
    BOutgoingAccount out = TestStation.account(new BOutgoingAccount(), mail.getSmtp().getPort());
    // The account is disabled before the service starts, so it never polls.
    out.setEnabled(false);
    TestStation.start(out);
    out.send(email("dropped"));
    assertEquals(1, out.getNumberDiscarded());
    // allowDisabledQueueing is off by default, so a disabled account drops the email.
    assertEquals("BOutgoingAccount queue disabled, discarding email.", out.getLastDiscardCause());
    out.setAllowDisabledQueueing(true);
    out.send(email("kept"));
    assertEquals(1, out.getQueueSize());
    out.setEnabled(true);
    // Re-enabling lets polling resume and send the email held while disabled.
    assertTrue(TestStation.await(() -> mail.getReceivedMessages().length == 1));
    assertEquals("kept", mail.getReceivedMessages()[0].getSubject());
  }

  @Test
  public void fullQueueIsReportedBeforeTheDailyLimit()
    throws Exception
  {
    BOutgoingAccount out = TestStation.account(new BOutgoingAccount(), mail.getSmtp().getPort());
    TestStation.start(out);
    out.send(email("sent"));
    assertTrue(TestStation.await(() -> out.getNumberSent() == 1));
    // Disabled with queueing allowed: no polling, so the held email stays queued.
    out.setAllowDisabledQueueing(true);
    out.setEnabled(false);
    // A queue size of 1 is filled by the "held" email, so the next send meets both the full queue
    // and the daily limit.
    out.setMaxQueueSize(1);
    out.send(email("held"));
    out.setMaxSendablePerDay(1);
    out.send(email("refused"));
    // When both limits apply, the full-queue cause is the one recorded.
    assertEquals("BOutgoingAccount queue is full, discarding email.", out.getLastDiscardCause());
    assertEquals(1, out.getQueueSize());
    // The next poll finds the limit reached and clears the held email without sending it.
    out.setEnabled(true);
    assertTrue(TestStation.await(() -> out.getQueueSize() == 0));
    // 2 = the refused email + the held email cleared by the poll.
    assertEquals(2, out.getNumberDiscarded());
    assertEquals("BOutgoingAccount queue cleared.", out.getLastDiscardCause());
    assertEquals(1, mail.getReceivedMessages().length);
  }

  @Test
  public void limitReachedDuringABatchDiscardsTheRest()
    throws Exception
  {
    // The same batch runs on a persistent queue and on an in-memory one, and the counts must
    // match.
    for (boolean persistent : new boolean[] { true, false })
    {
      // Port 1 keeps all three emails queued until the port is switched below.
      BOutgoingAccount out = TestStation.account(new BOutgoingAccount(), 1);
      out.setPersistent(persistent);
      out.setMaxSendablePerDay(2);
      TestStation.start(out);
      for (int i = 0; i < 3; i++)
        out.send(email("batch " + i));
      // The server keeps messages from the earlier round, so the count is measured relative to
      // this point.
      int before = mail.getReceivedMessages().length;
      out.setPort(mail.getSmtp().getPort());
      // Waits until the batch has drained and at least one email was discarded, which happens once
      // the limit is reached partway through.
      assertTrue(TestStation.await(() -> out.getQueueSize() == 0 && out.getNumberDiscarded() > 0));
      assertEquals(before + 2, mail.getReceivedMessages().length);
      assertEquals(2, out.getNumberSent());
      // Two emails go out, and the third is discarded when the daily limit of 2 is reached during
      // the batch.
      assertEquals("persistent " + persistent, 1, out.getNumberDiscarded());
    }
  }
}
