// Stand-in for the host runtime: a point in time in milliseconds, or null.
package javax.baja.sys;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;

public final class BAbsTime
  extends BSimple
{
  public static final BAbsTime DEFAULT = new BAbsTime(0, true);
  public static final BAbsTime NULL = DEFAULT;
  public static final Type TYPE = Sys.loadType(BAbsTime.class);
  public Type getType() { return TYPE; }

  public static BAbsTime make(long millis) { return new BAbsTime(millis, false); }
  public static BAbsTime now() { return make(System.currentTimeMillis()); }

  public long getMillis() { return millis; }
  public boolean isNull() { return isNull; }

  /**
   * The same time of day on the next day, in the local time zone.
   */
  public BAbsTime nextDay()
  {
    return make(local().plusDays(1).toInstant().toEpochMilli());
  }

  public BAbsTime timeOfDay(int hour, int min, int sec, int millis)
  {
    LocalDate d = local().toLocalDate();
    return make(d.atTime(hour, min, sec, millis * 1000000).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
  }

  /**
   * This stub keeps no time zone of its own, so local(), nextDay() and timeOfDay() always use the
   * JVM's default zone, while the library's BAbsTime carries its own time zone.
   */
  private ZonedDateTime local() { return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()); }

  public String encodeToString() { return isNull ? "null" : Instant.ofEpochMilli(millis).toString(); }
  public BObject decodeFromString(String s) { return s.equals("null") ? NULL : make(Instant.parse(s).toEpochMilli()); }

  public boolean equals(Object o) { return o instanceof BAbsTime && ((BAbsTime)o).isNull == isNull && ((BAbsTime)o).millis == millis; }
  public int hashCode() { return Long.hashCode(millis); }

  private BAbsTime(long millis, boolean isNull)
  {
    this.millis = millis;
    this.isNull = isNull;
  }
  private final long millis;
  private final boolean isNull;
}
