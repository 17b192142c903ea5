// Stand-in for the host runtime: a text in which each %a.b% is replaced by walking the argument:
// a complex's slot, a facets key, else a public getter; values print with toString(cx).
package javax.baja.util;

import java.lang.reflect.Method;
import java.util.regex.Matcher;

import javax.baja.sys.BComplex;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BFormat
  extends BSimple
{
  public static final BFormat DEFAULT = new BFormat("");
  public static final Type TYPE = Sys.loadType(BFormat.class);
  public Type getType() { return TYPE; }

  public static BFormat make(String pattern) { return new BFormat(pattern); }

  public String format(Object arg) { return format(arg, null); }

  /**
   * A path that cannot be walked is left as it was; a null value prints as "null".
   */
  public String format(Object arg, Context cx)
  {
    Matcher m = java.util.regex.Pattern.compile("%([^%\\s]+)%").matcher(pattern);
    StringBuffer sb = new StringBuffer();
    while (m.find())
    {
      Object v = arg;
      for (String name : m.group(1).split("\\."))
        v = v == null || v == NOT_FOUND ? v : walk(v, name);
      String text = v == NOT_FOUND ? m.group() : v instanceof BObject ? ((BObject)v).toString(cx) : String.valueOf(v);
      m.appendReplacement(sb, Matcher.quoteReplacement(text));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  private static Object walk(Object v, String name)
  {
    if (v instanceof BComplex && ((BComplex)v).getProperty(name) != null)
      return ((BComplex)v).get(name);
    if (v instanceof BFacets)
      return ((BFacets)v).get(name);
    try
    {
      Method g = v.getClass().getMethod("get" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
      return g.invoke(v);
    }
    catch (ReflectiveOperationException e)
    {
      return NOT_FOUND;
    }
  }

  public String encodeToString() { return pattern; }
  public BObject decodeFromString(String s) { return make(s); }

  private static final Object NOT_FOUND = new Object();

  private BFormat(String pattern) { this.pattern = pattern; }
  private final String pattern;
}
