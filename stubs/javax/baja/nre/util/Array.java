// Stand-in for the host runtime: a growable list that trims to an array of its element class.
package javax.baja.nre.util;

import java.util.ArrayList;
import java.util.List;

public class Array
{
  public Array(Class<?> of) { this.of = of; }

  public void add(Object o) { list.add(o); }

  public Object trim() { return list.toArray((Object[])java.lang.reflect.Array.newInstance(of, list.size())); }

  private final Class<?> of;
  private final List<Object> list = new ArrayList<>();
}
