// Stand-in for the host runtime: the TLS protocol choice; the stand-in has one, the JVM's default.
package javax.baja.security.crypto;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BTlsEnum
  extends BFrozenEnum
{
  public static final BTlsEnum tls = new BTlsEnum(0);
  public static final BTlsEnum DEFAULT = tls;
  public static final Type TYPE = Sys.loadType(BTlsEnum.class);
  public Type getType() { return TYPE; }

  private BTlsEnum(int ordinal) { super(ordinal); }
}
