// Stand-in for the host runtime: an int value.
package javax.baja.sys;

public final class BInteger
  extends BSimple
{
  public static final BInteger DEFAULT = new BInteger(0);
  public static final Type TYPE = Sys.loadType(BInteger.class);
  public Type getType() { return TYPE; }

  public static BInteger make(int v) { return new BInteger(v); }
  public int getInt() { return v; }

  public String encodeToString() { return String.valueOf(v); }
  public BObject decodeFromString(String s) { return make(Integer.parseInt(s)); }

  public boolean equals(Object o) { return o instanceof BInteger && ((BInteger)o).v == v; }
  public int hashCode() { return v; }

  private BInteger(int v) { this.v = v; }
  private final int v;
}
