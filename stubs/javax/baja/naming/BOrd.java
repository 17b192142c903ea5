// Stand-in for the host runtime: an object name of the form scheme:body. The stand-in knows
// file: (a FilePath) and service: (a registered service by its class name, B left out).
package javax.baja.naming;

import javax.baja.file.FilePath;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BOrd
  extends BSimple
{
  public static final BOrd NULL = new BOrd("null");
  public static final BOrd DEFAULT = NULL;
  public static final Type TYPE = Sys.loadType(BOrd.class);
  public Type getType() { return TYPE; }

  public static BOrd make(String s) { return new BOrd(s); }

  public Object[] parse()
  {
    if (s.startsWith("file:")) return new Object[] { new FilePath(s.substring(5)) };
    throw new UnresolvedException(s);
  }

  public BObject get()
  {
    if (s.startsWith("service:"))
      for (BAbstractService svc : Sys.getServices())
        if (svc.getClass().getSimpleName().equals("B" + s.substring(s.lastIndexOf(':') + 1))) return svc;
    throw new UnresolvedException(s);
  }

  public String encodeToString() { return s; }
  public BObject decodeFromString(String s) { return make(s); }

  public boolean equals(Object o) { return o instanceof BOrd && ((BOrd)o).s.equals(s); }
  public int hashCode() { return s.hashCode(); }

  private BOrd(String s) { this.s = s; }
  private final String s;
}
