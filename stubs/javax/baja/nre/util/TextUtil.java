// Stand-in for the host runtime: text helpers.
package javax.baja.nre.util;

import java.util.ArrayList;
import java.util.List;

public final class TextUtil
{
  /**
   * Splits at every sep; empty pieces are kept, so "a;;b" gives "a", "", "b".
   */
  public static String[] split(String s, char sep)
  {
    List<String> parts = new ArrayList<>();
    int start = 0;
    for (int i = s.indexOf(sep); i != -1; i = s.indexOf(sep, start))
    {
      parts.add(s.substring(start, i));
      start = i + 1;
    }
    parts.add(s.substring(start));
    return parts.toArray(new String[0]);
  }
}
