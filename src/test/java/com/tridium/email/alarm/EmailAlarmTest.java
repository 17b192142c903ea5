/*
 * Tests alarm emailing and email acknowledgement against a GreenMail server. The recipient sends
 * an alarm through the outgoing account it names. The acknowledger maps a reply's sender to a
 * user, finds an alarm UUID in the reply and acks that record. Every test shares the alarm class,
 * record and three users built in @Before, then starts only the accounts it needs. Outcomes are
 * read from received messages, the record's ack state, the acknowledger's last failure cause, or
 * text captured from System.err.
 */
package com.tridium.email.alarm;

import static org.junit.Assert.*;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.baja.alarm.BAlarmClass;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.email.BEmail;
import javax.baja.email.BEmailAddress;
import javax.baja.email.BEmailAddressList;
import javax.baja.email.BIncomingAccount;
import javax.baja.email.BOutgoingAccount;
import javax.baja.email.TestStation;
import javax.baja.security.BPassword;
import javax.baja.security.BPermissions;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EmailAlarmTest
{
  /**
   * Each test gets its own server, which stop() shuts down after the test.
   */
  GreenMail mail = TestStation.mailServer("smtp", "pop3");
  BAlarmService alarms = new BAlarmService();
  BUserService users = new BUserService();
  BEmailRecipient recipient = new BEmailRecipient();
  BEmailAlarmAcknowledger acknowledger = new BEmailAlarmAcknowledger();
  /**
   * The record starts unacked, and its UUID is what replies must carry to acknowledge it.
   */
  BAlarmRecord record = new BAlarmRecord();

  @Before
  public void alarmsAndUsers()
  {
    alarms.add("fire", new BAlarmClass());
    alarms.add("recipient", recipient);
    alarms.add("acknowledger", acknowledger);
    record.setAlarmClass("fire");
    record.setPriority(7);
    // sourceName and msgText reappear in the subject suffix " Alarm From Boiler" and in the body's
    // Source and Text lines asserted below.
    record.setAlarmData(BFacets.make("sourceName", BString.make("Boiler"), "msgText", BString.make("Too hot")));
    alarms.getAlarmDb().add(record);
    // The tests expect three outcomes from these users: ann, enabled, may ack "fire" alarms; bob
    // is rejected as disabled; cat is enabled but lacks permission for the "fire" class.
    user("ann", true, "rW");
    user("bob", false, "rwRW");
    user("cat", true, "rwR");
    // The acknowledger is never handed the user service directly, so user lookups go through this
    // registration.
    Sys.registerService(alarms);
    Sys.registerService(users);
  }

  @After
  public void stop() { mail.stop(); }

  @Test
  public void alarmIsEmailedThroughTheNamedAccount()
    throws Exception
  {
    // This is the account the recipient names; its port is the live SMTP port.
    BOutgoingAccount out = TestStation.account(new BOutgoingAccount(), mail.getSmtp().getPort());
    // A decoy account on port 1 is started first, so the test shows the recipient picks the
    // account by name rather than by position.
    TestStation.start(TestStation.account(new BOutgoingAccount(), 1), out);
    recipient.setEmailAccount(out.getName());
    recipient.setTo(BEmailAddressList.make("ops@example.com"));

    // handleAlarm mails the configured To list, and handleAlarmForUser mails the user's own
    // address, so exactly two messages arrive, in this order.
    recipient.handleAlarm(record);
    recipient.handleAlarmForUser((BUser)users.get("ann"), record);

    assertTrue(TestStation.await(() -> mail.getReceivedMessages().length == 2));
    MimeMessage m = mail.getReceivedMessages()[0];
    assertEquals("ops@example.com", m.getRecipients(Message.RecipientType.TO)[0].toString());
    assertTrue(m.getSubject(), m.getSubject().endsWith(" Alarm From Boiler"));
    // The Message-ID is built from the record's UUID, so the mail can be matched back to the
    // alarm.
    assertTrue(m.getMessageID(), m.getMessageID().startsWith("<alarm." + record.getUuid() + "."));
    // Line endings are normalised and the body trimmed, so only the column layout and values are
    // compared; the timestamp is read from the record rather than fixed.
    assertEquals("Source:      Boiler\nTimestamp:   " + record.get("timestamp") +
      "\nState:       offnormal / unacked\nPriority:    7\nAlarm Class: fire\nText:        Too hot",
      GreenMailUtil.getBody(m).trim().replace("\r\n", "\n"));
    assertEquals("ann@example.com", mail.getReceivedMessages()[1].getRecipients(Message.RecipientType.TO)[0].toString());
  }

  @Test
  public void replyFetchedByTheIncomingAccountAcknowledgesTheAlarm()
    throws Exception
  {
    // The incoming account logs in as station/secret, so a delivery to this user lands in the
    // mailbox that its POP3 polls read.
    GreenMailUser station = mail.setUser("station@example.com", "station", "secret");
    BOutgoingAccount out = TestStation.account(new BOutgoingAccount(), mail.getSmtp().getPort());
    BIncomingAccount in = TestStation.account(new BIncomingAccount(), mail.getPop3().getPort());
    in.setAccount("station");
    in.setPassword(BPassword.make("secret"));
    // The link is made before start, so that the first poll's received event already reaches the
    // acknowledger.
    acknowledger.linkTo("replies", in, BIncomingAccount.received, BEmailAlarmAcknowledger.received);
    TestStation.start(out, in);
    recipient.setEmailAccount(out.getName());
    recipient.setTo(BEmailAddressList.make("ann@example.com"));
    recipient.handleAlarm(record);
    assertTrue(TestStation.await(() -> mail.getReceivedMessages().length == 1));

    MimeMessage reply = (MimeMessage)mail.getReceivedMessages()[0].reply(false);
    // The sender address is what maps the reply to user ann.
    reply.setFrom("ann@example.com");
    reply.setText("Seen, on my way.");
    station.deliver(reply);

    // The ack happens on the account's polling thread, so the test waits for it instead of
    // checking at once.
    assertTrue(TestStation.await(() -> record.getAckState().equals("acked")));
    assertEquals("ann", record.getUser());
    // Only a successful acknowledgement is expected to leave this count at one for the day.
    assertEquals(1, acknowledger.getTotalMessagesReceivedToday());
  }

  @Test
  public void unknownAccountLogsTheErrorAndSendsNothing()
    throws Exception
  {
    BOutgoingAccount out = TestStation.account(new BOutgoingAccount(), mail.getSmtp().getPort());
    TestStation.start(out);
    // No account carries this name, so the recipient has nothing to send through.
    recipient.setEmailAccount("nowhere");
    recipient.setTo(BEmailAddressList.make("ops@example.com"));
    // stderr is swapped to capture the recipient's log line. It is restored in finally, so a
    // throwing handleAlarm cannot leave later output going into the buffer.
    PrintStream stderr = System.err;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    System.setErr(new PrintStream(log, true));
    try
    {
      recipient.handleAlarm(record);
    }
    finally
    {
      System.setErr(stderr);
    }
    assertTrue(log.toString(), log.toString().contains("Alarm email recipient can not find 'nowhere' outgoing account."));
    // Both counts stay zero: nothing was queued or sent on the real account.
    assertEquals(0, out.getQueueSize());
    assertEquals(0, out.getNumberSent());
  }

  @Test
  public void uuidIsTakenFromTheSubjectBeforeTheBody()
  {
    // A second record is needed so that subject and body can name different alarms.
    BAlarmRecord other = new BAlarmRecord();
    other.setAlarmClass("fire");
    alarms.getAlarmDb().add(other);

    // The subject names other and the body names record; only other is acked. The sender's mixed
    // case still matches ann.
    acknowledger.doReceived(reply("Ann@Example.COM", "Re: " + other.getUuid(), "ack " + record.getUuid()));
    assertEquals("acked", other.getAckState());
    assertEquals("unacked", record.getAckState());

    // With no UUID in the subject, the body's UUID is used.
    acknowledger.doReceived(reply("ann@example.com", "Re: alarm", "ack " + record.getUuid()));
    assertEquals("acked", record.getAckState());
    assertEquals("ann", record.getUser());
  }

  @Test
  public void eachFailureGoesThroughDoFail()
  {
    String id = record.getUuid().toString();
    // Each reply fails at a different check, in this order: no UUID anywhere, a UUID with no
    // record, an unknown sender, a disabled user, and a user without permission for the class.
    assertFails(reply("ann@example.com", "Re: alarm", "ok"), "Unable to find UUID in message content.");
    assertFails(reply("ann@example.com", "Re: " + new BAlarmRecord().getUuid(), ""),
      "Unable to find specified record in alarm database.");
    assertFails(reply("dan@example.com", id, ""), "User not found for 'dan@example.com'.");
    assertFails(reply("bob@example.com", id, ""), "User 'bob' is disabled.");
    assertFails(reply("cat@example.com", id, ""), "User 'cat' does not have permissions for alarm class 'fire'.");
    // No failure, whatever its cause, acks the record.
    assertEquals("unacked", record.getAckState());
  }

  @Test
  public void disabledAcknowledgerIgnoresTheEmail()
  {
    // A disabled acknowledger neither counts the email nor records a failure, although this body
    // holds no UUID.
    acknowledger.setEnabled(false);
    acknowledger.doReceived(reply("ann@example.com", "Re: alarm", "ok"));
    assertEquals(0, acknowledger.getTotalMessagesReceivedToday());
    assertEquals("", acknowledger.getLastFailureCause());
  }

  /**
   * Delivers one email and checks the failure message it leaves behind.
   */
  void assertFails(BEmail email, String cause)
  {
    acknowledger.doReceived(email);
    assertEquals(cause, acknowledger.getLastFailureCause());
  }

  void user(String name, boolean enabled, String permissions)
  {
    BUser u = new BUser();
    u.setUsername(name);
    u.setEmail(name + "@example.com");
    u.setEnabled(enabled);
    u.setPermissions(BPermissions.make(permissions));
    users.add(name, u);
  }

  /**
   * The email is addressed to the station, and the from address is the sender the acknowledger
   * checks.
   */
  static BEmail reply(String from, String subject, String body)
  {
    BEmail e = new BEmail("station@example.com", subject, body);
    e.setFrom(BEmailAddress.make(from));
    return e;
  }
}
