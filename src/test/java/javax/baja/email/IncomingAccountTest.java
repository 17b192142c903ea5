/*
 * Runs incoming accounts against a GreenMail server on POP3 and IMAP and checks the BEmail values
 * they fire. Each account's received topic is linked to a Receiver component, which stores every
 * email handed to its action. The first test starts the service and waits for its pollers; the
 * second calls poll() directly on the test thread. inbox() creates a user and delivers messages
 * built by message(), then returns the user's inbox folder so the tests can check message counts
 * and the SEEN flag.
 */
package javax.baja.email;

import static org.junit.Assert.*;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.tridium.email.me.MailPlatformHandlerMe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.activation.DataHandler;
import javax.baja.security.BPassword;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.junit.After;
import org.junit.Test;

public class IncomingAccountTest
{
  /**
   * JUnit builds a new instance for each test, so every test gets its own started server, which
   * stop() shuts down afterwards.
   */
  GreenMail mail = TestStation.mailServer("pop3", "imap");

  @After
  public void stop() { mail.stop(); }

  @Test
  public void receivedFiresOnceForEachWaitingMessageOverPop3AndImap()
    throws Exception
  {
    // Separate logins keep the two accounts' mailboxes apart on the one server.
    BIncomingAccount pop = incoming(mail.getPop3().getPort(), BStore.pop3, "ann");
    BIncomingAccount imap = incoming(mail.getImap().getPort(), BStore.imap, "bob");
    MailFolder[] inboxes = { inbox("ann", 2), inbox("bob", 2) };
    Receiver[] receivers = { receiver(pop), receiver(imap) };
    TestStation.start(pop, imap);

    // Polling runs on the service's threads at the one-second rate, so the test waits up to ten
    // seconds rather than asserting at once.
    assertTrue(TestStation.await(() -> receivers[0].emails.size() == 2 && receivers[1].emails.size() == 2));
    // Both inboxes are expected to empty, so the delivery policy left at its default removes the
    // fetched messages.
    for (MailFolder inbox : inboxes)
      assertTrue(TestStation.await(() -> inbox.getMessageCount() == 0));
    for (Receiver receiver : receivers)
    {
      assertEquals(2, receiver.emails.size());
      // Emails arrive in delivery order, so index 0 is "Report 1", the message with the
      // attachment.
      BEmail email = receiver.emails.get(0);
      assertEquals(BEmailAddress.make("cy@example.com", "Cy"), email.getFrom());
      // A bare recipient decodes with an empty personal name, which does not equal a make call
      // without one.
      assertEquals(BEmailAddress.make("dee@example.com", ""), email.getTo().getAddresses()[0]);
      assertEquals(1, email.getTo().getAddresses().length);
      // The sent date set in message() comes back unchanged as epoch milliseconds.
      assertEquals(1700000000000L, email.getDate().getMillis());
      assertEquals("Report 1", email.getSubject());
      // For the multipart message, the text part becomes the body and the file part the only
      // attachment.
      assertEquals("Body text", ((BTextPart)email.getBody()).getText());
      BEmailPart[] parts = email.getAttachments().getParts();
      assertEquals(1, parts.length);
      assertEquals("data.bin", parts[0].getFileName());
      assertArrayEquals(new byte[] { 0, 1, 2, (byte)255 }, ((BBlobPart)parts[0]).getBlob().copyBytes());
      // The raw headers are kept as well, including standard ones such as Subject.
      assertEquals("north", email.getHeaders().getHeader("X-Site")[0].getValue());
      assertEquals("Report 1", email.getHeaders().getHeader("Subject")[0].getValue());
      assertEquals("Report 2", receiver.emails.get(1).getSubject());
      // The From header that message() writes empty for "Report 2" decodes to
      // BEmailAddress.DEFAULT.
      assertEquals(BEmailAddress.DEFAULT, receiver.emails.get(1).getFrom());
    }
  }

