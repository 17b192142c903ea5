// Stand-in for the host runtime: an immutable map of named values.
package javax.baja.sys;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BFacets
  extends BSimple
{
  public static final String MIN = "min";
  public static final BFacets NULL = new BFacets(new LinkedHashMap<>());
  public static final BFacets DEFAULT = NULL;
  public static final Type TYPE = Sys.loadType(BFacets.class);
  public Type getType() { return TYPE; }

  public static BFacets make(String key, boolean v) { return make(new Object[] { key, BBoolean.make(v) }); }
  public static BFacets make(String key, BObject v) { return make(new Object[] { key, v }); }
  public static BFacets make(String k1, BObject v1, String k2, BObject v2) { return make(new Object[] { k1, v1, k2, v2 }); }
  public static BFacets make(String k1, BObject v1, String k2, BObject v2, String k3, BObject v3)
  {
    return make(new Object[] { k1, v1, k2, v2, k3, v3 });
  }

  private static BFacets make(Object[] pairs)
  {
    Map<String, BObject> map = new LinkedHashMap<>();
    for (int i = 0; i < pairs.length; i += 2) map.put((String)pairs[i], (BObject)pairs[i + 1]);
    return new BFacets(map);
  }

  public BObject get(String key) { return map.get(key); }

  /**
   * Pairs key=value joined by ';'; decoded values are strings.
   */
  public String encodeToString()
  {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, BObject> e : map.entrySet())
      sb.append(sb.length() > 0 ? ";" : "").append(e.getKey()).append('=').append(e.getValue());
    return sb.toString();
  }

  public BObject decodeFromString(String s)
  {
    Map<String, BObject> m = new LinkedHashMap<>();
    for (String pair : s.isEmpty() ? new String[0] : s.split(";"))
      m.put(pair.substring(0, pair.indexOf('=')), BString.make(pair.substring(pair.indexOf('=') + 1)));
    return new BFacets(m);
  }

  private BFacets(Map<String, BObject> map) { this.map = map; }
  private final Map<String, BObject> map;
}
