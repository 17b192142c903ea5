// Stand-in for the host runtime: an icon named by its image files; nothing is drawn.
package javax.baja.sys;

public final class BIcon
{
  public static BIcon std(String file) { return new BIcon(file); }
  public static BIcon make(BIcon base, BIcon badge) { return new BIcon(base.name + "+" + badge.name); }

  private BIcon(String name) { this.name = name; }
  private final String name;
}
