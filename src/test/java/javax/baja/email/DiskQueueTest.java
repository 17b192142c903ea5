/*
 * Tests the outgoing account's persistent queue. With persistence on, each queued email is also an
 * XML file named by a UUID in the persistence directory. A restarted account reads the files back,
 * changing the directory moves them, turning persistence off deletes them, and sending removes
 * them. Accounts start on port 1 so mail stays queued until the port is switched to the GreenMail
 * SMTP port.
 */
package javax.baja.email;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Test;

public class DiskQueueTest
{
  GreenMail mail = TestStation.mailServer("smtp");

  @After
  public void stop() { mail.stop(); }

  /**
   * File.list returns null for a missing directory, which is mapped to an empty array.
   */
  static String[] files(String dir)
  {
    String[] names = new File(Sys.getStationHome(), dir).list();
    return names == null ? new String[0] : names;
  }

  @Test
  public void queueOnDiskSurvivesARestart()
    throws Exception
  {
    BOutgoingAccount out = TestStation.account(new BOutgoingAccount(), 1);
    out.setPersistent(true);
    out.setReplyTo(BEmailAddress.make("station@example.com", "Station"));
    BEmailService first = TestStation.start(out);
    Files.write(Sys.getStationHome().toPath().resolve("log.txt"), "line".getBytes());
    // The non-ASCII subject, cc, custom header and attachment must all survive the round trip
    // through the file.
    BEmail e = new BEmail("ann@example.com", "Grüße", "disk body");
    e.setCc(BEmailAddressList.make("cc@example.com"));
    e.getHeaders().addHeader("X-Site", "north");
    e.getAttachments().addAttachment(BOrd.make("file:^log.txt"));
    out.send(e);
    out.send(new BEmail("bob@example.com", "second", "b"));
    assertEquals(2, out.getQueueSize());
    assertEquals(2, files("email").length);
    for (String name : files("email"))
      assertTrue(name, name.matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}\\.xml"));
    // The first service is stopped with both emails still queued on disk.
    first.serviceStopped();

    // The restart: a new account and service on the same station home, held disabled (not
    // polling) until its queue size is read.
    BOutgoingAccount restarted = TestStation.account(new BOutgoingAccount(), mail.getSmtp().getPort());
    restarted.setPersistent(true);
    restarted.setEnabled(false);
    BEmailService second = new BEmailService();
    second.add(null, restarted);
    Sys.registerService(second);
    second.start();
    second.serviceStarted();
    // Both emails are queued from disk before any send is tried.
    assertEquals(2, restarted.getQueueSize());
    restarted.setEnabled(true);

    // Three messages arrive from two emails: the first reaches both ann and cc, and GreenMail
    // stores one copy per recipient; numberSent below still counts 2.
    assertTrue(TestStation.await(() -> mail.getReceivedMessages().length == 3));
    MimeMessage m = null;
    for (MimeMessage r : mail.getReceivedMessages())
      if (r.getSubject().equals("Grüße")) m = r;
    // The email never set a From; this address matches the replyTo given to the first account, and
    // the restarted account was given none here.
    assertEquals("Station <station@example.com>", m.getFrom()[0].toString());
    assertEquals("ann@example.com", m.getRecipients(Message.RecipientType.TO)[0].toString());
    assertEquals("cc@example.com", m.getRecipients(Message.RecipientType.CC)[0].toString());
    assertEquals("north", m.getHeader("X-Site")[0]);
    Multipart parts = (Multipart)m.getContent();
    assertEquals("disk body", parts.getBodyPart(0).getContent());
    assertEquals("log.txt", parts.getBodyPart(1).getFileName());
    assertEquals("line", parts.getBodyPart(1).getContent());
    // The file is deleted after a successful send, not when the email is read back.
    assertTrue(TestStation.await(() -> restarted.getQueueSize() == 0 && files("email").length == 0));
    assertEquals(2, restarted.getNumberSent());
  }

  @Test
  public void queuedEmailMovesBetweenMemoryAndDirectories()
    throws Exception
  {
    BOutgoingAccount out = TestStation.account(new BOutgoingAccount(), 1);
    TestStation.start(out);
    // Switched on, and later moved, while nothing is queued: each move must still find the files.
    out.setPersistent(true);
    out.send(new BEmail("ann@example.com", "zero", "b"));
    // Moving the directory carries the queued file along.
    out.setPersistenceDirectory(BOrd.make("file:^outbox"));
    assertEquals(1, files("outbox").length);
    // The queue is emptied, so the next move happens with nothing queued.
    out.clearQueue();
    out.setPersistenceDirectory(BOrd.make("file:^outbox/mail"));
    out.send(new BEmail("ann@example.com", "one", "b"));
    out.send(new BEmail("ann@example.com", "two", "b"));
    String[] names = files("outbox/mail");
    assertEquals(2, names.length);
    // Both files move with their names unchanged and leave the old directory empty.
    out.setPersistenceDirectory(BOrd.make("file:^email"));
    assertEquals(Set.of(names), Set.of(files("email")));
    assertEquals(0, files("outbox/mail").length);

    // Turning persistence off deletes the files but keeps both emails queued in memory; turning it
    // back on writes them out again.
    out.setPersistent(false);
    assertEquals(0, files("email").length);
    assertEquals(2, out.getQueueSize());
    out.setPersistent(true);
    assertEquals(2, files("email").length);
    // Switching to the live port lets both sends succeed, and each send removes its file.
    out.setPort(mail.getSmtp().getPort());
    assertTrue(TestStation.await(() -> mail.getReceivedMessages().length == 2));
    assertTrue(TestStation.await(() -> files("email").length == 0));
  }

  @Test
  public void unreadableFileIsDiscardedAndUndeletableFileRetried()
    throws Exception
  {
    BOutgoingAccount out = TestStation.account(new BOutgoingAccount(), mail.getSmtp().getPort());
    out.setPersistent(true);
    TestStation.start(out);
    File dir = new File(Sys.getStationHome(), "email");
    // This file cannot be decoded as an email.
    Files.write(new File(dir, "garbage.xml").toPath(), "not xml".getBytes());
    // A folder that still holds a file cannot be deleted, not even by root.
    File stuck = new File(dir, "stuck.xml");
    File lock = new File(stuck, "lock");
    Files.createDirectories(stuck.toPath());
    Files.write(lock.toPath(), new byte[0]);

    out.send(new BEmail("ann@example.com", "first", "b"));
    assertTrue(TestStation.await(() -> mail.getReceivedMessages().length == 1 && out.getQueueSize() == 0));
    // Both the garbage file and the stuck directory count as discarded, and the new email is still
    // sent.
    assertEquals(2, out.getNumberDiscarded());
    assertTrue(out.getLastDiscardCause(), out.getLastDiscardCause().startsWith("BOutgoingAccount could not dequeue persistent email: "));
    // The directory survives because it cannot be deleted.
    assertArrayEquals(new String[] { "stuck.xml" }, files("email"));

    // The undeletable file is skipped, not decoded and discarded again.
    out.send(new BEmail("ann@example.com", "second", "b"));
    assertTrue(TestStation.await(() -> mail.getReceivedMessages().length == 2 && out.getQueueSize() == 0));
    // Still 2: the stuck entry is skipped rather than discarded again.
    assertEquals(2, out.getNumberDiscarded());

    // Once the lock file is gone, the directory can be deleted, and the account removes it on a
    // later attempt.
    assertTrue(lock.delete());
    assertTrue(TestStation.await(() -> !stuck.exists()));
  }
}
