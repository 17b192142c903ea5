// Stand-in for the host runtime: an alarm in the alarm database, with the slots the alarm formats
// read and the user who acknowledged it.
package javax.baja.alarm;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BUuid;

/**
 * Holds an alarm's source and ack states as plain strings such as "unacked", while the host's
 * record types them as enums (BSourceState, BAckState), so string comparisons here do not carry
 * over.
 */
public class BAlarmRecord
  extends BStruct
{
  public static final Property uuid = newProperty(0, BUuid.DEFAULT, null);
  public static final Property alarmClass = newProperty(0, "", null);
  public static final Property timestamp = newProperty(0, BAbsTime.DEFAULT, null);
  public static final Property sourceState = newProperty(0, "offnormal", null);
  public static final Property ackState = newProperty(0, "unacked", null);
  public static final Property user = newProperty(0, "", null);
  public static final Property priority = newProperty(0, 255, null);
  public static final Property alarmData = newProperty(0, BFacets.NULL, null);
  public static final Type TYPE = Sys.loadType(BAlarmRecord.class);
  public Type getType() { return TYPE; }

  /**
   * A new alarm: a fresh UUID, stamped now.
   */
  public BAlarmRecord()
  {
    set(uuid, BUuid.make(), null);
    set(timestamp, BAbsTime.now(), null);
  }

  public BUuid getUuid() { return (BUuid)get(uuid); }
  public String getAlarmClass() { return getString(alarmClass); }
  public void setAlarmClass(String v) { setString(alarmClass, v, null); }
  public String getAckState() { return getString(ackState); }
  public void setAckState(String v) { setString(ackState, v, null); }
  public String getUser() { return getString(user); }
  public void setUser(String v) { setString(user, v, null); }
  public void setPriority(int v) { setInt(priority, v, null); }
  public void setAlarmData(BFacets v) { set(alarmData, v, null); }
}
