// Stand-in for the host runtime: a string value.
package javax.baja.sys;

public final class BString
  extends BSimple
{
  public static final BString DEFAULT = new BString("");
  public static final Type TYPE = Sys.loadType(BString.class);
  public Type getType() { return TYPE; }

  public static BString make(String s) { return s.isEmpty() ? DEFAULT : new BString(s); }

  public String encodeToString() { return s; }
  public BObject decodeFromString(String s) { return make(s); }

  public boolean equals(Object o) { return o instanceof BString && ((BString)o).s.equals(s); }
  public int hashCode() { return s.hashCode(); }

  private BString(String s) { this.s = s; }
  private final String s;
}
