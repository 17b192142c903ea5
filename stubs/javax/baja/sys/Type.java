// Stand-in for the host runtime: a class's type, with its frozen slots named after their fields.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Type
{
  Type(Class<?> cls)
  {
    this.cls = cls;
  }

  /**
   * True when a value of this type is also of type t.
   */
  public boolean is(Type t)
  {
    return t.cls.isAssignableFrom(cls);
  }

  public String toString() { return cls.getName(); }

  /**
   * Slots of the class and its superclasses by name; a subclass field of the same name replaces the
   * inherited slot. Read when the class loads its type, after it has set its slot fields.
   */
  synchronized Map<String, Slot> slots()
  {
    if (slots == null)
    {
      Map<String, Slot> map = new LinkedHashMap<>();
      collect(cls, map);
      slots = map;
    }
    return slots;
  }

  private static void collect(Class<?> c, Map<String, Slot> map)
  {
    if (c == null) return;
    collect(c.getSuperclass(), map);
    for (Field f : c.getDeclaredFields())
    {
      if (!Modifier.isStatic(f.getModifiers()) || !Slot.class.isAssignableFrom(f.getType()))
        continue;
      try
      {
        f.setAccessible(true);
        Slot s = (Slot)f.get(null);
        if (s == null) continue;
        if (s.name == null) s.name = f.getName();
        map.put(f.getName(), s);
      }
      catch (IllegalAccessException e)
      {
        throw new BajaRuntimeException(e.getMessage(), e);
      }
    }
  }

  final Class<?> cls;
  private Map<String, Slot> slots;
}
