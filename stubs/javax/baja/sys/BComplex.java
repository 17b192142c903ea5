// Stand-in for the host runtime: a value made of named slots, frozen (static fields) and dynamic
// (added children). Simple defaults are shared; a complex default is copied for each instance.
package javax.baja.sys;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class BComplex
  extends BValue
{

////////////////////////////////////////////////////////////////
// Slot factories
////////////////////////////////////////////////////////////////

  protected static Property newProperty(int flags, BValue def, BFacets facets) { return new Property(null, def); }
  /**
   * The newProperty and newAction factories in this stub drop their flags and facets, while the
   * library's slots keep them and report them through getFlags() and getFacets().
   */
  protected static Property newProperty(int flags, String def, BFacets facets) { return new Property(null, BString.make(def)); }
  protected static Property newProperty(int flags, int def, BFacets facets) { return new Property(null, BInteger.make(def)); }
  protected static Property newProperty(int flags, boolean def, BFacets facets) { return new Property(null, BBoolean.make(def)); }
  protected static Action newAction(int flags, BFacets facets) { return new Action(); }
  protected static Action newAction(int flags, BValue arg, BFacets facets) { return new Action(); }
  protected static Topic newTopic(int flags, BFacets facets) { return new Topic(); }

////////////////////////////////////////////////////////////////
// Values
////////////////////////////////////////////////////////////////

  public BValue get(Property p)
  {
    synchronized (values)
    {
      BValue v = values.get(p.name);
      if (v != null) return v;
      Property frozen = (Property)getType().slots().get(p.name);
      v = frozen == null ? p.defaultValue : frozen.defaultValue;
      if (v instanceof BComplex)
      {
        v = ((BComplex)v).newCopy();
        adopt(p.name, v);
        values.put(p.name, v);
      }
      return v;
    }
  }

  public BValue get(String name)
  {
    Property p = getProperty(name);
    return p == null ? null : get(p);
  }

  public void set(Property p, BValue v, Context cx)
  {
    synchronized (values)
    {
      adopt(p.name, v);
      values.put(p.name, v);
    }
    changed(p, cx);
  }

  public String getString(Property p) { return get(p).toString(); }
  public void setString(Property p, String v, Context cx) { set(p, BString.make(v), cx); }
  public int getInt(Property p) { return ((BInteger)get(p)).getInt(); }
  public void setInt(Property p, int v, Context cx) { set(p, BInteger.make(v), cx); }
  public boolean getBoolean(Property p) { return ((BBoolean)get(p)).getBoolean(); }
  public void setBoolean(Property p, boolean v, Context cx) { set(p, BBoolean.make(v), cx); }

  public void changed(Property p, Context cx) { }

////////////////////////////////////////////////////////////////
// Children
////////////////////////////////////////////////////////////////

  public Property add(String name, BValue v)
  {
    Property p;
    synchronized (values)
    {
      if (name == null)
        for (int i = 1; name == null || getProperty(name) != null; i++)
          name = v.getType().cls.getSimpleName().replaceFirst("^B", "") + i;
      // A duplicate name throws IllegalArgumentException in this stub, while the library throws
      // its DuplicateSlotException.
      if (getProperty(name) != null)
        throw new IllegalArgumentException("Duplicate slot: " + name);
      p = new Property(name, v);
      dynamic.put(name, p);
      adopt(name, v);
      values.put(name, v);
    }
    childAdded(p);
    return p;
  }

  public void remove(BValue v)
  {
    Property p = null;
    synchronized (values)
    {
      for (Property d : dynamic.values())
        if (values.get(d.name) == v) p = d;
      if (p == null) return;
      dynamic.remove(p.name);
      values.remove(p.name);
    }
    childRemoved(p, v);
    if (v instanceof BComplex) ((BComplex)v).parent = null;
  }

  /**
   * Frozen properties first, in type order, then dynamic ones in the order they were added.
   */
  public Property[] getProperties()
  {
    List<Property> list = new ArrayList<>();
    for (Slot s : getType().slots().values())
      if (s instanceof Property) list.add((Property)s);
    synchronized (values) { list.addAll(dynamic.values()); }
    return list.toArray(new Property[0]);
  }

  public Property getProperty(String name)
  {
    Slot s = getType().slots().get(name);
    if (s instanceof Property) return (Property)s;
    synchronized (values) { return dynamic.get(name); }
  }

  /**
   * The values of all properties that are instances of c, in an array of c's own array type.
   */
  public BValue[] getChildren(Class<?> c)
  {
    List<BValue> list = new ArrayList<>();
    for (Property p : getProperties())
    {
      BValue v = get(p);
      if (c.isInstance(v)) list.add(v);
    }
    return list.toArray((BValue[])java.lang.reflect.Array.newInstance(c, list.size()));
  }

  public BComplex getParent() { return parent; }

  public String getName() { return name; }

  public BComplex loadSlots() { return this; }

  /**
   * A new instance of the same class with copies of this one's values and children.
   */
  public BComplex newCopy()
  {
    try
    {
      BComplex c = (BComplex)getClass().getDeclaredConstructor().newInstance();
      for (Property p : getProperties())
      {
        BValue v = get(p);
        if (v instanceof BComplex) v = ((BComplex)v).newCopy();
        if (c.getProperty(p.name) == null) c.add(p.name, v);
        else c.set(c.getProperty(p.name), v, null);
      }
      return c;
    }
    catch (ReflectiveOperationException e)
    {
      throw new BajaRuntimeException(e.toString(), e);
    }
  }

  void childAdded(Property p) { }

  void childRemoved(Property p, BValue old) { }

  private void adopt(String slotName, BValue v)
  {
    if (v instanceof BComplex)
    {
      ((BComplex)v).parent = this;
      ((BComplex)v).name = slotName;
    }
  }

////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

  public BValue invoke(Action action, BValue arg, Context cx)
  {
    post(action, arg, cx);
    return null;
  }

  /**
   * Runs the action at once; a component may override this to run it later.
   */
  public javax.baja.util.IFuture post(Action action, BValue arg, Context cx)
  {
    doInvoke(action, arg, cx);
    return null;
  }

  /**
   * Calls the public method do + slot name with (arg, cx), (arg), (cx) or ().
   */
  public BValue doInvoke(Action action, BValue arg, Context cx)
  {
    String m = "do" + Character.toUpperCase(action.name.charAt(0)) + action.name.substring(1);
    for (Method method : getClass().getMethods())
    {
      if (!method.getName().equals(m)) continue;
      Class<?>[] ps = method.getParameterTypes();
      Object[] args;
      if (ps.length == 2) args = new Object[] { arg, cx };
      else if (ps.length == 0) args = new Object[0];
      else if (ps[0] == Context.class) args = new Object[] { cx };
      else args = new Object[] { arg };
      try
      {
        Object r = method.invoke(this, args);
        return r instanceof BValue ? (BValue)r : null;
      }
      catch (InvocationTargetException e)
      {
        Throwable t = e.getCause();
        if (t instanceof RuntimeException) throw (RuntimeException)t;
        if (t instanceof Error) throw (Error)t;
        throw new BajaRuntimeException(t.toString(), t);
      }
      catch (IllegalAccessException e)
      {
        throw new BajaRuntimeException(e.toString(), e);
      }
    }
    throw new BajaRuntimeException("No method " + m + " on " + getClass().getName());
  }

  private final Map<String, BValue> values = new LinkedHashMap<>();
  private final Map<String, Property> dynamic = new LinkedHashMap<>();
  private BComplex parent;
  private String name;
}
