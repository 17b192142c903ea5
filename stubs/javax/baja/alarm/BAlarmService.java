// Stand-in for the host runtime: the alarm service, holding alarm classes as children and an
// in-memory alarm database.
package javax.baja.alarm;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.license.Feature;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BUuid;

public class BAlarmService
  extends BAbstractService
{
  public static final Type TYPE = Sys.loadType(BAlarmService.class);
  public Type getType() { return TYPE; }

  public Type[] getServiceTypes() { return new Type[] { TYPE }; }

  /**
   * Not licence-gated in the stand-in.
   */
  public Feature getLicenseFeature() { return null; }

  public AlarmDb getAlarmDb() { return alarmDb; }

  /**
   * The child alarm class of that name, else null.
   */
  public BAlarmClass lookupAlarmClass(String name)
  {
    Object v = get(name);
    return v instanceof BAlarmClass ? (BAlarmClass)v : null;
  }

  /**
   * The alarm records by UUID; the host adds them as alarms occur.
   */
  public static class AlarmDb
  {
    public void add(BAlarmRecord record) { records.put(record.getUuid(), record); }

    public BAlarmRecord getRecord(BUuid uuid) throws IOException { return records.get(uuid); }

    private final Map<BUuid, BAlarmRecord> records = new ConcurrentHashMap<>();
  }

  private final AlarmDb alarmDb = new AlarmDb();
}
