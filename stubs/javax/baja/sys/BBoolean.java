// Stand-in for the host runtime: a boolean value.
package javax.baja.sys;

public final class BBoolean
  extends BSimple
{
  public static final BBoolean TRUE = new BBoolean(true);
  public static final BBoolean FALSE = new BBoolean(false);
  public static final BBoolean DEFAULT = FALSE;
  public static final Type TYPE = Sys.loadType(BBoolean.class);
  public Type getType() { return TYPE; }

  public static BBoolean make(boolean v) { return v ? TRUE : FALSE; }
  public boolean getBoolean() { return v; }

  public String encodeToString() { return String.valueOf(v); }
  public BObject decodeFromString(String s) { return make(Boolean.parseBoolean(s)); }

  private BBoolean(boolean v) { this.v = v; }
  private final boolean v;
}
