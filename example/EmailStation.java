// The start: does the host's part and no more. It builds a station from the real classes (an
// EmailService holding an outgoing SMTP account and an incoming POP3 account; an AlarmService
// holding an alarm class, an email recipient and an email acknowledger that the incoming account's
// received topic is linked to; a UserService with a user), starts it through the stand-in host,
// prints each component's status, emails an alarm and keeps running until stopped.
// Arguments: stationHome smtpPort pop3Port

import com.tridium.email.alarm.BEmailAlarmAcknowledger;
import com.tridium.email.alarm.BEmailRecipient;

import javax.baja.alarm.BAlarmClass;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.email.BEmail;
import javax.baja.email.BEmailAddressList;
import javax.baja.email.BEmailService;
import javax.baja.email.BIncomingAccount;
import javax.baja.email.BOutgoingAccount;
import javax.baja.security.BPermissions;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;

public class EmailStation
{
  public static void main(String[] args)
    throws Exception
  {
    // Arguments are stationHome, smtpPort, pop3Port. A missing argument or a non-numeric port
    // throws before the station starts.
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

    BAlarmService alarms = new BAlarmService();
    alarms.add("operations", new BAlarmClass());
    BEmailRecipient recipient = new BEmailRecipient();
    // Must match the slot name the outgoing account was added under. The recipient looks its
    // account up by that name.
    recipient.setEmailAccount("outgoing");
    recipient.setTo(BEmailAddressList.make("operator@localhost"));
    alarms.add("EmailRecipient", recipient);
    BEmailAlarmAcknowledger acknowledger = new BEmailAlarmAcknowledger();
    alarms.add("EmailAlarmAcknowledger", acknowledger);
    // Each email the incoming account fetches fires received, and this link hands it to the
    // acknowledger.
    acknowledger.linkTo("incomingToAcknowledger", in, BIncomingAccount.received, BEmailAlarmAcknowledger.received);
    station.add("AlarmService", alarms);
    BUserService users = new BUserService();
    BUser operator = new BUser();
    operator.setUsername("operator");
    // This is the same address the alarm email goes to, so a reply sent from it is matched to this
    // user.
    operator.setEmail("operator@localhost");
    // All permissions, so the acknowledger accepts this user's replies for the operations class.
    operator.setPermissions(BPermissions.all);
    users.add("operator", operator);
    station.add("UserService", users);

    Sys.startStation(station);
    System.out.println("EmailService status: " + service.getStatus() + (service.isFatalFault() ? " (fatal fault)" : ""));
    System.out.println("EmailService fault cause: " + service.getFaultCause());
    System.out.println("outgoing status: " + out.getStatus());
    System.out.println("incoming status: " + in.getStatus());

    new BEmail("someone@localhost", "Hello", "Sent at start").send();
    System.out.println("outgoing lastDiscardCause: " + out.getLastDiscardCause());
    BAlarmRecord record = new BAlarmRecord();
    // Names the alarm class slot added to the alarm service above.
    record.setAlarmClass("operations");
    // The record goes into the alarm database so that a reply can find it there.
    alarms.getAlarmDb().add(record);
    recipient.handleAlarm(record);
    System.out.println("alarm email: outgoing numberDiscarded " + out.getNumberDiscarded());
    System.out.println("Running; stop with Ctrl-C.");
    // Joining the current thread never returns, so the process runs until it is killed.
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
