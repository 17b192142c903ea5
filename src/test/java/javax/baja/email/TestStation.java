package javax.baja.email;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.nio.file.Files;

import javax.baja.sys.BRelTime;
import javax.baja.sys.Sys;

/**
 * The tests' host part: starts an email service behind the licence (registers it, starts its tree
 * and calls serviceStarted() directly), and GreenMail on loopback ports chosen by the system.
 * Starting one stops the service started before, so no poller outlives its test.
 */
public class TestStation
{
  public static final String HOST = "127.0.0.1";

  public static GreenMail mailServer(String... protocols)
  {
    ServerSetup[] setups = new ServerSetup[protocols.length];
    for (int i = 0; i < protocols.length; i++)
      setups[i] = new ServerSetup(0, HOST, protocols[i]).dynamicPort();
    GreenMail mail = new GreenMail(setups);
    mail.start();
    return mail;
  }

  public static BEmailService start(BEmailAccount... accounts)
    throws Exception
  {
    // Stopping the previous service keeps its poller from running into the next test.
    if (last != null)
    {
      last.serviceStopped();
      last.stop();
    }
    // A fresh station home keeps persistent queues from one test out of the next.
    System.setProperty("station.home", Files.createTempDirectory("station").toString());
    BEmailService service = last = new BEmailService();
    for (BEmailAccount a : accounts)
      service.add(null, a);
    Sys.registerService(service);
    service.start();
    // The service's start hook is called directly after its tree has started.
    service.serviceStarted();
    return service;
  }

  /**
   * Waits up to ten seconds for the condition.
   */
  public static boolean await(java.util.function.BooleanSupplier condition)
    throws InterruptedException
  {
    // At most 100 sleeps of 100 ms; the condition is checked once more so a late success still
    // counts.
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
      Thread.sleep(100);
    return condition.getAsBoolean();
  }

  private static BEmailService last;

  public static <A extends BEmailAccount> A account(A account, int port)
  {
    account.setHostname(HOST);
    account.setPort(port);
    // A one-second pollrate keeps the waits in the tests short.
    account.setPollrate(BRelTime.makeSeconds(1));
    return account;
  }
}
