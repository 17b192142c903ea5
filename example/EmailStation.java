// The start: does the host's part and no more. It builds a station from the real classes (an
// EmailService holding an outgoing SMTP account and an incoming POP3 account), starts it through
// the stand-in host, prints each component's status and keeps running until stopped.
// Arguments: stationHome smtpPort pop3Port

import javax.baja.email.BEmail;
import javax.baja.email.BEmailService;
import javax.baja.email.BIncomingAccount;
import javax.baja.email.BOutgoingAccount;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class EmailStation
{
  public static void main(String[] args)
    throws Exception
  {
    System.setProperty("station.home", args[0]);
    BEmailService service = new BEmailService();
    BOutgoingAccount out = new BOutgoingAccount();
    out.setHostname("localhost");
    out.setPort(Integer.parseInt(args[1]));
    BIncomingAccount in = new BIncomingAccount();
    in.setHostname("localhost");
    in.setPort(Integer.parseInt(args[2]));
    service.add("outgoing", out);
    service.add("incoming", in);
    Station station = new Station();
    station.add("EmailService", service);

    Sys.startStation(station);
    System.out.println("EmailService status: " + service.getStatus() + (service.isFatalFault() ? " (fatal fault)" : ""));
    System.out.println("EmailService fault cause: " + service.getFaultCause());
    System.out.println("outgoing status: " + out.getStatus());
    System.out.println("incoming status: " + in.getStatus());

    new BEmail("someone@localhost", "Hello", "Sent at start").send();
    System.out.println("outgoing lastDiscardCause: " + out.getLastDiscardCause());
    System.out.println("Running; stop with Ctrl-C.");
    Thread.currentThread().join();
  }

  /**
   * The station's root component.
   */
  public static class Station
    extends BComponent
  {
    public static final Type TYPE = Sys.loadType(Station.class);
    public Type getType() { return TYPE; }
  }
}
