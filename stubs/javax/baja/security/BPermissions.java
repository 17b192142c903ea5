// Stand-in for the host runtime: rights as letters: r, w operator read and write; R, W admin read
// and write.
package javax.baja.security;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BPermissions
  extends BSimple
{
  public static final BPermissions none = new BPermissions("");
  public static final BPermissions all = new BPermissions("rwRW");
  public static final BPermissions DEFAULT = none;
  public static final Type TYPE = Sys.loadType(BPermissions.class);
  public Type getType() { return TYPE; }

  public static BPermissions make(String letters) { return new BPermissions(letters); }

  public boolean hasOperatorRead() { return letters.indexOf('r') != -1; }
  public boolean hasAdminWrite() { return letters.indexOf('W') != -1; }

  public String encodeToString() { return letters; }
  public BObject decodeFromString(String s) { return make(s); }

  private BPermissions(String letters) { this.letters = letters; }
  private final String letters;
}
