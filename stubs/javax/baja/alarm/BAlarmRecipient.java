// Stand-in for the host runtime: a component that alarms are routed to.
package javax.baja.alarm;

import javax.baja.sys.BComponent;

public abstract class BAlarmRecipient
  extends BComponent
{
  public abstract void handleAlarm(BAlarmRecord record);

  /**
   * The stand-in's recipient has no filters: it accepts every record.
   */
  public boolean accept(BAlarmRecord record) { return true; }
}
