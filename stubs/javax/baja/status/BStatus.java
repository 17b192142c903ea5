// Stand-in for the host runtime: a status as a set of bits.
package javax.baja.status;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BStatus
  extends BSimple
{
  public static final int DISABLED = 0x01;
  public static final int FAULT = 0x02;
  public static final int DOWN = 0x04;
  public static final int NULL_BIT = 0x40;
  private static final String[] NAMES = { "disabled", "fault", "down", "alarm", "stale", "overridden", "null" };

  public static final BStatus ok = new BStatus(0);
  public static final BStatus NULL = new BStatus(NULL_BIT);
  public static final BStatus DEFAULT = ok;
  public static final Type TYPE = Sys.loadType(BStatus.class);
  public Type getType() { return TYPE; }

  public static BStatus make(int bits) { return bits == 0 ? ok : new BStatus(bits); }
  public static BStatus make(BStatus s, int bit, boolean on) { return make(on ? s.bits | bit : s.bits & ~bit); }

  public int getBits() { return bits; }
  public boolean isOk() { return bits == 0; }
  public boolean isDisabled() { return (bits & DISABLED) != 0; }
  public boolean isFault() { return (bits & FAULT) != 0; }
  public boolean isDown() { return (bits & DOWN) != 0; }
  public boolean isNull() { return (bits & NULL_BIT) != 0; }

  /**
   * The names of the bits that are set, such as "{fault,down}", or "{ok}".
   */
  public String encodeToString()
  {
    List<String> on = new ArrayList<>();
    for (int i = 0; i < NAMES.length; i++)
      if ((bits & (1 << i)) != 0) on.add(NAMES[i]);
    return on.isEmpty() ? "{ok}" : "{" + String.join(",", on) + "}";
  }

  public BObject decodeFromString(String s)
  {
    int b = 0;
    for (int i = 0; i < NAMES.length; i++)
      if (s.matches(".*\\b" + NAMES[i] + "\\b.*")) b |= 1 << i;
    return make(b);
  }

  /**
   * Equality and the hash here use only the bits, while the library's BStatus also carries status
   * facets, which this stub leaves out.
   */
  public boolean equals(Object o) { return o instanceof BStatus && ((BStatus)o).bits == bits; }
  public int hashCode() { return bits; }

  private BStatus(int bits) { this.bits = bits; }
  private final int bits;
}
