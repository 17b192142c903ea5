// Stand-in for the host runtime: a password value.
package javax.baja.security;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BPassword
  extends BSimple
{
  public static final BPassword DEFAULT = new BPassword("");
  public static final Type TYPE = Sys.loadType(BPassword.class);
  public Type getType() { return TYPE; }

  public static BPassword make(String value) { return new BPassword(value); }
  public String getValue() { return value; }

  /**
   * Gives the text unchanged, unlike the host, whose encoded password string is not plain text.
   */
  public String encodeToString() { return value; }
  public BObject decodeFromString(String s) { return make(s); }

  private BPassword(String value) { this.value = value; }
  private final String value;
}
