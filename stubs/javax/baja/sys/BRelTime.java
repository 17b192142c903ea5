// Stand-in for the host runtime: a duration in milliseconds.
package javax.baja.sys;

public final class BRelTime
  extends BSimple
{
  public static final BRelTime DEFAULT = new BRelTime(0);
  public static final Type TYPE = Sys.loadType(BRelTime.class);
  public Type getType() { return TYPE; }

  public static BRelTime make(long millis) { return new BRelTime(millis); }
  public static BRelTime makeSeconds(int seconds) { return new BRelTime(seconds * 1000L); }
  public long getMillis() { return millis; }

  public String encodeToString() { return String.valueOf(millis); }
  public BObject decodeFromString(String s) { return make(Long.parseLong(s)); }

  private BRelTime(long millis) { this.millis = millis; }
  private final long millis;
}
