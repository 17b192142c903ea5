// Stand-in for the host runtime: the instances of a frozen enum by ordinal and by tag.
package javax.baja.sys;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BEnumRange
{
  /**
   * The instance with this ordinal, or null.
   */
  public BFrozenEnum get(int ordinal, boolean dynamic)
  {
    for (BFrozenEnum e : byTag.values())
      if (e.getOrdinal() == ordinal) return e;
    return null;
  }

  public BFrozenEnum get(String tag) { return byTag.get(tag); }

  void put(String tag, BFrozenEnum e) { byTag.put(tag, e); }

  private final Map<String, BFrozenEnum> byTag = new LinkedHashMap<>();
}
