/*
 * Tests incoming account status and the lifecycle of its polling thread against a GreenMail POP3
 * server. IncomingAccountTest.Receiver exposes the account's current poller thread. After each
 * start, the tests wait for a new live thread; after each stop, they wait for the old one to die.
 * kept() leaves a message on the server, so every poll succeeds and fires received.
 */
package javax.baja.email;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;

import java.net.InetAddress;
import java.net.ServerSocket;

import javax.baja.email.IncomingAccountTest.Receiver;
import javax.baja.status.BStatus;

import org.junit.After;
import org.junit.Test;

public class AccountStatusTest
{
  GreenMail mail = TestStation.mailServer("pop3");

  @After
  public void stop() { mail.stop(); }

  @Test
  public void failedPollSetsDownGoodPollClearsItAndServiceStopEndsPolling()
    throws Exception
  {
    // The port has no listener, so the first poll fails, the status goes down and only the failure
    // time and cause are set.
    BIncomingAccount account = kept("ann", freePort());
    Receiver receiver = IncomingAccountTest.receiver(account);
    BEmailService service = TestStation.start(account);

    assertTrue(TestStation.await(() -> account.getStatus().isDown()));
    assertFalse(account.getLastPollFailure().isNull());
    assertTrue(account.getLastPollFailureCause(),
      account.getLastPollFailureCause().startsWith("com.sun.mail.util.MailConnectException: Couldn't connect"));
    assertTrue(account.getLastPollSuccess().isNull());

    // With the real port, the next poll succeeds, clears down and records a success time.
    account.setPort(mail.getPop3().getPort());
    assertTrue(TestStation.await(() -> !account.getStatus().isDown()));
    assertFalse(account.getLastPollSuccess().isNull());
    assertEquals(BStatus.ok, account.getStatus());
    assertTrue(TestStation.await(() -> receiver.poller != null));

    // Stopping the service must end the poller thread.
    service.serviceStopped();
    assertTrue(TestStation.await(() -> !receiver.poller.isAlive()));
  }

  @Test
  public void operabilityFlipsStartAndStopThePoller()
    throws Exception
  {
    BIncomingAccount account = kept("ann", mail.getPop3().getPort());
    Receiver receiver = IncomingAccountTest.receiver(account);
    BEmailService service = TestStation.start(account);
    // With old null, any live poller will do.
    Thread first = awaitNewPoller(receiver, null);

    // Disabling the account itself sets disabled status at once, while the thread ends
    // asynchronously.
    account.setEnabled(false);
    assertTrue(account.getStatus().isDisabled());
    assertTrue(TestStation.await(() -> !first.isAlive()));
    account.setEnabled(true);
    assertFalse(account.getStatus().isDisabled());
    Thread second = awaitNewPoller(receiver, first);

    // Disabling the parent service disables the account as well, and re-enabling restores ok
    // status along with a fresh poller.
    service.setEnabled(false);
    assertTrue(account.getStatus().isDisabled());
    assertTrue(TestStation.await(() -> !second.isAlive()));
    service.setEnabled(true);
    assertEquals(BStatus.ok, account.getStatus());
    awaitNewPoller(receiver, second);

    BIncomingAccount late = kept("bob", mail.getPop3().getPort());
    Receiver lateReceiver = IncomingAccountTest.receiver(late);
    // An account added after start still gets a poller, and removing it ends that poller.
    service.add("late", late);
    Thread added = awaitNewPoller(lateReceiver, null);
    service.remove(late);
    assertTrue(TestStation.await(() -> !added.isAlive()));

    // An account outside an email service starts disabled.
    BIncomingAccount outside = kept("cy", mail.getPop3().getPort());
    Receiver folder = new Receiver();
    folder.add("outside", outside);
    folder.start();
    assertTrue(outside.getStatus().isDisabled());
  }

  @Test
  public void sslAndStartTlsExcludeEachOther()
    throws Exception
  {
    // Setting one of SSL and STARTTLS clears the other, whichever is set last.
    BIncomingAccount account = IncomingAccountTest.incoming(freePort(), BStore.imap, "ann");
    TestStation.start(account);
    account.setUseSsl(true);
    account.setUseStartTls(true);
    assertFalse(account.getUseSsl());
    account.setUseSsl(true);
    assertFalse(account.getUseStartTls());
    assertTrue(account.getUseSsl());
  }

  /**
   * A POP3 account whose message stays on the server, so that every poll fires received.
   */
  BIncomingAccount kept(String login, int port)
    throws Exception
  {
    mail.setUser(login + "@example.com", login, "secret")
      .deliver(IncomingAccountTest.message("Kept", true));
    BIncomingAccount account = IncomingAccountTest.incoming(port, BStore.pop3, login);
    // markAsUnread leaves the message on the server.
    account.setDeliveryPolicy(BDeliveryPolicy.markAsUnread);
    return account;
  }

  static Thread awaitNewPoller(Receiver receiver, Thread old)
    throws Exception
  {
    assertTrue(TestStation.await(() -> receiver.poller != null && receiver.poller != old && receiver.poller.isAlive()));
    return receiver.poller;
  }

  /**
   * A loopback port with no server on it.
   */
  static int freePort()
    throws Exception
  {
    // Port 0 lets the OS choose a free port. The socket closes when the try ends, leaving that
    // port without a listener.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName(TestStation.HOST)))
    {
      return socket.getLocalPort();
    }
  }
}
