// Stand-in for the host runtime: slot names.
package javax.baja.naming;

public final class SlotPath
{
  /**
   * Letters, digits and '_' stay; every other character becomes '$' and its two hex digits
   * (four after "$u" beyond 0xff).
   */
  public static String escape(String s)
  {
    StringBuilder sb = new StringBuilder();
    for (char c : s.toCharArray())
    {
      if (Character.isLetterOrDigit(c) && c < 128 || c == '_') sb.append(c);
      else if (c <= 0xff) sb.append(String.format("$%02x", (int)c));
      else sb.append(String.format("$u%04x", (int)c));
    }
    return sb.toString();
  }
}
