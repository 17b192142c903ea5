// Stand-in for the host runtime: an enum whose instances are its class's static fields; each tag
// is the name of the first field holding that instance.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class BFrozenEnum
  extends BSimple
{
  protected BFrozenEnum(int ordinal) { this.ordinal = ordinal; }

  public int getOrdinal() { return ordinal; }

  public String getTag()
  {
    for (Field f : fields())
      if (value(f) == this) return f.getName();
    return String.valueOf(ordinal);
  }

  public BEnumRange getRange()
  {
    BEnumRange r = new BEnumRange();
    for (Field f : fields())
      if (r.get(f.getName()) == null && r.get(((BFrozenEnum)value(f)).ordinal, false) == null)
        r.put(f.getName(), (BFrozenEnum)value(f));
    return r;
  }

  public String encodeToString() { return getTag(); }
  public BObject decodeFromString(String s) { return getRange().get(s); }

  private Field[] fields()
  {
    return java.util.Arrays.stream(getClass().getDeclaredFields())
      .filter(f -> Modifier.isStatic(f.getModifiers()) && f.getType() == getClass() && value(f) != null)
      .toArray(Field[]::new);
  }

  private static Object value(Field f)
  {
    try { f.setAccessible(true); return f.get(null); }
    catch (IllegalAccessException e) { throw new BajaRuntimeException(e.toString(), e); }
  }

  private final int ordinal;
}