  /**
   * Each poll fires every waiting message; read and unread keep them (over IMAP with SEEN set or
   * cleared), delete removes them. GreenMail serves each connection on a thread named after it.
   */
  @Test
  public void deliveryPolicyFlagsAndKeepsOrDeletes()
    throws Exception
  {
    int[] ports = { mail.getPop3().getPort(), mail.getImap().getPort() };
    BStore[] stores = { BStore.pop3, BStore.imap };
    // The same sequence runs once over POP3 and once over IMAP, each with its own user so the
    // counts do not mix.
    for (int i = 0; i < 2; i++)
    {
      BIncomingAccount account = incoming(ports[i], stores[i], "user" + i);
      // The account is never started, so each poll() below runs synchronously on the test thread
      // through this handler.
      account.mailPlatformHandler = new MailPlatformHandlerMe();
      MailFolder inbox = inbox("user" + i, 1);
      Receiver receiver = receiver(account);

      account.setDeliveryPolicy(BDeliveryPolicy.markAsRead);
      account.poll();
      // markAsRead keeps the message on the server and sets its SEEN flag.
      assertEquals(1, inbox.getMessageCount());
      assertTrue(seen(inbox));
      account.setDeliveryPolicy(BDeliveryPolicy.markAsUnread);
      account.poll();
      assertEquals(1, inbox.getMessageCount());
      // POP3 keeps no flags of its own: GreenMail marks a retrieved message seen.
      assertEquals(stores[i] == BStore.pop3, seen(inbox));
      account.setDeliveryPolicy(BDeliveryPolicy.delete);
      account.poll();
      assertEquals(0, inbox.getMessageCount());
      // Each of the three polls fires the same single message, giving three emails in total.
      assertEquals(3, receiver.emails.size());
    }
    // Each poll closes its connection to the server; a second is ample for the server to see it.
    Thread.sleep(1000);
    // A GreenMail IMAP thread still alive at this point would mean one of the polls left its
    // connection open.
    assertEquals(0, Thread.getAllStackTraces().keySet().stream()
      .filter(t -> t.getName().startsWith(mail.getImap().getName() + "<-")).count());
  }

  /**
   * Reads the flag of the first message only, which is enough because these inboxes hold one
   * message.
   */
  boolean seen(MailFolder inbox)
  {
    return inbox.getMessages().get(0).isSet(Flags.Flag.SEEN);
  }

  /**
   * A GreenMail user with the login and password "secret", holding "Report 1" and, for two
   * messages, "Report 2".
   */
  MailFolder inbox(String login, int messages)
    throws Exception
  {
    // The login serves both as the user name and as the local part of the address.
    GreenMailUser user = mail.setUser(login + "@example.com", login, "secret");
    user.deliver(message("Report 1", true));
    if (messages == 2)
      user.deliver(message("Report 2", false));
    // The test inspects the INBOX from GreenMail's IMAP host manager whichever protocol the
    // account uses.
    return mail.getManagers().getImapHostManager().getInbox(user);
  }

  static MimeMessage message(String subject, boolean attachment)
    throws Exception
  {
    // A null session is enough, because the message is only built and handed to GreenMail, never
    // sent through JavaMail.
    MimeMessage message = new MimeMessage((Session)null);
    message.setFrom(new InternetAddress("cy@example.com", "Cy"));
    message.setRecipients(Message.RecipientType.TO, "dee@example.com");
    message.setSubject(subject);
    message.setSentDate(new Date(1700000000000L));
    message.setHeader("X-Site", "north");
    if (!attachment)
    {
      // As the outgoing account writes it when neither from nor replyTo is set.
      message.setHeader("From", "");
      message.setText("Plain");
    }
    else
    {
      MimeBodyPart body = new MimeBodyPart();
      body.setText("Body text");
      MimeBodyPart file = new MimeBodyPart();
      // The bytes include 255 to check that binary content survives the round trip unchanged.
      file.setDataHandler(new DataHandler(new ByteArrayDataSource(new byte[] { 0, 1, 2, (byte)255 }, "application/octet-stream")));
      file.setFileName("data.bin");
      message.setContent(new MimeMultipart(body, file));
    }
    // saveChanges writes the derived MIME headers before the message is delivered.
    message.saveChanges();
    return message;
  }

  static BIncomingAccount incoming(int port, BStore store, String login)
  {
    // TestStation.account points the account at the loopback host and the given port, with a
    // one-second poll rate.
    BIncomingAccount account = TestStation.account(new BIncomingAccount(), port);
    account.setStore(store);
    account.setAccount(login);
    // This matches the password that inbox() gives every user.
    account.setPassword(BPassword.make("secret"));
    return account;
  }

  static Receiver receiver(BIncomingAccount account)
  {
    Receiver receiver = new Receiver();
    // Every email fired on the account's received topic is passed to this receiver's received
    // action, and so to doReceived.
    receiver.linkTo("received", account, BIncomingAccount.received, Receiver.received);
    return receiver;
  }

  /**
   * Collects the emails its received action is given, as a station component linked to an incoming
   * account's received topic.
   */
  public static class Receiver
    extends BComponent
  {
    public static final Action received = newAction(0, new BEmail(), null);
    public static final Type TYPE = Sys.loadType(Receiver.class);
    public Type getType() { return TYPE; }

    public void doReceived(BEmail email)
    {
      emails.add(email);
      poller = Thread.currentThread();
    }

    /**
     * The list is synchronized because polls may add to it on service threads while the test reads
     * it on its own thread.
     */
    final List<BEmail> emails = java.util.Collections.synchronizedList(new ArrayList<>());
    volatile Thread poller;
  }
}
